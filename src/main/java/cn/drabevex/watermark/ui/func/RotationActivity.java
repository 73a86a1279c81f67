/*
 * Lets the user pick a rotation angle and an optional flip for the video loaded by
 * VideoCommonActivity, then renders a new file with EpEditor. The title bar's complete action
 * reads the checked radio button's tag as the angle and hands the job to VideoOnEditorListener
 * with the output path.
 */
package cn.drabevex.watermark.ui.func;

import VideoHandle.EpEditor;
import VideoHandle.EpVideo;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;
import cn.drabevex.watermark.R;
import cn.drabevex.watermark.listener.VideoOnEditorListener;
import cn.drabevex.watermark.ui.common.VideoCommonActivity;
import cn.drabevex.watermark.utils.FileUtils;
import cn.drabevex.watermark.view.ProgressDialogFragment;

import java.util.Objects;

public class RotationActivity extends VideoCommonActivity {
    private int angle;
    private CheckBox isFlip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rotation);
    }

    @Override
    public void onInitData() {
        super.onInitData();
        isFlip = ViewFindUtils.findView(view,R.id.is_flip);
        mTitleBar.setTitle(R.string.text_home_normal_func_title_5);
        mTitleBar.setRightAction(0,25,new TitleBar.AbstractAction(getResources().getText(R.string.action_text_complete)) {
            @Override
            public void performAction(View view) {
                // getCheckedRadioButtonId returns -1 when nothing is checked; the null test below
                // covers the case where no button is found for the id.
                int rid = ((RadioGroup) ViewFindUtils.findView(RotationActivity.this.view, R.id.radiogroup)).getCheckedRadioButtonId();
                RadioButton radioButton = ViewFindUtils.getView(RotationActivity.this.view, rid);
                if (radioButton != null) {
                    // The angle comes from the button's string tag; for example, a tag of "90"
                    // parses to 90.
                    int angle = Integer.parseInt((String) radioButton.getTag());
                    // Angle 0 without a flip would give a copy identical to the input, so the job
                    // is refused.
                    if (angle == 0 && !isFlip.isChecked()) {
                        ToastUtils.show(activity, R.string.error_message_no_change);
                    } else {
                        // Playback stops before encoding starts; requireNonNull throws if the
                        // player view has no player.
                        Objects.requireNonNull(mPlayerView.getPlayer()).stop();
                        ProgressDialogFragment.newInstance().text(R.string.text_tips_execute_video).cancelable(false).show(activity);
                        EpVideo epVideo = new EpVideo(videoPath);
                        epVideo.rotation(angle,isFlip.isChecked());
                        String outPath = FileUtils.getTargetFile(activity, videoPath);
                        EpEditor.exec(epVideo, new EpEditor.OutputOption(outPath), new VideoOnEditorListener(activity,outPath));
                    }
                } else {
                    ToastUtils.show(activity, R.string.text_tips_save_faild);
                }
            }
        });
        // Checking the 0° button up front means the complete action normally finds a selected
        // button.
        ViewFindUtils.setChecked(view, R.id.rotation_0,true);
    }
}
