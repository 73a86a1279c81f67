/*
 * Each chained setter writes a key into one Bundle. show installs that Bundle as the arguments and
 * adds the fragment, and onCreateDialog reads the keys back into an AlertDialog.Builder, so only
 * keys that were set shape the dialog. The listeners sit in fields, so a dialog the framework
 * recreates from its arguments keeps its buttons and items, but tapping them only closes it.
 */
package cn.drabevex.easyandroid.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentTransaction;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;

/**
 * An alert built by chained calls and shown with show(EasyActivity): a title, a content or a
 * list of items, and up to two buttons. A tap on a button or item calls its listener, then
 * closes the dialog. Listeners live on this instance, not in the arguments.
 */
public class EasyAlertDialogFragment extends AppCompatDialogFragment {
    public static final String TAG = "EasyAlertDialogFragment";

    /**
     * Collects the settings until show passes it to setArguments. onCreateDialog reads it through
     * requireArguments, so a dialog added without show has no arguments and throws there.
     */
    protected Bundle bundle = new Bundle();
    protected OnClickListener positiveListener;
    protected OnClickListener negativeListener;
    protected OnClickListener itemsListener;

    public static EasyAlertDialogFragment newInstance() {
        return new EasyAlertDialogFragment();
    }

    public EasyAlertDialogFragment title(@StringRes int titleId) {
        bundle.putInt("titleId", titleId);
        return this;
    }

    /**
     * Content may carry spans; clickable ones work.
     */
    public EasyAlertDialogFragment content(CharSequence content) {
        bundle.putCharSequence("content", content);
        return this;
    }

    /**
     * When both content forms are set, this resource id wins.
     */
    public EasyAlertDialogFragment content(@StringRes int contentId) {
        bundle.putInt("contentId", contentId);
        return this;
    }

    /**
     * A null listener gives a button that only closes the dialog; a second call replaces the first
     * text and listener.
     */
    public EasyAlertDialogFragment positiveButton(@StringRes int textId, OnClickListener listener) {
        bundle.putInt("positiveId", textId);
        positiveListener = listener;
        return this;
    }

    public EasyAlertDialogFragment negativeButton(@StringRes int textId, OnClickListener listener) {
        bundle.putInt("negativeId", textId);
        negativeListener = listener;
        return this;
    }

    /**
     * A list in place of the content; the listener gets the tapped item's index.
     */
    public EasyAlertDialogFragment items(String[] items, OnClickListener listener) {
        bundle.putStringArray("items", items);
        itemsListener = listener;
        return this;
    }

    public EasyAlertDialogFragment cancelable(boolean cancelable) {
        bundle.putBoolean("cancelable", cancelable);
        return this;
    }

    public void show(EasyActivity activity) {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        // Arguments go in before the add: once the fragment is added and its state saved,
        // setArguments throws.
        setArguments(bundle);
        try {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.add(this, TAG);
            try {
                // Committing now adds the dialog before show returns. Allowing state loss lets a
                // show after onSaveInstanceState go through, though the dialog may then be lost
                // when the activity is recreated.
                transaction.commitNowAllowingStateLoss();
            } catch (IllegalStateException e) {
                // asked from inside a running transaction (a fragment's onInitData): right after it
                transaction.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            // Any failure is only logged; the caller gets no sign that nothing showed.
            LogUtils.e(e, e.getMessage());
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        if (args.containsKey("titleId")) {
            builder.setTitle(args.getInt("titleId"));
        }
        if (args.containsKey("contentId")) {
            builder.setMessage(args.getInt("contentId"));
        } else if (args.containsKey("content")) {
            builder.setMessage(args.getCharSequence("content"));
        }
        if (args.containsKey("items")) {
            builder.setItems(args.getStringArray("items"), listener(itemsListener));
        }
        if (args.containsKey("positiveId")) {
            builder.setPositiveButton(args.getInt("positiveId"), listener(positiveListener));
        }
        if (args.containsKey("negativeId")) {
            builder.setNegativeButton(args.getInt("negativeId"), listener(negativeListener));
        }
        // Defaults to true when cancelable was never called; with false, neither back nor a tap
        // outside closes the dialog.
        setCancelable(args.getBoolean("cancelable", true));
        return builder.create();
    }

    /**
     * which is DialogInterface.BUTTON_POSITIVE (-1) or BUTTON_NEGATIVE (-2) for the buttons, and
     * the tapped index for items, e.g. 2 for the third item.
     */
    private DialogInterface.OnClickListener listener(final OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onClick(EasyAlertDialogFragment.this, which);
                }
            }
        };
    }

    @Override
    public void onStart() {
        // super.onStart shows the dialog, and the message view can only be found after that; in
        // onCreateDialog it does not exist yet.
        super.onStart();
        // Links in the content answer taps.
        TextView message = getDialog() == null ? null : (TextView) getDialog().findViewById(android.R.id.message);
        if (message != null) {
            message.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public interface OnClickListener {
        void onClick(EasyAlertDialogFragment dialog, int which);
    }
}
