/*
 * Holds five values for one item: an id, an icon, a clickable flag stored as an int, a title and a
 * subtitle. The constructor sets all five, and each getter returns one of them unchanged.
 */
package com.garvario.maxvideoplayer.About;

public class AboutModel {
    int id = 0;
    int icon = 0;
    int clickable = 0;
    String title = "";
    String subtitle = "";


    public AboutModel(int id, int icon, int clickable, String title, String subtitle) {
        this.id = id;
        this.icon = icon;
        this.clickable = clickable;
        this.title = title;
        this.subtitle = subtitle;
    }

    public int getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }

    public int getClickable() {
        return clickable;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }


}
