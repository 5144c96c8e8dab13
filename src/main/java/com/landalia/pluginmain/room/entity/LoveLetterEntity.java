package com.landalia.pluginmain.room.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * How many love letter codes may still be made.
 */
@Entity(tableName = "love_letter")
public class LoveLetterEntity {
    @PrimaryKey(autoGenerate = true)
    public int id;
    public int balance;
}
