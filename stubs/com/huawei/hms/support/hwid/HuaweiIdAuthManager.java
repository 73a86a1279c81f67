/*
 * Stands in for HMS's Huawei ID manager: reads a sign-in result. A result carrying no Huawei ID
 * is a cancelled sign-in.
 */
package com.huawei.hms.support.hwid;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

public class HuaweiIdAuthManager {

    public static Task<AuthHuaweiId> parseAuthResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra("openId") == null) {
            return new Task<>(null, new Exception("sign in cancelled"));
        }
        return new Task<>(new AuthHuaweiId(data.getStringExtra("openId"), data.getStringExtra("unionId"),
                data.getStringExtra("accessToken"), data.getStringExtra("displayName")), null);
    }
}
