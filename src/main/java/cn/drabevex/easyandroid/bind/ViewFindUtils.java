/*
 * Every setter and getText reach their view through findView, so the -1 and null-root rules hold
 * for all of them. With a null root each setter does nothing and getText gives "".
 */
package cn.drabevex.easyandroid.bind;

import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

/**
 * Finds and sets views under a root. An id of -1 means the root itself; a view that is not
 * there is skipped.
 */
public class ViewFindUtils {

    /**
     * The cast to T is unchecked, so a wrong view type only fails where the caller stores the
     * result. For example, setText on an id that is not a TextView throws ClassCastException at
     * its local assignment.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View root, int id) {
        if (root == null) {
            return null;
        }
        return (T) (id == -1 ? root : root.findViewById(id));
    }

    /**
     * Like findView, but never the root: -1 gives null.
     */
    public static <T extends View> T getView(View root, int id) {
        return id == -1 ? null : findView(root, id);
    }

    public static void setOnClickListener(View root, int id, View.OnClickListener listener) {
        View v = findView(root, id);
        if (v != null) {
            v.setOnClickListener(listener);
        }
    }

    /**
     * false maps to GONE, not INVISIBLE, so a hidden view also gives up its layout space.
     */
    public static void setVisible(View root, int id, boolean visible) {
        setVisibility(root, id, visible ? View.VISIBLE : View.GONE);
    }

    public static void setVisibility(View root, int id, int visibility) {
        View v = findView(root, id);
        if (v != null) {
            v.setVisibility(visibility);
        }
    }

    public static void setText(View root, int id, CharSequence text) {
        TextView v = findView(root, id);
        if (v != null) {
            v.setText(text);
        }
    }

    /**
     * Sets text that may carry spans (clickable ones get link movement).
     */
    public static void setTextFt(View root, int id, CharSequence text) {
        TextView v = findView(root, id);
        if (v != null) {
            v.setText(text);
            // Without LinkMovementMethod a ClickableSpan is drawn but ignores taps.
            v.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
        }
    }

    public static CharSequence getText(View root, int id) {
        TextView v = findView(root, id);
        // A missing view gives "" rather than null, so callers may call toString() on the result
        // directly.
        return v == null ? "" : v.getText();
    }

    public static void setSelected(View root, int id, boolean selected) {
        View v = findView(root, id);
        if (v != null) {
            v.setSelected(selected);
        }
    }

    public static void setChecked(View root, int id, boolean checked) {
        View v = findView(root, id);
        // instanceof also turns away null, and a view that cannot be checked is skipped instead of
        // throwing.
        if (v instanceof Checkable) {
            ((Checkable) v).setChecked(checked);
        }
    }

    public static void setTextColorRes(View root, int id, @ColorRes int colorRes) {
        TextView v = findView(root, id);
        if (v != null) {
            v.setTextColor(ContextCompat.getColor(v.getContext(), colorRes));
        }
    }
}
