/*
 * Previews a chosen playback speed in the player and, on completion, writes a copy of the video
 * retimed by that factor through EpEditor.changePTS. The radio group listener is the only writer
 * of speed, so the save action depends on a button having been checked while a player existed.
 */
package cn.drabevex.watermark.ui.func;

import VideoHandle.EpEditor;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;
import cn.drabevex.watermark.R;
import cn.drabevex.watermark.listener.VideoOnEditorListener;
import cn.drabevex.watermark.ui.common.VideoCommonActivity;
import cn.drabevex.watermark.utils.FileUtils;
import cn.drabevex.watermark.view.ProgressDialogFragment;

public class SpeedActivity extends VideoCommonActivity {
    /**
     * Playback factor parsed from the checked button's tag. It stays 0 until the listener runs,
     * and the save action rejects 0.
     */
    float speed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed);
    }

    @Override
    public void onInitData() {
        super.onInitData();
        mTitleBar.setTitle(R.string.text_home_normal_func_title_3);
        mTitleBar.setRightAction(0,25,new TitleBar.AbstractAction(getResources().getText(R.string.action_text_complete)) {
            @Override
            public void performAction(View view) {

                // Rejects a missing speed or player before any work starts, so stop() below cannot
                // hit a null player.
                if (speed <= 0 || mPlayerView == null || mPlayerView.getPlayer() == null) {
                    ToastUtils.show(activity, R.string.text_tips_save_faild);
                    return;
                }

                mPlayerView.getPlayer().stop();
                ProgressDialogFragment.newInstance().text(R.string.text_tips_execute_video).cancelable(false).show(activity);
                String outPath = FileUtils.getTargetFile(activity, videoPath);
                EpEditor.changePTS(videoPath, outPath, speed, EpEditor.PTS.ALL, new VideoOnEditorListener(activity,outPath));
            }
        });
        ((RadioGroup) ViewFindUtils.findView(view, R.id.radiogroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (mPlayerView != null && mPlayerView.getPlayer() != null) {
                    // A tag of "0.5" would give 0.5 here and slow the preview to half speed. The
                    // same value is later used for the encode.
                    speed = Float.parseFloat((String) ViewFindUtils.findView(group,checkedId).getTag());
                    mPlayerView.getPlayer().setPlaybackSpeed(speed);
                }
            }
        });
        // The listener is registered before this default is checked, so checking speed_100 can set
        // speed through it.
        ViewFindUtils.setChecked(view, R.id.speed_100,true);
    }
}
