/*
 * Room row for one generated page: file name, path, source text, title, picture path and storage
 * flag.
 */
package com.landalia.editimage.room.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** One generated HTML page and the data it was built from. */
@Entity(tableName = "html_image")
public class HtmlImageEntity {
    /**
     * Room assigns this on insert, so getAllEntity's ORDER BY id lists pages in insertion order.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;
    public String htmlName;
    public String htmlPath;
    public String content;
    public String title;
    public String imgPath;
    /** 1 when the page is in internal storage, 0 when in external files dir. */
    public int isLaboratory;
}
