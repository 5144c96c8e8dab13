/*
 * Room database holding the html_image table. It is opened once per process as editimage.db and
 * shared through getInstance, which gives access to HtmlImageDao.
 */
package com.landalia.editimage.room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.landalia.editimage.room.entity.HtmlImageEntity;

/**
 * This is schema version 1; changing HtmlImageEntity's fields needs a version bump and a
 * migration.
 */
@Database(entities = {HtmlImageEntity.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    private static AppDatabase instance;

    public abstract HtmlImageDao htmlImageDao();

    // synchronized stops two threads from building two instances at the same moment.
    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            // Application context so no activity is leaked; the list is read on the main thread.
            instance = Room.databaseBuilder(context.getApplicationContext(),
                    AppDatabase.class, "editimage.db")
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }
}
