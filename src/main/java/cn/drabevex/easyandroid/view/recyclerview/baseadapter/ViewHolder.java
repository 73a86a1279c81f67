/*
 * Wraps a row view and caches each child it looks up by id in a SparseArray, so later binds of a
 * recycled row skip findViewById. Each setter finds its view through that cache, passes the found
 * view itself to ViewFindUtils, and returns this so calls can be chained.
 */
package cn.drabevex.easyandroid.view.recyclerview.baseadapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.image.GlideUtils;

/**
 * A row's views, found once by id and kept.
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();

    public ViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public View getConvertView() {
        return itemView;
    }

    public View getView(int id) {
        return findView(id);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        // A miss stores whatever findViewById returned, even null; a stored null reads as a miss,
        // so an id missing from the row is searched for again on every call.
        View view = mViews.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            mViews.put(id, view);
        }
        // Unchecked cast: asking for the wrong view type throws ClassCastException where the
        // caller assigns the result.
        return (T) view;
    }

    public ViewHolder setText(int id, String text) {
        ViewFindUtils.setText(findView(id), -1, text);
        return this;
    }

    public ViewHolder setText(int id, @StringRes int resId) {
        // getText keeps any styling in the string resource.
        ViewFindUtils.setText(findView(id), -1, itemView.getContext().getText(resId));
        return this;
    }

    /**
     * Text with spans; clickable ones work.
     */
    public ViewHolder setTextFt(int id, CharSequence text) {
        ViewFindUtils.setTextFt(findView(id), -1, text);
        return this;
    }

    public ViewHolder setImageResource(int id, @DrawableRes int resId) {
        ImageView view = findView(id);
        // Does nothing when the row has no view with that id.
        if (view != null) {
            view.setImageResource(resId);
        }
        return this;
    }

    /**
     * Loads a picture by URL or file path, showing the placeholder until it arrives.
     */
    public ViewHolder setImageUrl(int id, Context context, String url, @DrawableRes int placeholder) {
        ImageView view = findView(id);
        if (view != null) {
            // Glide gets the passed context, so the load follows that context's lifecycle rather
            // than the row view's.
            GlideUtils.with(context).load(url).placeholder(placeholder).into(view);
        }
        return this;
    }

    public ViewHolder setVisible(int id, boolean visible) {
        ViewFindUtils.setVisible(findView(id), -1, visible);
        return this;
    }

    public ViewHolder setVisibility(int id, int visibility) {
        ViewFindUtils.setVisibility(findView(id), -1, visibility);
        return this;
    }

    public ViewHolder setOnClickListener(int id, View.OnClickListener listener) {
        ViewFindUtils.setOnClickListener(findView(id), -1, listener);
        return this;
    }
}
