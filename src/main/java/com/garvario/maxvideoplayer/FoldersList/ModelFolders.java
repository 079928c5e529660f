/*
 * Mutable holder for one folder row: its path, its display name, four thumbnail source strings and
 * its item count. AdapterFolders reads the path and name for the click intent, the four bmp
 * strings as Glide load sources and the total for the count label.
 */
package com.garvario.maxvideoplayer.FoldersList;

public class ModelFolders{

    String path;
    String name;
    /**
     * Each bmp string is passed unchanged to Glide.load, so it must be a string Glide can load,
     * such as a file path.
     */
    String bmp1;
    String bmp2;
    String bmp3;
    String bmp4;
    /**
     * Shown as-is in the "N items" label. It is not tied to how many of the bmp fields are set.
     */
    int total;

    public ModelFolders(String path, String name, String bmp1, String bmp2, String bmp3, String bmp4, int total) {
        this.path = path;
        this.name = name;
        this.bmp1 = bmp1;
        this.bmp2 = bmp2;
        this.bmp3 = bmp3;
        this.bmp4 = bmp4;
        this.total = total;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBmp1() {
        return bmp1;
    }

    public void setBmp1(String bmp1) {
        this.bmp1 = bmp1;
    }

    public String getBmp2() {
        return bmp2;
    }

    public void setBmp2(String bmp2) {
        this.bmp2 = bmp2;
    }

    public String getBmp3() {
        return bmp3;
    }

    public void setBmp3(String bmp3) {
        this.bmp3 = bmp3;
    }

    public String getBmp4() {
        return bmp4;
    }

    public void setBmp4(String bmp4) {
        this.bmp4 = bmp4;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
