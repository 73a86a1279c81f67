/*
 * Runs a permission request on behalf of a caller that passes a request code and a permission
 * array as intent extras, then reports the result through the EasyPermission callbacks and
 * finishes itself. When REQUEST_INSTALL_PACKAGES is the only permission, the per-app settings
 * screen is opened and onActivityResult re-checks it. Any other set goes through
 * EasyPermission.requestPermissions, and the answer arrives in onRequestPermissionsResult. The
 * requestCode and permissions fields carry the launch extras across these callbacks, and each
 * branch that ends the request reports once and then finishes with the easy_hold/easy_fade_out
 * animation pair.
 */
package cn.drabevex.easyandroid.easypermission;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.system.AppUtils;
import cn.drabevex.easyandroid.util.system.PackageManagerUtils;

public class EasyPermissionActivity extends EasyActivity {

    /**
     * Intent extra keys: the request code is read as an int and the permissions as a String array.
     */
    public static final String EX_REQUEST_CODE = "EX_REQUEST_CODE";
    public static final String EX_PERMISSIONS = "EX_PERMISSIONS";

    /**
     * Falls back to 0 when the extra is absent; onActivityResult matches against this value.
     */
    protected int requestCode = 0;
    protected String[] permissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestCode = BundleUtils.getExtra(getIntent(), EX_REQUEST_CODE, 0);
        permissions = BundleUtils.getExtra(getIntent(), EX_PERMISSIONS, new String[0]);
        // A null or empty list ends the request with RESULT_CANCELED, and no granted or denied
        // callback fires from here.
        if (permissions == null || permissions.length < 1) {
            ToastUtils.show(activity, "permissions is null");
            setResult(RESULT_CANCELED);
            finish(R.anim.easy_hold, R.anim.easy_fade_out);
        }
    }

    @Override
    public void onInitData() {
        // The install-unknown-apps permission is granted through a settings toggle, not a runtime
        // dialog, so it is handled separately, but only when it is the sole entry; mixed with
        // other permissions it takes the normal path.
        if (permissions.length == 1 && TextUtils.equals(permissions[0], Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
            // Before Android O there is no per-app toggle to check, so the permission counts as
            // granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !AppUtils.canRequestPackageInstalls(activity)) {
                // Opens this package's unknown-sources settings page; the result comes back to
                // onActivityResult under the same requestCode.
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName())), requestCode);
            } else {
                EasyPermission.onRequestPermissionsGranted(activity, requestCode, permissions);
                finish(R.anim.easy_hold, R.anim.easy_fade_out);
            }
        } else if (!EasyPermission.hasPermissions(activity, permissions)) {
            // The activity stays open here, because the system's answer arrives in
            // onRequestPermissionsResult.
            EasyPermission.requestPermissions(activity, requestCode, permissions);
        } else {
            // Everything is already held, so the caller is told it was granted without any prompt.
            EasyPermission.onRequestPermissionsGranted(activity, requestCode, permissions);
            finish(R.anim.easy_hold, R.anim.easy_fade_out);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A request the system cancelled (empty arrays) or one for which hasConfigPermissions
        // fails is reported as denied right away, with no rationale or never-ask prompt.
        if (permissions.length < 1 || !PackageManagerUtils.hasConfigPermissions(activity, permissions)) {
            EasyPermission.onRequestPermissionsDenied(activity, requestCode, permissions);
            finish(R.anim.easy_hold, R.anim.easy_fade_out);
        } else if (EasyPermission.hasPermissions(activity, permissions)) {
            EasyPermission.onRequestPermissionsGranted(activity, requestCode, permissions);
            finish(R.anim.easy_hold, R.anim.easy_fade_out);
        } else {
            // For a denied request, a true shouldShowRationale leads to showRationale and false
            // leads to showNeverAsk; the activity finishes in both cases.
            if (EasyPermission.shouldShowRationale(activity, permissions)) {
                EasyPermission.showRationale(activity, requestCode, permissions);
                finish(R.anim.easy_hold, R.anim.easy_fade_out);
            } else {
                EasyPermission.showNeverAsk(activity, requestCode, permissions);
                finish(R.anim.easy_hold, R.anim.easy_fade_out);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The parameter shadows the field, so this.requestCode is needed to ignore results from
        // other requests.
        if (requestCode == this.requestCode) {
            // resultCode is not read; the toggle is checked again because the settings screen's
            // result code is not inspected.
            if (permissions.length == 1 && TextUtils.equals(permissions[0], Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !AppUtils.canRequestPackageInstalls(activity)) {
                    EasyPermission.onRequestPermissionsDenied(activity, requestCode, permissions);
                    finish(R.anim.easy_hold, R.anim.easy_fade_out);
                } else {
                    EasyPermission.onRequestPermissionsGranted(activity, requestCode, permissions);
                    finish(R.anim.easy_hold, R.anim.easy_fade_out);
                }
            } else if (!EasyPermission.hasPermissions(activity, permissions)) {
                EasyPermission.onRequestPermissionsDenied(activity, requestCode, permissions);
                finish(R.anim.easy_hold, R.anim.easy_fade_out);
            } else {
                EasyPermission.onRequestPermissionsGranted(activity, requestCode, permissions);
                finish(R.anim.easy_hold, R.anim.easy_fade_out);
            }
        }
    }
}
