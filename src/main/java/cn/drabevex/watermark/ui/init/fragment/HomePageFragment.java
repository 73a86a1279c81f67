/*
 * Home screen of a video editing tool: a two-column grid of feature cards below a header that
 * holds a looping banner and shortcut buttons, followed by a footer. Header buttons and most cards
 * open a system video picker tagged with a request code. onActivityResult turns the picked item
 * into a file path and opens the editor that matches that code, passing the path as "videoPath".
 * onInitData checks connectivity and then calls onRefresh, which fetches the banner items and
 * drives both the loading layout and the swipe-refresh indicators.
 */
package cn.drabevex.watermark.ui.init.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.adplus.AdPlus;
import cn.drabevex.dailycoupon.ui.special.Special;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.compressor.FileUtil;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.image.GlideUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.umeng.AppAgentUtils;
import cn.drabevex.easyandroid.view.banner.EasyBannerLayout;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.CommonLoopAdapter;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.watermark.R;
import cn.drabevex.watermark.entity.HomePageItem;
import cn.drabevex.watermark.http.WaterMarkHttpClient;
import cn.drabevex.watermark.ui.common.SaveActivity;
import cn.drabevex.watermark.ui.func.ClearWatermarkActivity;
import cn.drabevex.watermark.ui.func.ClipActivity;
import cn.drabevex.watermark.ui.func.CropActivity;
import cn.drabevex.watermark.ui.func.EditCoverActivity;
import cn.drabevex.watermark.ui.func.MergeActivity;
import cn.drabevex.watermark.ui.func.ParseVideoActivity;
import cn.drabevex.watermark.ui.func.RotationActivity;
import cn.drabevex.watermark.ui.func.SpeedActivity;
import cn.drabevex.watermark.ui.func.UpsideDownActivity;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomePageFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Each picker request code is distinct, so onActivityResult can tell which feature launched
     * the picker; cards carry the same codes in their HomePageItem.
     */
    private static final int REQUEST_CODE_CROP_VIDEO = 10001;
    private static final int REQUEST_CODE_CLEAR_WATERMARK = 10002;
    private static final int REQUEST_CODE_CLEAR_TIME_CLIP = 10003;
    private static final int REQUEST_CODE_CLEAR_UPDATE_COVER = 10004;
    private static final int REQUEST_CODE_CLEAR_UPDATE_SPEED = 10005;
    private static final int REQUEST_CODE_CLEAR_BACK_PALY = 10006;
    private static final int REQUEST_CODE_CLEAR_SPIN_VIDEO = 10007;
    private static final int REQUEST_CODE_CLEAR_MERGE_VIDEO = 10008;
    private static final int REQUEST_CODE_CLEAR_GET_AUDIO = 10009;
    private RecyclerView mRecyclerView;
    private HomeItemAdapter mAdapter;
    private RefreshLayout mRefreshLayout;
    private EasyBannerLayout topBannerView;
    private LoadingLayout mLoadingLayout;
    /**
     * Only stored by setOnHeaderViewClickListener; nothing else here reads it.
     */
    private HeaderViewClickListener mHeaderViewClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout params are not resolved against the
        // container; the view is returned unattached.
        return inflater.inflate(R.layout.fragment_home_page, null);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // The banner is built in code and added to the header's layout_banner container, so it
        // scrolls with the grid as part of the header view.
        topBannerView = new EasyBannerLayout(activity);
        topBannerView.setSquareWeight(5, 2);
        topBannerView.setEasyBannerAdapter(new TopBannerAdapter(activity));
        topBannerView.startLoopWhenMultiple(3000);

        View headerView = LayoutInflater.from(activity).inflate(R.layout.fragment_home_page_header, null);
        LinearLayout bannerLayout = ViewFindUtils.findView(headerView, R.id.layout_banner);
        bannerLayout.addView(topBannerView);

        // The adapter must exist before the header, the footer and initView's items are added to
        // it, and before it is set on the RecyclerView.
        mAdapter = new HomeItemAdapter(activity, R.layout.fragment_home_page_item);
        mAdapter.addHeaderView(headerView);
        View footerView = LayoutInflater.from(activity).inflate(R.layout.fragment_home_page_footer, null);
        mAdapter.addFooterView(footerView);
        mRecyclerView = ViewFindUtils.findView(v, R.id.recyclerview);
        // Two grid columns; CardItemDecoration's odd/even offsets depend on this column count.
        mRecyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        mRecyclerView.setAdapter(mAdapter);
        // 15 is in dp and is converted to pixels once, in the decoration's constructor.
        mRecyclerView.addItemDecoration(new CardItemDecoration(activity, 15));
        mLoadingLayout = ViewFindUtils.findView(v, R.id.loading_layout);
        mRefreshLayout = ViewFindUtils.findView(v, R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(this);

        // The online button opens ParseVideoActivity directly, with no video picker step.
        ViewFindUtils.setOnClickListener(headerView, R.id.btn_clear_watermark_online, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(activity, ParseVideoActivity.class), 20091);
            }
        });

        ViewFindUtils.setOnClickListener(headerView, R.id.btn_clear_watermark, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ActivityUtils.hasIntentActivity(activity, new Intent(Intent.ACTION_PICK,
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI).setType("video/*"))) {
                    activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI).setType("video/*"), REQUEST_CODE_CLEAR_WATERMARK);
                } else {
                    activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), REQUEST_CODE_CLEAR_WATERMARK);
                }
            }
        });
        ViewFindUtils.setOnClickListener(headerView, R.id.btn_crop, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ActivityUtils.hasIntentActivity(activity, new Intent(Intent.ACTION_PICK,
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI).setType("video/*"))) {
                    activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI).setType("video/*"), REQUEST_CODE_CROP_VIDEO);
                } else {
                    activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), REQUEST_CODE_CROP_VIDEO);
                }
            }
        });
        initView();
        // Loads a banner ad into layout_ad, and the same container is then passed to
        // setNavigationBar with white.
        new AdPlus().loadBannerAd(activity, ViewFindUtils.findView(v, R.id.layout_ad), null);
        activity.setNavigationBar(Color.WHITE, ViewFindUtils.findView(v, R.id.layout_ad), null);
    }

    /**
     * Six cards are shown in list order, left to right and then down. Every card uses the same
     * icon, and each one's request code is what routes its picked video to an editor.
     */
    private void initView() {
        List<HomePageItem> data = new ArrayList<>();
        data.add(new HomePageItem(R.drawable.icon_00001, R.string.text_home_normal_func_title_1, R.string.text_home_normal_func_desc_1, REQUEST_CODE_CLEAR_TIME_CLIP));
        data.add(new HomePageItem(R.drawable.icon_00001, R.string.text_home_normal_func_title_2, R.string.text_home_normal_func_desc_2, REQUEST_CODE_CLEAR_UPDATE_COVER));
        data.add(new HomePageItem(R.drawable.icon_00001, R.string.text_home_normal_func_title_3, R.string.text_home_normal_func_desc_3, REQUEST_CODE_CLEAR_UPDATE_SPEED));
        data.add(new HomePageItem(R.drawable.icon_00001, R.string.text_home_normal_func_title_4, R.string.text_home_normal_func_desc_4, REQUEST_CODE_CLEAR_BACK_PALY));
        data.add(new HomePageItem(R.drawable.icon_00001, R.string.text_home_normal_func_title_5, R.string.text_home_normal_func_desc_5, REQUEST_CODE_CLEAR_SPIN_VIDEO));
        data.add(new HomePageItem(R.drawable.icon_00001, R.string.text_home_normal_func_title_6, R.string.text_home_normal_func_desc_6, REQUEST_CODE_CLEAR_MERGE_VIDEO));
        mAdapter.setItems(data);
    }

    @Override
    public void onInitData() {
        // When offline, the no-network text gets a retry that reruns this whole method, so
        // connectivity is checked again before any request is made.
        if(NetworkUtils.isConnected(activity)) {
            mLoadingLayout.showLoadingText("");
            onRefresh();
        } else {
            mLoadingLayout.showText(getString(cn.drabevex.android.R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onInitData();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers or results without an Intent stop here, before any file work.
        if(data == null || resultCode != Activity.RESULT_OK) {
            return;
        }
        // Runs for every OK result that has data, before the request code is checked, so codes
        // with no branch below still get their Uri resolved and logged. The absolute path of the
        // resulting File becomes the "videoPath" extra.
        File file = FileUtil.from(activity, data.getData());
        String videoPath = file.getAbsolutePath();
        LogUtils.e(videoPath);
        if(requestCode == REQUEST_CODE_CROP_VIDEO) {
            startActivityForResult(new Intent(activity, CropActivity.class).putExtra("videoPath", videoPath), 20091);
        } else if(requestCode == REQUEST_CODE_CLEAR_WATERMARK) {
            startActivityForResult(new Intent(activity, ClearWatermarkActivity.class).putExtra("videoPath", videoPath), 20091);
        } else if(requestCode == REQUEST_CODE_CLEAR_TIME_CLIP) {
            startActivityForResult(new Intent(activity, ClipActivity.class).putExtra("videoPath", videoPath), 20091);
        } else if(requestCode == REQUEST_CODE_CLEAR_UPDATE_COVER) {
            // Any exception thrown while launching the cover editor is logged and swallowed rather
            // than propagated.
            try {
                startActivityForResult(new Intent(activity, EditCoverActivity.class).putExtra("videoPath", videoPath), 20091);
            } catch(Exception e) {
                LogUtils.e(e, e.getMessage());
            }
        } else if(requestCode == REQUEST_CODE_CLEAR_UPDATE_SPEED) {
            startActivityForResult(new Intent(activity, SpeedActivity.class).putExtra("videoPath", videoPath), 20091);
        } else if(requestCode == REQUEST_CODE_CLEAR_BACK_PALY) {
            startActivityForResult(new Intent(activity, UpsideDownActivity.class).putExtra("videoPath", videoPath), 20091);
        } else if(requestCode == REQUEST_CODE_CLEAR_SPIN_VIDEO) {
            startActivityForResult(new Intent(activity, RotationActivity.class).putExtra("videoPath", videoPath), 20091);
        } else if(requestCode == REQUEST_CODE_CLEAR_GET_AUDIO) {
            startActivityForResult(new Intent(activity, SaveActivity.class).putExtra("videoPath", videoPath), 20091);
        }
    }

    /**
     * Returns this so the call can be chained when the fragment is created.
     */
    public HomePageFragment setOnHeaderViewClickListener(HeaderViewClickListener l) {
        this.mHeaderViewClickListener = l;
        return this;
    }

    public interface HeaderViewClickListener {
        void onLayoutClick(int layout, View header);
    }

    @Override
    public void onRefresh() {
        // The response is mapped to a list of Special banner items, with success and error handled
        // by separate consumers.
        WaterMarkHttpClient.getTopBanner(activity).observeToEasyList(Special.class).subscribe(new Consumer<EasyListEvent<Special>>() {
            @Override
            public void accept(EasyListEvent<Special> event) throws Throwable {
                // On any successful response, the loading layout is hidden and both refresh
                // indicators are stopped, even when the banner is not updated.
                mLoadingLayout.hide();
                mRefreshLayout.setRefreshing(false);
                mRefreshLayout.setLoading(false);
                // The banner is replaced only for code 0 with a non-empty list. Otherwise the
                // items already in the banner stay, and on the first load it stays as it was
                // built.
                if(event.code == 0 && event.list != null && event.list.size() > 0) {
                    topBannerView.setItems(event.list);
                    // The loop is restarted because the item count may have changed.
                    topBannerView.startLoopWhenMultiple(3000);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                // On error both refresh indicators stop and the message is shown with a retry
                // that calls onRefresh again.
                mRefreshLayout.setRefreshing(false);
                mRefreshLayout.setLoading(false);
                // The retry calls onRefresh directly, skipping onInitData's connectivity check.
                mLoadingLayout.showText(throwable.getMessage(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onRefresh();
                    }
                });
            }
        });
    }

    /**
     * Binds Special items into banner pages; the item list comes from onRefresh through
     * topBannerView.setItems.
     */
    public class TopBannerAdapter extends CommonLoopAdapter<Special> {
        public TopBannerAdapter(EasyActivity activity) {
            super(activity, R.layout.easy_banner_item);
        }

        @Override
        public void convert(final ViewHolder helper, final Special item, int position) {
            // A null item leaves the page unbound, with no image or click handler.
            if(item == null) {
                return;
            }
            final ImageView image = helper.findView(R.id.easy_banner_item_img);
            // CenterCrop runs before RoundedCorners, so the corner radius (the easy_dp_3 dimension
            // in pixels) is applied to the already-cropped bitmap. The placeholder shows until the
            // load finishes.
            GlideUtils.with(activity).load(item.getBanner()).placeholder(cn.drabevex.android.R.drawable.banner_default)
                    .transform(new CenterCrop(), new RoundedCorners((int) getResources().getDimension(cn.drabevex.android.R.dimen.easy_dp_3))).into((ImageView) helper.findView(R.id.easy_banner_item_img));
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps that ClickUtils.isFastClick reports as too fast are dropped, to avoid
                    // duplicate launches.
                    if(ClickUtils.isFastClick()) {
                        return;
                    }
                    // Only items with both a type and an action are acted on. The analytics event
                    // is recorded first, then EasyTypeAction handles the item. The "" +
                    // concatenation turns a null name or args into the text "null" rather than
                    // passing null.
                    if(item != null && !TextUtils.isEmpty(item.getType()) && !TextUtils.isEmpty(item.getAction())) {
                        AppAgentUtils.onEvent(activity, "HOME_HEAD_BANNER_ITEM_CLICK", "" + item.getSpecialName());
                        EasyTypeAction.startAction(activity, "" + item.getSpecialName(), "" + item.getType(), "" + item.getAction(), "" + item.getArgs());
                    }
                }
            });
        }
    }

    /**
     * Binds each HomePageItem card's icon, title and description. The item's request code decides
     * what a tap does.
     */
    public class HomeItemAdapter extends CommonHeaderFooterAdapter<HomePageItem> {
        public HomeItemAdapter(EasyActivity activity, int layoutId) {
            super(activity, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, final HomePageItem item, int position) {
            holder.setImageResource(R.id.item_image, item.getImage());
            holder.setText(R.id.item_title, item.getName());
            holder.setText(R.id.item_desc, item.getDesc());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(ClickUtils.isFastClick()) {
                        return;
                    }
                    // The merge card opens MergeActivity straight away, with no picker; every
                    // other card uses the item's own request code, so the pick result reaches the
                    // matching onActivityResult branch.
                    if(item.getRequestCode() == REQUEST_CODE_CLEAR_MERGE_VIDEO) {
                        activity.startActivity(new Intent(activity, MergeActivity.class));
                    } else {
                        if (ActivityUtils.hasIntentActivity(activity, new Intent(Intent.ACTION_PICK,
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI).setType("video/*"))) {
                            activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
                                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI).setType("video/*"), item.getRequestCode());
                        } else {
                            activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), item.getRequestCode());
                        }
                    }
                }
            });
        }
    }

    /**
     * Spaces grid cells so that the outer edges and the gap between columns come out equal.
     */
    public class CardItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public CardItemDecoration(EasyActivity activity, int dp) {
            // space is the pixel value DimenUtils.dp2px returns for the given dp, computed once
            // per decoration.
            this.space = DimenUtils.dp2px(activity, dp);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            //不是第一个的格子都设置左右和上下的间距
            if (parent.getChildLayoutPosition(view) != 0) {
                // Odd positions are the left column when the header takes position 0. For example,
                // with space = 30 px, a left cell gets 30 left and 15 right, and a right cell gets
                // 15 left and 30 right. The centre gap is 15 + 15 = 30, matching the outer
                // margins, and rows are 15 + 15 = 30 apart.
                if (parent.getChildLayoutPosition(view) % 2 == 1) {
                    outRect.left = space;
                    outRect.right = space / 2;
                } else if (parent.getChildLayoutPosition(view) % 2 == 0) {
                    outRect.left = space / 2;
                    outRect.right = space;
                }
                outRect.top = space / 2;
                outRect.bottom = space / 2;
            }

        }
    }
}
