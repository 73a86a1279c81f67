/*
 * Stands in for WeChat's SDK and the app's mini-program: opening a page starts WeChat (an intent
 * for its package). A login page ("…?wxAppLogin=1&code=…") first confirms its code with the app's
 * server for the WeChat user this device keeps (the one SocialUtils answers for WEIXIN), as the
 * mini-program does when the user opens it.
 */
package cn.drabevex.easyandroid.util.weixin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.util.PreferencesUtils;

import java.util.UUID;

public class WeixinUtils {

    public static void openMiniprogram(final Context context, String path) {
        final Intent weixin = new Intent(Intent.ACTION_VIEW).setPackage("com.tencent.mm").putExtra("path", path);
        String code = Uri.parse(path).getQueryParameter("code");
        if (TextUtils.isEmpty(code)) {
            context.startActivity(weixin);
            return;
        }
        String uid = PreferencesUtils.get(context, "social_device_WEIXIN", "");
        if (TextUtils.isEmpty(uid)) {
            uid = UUID.randomUUID().toString().replace("-", "");
            PreferencesUtils.set(context, "social_device_WEIXIN", uid);
        }
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("code", code);
        params.put("unique_id", "union" + uid);
        params.put("name", "WEIXIN用户");
        EasyHttp.post(context).url("/api/user/wxAppLoginConfirm").params(params).observeToJson()
                .subscribe(json -> context.startActivity(weixin), t -> context.startActivity(weixin));
    }
}
