/*
 * Room row of the qr_history table.
 */
package com.landalia.pluginmain.room.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A saved code in the history: its text, when it was saved and its picture.
 */
@Entity(tableName = "qr_history")
public class QREntity {
    /**
     * Room generates this on insert when it is left at 0.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;
    public String content;
    public String time;
    public String imgPath;
}
