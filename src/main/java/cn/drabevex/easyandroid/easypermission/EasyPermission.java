/*
 * Requests wait in one static SparseArray keyed by request code. Every report goes through take,
 * which removes the entry, so each code is answered at most once and a report for an unknown code
 * does nothing. An entry stays, holding its EasyActivity, until a report for its code arrives. For
 * a code still in the map, the callback hears granted or denied unless a PermissionListener takes
 * the rationale or never-ask case.
 */
package cn.drabevex.easyandroid.easypermission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;

/**
 * Asks for runtime permissions: with(activity)...start(callback) shows the ask alert when asked
 * to, then starts EasyPermissionActivity under a new request code; that activity reports back
 * through the static methods here, which hand the outcome to the callbacks kept for the code.
 */
public class EasyPermission {
    /**
     * Static, so a request outlives the switch to EasyPermissionActivity and back; entries are
     * removed only by take.
     */
    private static final SparseArray<EasyPermission> requests = new SparseArray<>();
    private static int lastRequestCode = 1000;

    private final EasyActivity activity;
    private String[] permissions = new String[0];
    private boolean askAlertShowOnce;
    private String askAlertContent;
    private int neverAskAlertContent = R.string.easypermission_never_ask;
    private PermissionCallback callback;
    private PermissionListener listener;

    private EasyPermission(EasyActivity activity) {
        this.activity = activity;
    }

    public static EasyPermission with(EasyActivity activity) {
        return new EasyPermission(activity);
    }

    /**
     * A call with no arguments leaves an empty array; hasPermissions is then true, so no ask alert
     * shows.
     */
    public EasyPermission permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * Shows the ask alert once before the request (when there is ask text and a permission is
     * still missing).
     */
    public EasyPermission askAlertShowOnce(boolean show) {
        askAlertShowOnce = show;
        return this;
    }

    public EasyPermission askAlertContent(@StringRes int contentId) {
        // The string is resolved right away through the activity.
        return askAlertContent(activity.getString(contentId));
    }

    public EasyPermission askAlertContent(String content) {
        askAlertContent = content;
        return this;
    }

    /**
     * Text of the alert that offers the settings page after "never ask again".
     */
    public EasyPermission neverAskAlertContent(@StringRes int contentId) {
        neverAskAlertContent = contentId;
        return this;
    }

    public void start(PermissionCallback callback) {
        start(callback, null);
    }

    /**
     * The listener, when given, hears rationale and never-ask; else they reach the callback as
     * denied.
     */
    public void start(PermissionCallback callback, PermissionListener listener) {
        this.callback = callback;
        this.listener = listener;
        // The alert has one OK button and cannot be cancelled, so request follows only that tap.
        // If the activity is already destroyed, show skips the alert and no request is made at
        // all.
        if (askAlertShowOnce && !TextUtils.isEmpty(askAlertContent) && !hasPermissions(activity, permissions)) {
            EasyAlertDialogFragment.newInstance().title(R.string.dialog_notice).content(askAlertContent).cancelable(false)
                    .positiveButton(android.R.string.ok, new EasyAlertDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(EasyAlertDialogFragment dialog, int which) {
                            request();
                        }
                    }).show(activity);
        } else {
            request();
        }
    }

    private void request() {
        // Pre-increment, then keep the low 16 bits: the first code is 1001, and after 65535 the
        // next is 65536 & 0xffff = 0, so codes stay within 0..65535.
        int requestCode = ++lastRequestCode & 0xffff;
        // A code already in the map is replaced by this request.
        requests.put(requestCode, this);
        // A plain startActivity: the outcome comes back only through the static report methods,
        // not through onActivityResult.
        activity.startActivity(new Intent(activity, EasyPermissionActivity.class)
                .putExtra(EasyPermissionActivity.EX_REQUEST_CODE, requestCode)
                .putExtra(EasyPermissionActivity.EX_PERMISSIONS, permissions));
    }

    private static EasyPermission take(int requestCode) {
        // Reading and then removing makes every report consume its entry; a second report for the
        // same code gets null.
        EasyPermission request = requests.get(requestCode);
        requests.remove(requestCode);
        return request;
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        // An empty list gives true; a single missing permission is enough for false.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static boolean shouldShowRationale(Activity activity, String... permissions) {
        // True when any one permission wants a rationale; an empty list gives false.
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public static void onRequestPermissionsGranted(Activity activity, int requestCode, String[] permissions) {
        EasyPermission request = take(requestCode);
        if (request != null) {
            request.callback.onPermissionGranted(requestCode, permissions);
        }
    }

    public static void onRequestPermissionsDenied(Activity activity, int requestCode, String[] permissions) {
        EasyPermission request = take(requestCode);
        if (request != null) {
            request.callback.onPermissionDenied(requestCode, permissions);
        }
    }

    public static void showRationale(Activity activity, int requestCode, String[] permissions) {
        EasyPermission request = take(requestCode);
        if (request != null && request.listener != null) {
            request.listener.onShowRationale(requestCode, permissions);
        } else if (request != null) {
            request.callback.onPermissionDenied(requestCode, permissions);
        }
    }

    /**
     * Without a listener: an alert on the caller's screen offering the app's settings page, and
     * the callback hears denied.
     */
    public static void showNeverAsk(Activity activity, int requestCode, String[] permissions) {
        EasyPermission request = take(requestCode);
        if (request != null && request.listener != null) {
            request.listener.onShowNeverAsk(requestCode, permissions);
        } else if (request != null) {
            // The alert goes on the activity that started the request, kept in the entry, not on
            // the activity passed in.
            final EasyActivity caller = request.activity;
            EasyAlertDialogFragment.newInstance().title(R.string.dialog_notice).content(request.neverAskAlertContent)
                    .negativeButton(android.R.string.cancel, null)
                    .positiveButton(R.string.easypermission_settings, new EasyAlertDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(EasyAlertDialogFragment dialog, int which) {
                            // The "package:" URI opens this app's own details page in the system
                            // settings.
                            caller.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + caller.getPackageName())));
                        }
                    }).show(caller);
            // Denied is reported at once, while the alert is still up; returning from settings
            // does not re-check or call back again.
            request.callback.onPermissionDenied(requestCode, permissions);
        }
    }

    /**
     * At most one of these is called per request code, and none when a PermissionListener took the
     * case.
     */
    public interface PermissionCallback {
        void onPermissionGranted(int requestCode, String[] permissions);

        void onPermissionDenied(int requestCode, String[] permissions);
    }

    public interface PermissionListener {
        void onShowRationale(int requestCode, String[] permissions);

        void onShowNeverAsk(int requestCode, String[] permissions);
    }
}
