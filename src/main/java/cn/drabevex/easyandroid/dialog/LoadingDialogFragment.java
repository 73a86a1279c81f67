/*
 * The text id is kept in a Bundle that show installs as the arguments. onCreateDialog inflates the
 * loading layout into a translucent AppCompatDialog and fills its text from that id, falling back
 * to R.string.loading when none was set.
 */
package cn.drabevex.easyandroid.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;

/**
 * A spinner with a text while work runs. One shows at a time: show closes the one before, and
 * dismissCurrent closes the one on screen.
 */
public class LoadingDialogFragment extends AppCompatDialogFragment {
    public static final String TAG = "LoadingDialogFragment";

    protected Bundle bundle = new Bundle();

    public static LoadingDialogFragment newInstance() {
        return new LoadingDialogFragment();
    }

    public static void dismissCurrent(EasyActivity activity) {
        // A null activity is ignored, and dismissAllowingStateLoss closes the dialog even after
        // the activity has saved its state.
        if (activity != null) {
            // The newest added fragment with the tag comes first.
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(TAG);
            // instanceof also covers null, when nothing is showing, and a fragment of another type
            // under the same tag.
            if (fragment instanceof LoadingDialogFragment) {
                ((LoadingDialogFragment) fragment).dismissAllowingStateLoss();
            }
        }
    }

    public LoadingDialogFragment text(@StringRes int textId) {
        bundle.putInt("textId", textId);
        return this;
    }

    public void show(EasyActivity activity) {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        // This must run before the add: afterwards the newest fragment under TAG would be this
        // one.
        dismissCurrent(activity);
        setArguments(bundle);
        try {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.add(this, TAG);
            // The synchronous commit makes this dialog findable by dismissCurrent as soon as show
            // returns. There is no deferred fallback here, so a failed commit is only logged.
            transaction.commitNowAllowingStateLoss();
        } catch (Exception e) {
            LogUtils.e(e, e.getMessage());
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.easy_loading_dialog, null);
        int textId = requireArguments().getInt("textId", R.string.loading);
        ViewFindUtils.setText(view, R.id.easy_loading_dialog_text, getText(textId));
        AppCompatDialog dialog = new AppCompatDialog(getContext(), R.style.EasyAndroid_Dialog_Translucent);
        dialog.setContentView(view);
        return dialog;
    }
}
