/*
 * Lets the user drag a box over the playing video, then runs an FFmpeg command built by
 * ExtendFFmpegUtil.removeWaterMark over that box and writes the output to a file chosen by
 * FileUtils. onCreate binds the views, reads the path extra and installs the title-bar and play
 * actions. onInitData starts playback and loads a banner ad. The box is sized once the player
 * reports the video size, and its view coordinates are turned into video pixels on completion.
 */
package cn.drabevex.watermark.ui.func;

import Jni.VideoUitls;

import VideoHandle.EpEditor;
import VideoHandle.EpVideo;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.drabevex.adplus.AdPlus;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;
import cn.drabevex.watermark.R;
import cn.drabevex.watermark.listener.VideoOnEditorListener;
import cn.drabevex.watermark.utils.ExtendFFmpegUtil;
import cn.drabevex.watermark.utils.FileUtils;
import cn.drabevex.watermark.view.DragScaleView;
import cn.drabevex.watermark.view.ProgressDialogFragment;
import cn.drabevex.watermark.view.VideoContainer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ClearWatermarkActivity extends EasyActivity {
	private String mSrcPath;
	private VideoContainer mVideoContainer;
	private CheckBox mBtnPlay;
	private TextView mPlayTime;
	private TitleBar mTitleBar;
	private DragScaleView mDragView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clear_watermark);
		mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
		mPlayTime = ViewFindUtils.findView(view, R.id.text_play_time);
		mBtnPlay = ViewFindUtils.findView(view, R.id.btn_play);
		mDragView = ViewFindUtils.findView(view, R.id.dragView);
		mVideoContainer = ViewFindUtils.findView(view, R.id.video_view);
		// Empty when the extra is absent; initVideo then finds no file, shows a toast and closes
		// the screen.
		mSrcPath = BundleUtils.getExtra(getIntent(),"videoPath","");

		mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
		mTitleBar.setTitle(R.string.text_home_lable_func_title_2);
		mTitleBar.setRightAction(0,25,new TitleBar.AbstractAction(getResources().getText(R.string.action_text_complete)) {
			@Override
			public void performAction(View view) {
				// loc holds left, top, right and bottom in view pixels; dividing by the
				// container's scaling ratio maps them to video pixels, e.g. a ratio of 0.5 turns
				// left 100 into x 200.
				int[] loc = mDragView.getLocation();

				int x = Math.round(loc[0]/ mVideoContainer.getScalingRatio());
				int y = Math.round(loc[1]/ mVideoContainer.getScalingRatio());

				int width = Math.round((loc[2] - loc[0])/ mVideoContainer.getScalingRatio());
				int height = Math.round((loc[3] - loc[1])/ mVideoContainer.getScalingRatio());

				// Width and height are capped at the video's own size so the box never exceeds the
				// frame.
				if ( width > mVideoContainer.getVideoWidth()){
					width = mVideoContainer.getVideoWidth() ;
				}

				if ( height > mVideoContainer.getVideoHeight()){
					height = mVideoContainer.getVideoHeight();
				}

				EpVideo epVideo = new EpVideo(mSrcPath);
				epVideo.crop(width,height,x+1,y+1);

				// Pauses the preview so it does not keep playing under the non-cancelable progress
				// dialog while the command runs.
				mVideoContainer.pause();
				ProgressDialogFragment.newInstance().text(R.string.text_tips_execute_video).cancelable(false).show(activity);
				String target = FileUtils.getTargetFile(activity,mSrcPath);
				// The box origin is shifted by one pixel on both axes, and the source duration is
				// handed to execCmd alongside the command for progress.
				EpEditor.execCmd(ExtendFFmpegUtil.removeWaterMark(mSrcPath,target,x+1,y+1,width,height), VideoUitls.getDuration(mSrcPath),
						new VideoOnEditorListener(activity,target));
			}
		});

		mBtnPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Calls to setChecked from onIsPlayingChanged also fire this listener; the
				// isPressed check lets only a real tap toggle playback.
				if(!buttonView.isPressed()){
					return ;
				}
				if(mVideoContainer != null && mVideoContainer.isPlaying()){
					mVideoContainer.pause();
				} else {
					mVideoContainer.start();
				}
			}
		});
	}

	/**
	 * Needs mSrcPath and the views from onCreate. A missing file shows a toast and finishes the
	 * activity before any player call.
	 */
	private void initVideo(){
		if (!new File(mSrcPath).exists()) {
			ToastUtils.show(activity,R.string.error_message_video_not_exsit);
			finish();
			return;
		}
		mVideoContainer.setVideoPlayerListener(new VideoContainer.VideoPlayerListener(){

			@Override
			public void onProgress(int currentDuration) {
				if(mVideoContainer != null && mVideoContainer.isPlaying()){
					// UTC keeps the local offset out of an elapsed time, so 75,000 ms shows as
					// 01:15; past an hour the minutes wrap.
					SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
					sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
					Date date = new Date(currentDuration);
					mPlayTime.setText(sdf.format(date));
				}
			}

			@Override
			public void onInit(int videoWidth, int videoHeight) {
				// The drag box starts as a square half the smaller reported side, e.g. 1280 by 720
				// gives 360 by 360, and initLocation runs after the new size is set.
				int min = Math.min(videoWidth,videoHeight);
				LogUtils.e(videoWidth+"-"+videoHeight);
				FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(min/2,min/2);
				mDragView.setLayoutParams(p);
				mDragView.initLocation();
			}

			@Override
			public void onIsPlayingChanged(boolean isPlaying) {
				mBtnPlay.setChecked(isPlaying);
			}
		});
		mVideoContainer.setVideoPath(mSrcPath);
		mVideoContainer.start();
	}

	@Override
	public void onInitData() {
		initVideo();

		new AdPlus().loadBannerAd(activity,ViewFindUtils.findView(view,R.id.layout_ad),null);
	}

	@Override
	public void setNavigationBar(int defaultValue, View topView, View bottomView) {
		// The passed default colour is ignored; a fixed dark colour is used and the ad layout is
		// given as the top view.
		super.setNavigationBar(Color.parseColor("#2B2B33"), ViewFindUtils.findView(view,R.id.layout_ad ),bottomView);
	}
}
