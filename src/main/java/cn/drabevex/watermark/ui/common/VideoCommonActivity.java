/*
 * Shared video screen that reads videoPath, repeatMode, playWhenPrepared and title from the
 * intent. In onInitData it finds the player, play toggle, seek bar, time text and title bar,
 * skipping any the layout lacks, and wires them to the player. A Handler loop, posted in onResume
 * and removed in onPause, runs every 20 ms and copies the player position into the time text and
 * seek bar while the video plays. Lifecycle calls reach the player view only once hasInit is set.
 * Subclasses replace the layout and reuse these protected fields.
 */
package cn.drabevex.watermark.ui.common;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.drabevex.adplus.AdPlus;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.video.VideoPlayView;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;
import cn.drabevex.watermark.R;

import com.google.android.exoplayer2.Player;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 视频处理
 */
public class VideoCommonActivity extends EasyActivity {
    protected TitleBar mTitleBar;
    protected VideoPlayView mPlayerView;
    protected CheckBox mBtnPlay;
    protected TextView mPlayTime;
    protected SeekBar mSeekBar;
    /**
     * Intent extras are kept as strings; repeatMode and playWhenPrepared default to "1".
     */
    protected String videoPath;
    protected String repeatMode;
    protected String playWhenPrepared;
    /**
     * Created on the thread that builds the activity, so the polling loop below runs on the main
     * thread.
     */
    private final Handler mHandler = new Handler();
    /**
     * Reschedules itself on every run, whether or not the video is playing, so it keeps ticking
     * until onPause removes it; it updates views only while the player is playing.
     */
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if(mPlayerView.getPlayer() != null && mPlayerView.getPlayer().isPlaying()) {
                if(mPlayTime != null) {
                    // Position in ms shown as minutes:seconds with hours dropped. For example,
                    // 75,000 ms shows "01:15". Formatted in UTC, so no zone offset is added.
                    SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    mPlayTime.setText((sdf.format(new Date(mPlayerView.getPlayer().getCurrentPosition()))));
                }
                if(mSeekBar != null) {
                    // Seek bar units are milliseconds, so onProgressChanged seeks to the progress
                    // itself. For example, a 3,000 ms position gives progress 3,000.
                    mSeekBar.setMax((int) mPlayerView.getPlayer().getDuration());
                    mSeekBar.setProgress((int) mPlayerView.getPlayer().getCurrentPosition());
                }
            }
            mHandler.postDelayed(mRunnable, 20);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be an integer string, since it goes through Integer.parseInt when the player is set
        // up.
        repeatMode = BundleUtils.getExtra(getIntent(), "repeatMode", "1");
        playWhenPrepared = BundleUtils.getExtra(getIntent(), "playWhenPrepared", "1");
        videoPath = BundleUtils.getExtra(getIntent(), "videoPath", "");
        setContentView(R.layout.activity_video_common);
    }

    @Override
    public void onInitData() {
        super.onInitData();
        mTitleBar= ViewFindUtils.findView(view, R.id.titlebar);
        if(mTitleBar != null){
            mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
            mTitleBar.setTitle(BundleUtils.getExtra(getIntent(), "title", ""));
        }
        mPlayTime = ViewFindUtils.findView(view, R.id.text_play_time);
        mSeekBar = ViewFindUtils.findView(view, R.id.seekbar);
        if(mSeekBar != null){
            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags seek; the loop's own setProgress calls also land here with
                    // fromUser false, and seeking on those would fight normal playback.
                    if(fromUser){
                        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                        mPlayTime.setText((sdf.format(new Date(progress))));
                        mPlayerView.getPlayer().seekTo(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Playback pauses during a drag, and release always calls play, even if the
                    // video was paused before the drag.
                    mPlayerView.getPlayer().pause();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    mPlayerView.getPlayer().play();
                }
            });
        }
        mBtnPlay = ViewFindUtils.findView(view, R.id.btn_play);
        if(mBtnPlay != null){
            mBtnPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checked means playing; the toggle does nothing until the player exists.
                    if(mPlayerView.getPlayer() != null) {
                        if (!isChecked) {
                            mPlayerView.getPlayer().pause();
                        } else {
                            mPlayerView.getPlayer().play();
                        }
                    }

                }
            });
        }
        mPlayerView = ViewFindUtils.findView(view, R.id.layout_play_view);
        if(mPlayerView != null){
            // Any playWhenPrepared value other than "1" prepares the video without starting
            // playback.
            mPlayerView.initPlayer(Integer.parseInt(repeatMode), TextUtils.equals(playWhenPrepared, "1"));
            if(mPlayerView.getPlayer() != null){
                mPlayerView.getPlayer().addListener(new Player.Listener() {
                    @Override
                    public void onIsPlayingChanged(boolean isPlaying) {
                        // Keeps the toggle in step with the player; when the state actually
                        // changes, setChecked fires the toggle's listener, which calls play or
                        // pause to match what the player is already doing.
                        mBtnPlay.setChecked(isPlaying);
                    }
                });
            }
            // With an empty path the player is set up but nothing is prepared.
            if(!TextUtils.isEmpty(videoPath)) {
                mPlayerView.prepare(videoPath);
            }
        }
        // The layout_ad view that holds the banner is also the view passed to setNavigationBar
        // below.
        new AdPlus().loadBannerAd(activity, ViewFindUtils.findView(view, R.id.layout_ad), null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(hasInit){
            if(mPlayerView != null){
                mPlayerView.onResume();
            }
        }
        // Posted on every resume, including before hasInit is set, which starts the 20 ms loop.
        mHandler.post(mRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(hasInit){
            if(mPlayerView != null){
                mPlayerView.onPause();
            }
        }
        // Stops the loop so it does not keep posting while the screen is paused.
        mHandler.removeCallbacks(mRunnable);
    }


    @Override
    public void onStart() {
        super.onStart();
        if(hasInit){
            if(mPlayerView != null){
                mPlayerView.onStart();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(hasInit){
            if(mPlayerView != null){
                mPlayerView.onStop();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(hasInit){
            if(mPlayerView != null){
                mPlayerView.onDestroy();
            }
        }
    }

    @Override
    public void setNavigationBar(int defaultColor, View selfView, View extraView) {
        // Ignores defaultColor and always uses this fixed color, passing layout_ad as the view.
        super.setNavigationBar(Color.parseColor("#2B2B33"), ViewFindUtils.findView(view, R.id.layout_ad), extraView);
    }
}
