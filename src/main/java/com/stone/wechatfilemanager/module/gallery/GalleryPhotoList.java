/*
 * Holds one process-wide list of photo paths, built lazily by the holder class on the first
 * getInstance call; callers read and fill photos directly.
 */
package com.stone.wechatfilemanager.module.gallery;

import java.util.ArrayList;
import java.util.List;

public class GalleryPhotoList {
    public List<String> photos = new ArrayList<>();

    private static class Holder{
        private static final GalleryPhotoList instance = new GalleryPhotoList();
    }

    private GalleryPhotoList() {
    }

    public static GalleryPhotoList getInstance() {
        return Holder.instance;
    }
}
