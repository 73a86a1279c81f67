package cn.drabevex.watermark.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds a CustomVideoView and shrinks to the video's shown size: the video is fitted, with its
 * aspect kept, into the space the container is given. Children added in a layout lie over the
 * video, so their pixels divided by {@link #getScalingRatio()} are video pixels.
 */
public class VideoContainer extends FrameLayout {
    /**
     * How often onProgress is reported while playing, in ms.
     */
    private static final int PROGRESS_INTERVAL = 100;

    private final CustomVideoView mVideoView;
    private VideoPlayerListener mVideoPlayerListener;
    private boolean mLooping;
    /**
     * Video size in video pixels, 0 until prepared.
     */
    private int mVideoWidth, mVideoHeight;
    /**
     * Shown pixels per video pixel, 0 until prepared.
     */
    private float mScalingRatio;

    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mVideoPlayerListener != null && mVideoView.isPlaying()) {
                mVideoPlayerListener.onProgress(mVideoView.getCurrentPosition());
            }
            postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public VideoContainer(Context context) {
        this(context, null);
    }

    public VideoContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mVideoView = new CustomVideoView(context);
        // First child, so children from the layout lie over it.
        addView(mVideoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mVideoView.setOnPlayingChangeListener(new CustomVideoView.OnPlayingChangeListener() {
            @Override
            public void onPlayingChanged(boolean playing) {
                if (mVideoPlayerListener != null) {
                    mVideoPlayerListener.onIsPlayingChanged(playing);
                }
            }
        });
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(mLooping);
                mVideoWidth = mp.getVideoWidth();
                mVideoHeight = mp.getVideoHeight();
                // Fitted into the space laid out so far, which is all the container was given.
                mScalingRatio = fitRatio(getWidth(), getHeight());
                requestLayout();
                if (mVideoPlayerListener != null) {
                    mVideoPlayerListener.onInit(Math.round(mVideoWidth * mScalingRatio), Math.round(mVideoHeight * mScalingRatio));
                }
            }
        });
    }

    private float fitRatio(int width, int height) {
        if (mVideoWidth <= 0 || mVideoHeight <= 0) {
            return 0;
        }
        return Math.min((float) width / mVideoWidth, (float) height / mVideoHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float ratio = fitRatio(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        if (ratio <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        mScalingRatio = ratio;
        super.onMeasure(MeasureSpec.makeMeasureSpec(Math.round(mVideoWidth * ratio), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.round(mVideoHeight * ratio), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(mProgressRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mProgressRunnable);
        super.onDetachedFromWindow();
    }

    /**
     * Shown pixels per video pixel.
     */
    public float getScalingRatio() {
        return mScalingRatio;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public void setVideoPath(String path) {
        mVideoView.setVideoPath(path);
    }

    /**
     * Takes effect when the video is prepared.
     */
    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    public void start() {
        mVideoView.start();
    }

    public void pause() {
        mVideoView.pause();
    }

    public boolean isPlaying() {
        return mVideoView.isPlaying();
    }

    public void setVideoPlayerListener(VideoPlayerListener listener) {
        mVideoPlayerListener = listener;
    }

    public interface VideoPlayerListener {
        /**
         * Play position in ms, reported while playing.
         */
        void onProgress(int currentMs);

        /**
         * Once prepared, with the size the video is shown at.
         */
        void onInit(int videoWidth, int videoHeight);

        void onIsPlayingChanged(boolean isPlaying);
    }
}
