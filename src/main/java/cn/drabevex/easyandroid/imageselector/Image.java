/*
 * Describes one picture of the selector grid, or the camera tile, with identity by path alone, so
 * matching ignores name, uri and camera flag.
 */
package cn.drabevex.easyandroid.imageselector;

import android.net.Uri;
import android.text.TextUtils;

/**
 * An image of the grid, or the camera tile (camera true). Two images are equal when their paths are.
 */
public class Image {
    private final String name;
    private final String path;
    private final Uri uri;
    private final boolean camera;

    public Image(String name, String path, Uri uri) {
        this(name, path, uri, false);
    }

    public Image(String name, String path, Uri uri, boolean camera) {
        this.name = name;
        this.path = path;
        this.uri = uri;
        this.camera = camera;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public Uri getUri() {
        return uri;
    }

    public boolean isCamera() {
        return camera;
    }

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals makes two null paths equal, and the instanceof check gives false for
        // null.
        return o instanceof Image && TextUtils.equals(path, ((Image) o).path);
    }

    @Override
    public int hashCode() {
        // A null path hashes to 0, agreeing with equals above.
        return path == null ? 0 : path.hashCode();
    }
}
