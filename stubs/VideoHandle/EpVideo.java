package VideoHandle;

/**
 * Stands in for the video-editing library's source description (package VideoHandle, not served
 * here): one input file and the edits EpEditor.exec applies to it (clip, crop, rotation, mirror).
 */
public class EpVideo {
    final String videoPath;
    boolean isClip;
    float clipStart;
    float clipDuration;
    boolean isCrop;
    float cropWidth;
    float cropHeight;
    float cropX;
    float cropY;
    int rotation;
    boolean mirror;

    public EpVideo(String videoPath) {
        this.videoPath = videoPath;
    }

    /**
     * Keeps a w by h box whose top-left corner is at (x, y), in video pixels.
     */
    public EpVideo crop(float width, float height, float x, float y) {
        isCrop = true;
        cropWidth = width;
        cropHeight = height;
        cropX = x;
        cropY = y;
        return this;
    }

    /**
     * Keeps duration seconds from start seconds.
     */
    public EpVideo clip(float start, float duration) {
        isClip = true;
        clipStart = start;
        clipDuration = duration;
        return this;
    }

    /**
     * Turns the picture clockwise by rotation degrees (90, 180 or 270); mirror flips it left to
     * right after turning.
     */
    public EpVideo rotation(int rotation, boolean mirror) {
        this.rotation = rotation;
        this.mirror = mirror;
        return this;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public float getClipStart() {
        return clipStart;
    }

    public float getClipDuration() {
        return clipDuration;
    }
}
