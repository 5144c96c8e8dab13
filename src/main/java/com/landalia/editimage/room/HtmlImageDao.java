/*
 * Room access to html_image: read every row in ascending id order, or insert one row.
 */
package com.landalia.editimage.room;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.landalia.editimage.room.entity.HtmlImageEntity;

import java.util.List;

@Dao
public interface HtmlImageDao {
    @Query("SELECT * FROM html_image ORDER BY id")
    List<HtmlImageEntity> getAllEntity();

    @Insert
    void insertOne(HtmlImageEntity e);
}
