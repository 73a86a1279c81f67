/*
 * Lets the user pick a cover image for a video and then builds a new video that opens with that
 * image. onCreate reads the source path from the "videoPath" extra and wires up the save action, a
 * horizontal strip of frames and a gallery button. onInitData then runs initVideo, which fills the
 * strip with frames taken across the video and makes the first one the cover. Whatever image is
 * the current cover keeps its file path in the tag of mFirstFrameImage, and the save action reads
 * it from there. Saving turns that image into a short clip with pic2video, then merges the clip in
 * front of the source video. updateImage sizes the preview and caches the video dimensions that
 * saving needs.
 */
package cn.drabevex.watermark.ui.func;

import VideoHandle.EpEditor;
import VideoHandle.EpVideo;
import VideoHandle.OnEditorListener;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.adplus.AdPlus;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.compressor.FileUtil;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.file.FileProviderUtils;
import cn.drabevex.easyandroid.util.image.GlideUtils;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.MultiItemTypeAdapter;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;
import cn.drabevex.watermark.R;
import cn.drabevex.watermark.adapter.VideoExtractFrameAdapter;
import cn.drabevex.watermark.entity.VideoPic;
import cn.drabevex.watermark.listener.VideoOnEditorListener;
import cn.drabevex.watermark.utils.ExtendEpEditor;
import cn.drabevex.watermark.utils.FileUtils;
import cn.drabevex.watermark.utils.VideoExtractFrame;
import cn.drabevex.watermark.utils.VideoUitls;
import cn.drabevex.watermark.view.ProgressDialogFragment;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;
import java.util.ArrayList;

public class EditCoverActivity extends EasyActivity {
    /**
     * Number of frames requested from the extractor across the whole video length.
     */
    private static final int MAX_COUNT_RANGE = 10;
    TitleBar mTitleBar;
    ImageView mFirstFrameImage;
    RecyclerView mRecyclerView;
    FrameLayout mLayoutFirstFrameImage;

