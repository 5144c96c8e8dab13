/*
 * Room access to love_letter rows: read all rows in id order, or update one row matched by its
 * primary key.
 */
package com.landalia.pluginmain.room;

import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.Update;

import com.landalia.pluginmain.room.entity.LoveLetterEntity;

import java.util.List;

@Dao
public interface LoveLetterDao {
    @Query("SELECT * FROM love_letter ORDER BY id")
    List<LoveLetterEntity> getAll();

    @Update
    void updateOne(LoveLetterEntity entity);
}
