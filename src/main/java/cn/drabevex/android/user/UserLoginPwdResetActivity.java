package cn.drabevex.android.user;

import cn.drabevex.android.R;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Sets a new password for a phone number's account; like sign-up, the user is stored and the
 * screen returns RESULT_OK, and Back returns RESULT_CANCELED.
 */
public class UserLoginPwdResetActivity extends UserPhoneSignUpActivity {

    @Override
    protected int title() {
        return R.string.user_pwd_reset_title;
    }

    @Override
    protected void send(String phone, String password, Consumer<JsonObject> consumer) {
        UserBaseHttpClient.loginPwdReset(activity, phone, password, consumer);
    }
}
