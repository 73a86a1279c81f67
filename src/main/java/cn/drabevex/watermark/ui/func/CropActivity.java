/*
 * Shows the source video looping under a ClipMeasureView sized to the reported video dimensions.
 * onCreate binds the views, reads the path extra and installs the title-bar and play actions.
 * onInitData starts playback and loads a banner ad. On completion the drawn rectangle is converted
 * from view to video pixels, handed to EpVideo.crop, and EpEditor writes the output, reporting to
 * VideoOnEditorListener.
 */
package cn.drabevex.watermark.ui.func;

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
import cn.drabevex.watermark.utils.FileUtils;
import cn.drabevex.watermark.view.ClipMeasureView;
import cn.drabevex.watermark.view.ProgressDialogFragment;
import cn.drabevex.watermark.view.VideoContainer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Crops the video to the rectangle drawn on a ClipMeasureView over the preview and writes the
 * result to the file FileUtils picks.
 */
public class CropActivity extends EasyActivity {
	private String mSrcPath;
	private VideoContainer mVideoContainer;
	private CheckBox mBtnPlay;
	private TextView mPlayTime;
	private TitleBar mTitleBar;
	private ClipMeasureView mCutView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop);
		mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
		mPlayTime = ViewFindUtils.findView(view, R.id.text_play_time);
		mBtnPlay = ViewFindUtils.findView(view, R.id.btn_play);
		mCutView = ViewFindUtils.findView(view, R.id.cutview);
		mVideoContainer = ViewFindUtils.findView(view, R.id.video_view);
		// Defaults to an empty string, which initVideo treats as a missing file.
		mSrcPath = BundleUtils.getExtra(getIntent(),"videoPath","");

		mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
		mTitleBar.setTitle(R.string.text_home_lable_func_title_3);
		mTitleBar.setRightAction(0,25,new TitleBar.AbstractAction(getResources().getText(R.string.action_text_complete)) {
			@Override
			public void performAction(View view) {
				// getCutArr gives left, top, right and bottom in view pixels; dividing by the
				// scaling ratio maps them to video pixels, e.g. ratio 0.5 and {50, 40, 350, 240}
				// give x 100, y 80, width 600, height 400.
				float[] loc = mCutView.getCutArr();

				int x = Math.round(loc[0]/ mVideoContainer.getScalingRatio());
				int y = Math.round(loc[1]/ mVideoContainer.getScalingRatio());

				int width = Math.round((loc[2] - loc[0])/ mVideoContainer.getScalingRatio());
				int height = Math.round((loc[3] - loc[1])/ mVideoContainer.getScalingRatio());

				// Capped at the video size so the crop never asks for more than the frame holds.
				if ( width > mVideoContainer.getVideoWidth()){
					width = mVideoContainer.getVideoWidth() ;
				}

				if ( height > mVideoContainer.getVideoHeight()){
					height = mVideoContainer.getVideoHeight();
				}

				EpVideo epVideo = new EpVideo(mSrcPath);
				// Unlike the watermark screen, the origin is passed as is, with no one-pixel
				// shift.
				epVideo.crop(width,height,x,y);

				mVideoContainer.pause();
				ProgressDialogFragment.newInstance().text(R.string.text_tips_execute_video).cancelable(false).show(activity);
				String target = FileUtils.getTargetFile(activity,mSrcPath);
				EpEditor.exec(epVideo,new EpEditor.OutputOption(target),new VideoOnEditorListener(activity,target));
			}
		});

		mBtnPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// setChecked from onIsPlayingChanged also reaches this listener; only a pressed
				// button toggles playback, so syncing the button cannot flip the player.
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

	private void initVideo(){
		// A missing file ends the screen before any player call.
		if (!new File(mSrcPath).exists()) {
			ToastUtils.show(activity,R.string.error_message_video_not_exsit);
			finish();
			return;
		}
		mVideoContainer.setVideoPath(mSrcPath);
		// Looping keeps the preview running while the user adjusts the rectangle.
		mVideoContainer.setLooping(true);
		mVideoContainer.setVideoPlayerListener(new VideoContainer.VideoPlayerListener(){

			@Override
			public void onProgress(int currentDuration) {
				if(mVideoContainer != null && mVideoContainer.isPlaying()){
					SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
					// UTC formatting keeps a time-zone offset out of the elapsed time, e.g. 75,000
					// ms shows as 01:15.
					sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
					Date date = new Date(currentDuration);
					mPlayTime.setText(sdf.format(date));
				}
			}

			@Override
			public void onInit(int videoWidth, int videoHeight) {
				LogUtils.e(videoWidth+"-"+videoHeight);
				// The cut view is given the reported width and height as its layout size.
				FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(videoWidth,videoHeight);
				mCutView.setLayoutParams(p);
			}

			@Override
			public void onIsPlayingChanged(boolean isPlaying) {
				mBtnPlay.setChecked(isPlaying);
			}
		});
		mVideoContainer.start();
	}

	@Override
	public void onInitData() {
		initVideo();

		new AdPlus().loadBannerAd(activity,ViewFindUtils.findView(view,R.id.layout_ad),null);

	}

	@Override
	public void setNavigationBar(int defaultValue, View topView, View bottomView) {
		// Ignores the passed default colour, using a fixed dark one with the ad layout as the top
		// view.
		super.setNavigationBar(Color.parseColor("#2B2B33"), ViewFindUtils.findView(view,R.id.layout_ad ),bottomView);
	}
}
