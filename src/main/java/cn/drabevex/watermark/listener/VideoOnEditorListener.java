package cn.drabevex.watermark.listener;

import VideoHandle.OnEditorListener;

import android.content.Intent;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.watermark.R;
import cn.drabevex.watermark.ui.common.SaveActivity;
import cn.drabevex.watermark.view.ProgressDialogFragment;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * Ends an editing job started under a ProgressDialogFragment: on success the dialog closes and
 * SaveActivity opens with the result as "videoPath"; on failure the dialog closes with a toast.
 * The editor calls back off the main thread, so each report moves there first.
 */
public class VideoOnEditorListener implements OnEditorListener {
    private final EasyActivity activity;
    private final String targetPath;

    public VideoOnEditorListener(EasyActivity activity, String targetPath) {
        this.activity = activity;
        this.targetPath = targetPath;
    }

    @Override
    public void onSuccess() {
        Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Throwable {
                ProgressDialogFragment.dismissCurrent(activity);
                activity.startActivity(new Intent(activity, SaveActivity.class).putExtra("videoPath", targetPath));
            }
        });
    }

    @Override
    public void onFailure() {
        Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Throwable {
                ProgressDialogFragment.dismissCurrent(activity);
                ToastUtils.show(activity, R.string.text_tips_exec_faild);
            }
        });
    }

    @Override
    public void onProgress(final float progress) {
        Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Throwable {
                // the dialog shows whole percents
                ProgressDialogFragment.setProgress(activity, (int) (progress * 100));
            }
        });
    }
}
