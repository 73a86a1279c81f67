/*
 * Shows one video frame per row, loading the image from the item's file path through a
 * FileProviderUtils content URI with Glide, and shows a selection marker when the item's selected
 * flag is set. setSelected and unSelected change the flags on the held items and then redraw every
 * row, and convert reads each flag back when it binds that row.
 */
package cn.drabevex.watermark.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.util.file.FileProviderUtils;
import cn.drabevex.easyandroid.util.image.GlideUtils;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.watermark.R;
import cn.drabevex.watermark.entity.VideoPic;

import java.io.File;

/**
 * 视频抽帧
 */
public class VideoExtractFrameAdapter extends CommonAdapter<VideoPic> {

    /**
     * Width applied to each bound row; 0, which the two-argument constructor leaves in place,
     * keeps the width from the row layout.
     */
    private int mItemWidth;

    public VideoExtractFrameAdapter(EasyActivity activity, int layoutId, int itemWidth) {
        super(activity, layoutId);
        mItemWidth = itemWidth;
    }

    public VideoExtractFrameAdapter(EasyActivity activity, int layoutId) {
        super(activity, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, VideoPic item, int position) {
        // Changes the row's own layout params, so the width is set again on every bind of a
        // recycled row.
        if(mItemWidth != 0) {
            ViewGroup.LayoutParams layoutParams = holder.getConvertView().getLayoutParams();
            layoutParams.width = mItemWidth;
            holder.getConvertView().setLayoutParams(layoutParams);
        }

        GlideUtils.with(activity).load(FileProviderUtils.getUriForFile(activity, new File(item.getPath()))).into((ImageView) holder.getView(R.id.item_image));
        // The marker is removed with GONE rather than hidden, so it takes no space when the item
        // is not selected.
        if(item.isSelected()){
            holder.setVisibility(R.id.item_select, View.VISIBLE);
        }else{
            holder.setVisibility(R.id.item_select, View.GONE);
        }
    }

    public void setSelected(int position){
        if(this.mList != null && this.mList.size() > 0){
            for (VideoPic videoPic : mList) {
                videoPic.setSelected(false);
            }
            // position must be an index within the list; because every item is cleared first,
            // exactly one item is selected after this call.
            this.mList.get(position).setSelected(true);
            notifyDataSetChanged();
        }
    }

    /**
     * Like setSelected but leaves nothing selected; a null or empty list is left alone and nothing
     * is redrawn.
     */
    public void unSelected(){
        if(this.mList != null && this.mList.size() > 0){
            for (VideoPic videoPic : mList) {
                videoPic.setSelected(false);
            }
            notifyDataSetChanged();
        }
    }

}
