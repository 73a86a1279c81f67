/*
 * Holds a folder's name, path and cover, which never change after construction, with an image list
 * that callers fill.
 */
package cn.drabevex.easyandroid.imageselector;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of images: its name, path, cover and images.
 */
public class Folder {
    private final String name;
    private final String path;
    private final Image cover;
    private final List<Image> images = new ArrayList<>();

    public Folder(String name, String path, Image cover) {
        this.name = name;
        this.path = path;
        this.cover = cover;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public Image getCover() {
        return cover;
    }

    public List<Image> getImages() {
        // The live list is returned, so adding to it fills this folder.
        return images;
    }
}
