/*
 * Trims a video to a start and end picked on a two-thumb seek bar, using the player, title bar and
 * play button that VideoCommonActivity provides. The slider writes mStartMs and mEndMs. A 100 ms
 * poller on the main thread shows the position and loops playback inside that range. The complete
 * action passes the range in whole seconds to EpEditor, and the poller is disposed in onDestroy.
 */
package cn.drabevex.watermark.ui.func;

import VideoHandle.EpEditor;
import VideoHandle.EpVideo;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;
import cn.drabevex.watermark.R;
import cn.drabevex.watermark.listener.VideoOnEditorListener;
import cn.drabevex.watermark.ui.common.VideoCommonActivity;
import cn.drabevex.watermark.utils.FileUtils;
import cn.drabevex.watermark.view.DoubleSeekBar;
import cn.drabevex.watermark.view.ProgressDialogFragment;

import com.google.android.exoplayer2.Player;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class ClipActivity extends VideoCommonActivity {
	protected DoubleSeekBar mDoubleSeekBar;
	protected TextView mLeftTime, mRightTime;
	/**
	 * Both values hold milliseconds taken from the player. mEndMs stays 0 until the duration has
	 * been read.
	 */
	private long mStartMs = 0,mEndMs = 0;
	/**
	 * Lets the first onIsPlayingChanged read the duration as the initial end point and label;
	 * later calls only sync the play button.
	 */
	private boolean isFirstLoading = true;
	private Disposable mDisposable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clip);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the 100 ms poller so it no longer touches the player after the screen is gone.
		if(mDisposable != null){
			mDisposable.dispose();
		}
	}

	@Override
	public void onInitData() {
		super.onInitData();

		mTitleBar.setTitle(R.string.text_home_normal_func_title_1);
		mTitleBar.setRightAction(0,25,new TitleBar.AbstractAction(getResources().getText(R.string.action_text_complete)) {
			@Override
			public void performAction(View view) {
				final EpVideo epVideo = new EpVideo(videoPath);
				LogUtils.e(mStartMs+"-"+mEndMs);
				// Both values are cut to whole seconds by long division, e.g. 12,500 to 47,900 ms
				// gives start 12 and duration 35.
				epVideo.clip(mStartMs/1000,(mEndMs-mStartMs)/1000);
				ProgressDialogFragment.newInstance().text(R.string.text_tips_execute_video).cancelable(false).show(activity);
				String target = FileUtils.getTargetFile(activity,videoPath);
				LogUtils.e(epVideo.getClipStart()+"-"+epVideo.getClipDuration());
				EpEditor.exec(epVideo,new EpEditor.OutputOption(target),new VideoOnEditorListener(activity,target));
			}
		});

		mPlayerView.getPlayer().addListener(new Player.Listener() {
			@Override
			public void onIsPlayingChanged(boolean isPlaying) {
				if(isFirstLoading){
					mEndMs = mPlayerView.getPlayer().getDuration();
					SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
					sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
					mRightTime.setText(sdf.format(new Date( mPlayerView.getPlayer().getDuration())));
					isFirstLoading = false;
				}

				mBtnPlay.setChecked(isPlaying);
			}
		});

		mLeftTime = ViewFindUtils.findView(view,R.id.left_time);
		mRightTime = ViewFindUtils.findView(view,R.id.right_time);
		mDoubleSeekBar = ViewFindUtils.findView(view,R.id.doubleseekbar);
		mDoubleSeekBar.setOnSlideChangeListener(new DoubleSeekBar.OnSlideChangeListener(){
			@Override
			public void onSlideChange(float left, float middle, float right) {
				// left and right are fractions of the duration; with 80,000 ms, left 0.25 gives
				// 20,000 ms, shown as 00:20.
				mStartMs = (long) (left * mPlayerView.getPlayer().getDuration());
				SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				mLeftTime.setText(sdf.format(new Date(mStartMs)));
				mEndMs = (long) (right * mPlayerView.getPlayer().getDuration());
				LogUtils.e("END:"+mEndMs);
				mRightTime.setText(sdf.format(new Date(mEndMs)));
			}

			@Override
			public void onSlideChanged(float left, float middle, float right) {
				// When a drag ends, playback restarts from the new start; onSeeking pauses it
				// while a thumb is moving.
				mPlayerView.getPlayer().seekTo((int) (left * mPlayerView.getPlayer().getDuration()));
				mPlayerView.getPlayer().play();
			}

			@Override
			public void onSeeking() {
				mPlayerView.getPlayer().pause();
			}
		});


		mDisposable = Observable.interval(100, TimeUnit.MILLISECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Long>() {
					@Override
					public void accept(Long aLong) throws Throwable {
						long currentDuration = mPlayerView.getPlayer().getCurrentPosition();
						if(mPlayerView.getPlayer() != null && mPlayerView.getPlayer().isPlaying()){
							SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
							sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
							Date date = new Date(currentDuration);
							mPlayTime.setText(sdf.format(date));
						}
						// The mEndMs check skips looping until the duration is known; once the
						// position reaches the end, playback jumps back to mStartMs, so only the
						// chosen range repeats.
						if(mEndMs > 0 && currentDuration >= mEndMs){
							mPlayerView.getPlayer().seekTo((int) mStartMs);
						}
					}
				});
	}
}
