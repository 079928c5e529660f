/*
 * Plain mutable holder for one watch-history entry: a numeric id, a title, a thumbnail string that
 * AdapterHistory hands to Glide, and a date kept as text. Setters change the object in place.
 */
package com.garvario.maxvideoplayer.History;

public class ModelHistory {
    long id;
    String title;
    String thumb;
    String date;

    public ModelHistory(long id, String title, String thumb, String date) {
        this.id = id;
        this.title = title;
        this.thumb = thumb;
        this.date = date;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
