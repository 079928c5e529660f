/*
 * Serializable value object for one video as shown by AdapterVideos. It holds display strings for
 * size and duration, dimensions, title, date taken, a data string, a card color, and a thumbnail
 * given either as a path or as an in-memory Bitmap. The three constructors fill progressively
 * fewer fields and leave the rest at Java defaults.
 */
package com.garvario.maxvideoplayer.VideosList;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ModelVideos implements Serializable {
    int id;
    String size;
    int width;
    int height;
    String title;
    String dateTaken;
    String data;
    /**
     * Used by AdapterVideos only when bmpPath is the empty string.
     */
    Bitmap bmp;
    String duration;
    /**
     * Color int applied as the card background.
     */
    int cardColor;
    /**
     * An empty string selects bmp for the thumbnail, and any other value is loaded by Glide.
     * AdapterVideos calls equals on it, so it must not be null for items that get bound.
     */
    String bmpPath;
    String mimeType;

    public ModelVideos(int _id, String _size, int _width, int _height, String _title, String _dateTaken, String _data, Bitmap _bmp, String _duration, int _cardColor, String _bmpPath, String _mimeType) {
        id = _id;
        size = _size;
        width = _width;
        height = _height;
        title = _title;
        dateTaken = _dateTaken;
        data = _data;
        bmp = _bmp;
        duration = _duration;
        cardColor = _cardColor;
        bmpPath = _bmpPath;
        mimeType = _mimeType;
    }

    /**
     * Leaves bmp and mimeType null and cardColor 0, so a card built from it gets ARGB color 0,
     * which is fully transparent.
     */
    public ModelVideos(int _id, String _size, int _width, int _height, String _title, String _dateTaken, String _data, String _duration, String _bmpPath) {
        id = _id;
        size = _size;
        width = _width;
        height = _height;
        title = _title;
        dateTaken = _dateTaken;
        data = _data;
        duration = _duration;
        bmpPath = _bmpPath;
    }

    /**
     * Only the id is set, and title, bmpPath and the rest stay null. Binding such an object in
     * AdapterVideos fails at the equals check on bmpPath unless setBmpPath is called first.
     */
    public ModelVideos(int _id){
        id = _id;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public Bitmap getBmp() {
        return bmp;
    }

    public void setBmp(Bitmap bmp) {
        this.bmp = bmp;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(String dateTaken) {
        this.dateTaken = dateTaken;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getCardColor() {
        return cardColor;
    }

    public void setCardColor(int cardColor) {
        this.cardColor = cardColor;
    }

    public String getBmpPath() {
        return bmpPath;
    }

    public void setBmpPath(String bmpPath) {
        this.bmpPath = bmpPath;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
