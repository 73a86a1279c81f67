package cn.drabevex.watermark.entity;

/**
 * One frame taken from a video: its place in the strip, the JPEG file and whether it is the
 * chosen cover.
 */
public class VideoPic {
    private int index;
    private String path;
    private boolean selected;

    public VideoPic(int index, String path) {
        this.index = index;
        this.path = path;
    }

    public int getIndex() {
        return index;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
