package com.garvario.maxvideoplayer.Hidden;

import com.garvario.maxvideoplayer.VideosList.ModelVideos;

/**
 * One hidden video for AdapterHidden. It has no bitmap: the thumbnail comes from bmpPath, the thumb
 * stored in the hidden table.
 */
public class ModelHidden extends ModelVideos {

    public ModelHidden(int _id, String _size, int _width, int _height, String _title, String _dateTaken, String _data, String _duration, String _bmpPath) {
        super(_id, _size, _width, _height, _title, _dateTaken, _data, _duration, _bmpPath);
    }
}
