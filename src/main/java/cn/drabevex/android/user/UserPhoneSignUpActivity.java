/*
 * Runs the phone-and-password form. onCreate wires the title bar, the inputs and the button, and
 * the button calls submit. submit checks the input, shows a loading dialog and calls send, whose
 * reply is stored as the login. Subclasses change only title() and send(), as
 * UserLoginPwdResetActivity does.
 */
package cn.drabevex.android.user;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Sign-up by phone number and password (8 characters at least). The new user is stored and the
 * screen returns RESULT_OK; UserLoginActivity then logs in with its token. Back returns
 * RESULT_CANCELED.
 */
public class UserPhoneSignUpActivity extends EasyActivity {
    /**
     * Protected so subclasses reuse the same inputs.
     */
    protected EditText mInputPhone;
    protected EditText mInputPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_phone_pwd_activity);
        // Must follow setContentView, which is what sets EasyActivity's view field.
        TitleBar titleBar = ViewFindUtils.findView(view, R.id.titlebar);
        titleBar.setTitle(title());
        titleBar.setLeftAction(new TitleBar.BackAction(activity));
        mInputPhone = ViewFindUtils.findView(view, R.id.user_phone_input);
        mInputPwd = ViewFindUtils.findView(view, R.id.user_phone_pwd_input);
        ViewFindUtils.setOnClickListener(view, R.id.user_phone_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * A string resource id; subclasses override it to retitle the shared layout.
     */
    protected int title() {
        return R.string.user_sign_up_title;
    }

    /**
     * Sends the phone number and password; the answer is a login.
     */
    protected void send(String phone, String password, Consumer<JsonObject> consumer) {
        UserBaseHttpClient.phoneSignUp(activity, phone, password, consumer);
    }

    private void submit() {
        // Only the phone is trimmed; spaces in the password count toward the minimum length.
        String phone = mInputPhone.getText().toString().trim();
        String password = mInputPwd.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(activity, R.string.user_phone_hint);
            return;
        }
        // length() counts UTF-16 chars: "abc12345" (8) passes, "abc1234" (7) shows the length
        // toast.
        if (password.length() < 8) {
            ToastUtils.show(activity, R.string.user_login_input_lpwd_length_error);
            return;
        }
        // UserBaseHttpClient turns a failed request into code -1 for this same consumer, so the
        // dialog is dismissed on either outcome.
        LoadingDialogFragment.newInstance().show(activity);
        send(phone, password, new Consumer<JsonObject>() {
            @Override
            public void accept(JsonObject json) {
                LoadingDialogFragment.dismissCurrent(activity);
                // With save true, a code 0 reply's data becomes the stored cur_user, tagged with
                // flag "PHONE".
                UserBaseHttpClient.UserLoginEvent event = UserBaseUtils.parseUserLogin(activity, json, "PHONE", true);
                ToastUtils.show(activity, "" + event.message);
                // On any other code the screen stays open with the inputs intact for another try.
                if (event.code == 0) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        });
    }
}
