package VideoHandle;

/**
 * Stands in for the video-editing library's listener (package VideoHandle, not served here).
 * Every call comes on a background thread.
 */
public interface OnEditorListener {
    void onSuccess();

    void onFailure();

    /**
     * @param progress 0..1 of the job
     */
    void onProgress(float progress);
}