    private String mSrcPath;
    private int[] mWidthAndHeight;
    private VideoExtractFrame mVideoExtractFrame;
    private VideoExtractFrameAdapter mAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSrcPath = BundleUtils.getExtra(getIntent(), "videoPath", "");
        setContentView(R.layout.activity_edit_cover_actiivty);
        mTitleBar = ViewFindUtils.findView(this.view, R.id.titlebar);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        mTitleBar.setTitle(R.string.text_home_normal_func_title_2);
        mTitleBar.setTitleColor(R.color.titlebar_title_text);
        // Save action: it shows a progress dialog that cannot be cancelled, then runs the two-step
        // pic2video and merge pipeline.
        mTitleBar.setRightAction(0, 25, new TitleBar.AbstractAction(getResources().getText(R.string.action_text_complete)) {
            @Override
            public void performAction(View view) {
                //保存
                ProgressDialogFragment.newInstance()
                        .text(R.string.text_tips_execute_video)
                        .cancelable(false)
                        .show(activity);
                // Path for the clip built from the cover image, which is the first input of the
                // later merge.
                final String tempVideo = FileUtils.getTargetFile(activity, mSrcPath);
                LogUtils.e((String) mFirstFrameImage.getTag());
                // The cover path comes from the tag, which is set by initVideo, by a strip click
                // or by a gallery pick. mWidthAndHeight must already have been filled by
                // updateImage, so the clip matches the source video's size.
                EpEditor.pic2video((String) mFirstFrameImage.getTag(),
                        tempVideo,
                        mWidthAndHeight[0],
                        mWidthAndHeight[1],
                        1f,
                        new OnEditorListener() {
                            @Override
                            public void onSuccess() {
                                // Hops onto the main thread before building the merge, which uses
                                // the activity.
                                Observable.just(1)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Consumer<Integer>() {
                                            @Override
                                            public void accept(Integer integer) throws Throwable {
                                                LogUtils.e("图片视频合成成功");
                                                ArrayList<EpVideo> epVideos = new ArrayList<>();
                                                epVideos.add(new EpVideo(tempVideo));
                                                // Order matters: the cover clip is added before the
                                                // source video, so the output starts with the cover.
                                                epVideos.add(new EpVideo(mSrcPath));
                                                // Output path for the merge; VideoOnEditorListener
                                                // is given this path to handle the result.
                                                final String targetFile = FileUtils.getTargetFile(activity, mSrcPath);
                                                ExtendEpEditor.OutputOption option = new ExtendEpEditor.OutputOption(targetFile);
                                                option.setWidth(mWidthAndHeight[0]);
                                                option.setHeight(mWidthAndHeight[1]);
                                                int frameRate = VideoUitls.getVideoInfo(mSrcPath).getFrameRate();
                                                // A reported frame rate of 0 falls back to 30. For
                                                // example, 0 gives 30, while 25 stays 25.
                                                option.frameRate = frameRate == 0 ? 30 : frameRate;
                                                ExtendEpEditor.merge(epVideos, option, new VideoOnEditorListener(activity, targetFile));
                                            }
                                        });
                            }

                            @Override
                            public void onFailure() {
                                LogUtils.e("失败");
                                // On failure the dialog is dismissed here at once, and only the
                                // toast is posted to the main thread.
                                ProgressDialogFragment.dismissCurrent(activity);
                                Observable.just(1)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Consumer<Integer>() {
                                            @Override
                                            public void accept(Integer integer) throws Throwable {
                                                ToastUtils.show(activity, R.string.text_tips_exec_faild);
                                            }
                                        });
                            }

                            @Override
                            public void onProgress(float progress) {
                                // Progress is only logged; the dialog shows no percentage.
                                LogUtils.e("" + progress);
                            }
                        });
            }
        });
        mFirstFrameImage = ViewFindUtils.findView(view, R.id.first_frame_image);

        mRecyclerView = ViewFindUtils.findView(view, R.id.recyclerview);
        // Horizontal, non-reversed strip of extracted frames.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new VideoExtractFrameAdapter(activity, R.layout.video_frame_item, 0);
        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Tapping a frame marks it selected, stores its path as the cover tag, and loads
                // it into the preview through a FileProvider URI.
                mAdapter.setSelected(position);
                mFirstFrameImage.setTag(mAdapter.getItem(position).getPath());
                GlideUtils.with(activity).load(FileProviderUtils.getUriForFile(activity, new File(mAdapter.getItem(position).getPath()))).into(mFirstFrameImage);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        mLayoutFirstFrameImage = ViewFindUtils.findView(view, R.id.layout_first_frame_image);
        // Any layout change of the container recomputes the preview size so it keeps the video's
        // aspect ratio.
        mLayoutFirstFrameImage.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                updateImage();
            }
        });

        ViewFindUtils.setOnClickListener(view, R.id.btn_photo, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 10001 is the one onActivityResult checks for.
                Intent photoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI).setType("image/*");
                startActivityForResult(photoIntent, 10001);
            }
        });
    }

    /**
     * Fills the frame strip from the source video. Frames arrive one by one through the
     * subscription and are appended in order; an extraction error only shows a toast.
     */
    private void initVideo() {
        File video = new File(mSrcPath);
        // A missing file closes the screen before mVideoExtractFrame is created. updateImage and
        // onDestroy both check for that null.
        if (!video.exists()) {
            ToastUtils.show(activity, R.string.error_message_video_not_exsit);
            finish();
            return;
        }
        mVideoExtractFrame = new VideoExtractFrame(activity, mSrcPath);
        mVideoExtractFrame.getExtractFrame(0L, mVideoExtractFrame.getVideoLength(), MAX_COUNT_RANGE)
                .subscribe(new Consumer<VideoPic>() {
                    @Override
                    public void accept(VideoPic videoPic) throws Throwable {
                        mAdapter.addItem(videoPic);
                        // Only the frame with index 0 becomes the initial cover and the selected
                        // strip item.
                        if (videoPic.getIndex() == 0) {
                            mAdapter.setSelected(0);
                            mFirstFrameImage.setTag(videoPic.getPath());
                            GlideUtils.with(activity).load(FileProviderUtils.getUriForFile(activity, new File(videoPic.getPath()))).into(mFirstFrameImage);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        ToastUtils.show(activity, R.string.error_message_play_video);
                    }
                });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Once the window has focus, the container has been laid out, so its size can be used.
        if (hasFocus) {
            updateImage();
        }
    }

    private void updateImage() {
        // Dimensions are read once and cached; the save action reuses them for both output sizes.
        // This needs mVideoExtractFrame, which initVideo creates; a screen closed for a missing
        // video has none.
        if (mVideoExtractFrame == null) {
            return;
        }
        if (mWidthAndHeight == null) {
            mWidthAndHeight = mVideoExtractFrame.getVideoWidthAndHeight();
        }
        // The smaller ratio fits the whole video inside the container. For a 1080x1500 container
        // and a 1920x1080 video, min(0.5625, 1.389) = 0.5625, giving 1080x607. A container that is
        // still 0 wide gives scale 0.
        float scale = Math.min(
                (float) mLayoutFirstFrameImage.getWidth() / mWidthAndHeight[0],
                (float) mLayoutFirstFrameImage.getHeight() / mWidthAndHeight[1]);
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) mFirstFrameImage.getLayoutParams();
        param.width = (int) (mWidthAndHeight[0] * scale);
        param.height = (int) (mWidthAndHeight[1] * scale);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks or results without data are ignored.
        if (data != null && resultCode == Activity.RESULT_OK) {
            if (requestCode == 10001) {
                Uri uri = data.getData();
                // The selection is cleared so no strip frame looks chosen while a gallery image is
                // the cover.
                mAdapter.unSelected();
                // Resolves the picked URI to a File so its absolute path can serve as the cover
                // tag. If that fails, a toast is shown and the previous cover stays.
                File file = FileUtil.from(activity, uri);
                if (file != null) {
                    mFirstFrameImage.setTag(file.getAbsolutePath());
                    GlideUtils.with(activity).load(uri).into(mFirstFrameImage);
                } else {
                    ToastUtils.show(activity, "");
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Extraction is stopped before the extractor is released. Both steps are skipped if
        // initVideo closed the screen early.
        if (mVideoExtractFrame != null) {
            mVideoExtractFrame.stopExtract();
        }
        if (mVideoExtractFrame != null) {
            mVideoExtractFrame.release();
        }
    }

    @Override
    public void onInitData() {
        // initVideo runs here rather than in onCreate, after the strip adapter and preview views
        // exist.
        initVideo();

        // Loads a banner ad into the layout_ad container.
        new AdPlus().loadBannerAd(activity, ViewFindUtils.findView(view, R.id.layout_ad), null);
    }

    @Override
    public void setNavigationBar(@ColorInt int tintColor, View statusBarView, View navigationbarView) {
        // Ignores the given tintColor in favour of a fixed color, and passes the ad layout as the
        // status bar view.
        super.setNavigationBar(Color.parseColor("#2B2B33"), ViewFindUtils.findView(this.view, R.id.layout_ad), navigationbarView);
    }
}
