/*
 * Room database pluginmain.db holding the love_letter and qr_history tables, created once per
 * process and shared through getInstance.
 */
package com.landalia.pluginmain.room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.landalia.pluginmain.room.entity.LoveLetterEntity;
import com.landalia.pluginmain.room.entity.QREntity;

@Database(entities = {LoveLetterEntity.class, QREntity.class}, version = 1, exportSchema = false)
public abstract class PluginmainDataBase extends RoomDatabase {
    private static PluginmainDataBase instance;

    public static synchronized PluginmainDataBase getInstance(Context context) {
        if (instance == null) {
            // Without allowMainThreadQueries, Room rejects queries on the main thread, so DAO
            // calls here belong on a background thread such as BackgroundExecutorHolder's.
            instance = Room.databaseBuilder(context.getApplicationContext(), PluginmainDataBase.class, "pluginmain.db").build();
        }
        return instance;
    }

    public abstract LoveLetterDao loveLetterDao();

    public abstract QrDao qrDao();
}
