/*
 * Lets the user pick two videos from the gallery and join them end to end into one file. Each add
 * button opens the picker with its own request code. onActivityResult then shows that video's
 * frame in the matching slot, reveals the slot's delete button and stores the video's path in the
 * image tag. Delete hides the slot and clears the tag. Save reads both tags, so it only goes ahead
 * when both slots hold a path. It merges first then second into an output sized like the first
 * video, and hands the result to VideoOnEditorListener.
 */
package cn.drabevex.watermark.ui.func;

import VideoHandle.EpEditor;
import VideoHandle.EpVideo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import cn.drabevex.adplus.AdPlus;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.compressor.FileUtil;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;
import cn.drabevex.watermark.R;
import cn.drabevex.watermark.listener.VideoOnEditorListener;
import cn.drabevex.watermark.utils.FileUtils;
import cn.drabevex.watermark.utils.VideoExtractFrame;
import cn.drabevex.watermark.view.ProgressDialogFragment;

import java.io.File;
import java.util.ArrayList;

public class MergeActivity extends EasyActivity {
    /**
     * These request codes route each picker result to its slot: 10001 for the first, 10002 for the
     * second.
     */
    private static final int REQUEST_CODE_FIRST = 10001;
    private static final int REQUEST_CODE_SECOND = 10002;

    private TitleBar mTitleBar;
    private ImageView mBtnAddFirst;
    private ImageView mBtnAddSecond;
    private ImageView mImageFirst;
    private ImageView mImageSecond;
    private ImageView mBtnDeleteFirst;
    private ImageView mBtnDeleteSecond;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merge);
        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        mBtnAddFirst = ViewFindUtils.findView(view, R.id.btn_add_first);
        mBtnAddSecond = ViewFindUtils.findView(view, R.id.btn_add_second);
        mImageFirst = ViewFindUtils.findView(view, R.id.image_first);
        mImageSecond = ViewFindUtils.findView(view, R.id.image_second);
        mBtnDeleteFirst = ViewFindUtils.findView(view, R.id.btn_delete_first);
        mBtnDeleteSecond = ViewFindUtils.findView(view, R.id.btn_delete_second);

        mTitleBar.setTitle(R.string.text_home_normal_func_title_6);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        ViewFindUtils.setOnClickListener(view, R.id.btn_add_first, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAddClick(view);
            }
        });
        ViewFindUtils.setOnClickListener(view, R.id.btn_add_second, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAddClick(view);
            }
        });
        ViewFindUtils.setOnClickListener(view, R.id.btn_delete_first, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDeleteClick(view);
            }
        });
        ViewFindUtils.setOnClickListener(view, R.id.btn_delete_second, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDeleteClick(view);
            }
        });

        ViewFindUtils.setOnClickListener(view, R.id.btn_save, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSaveClick(view);
            }
        });
    }

    private void onAddClick(View v) {
        int requestCode;
        // Any view other than btn_add_first maps to the second slot.
        if (v.getId() == R.id.btn_add_first) {
            requestCode = REQUEST_CODE_FIRST;
        } else {
            requestCode = REQUEST_CODE_SECOND;
        }
        // Shows the chosen request code as a toast.
        ToastUtils.show(activity, "" + requestCode);
        Intent mediaIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI).setType("video/*");
        startActivityForResult(mediaIntent, requestCode);
    }

    private void onDeleteClick(View v) {
        if (v.getId() == R.id.btn_delete_first) {
            mImageFirst.setVisibility(View.GONE);
            mBtnDeleteFirst.setVisibility(View.GONE);
            // Clearing the tag is what makes a later save refuse to run until the slot is filled
            // again.
            mImageFirst.setTag(null);
        } else if (v.getId() == R.id.btn_delete_second) {
            mImageSecond.setVisibility(View.GONE);
            mBtnDeleteSecond.setVisibility(View.GONE);
            mImageSecond.setTag(null);
        }
    }

    private void onSaveClick(View view) {
        String firstFile = (String) mImageFirst.getTag();
        String second = (String) mImageSecond.getTag();
        // TextUtils.isEmpty treats a null tag as empty, so a cleared or never-filled slot leads to
        // the error toast.
        if (!TextUtils.isEmpty(firstFile) && !TextUtils.isEmpty(second)) {
            ProgressDialogFragment.newInstance()
                    .text(R.string.text_tips_execute_video)
                    .cancelable(false)
                    .show(activity);
            ArrayList<EpVideo> epVideos = new ArrayList<>();
            epVideos.add(new EpVideo(firstFile));
            epVideos.add(new EpVideo(second));
            // The output path is derived from the first video's path.
            final String targetFile = FileUtils.getTargetFile(activity, firstFile);
            EpEditor.OutputOption outputOption = getOutputOption(firstFile, targetFile);
            // The list order decides playback order: the first slot plays before the second.
            EpEditor.merge(epVideos, outputOption, new VideoOnEditorListener(activity, targetFile));
        } else {
            ToastUtils.show(activity, R.string.error_message_merge_video);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored, and so are results with null data.
        if (data != null && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            // If the URI cannot be resolved to a File, nothing changes and no message is shown.
            File file = FileUtil.from(activity, uri);
            if (file != null) {
                String videoFile = file.getAbsolutePath();
                VideoExtractFrame videoExtractFrame = new VideoExtractFrame(activity, videoFile);
                if (requestCode == REQUEST_CODE_FIRST) {
                    // The extracted frame becomes the slot's thumbnail. The tag keeps the path
                    // that save reads.
                    Bitmap bitmap = videoExtractFrame.extractFrame();
                    mImageFirst.setImageBitmap(bitmap);
                    mImageFirst.setVisibility(View.VISIBLE);
                    mBtnDeleteFirst.setVisibility(View.VISIBLE);
                    mImageFirst.setTag(videoFile);
                } else if (requestCode == REQUEST_CODE_SECOND) {
                    Bitmap bitmap = videoExtractFrame.extractFrame();
                    mImageSecond.setImageBitmap(bitmap);
                    mImageSecond.setVisibility(View.VISIBLE);
                    mBtnDeleteSecond.setVisibility(View.VISIBLE);
                    mImageSecond.setTag(videoFile);
                }
                // The extractor is released in every case, including a request code that matches
                // neither slot.
                videoExtractFrame.release();
            }
        }
    }

    /**
     * Opens a short-lived extractor on src only to read its width and height, then releases it.
     * For a 1280x720 first video, the output is 1280x720.
     */
    private EpEditor.OutputOption getOutputOption(String src, String dest) {
        EpEditor.OutputOption outputOption = new EpEditor.OutputOption(dest);
        VideoExtractFrame videoExtractFrame = new VideoExtractFrame(activity, src);
        int[] widthAndHeight = videoExtractFrame.getVideoWidthAndHeight();

        outputOption.setWidth(widthAndHeight[0]);
        outputOption.setHeight(widthAndHeight[1]);
        videoExtractFrame.release();
        return outputOption;
    }

    @Override
    public void onInitData() {
        // Loads a banner ad into the layout_ad container.
        new AdPlus().loadBannerAd(activity, ViewFindUtils.findView(view, R.id.layout_ad), null);
    }

    @Override
    public void setNavigationBar(@ColorInt int tintColor, View statusBarView, View navigationbarView) {
        // Unlike the cover screen, this one passes the incoming tintColor through unchanged.
        super.setNavigationBar(tintColor, ViewFindUtils.findView(this.view, R.id.layout_ad), navigationbarView);
    }
}
