/*
 * Extends VideoView so that playback changes are reported: start() and pause() call the base
 * method and then tell the listener true or false. A listener needs to be set before either is
 * called, because both invoke it without a check.
 */
package cn.drabevex.watermark.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {
    /**
     * Holds a single listener; setting another replaces it.
     */
    private OnPlayingChangeListener playingChangeListener;

    public CustomVideoView(Context context) {
        super(context);

    }

    /**
     * 在XML中的属性
     */
    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    public void pause() {
        super.pause();
        // Sent after the base pause, so the state has already changed when the listener runs.
        playingChangeListener.onPlayingChanged(false);
    }

    public void setOnPlayingChangeListener(OnPlayingChangeListener playingChangeListener) {
        this.playingChangeListener = playingChangeListener;
    }

    @Override
    public void start() {
        super.start();
        playingChangeListener.onPlayingChanged(true);
    }

    public interface OnPlayingChangeListener {
        void onPlayingChanged(boolean playing);
    }

}
