/*
 * Adds a save button to the shared video screen that copies the video into the device's movie
 * collection through FileUtils.copyVideoToMovies. A local path is copied at once. An http path is
 * first downloaded to a working file while progress is shown, and then copied. mDownloadFile
 * remembers the downloaded file, so a later tap after a failed copy copies it again without
 * downloading. A successful save closes the screen; a failure shows a toast and leaves the screen
 * open.
 */
package cn.drabevex.watermark.ui.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.http.download.DownloadEvent;
import cn.drabevex.easyandroid.http.utils.FileDownloadUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.watermark.R;
import cn.drabevex.watermark.utils.FileUtils;
import cn.drabevex.watermark.view.ProgressDialogFragment;

import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;

/**
 * 视频处理
 */
public class SaveActivity extends VideoCommonActivity {
    /**
     * Absolute path of the finished download; empty until the first download finishes.
     */
    private String mDownloadFile;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the layout set by the base onCreate; the base onInitData null-checks most views
        // it looks up, so this layout need not hold all of them.
        setContentView(R.layout.activity_save);
    }

    @Override
    public void onInitData() {
        super.onInitData();

        // Unlike the base class, this assumes the layout has a title bar.
        mTitleBar.setTitle(R.string.text_title_save);

        ViewFindUtils.setOnClickListener(view, R.id.btn_save_photo, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog cannot be cancelled, so every branch below dismisses it once the copy
                // result or a download failure is known.
                ProgressDialogFragment.newInstance().text(R.string.text_tips_execute_video).cancelable(false).show(activity);
                // Any path starting with "http" (https included) counts as remote; every other
                // path is read as a local file.
                if(!videoPath.startsWith("http")) {
                    if(FileUtils.copyVideoToMovies(activity, new File(videoPath))){
                        ToastUtils.show(activity, R.string.text_tips_save_success);
                        finish();
                    }else {
                        ToastUtils.show(activity, R.string.text_tips_save_faild);
                    }
                    ProgressDialogFragment.dismissCurrent(activity);
                }else {
                    if(TextUtils.isEmpty(mDownloadFile)){
                        // Downloads to a working file named "1.mp4" obtained from
                        // FileUtils.getTargetFile.
                        File target = new File(FileUtils.getTargetFile(activity, "1.mp4"));
                        FileDownloadUtils.downloadFile(activity, videoPath, target.getParent(), target.getName())
                                .subscribe(new Consumer<DownloadEvent>() {
                                    @Override
                                    public void accept(DownloadEvent event) throws Throwable {
                                        // 2: downloading
                                        if(event.code == 2){
                                            // Progress as a percentage: 2,500,000 of a total of
                                            // 10,000,000 gives 2,500,000 * 100 / 10,000,000 = 25.
                                            ProgressDialogFragment.setProgress(activity, (int) (event.progress * 100L / event.total));
                                        }
                                        // 3: failed
                                        if(event.code == 3){
                                            ProgressDialogFragment.dismissCurrent(activity);
                                            ToastUtils.show(activity, "下载失败！");
                                        }
                                        // 0: finished
                                        if(event.code == 0){
                                            ProgressDialogFragment.dismissCurrent(activity);
                                            // Recorded before copying, so if the copy fails the
                                            // next tap takes the branch that reuses this file.
                                            mDownloadFile = target.getAbsolutePath();
                                            if(FileUtils.copyVideoToMovies(activity, target)){
                                                ToastUtils.show(activity, R.string.text_tips_save_success);
                                                finish();
                                            }else {
                                                ToastUtils.show(activity, R.string.text_tips_save_faild);
                                            }
                                        }
                                    }
                                });
                    }else{
                        // A finished download already exists, so only the copy is retried.
                        ProgressDialogFragment.dismissCurrent(activity);
                        if(FileUtils.copyVideoToMovies(activity, new File(mDownloadFile))){
                            ToastUtils.show(activity, R.string.text_tips_save_success);
                            finish();
                        }else {
                            ToastUtils.show(activity, R.string.text_tips_save_faild);
                        }
                    }
                }
            }
        });
    }

}
