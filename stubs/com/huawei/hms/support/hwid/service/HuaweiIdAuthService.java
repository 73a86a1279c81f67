/*
 * Stands in for HMS's Huawei ID sign-in service: no HMS is reached. The sign-in intent carries
 * the Huawei ID this device keeps (made on first use), as HMS's sign-in screen hands it back.
 */
package com.huawei.hms.support.hwid.service;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import cn.drabevex.easyandroid.util.PreferencesUtils;

import java.util.UUID;

public class HuaweiIdAuthService {
    private final Activity activity;

    public HuaweiIdAuthService(Activity activity) {
        this.activity = activity;
    }

    public Intent getSignInIntent() {
        String openId = PreferencesUtils.get(activity, "huawei_device_openid", "");
        if (TextUtils.isEmpty(openId)) {
            openId = UUID.randomUUID().toString().replace("-", "");
            PreferencesUtils.set(activity, "huawei_device_openid", openId);
        }
        return new Intent("com.huawei.hms.account.signIn").putExtra("openId", openId).putExtra("unionId", "union" + openId)
                .putExtra("accessToken", UUID.randomUUID().toString().replace("-", "")).putExtra("displayName", "华为用户");
    }
}
