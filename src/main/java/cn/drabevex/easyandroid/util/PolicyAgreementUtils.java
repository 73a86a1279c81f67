package cn.drabevex.easyandroid.util;

import android.content.Context;

/**
 * The user's answer to the privacy policy dialog: 0 not answered yet, 1 agreed, 2 declined.
 */
public class PolicyAgreementUtils {
    static final String KEY = "policy_agreement_allow";

    public static int getPolicyAgreementAllow(Context context) {
        return PreferencesUtils.get(context, KEY, 0);
    }

    public static void setPolicyAgreementAllow(Context context, int allow) {
        PreferencesUtils.set(context, KEY, allow);
    }
}
