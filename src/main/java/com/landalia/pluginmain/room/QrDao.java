/*
 * Room insert of one qr_history row, whose id is generated.
 */
package com.landalia.pluginmain.room;

import androidx.room.Dao;
import androidx.room.Insert;

import com.landalia.pluginmain.room.entity.QREntity;

@Dao
public interface QrDao {
    @Insert
    void insertOne(QREntity entity);
}
