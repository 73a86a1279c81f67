package cn.drabevex.easyandroid.video;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.video.VideoSize;

import java.io.File;

/**
 * Plays a video file with ExoPlayer on a surface that keeps the video's aspect ratio, centred in
 * this view. The activity forwards its lifecycle: playback pauses on pause or stop, resumes on
 * start or resume if it was playing, and the player is released on destroy.
 */
public class VideoPlayView extends FrameLayout {
    private final SurfaceView mSurfaceView;
    private ExoPlayer mPlayer;
    /**
     * Width over height of the picture; 0 until the video reports its size.
     */
    private float mVideoAspectRatio;
    /**
     * Set when onPause or onStop paused a playing video.
     */
    private boolean mResumePlay;

    public VideoPlayView(Context context) {
        this(context, null);
    }

    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * Makes the player; repeatMode is one of Player.REPEAT_MODE_*.
     */
    public void initPlayer(int repeatMode, boolean playWhenReady) {
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = new ExoPlayer.Builder(getContext()).build();
        mPlayer.setRepeatMode(repeatMode);
        mPlayer.setPlayWhenReady(playWhenReady);
        mPlayer.setVideoSurfaceView(mSurfaceView);
        mPlayer.addListener(new Player.Listener() {
            @Override
            public void onVideoSizeChanged(@NonNull VideoSize videoSize) {
                if (videoSize.width > 0 && videoSize.height > 0) {
                    mVideoAspectRatio = videoSize.width * videoSize.pixelWidthHeightRatio / videoSize.height;
                    requestLayout();
                }
            }
        });
    }

    /**
     * Loads the video at path, a file or a link (http…); needs initPlayer first.
     */
    public void prepare(String path) {
        Uri uri = Uri.parse(path);
        mPlayer.setMediaItem(MediaItem.fromUri(uri.getScheme() == null ? Uri.fromFile(new File(path)) : uri));
        mPlayer.prepare();
    }

    /**
     * Null before initPlayer and after onDestroy.
     */
    public Player getPlayer() {
        return mPlayer;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (mVideoAspectRatio <= 0 || width <= 0 || height <= 0) {
            return;
        }
        // The largest size of the video's ratio that fits.
        if (width > height * mVideoAspectRatio) {
            width = Math.round(height * mVideoAspectRatio);
        } else {
            height = Math.round(width / mVideoAspectRatio);
        }
        mSurfaceView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public void onStart() {
        resumePlay();
    }

    public void onResume() {
        resumePlay();
    }

    public void onPause() {
        pausePlay();
    }

    public void onStop() {
        pausePlay();
    }

    public void onDestroy() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void pausePlay() {
        if (mPlayer != null && mPlayer.getPlayWhenReady()) {
            mResumePlay = true;
            mPlayer.pause();
        }
    }

    private void resumePlay() {
        if (mPlayer != null && mResumePlay) {
            mResumePlay = false;
            mPlayer.play();
        }
    }
}
