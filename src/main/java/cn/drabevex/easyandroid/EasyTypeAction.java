package cn.drabevex.easyandroid;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.util.LogUtils;

/**
 * Opens what a (title, type, action, args) entry names; the entries come from settings, preload
 * and banners.
 */
public class EasyTypeAction {

    public static void startAction(Context context, String title, String type, String action) {
        startAction(context, title, type, action, "");
    }

    /**
     * Types:
     * "url": opens the page with ACTION_VIEW; a path is taken under the server URL and args
     * (e.g. "pkgname=…") are added to its query.
     * "action": starts an Intent with that action and args as the "args" extra; an action that is
     * a URI (e.g. "tel:…") is opened with ACTION_VIEW instead.
     * The title goes along as the "title" extra. Other types, and an intent no app handles, are
     * only logged.
     */
    public static void startAction(Context context, String title, String type, String action, String args) {
        Intent intent;
        if ("url".equals(type)) {
            String url = EasyHttp.url(context, action).toString();
            if (!TextUtils.isEmpty(args)) {
                url += (url.contains("?") ? "&" : "?") + args;
            }
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else if ("action".equals(type) && !TextUtils.isEmpty(action)) {
            Uri uri = Uri.parse(action);
            intent = uri.getScheme() != null ? new Intent(Intent.ACTION_VIEW, uri) : new Intent(action);
            intent.putExtra("args", args);
        } else {
            LogUtils.e("unknown action type " + type + ": " + action);
            return;
        }
        intent.putExtra("title", title);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.e(e, "nothing opens " + intent);
        }
    }
}
