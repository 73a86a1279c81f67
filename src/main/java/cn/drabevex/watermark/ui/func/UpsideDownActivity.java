/*
 * Plays the video in reverse. The first tap renders a reversed copy with EpEditor.reverse, and
 * later taps switch the player between that copy and the original without re-encoding.
 * mUpsideSrcPath holds the reversed file's path and isUpsidePlay records which source is playing.
 * The complete action opens SaveActivity with the reversed path.
 */
package cn.drabevex.watermark.ui.func;

import VideoHandle.EpEditor;
import VideoHandle.OnEditorListener;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;
import cn.drabevex.watermark.R;
import cn.drabevex.watermark.ui.common.SaveActivity;
import cn.drabevex.watermark.ui.common.VideoCommonActivity;
import cn.drabevex.watermark.utils.FileUtils;
import cn.drabevex.watermark.view.ProgressDialogFragment;

import com.google.android.exoplayer2.MediaItem;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;

public class UpsideDownActivity extends VideoCommonActivity {

    private TextView mBtnUpside;
    /**
     * True while the player shows the reversed file; the button's label and icon are kept in step
     * with it.
     */
    private boolean isUpsidePlay = false;
    /**
     * Null until a reverse is started, and reset to null on failure. A non-null value means later
     * taps only swap sources.
     */
    private String mUpsideSrcPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upside_down);
    }

    @Override
    public void onInitData() {
        super.onInitData();
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        mTitleBar.setTitle(R.string.text_home_normal_func_title_4);
        mTitleBar.setRightAction(0,25,new TitleBar.AbstractAction(getResources().getText(R.string.action_text_complete)) {
            @Override
            public void performAction(View view) {
                // Sends the reversed file's path, not the original, under the "videoPath" extra.
                startActivity(new Intent(activity,SaveActivity.class).putExtra("videoPath", mUpsideSrcPath));
            }
        });
        mBtnUpside = ViewFindUtils.findView(view,R.id.btn_upside);
        mBtnUpside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(videoPath);
                long size = FileUtils.getFileSize(file);
                // Integer division truncates: a 41 MB file gives 41 and is refused, while one just
                // under 41 MB gives 40 and passes.
                if (size/1024/1024 > 40){
                    //大于40M不支持倒放
                    ToastUtils.show(activity, R.string.error_meesage_upside_down);
                    return ;
                }
                if (mUpsideSrcPath == null) {
                    // Playback stops while the reversal runs behind a non-cancelable dialog, which
                    // is dismissed in both onSuccess and onFailure.
                    mPlayerView.getPlayer().stop();
                    ProgressDialogFragment.newInstance().text(R.string.text_tips_parse_video).cancelable(false).show(activity);
                    // The target path is assigned before the job starts, so it is already set when
                    // onSuccess loads it into the player.
                    mUpsideSrcPath = FileUtils.getTargetFile(activity, videoPath);
                    EpEditor.reverse(videoPath, mUpsideSrcPath, true, true, new OnEditorListener() {
                        @Override
                        public void onSuccess() {
                            ProgressDialogFragment.dismissCurrent(activity);
                            // The player and button are updated in a subscriber observed on the
                            // Android main thread, where these views must be changed.
                            Observable.just(1).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Integer>() {
                                        @Override
                                        public void accept(Integer o) throws Throwable {
                                            ToastUtils.show(activity,R.string.text_tips_exec_success);
                                            mPlayerView.getPlayer().setMediaItem(MediaItem.fromUri(mUpsideSrcPath));
                                            mPlayerView.getPlayer().prepare();
                                            mPlayerView.getPlayer().play();
                                            mBtnUpside.setText(R.string.text_tips_upside_close);
                                            mBtnUpside.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(activity, R.drawable.icon_upside_close),null, null);
                                            // Marks the reversed source as playing, so the next
                                            // tap takes the branch that returns to the original.
                                            isUpsidePlay = true;
                                        }
                                    });
                        }

                        @Override
                        public void onFailure() {
                            // no reversed file was produced, allow a retry
                            mUpsideSrcPath = null;
                            ProgressDialogFragment.dismissCurrent(activity);
                            ToastUtils.show(activity,R.string.text_tips_exec_faild);
                        }

                        @Override
                        public void onProgress(float progress) {
                            // Progress is only logged; the dialog shows fixed text and no
                            // percentage.
                            LogUtils.e("进度：" + progress);
                        }
                    });
                } else if (isUpsidePlay) {
                    // The reversed copy is playing: switch back to the original file and restore
                    // the reverse label and icon.
                    mBtnUpside.setText(R.string.text_tips_upside_do);
                    mBtnUpside.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(activity, R.drawable.icon_upside_edit),null, null);
                    mPlayerView.getPlayer().setMediaItem(MediaItem.fromUri(videoPath));
                    mPlayerView.getPlayer().prepare();
                    mPlayerView.getPlayer().play();
                    isUpsidePlay = false;
                } else {
                    // The original is playing and a reversed copy already exists: replay that copy
                    // instead of encoding again.
                    mBtnUpside.setText(R.string.text_tips_upside_close);
                    mBtnUpside.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(activity, R.drawable.icon_upside_close),null, null);
                    mPlayerView.getPlayer().setMediaItem(MediaItem.fromUri(mUpsideSrcPath));
                    mPlayerView.getPlayer().prepare();
                    mPlayerView.getPlayer().play();
                    isUpsidePlay = true;
                }
            }
        });
    }
}
