/*
 * Runs the sign-in screen. onCreate picks a layout from intent extras and config flags, shows or
 * hides each sign-in option, and pre-fills the account field. Each sign-in, register or reset
 * click in onClick first checks the policy checkbox and then calls setPolicyAgreementAllow. It
 * then starts one path: password login over HTTP, a social provider through getPlatformInfo,
 * Huawei or Google sign-in through startActivityForResult, or a mini-program flow that keeps
 * wxAppLogin and code until onResume asks the server. Parsed server replies go to
 * onEventMainThread, which closes the screen with RESULT_OK when the reply code is 0.
 */
package cn.drabevex.android.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import cn.drabevex.android.R;
import cn.drabevex.android.push.PushHttpClient;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyPreferences;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.huawei.HuaweiIdAuthUtils;
import cn.drabevex.easyandroid.huawei.HuaweiPushUtils;
import cn.drabevex.easyandroid.oppo.OppoPushUtils;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.ConfigUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.PolicyAgreementUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.system.PackageManagerUtils;
import cn.drabevex.easyandroid.util.system.PushNotificationUtils;
import cn.drabevex.easyandroid.util.umeng.AppAgentUtils;
import cn.drabevex.easyandroid.util.umeng.PushAgentUtils;
import cn.drabevex.easyandroid.util.umeng.SocialUtils;
import cn.drabevex.easyandroid.util.weixin.WeixinUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;
import cn.drabevex.oaid.OAIDUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.gson.JsonObject;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;
import java.util.Map;

public class UserLoginActivity extends EasyActivity implements View.OnClickListener {
    /**
     * The request codes 20051 to 20057 are all different, so onActivityResult can tell each
     * returning screen apart by code alone.
     */
    public static final int REQUEST_LOGIN = 20051;
    private static final int REQUEST_LOGIN_HUAWEI = 20052;
    public static final int REQUEST_LOGIN_QQ_WEB = 20053;
    private static final int REQUEST_LOGIN_GOOGLE = 20054;
    public static final int REQUEST_PHONE_BIND = 20055;
    public static final int REQUEST_PHONE_SIGN_UP = 20056;
    public static final int REQUEST_PHONE_RESET_PWD = 20057;
    /**
     * Assigned in onCreate only when Huawei ID auth is supported, which is the same test that
     * decides whether the Huawei button is visible. The Huawei click handler takes its sign-in
     * intent from here.
     */
    private HuaweiIdAuthService service;
    private TitleBar mTitleBar;
    private TextView mInputAccount;
    /**
     * The view tag stored under the key R.id.login_input_lpwd records the display mode: "1" means
     * the password is shown as plain text, and null or "0" means it is masked.
     */
    private EditText mInputLpwd;
    /**
     * The selected state of this image is the consent flag. Each login, register and reset click
     * checks it before doing anything else.
     */
    private ImageView mRadioImageView;
    /**
     * Read from the "accountLogin" extra. Exactly "1" forces the account layout; the account-only
     * button sets it when it restarts this screen.
     */
    private String accountLogin = "";
    /**
     * Set to 1 once the mini-program QR-code request succeeds. While it is 1 and code is not
     * empty, onResume posts a login check, and the reply resets it to 0.
     */
    private int wxAppLogin = 0;
    /**
     * One-time code from the QR-code reply. It is put into the mini-program page path and later
     * posted back by onResume to finish the login.
     */
    private String code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra defaults to "0". Only exactly "1" picks user_login_activity. Otherwise
        // user_login_activity2 is used when Weixin or Google login is enabled, and
        // user_login_activity when neither is. For example, with no extra, Weixin off and Google
        // on, the result is user_login_activity2.
        accountLogin = BundleUtils.getExtra(getIntent(), "accountLogin", "0");
        if(TextUtils.equals(accountLogin, "1")) {
            setContentView(R.layout.user_login_activity);
        } else {
            if(UserBaseUtils.isLoginTypeWeixinEnable(activity)) {
                setContentView(R.layout.user_login_activity2);
            } else if(UserBaseUtils.isLoginTypeGoogleEnable(activity)) {
                setContentView(R.layout.user_login_activity2);
            } else {
                setContentView(R.layout.user_login_activity);
            }
        }
        // A non-empty "tips" extra is shown once as a toast when the screen opens.
        if(!TextUtils.isEmpty(BundleUtils.getExtra(getIntent(), "tips", ""))) {
            ToastUtils.show(activity, BundleUtils.getExtra(getIntent(), "tips", ""));
        }
        // The same view ids are looked up and given click listeners whichever layout was chosen
        // above.
        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        mInputAccount = ViewFindUtils.findView(view, R.id.login_input_account);
        mInputLpwd = ViewFindUtils.findView(view, R.id.login_input_lpwd);
        mRadioImageView = ViewFindUtils.findView(view, R.id.user_login_policy_agreement_radio);
        ViewFindUtils.setOnClickListener(view, R.id.login_show_lpwd, this);
        ViewFindUtils.setOnClickListener(view, R.id.login_show_account, this);
        ViewFindUtils.setOnClickListener(view, R.id.user_login_btn, this);
        ViewFindUtils.setOnClickListener(view, R.id.login_platform_huawei, this);
        ViewFindUtils.setOnClickListener(view, R.id.login_platform_weixin, this);
        ViewFindUtils.setOnClickListener(view, R.id.login_platform_qq, this);
        ViewFindUtils.setOnClickListener(view, R.id.login_platform_sina, this);
        ViewFindUtils.setOnClickListener(view, R.id.login_platform_google, this);
        ViewFindUtils.setOnClickListener(view, R.id.login_platform_facebook, this);
        ViewFindUtils.setOnClickListener(view, R.id.login_platform_twitter, this);
        ViewFindUtils.setOnClickListener(view, R.id.login_platform_account, this);
        ViewFindUtils.setOnClickListener(view, R.id.login_register, this);
        ViewFindUtils.setOnClickListener(view, R.id.login_forget, this);
        ViewFindUtils.setOnClickListener(view, R.id.user_login_policy_agreement_layout, this);
        ViewFindUtils.setOnClickListener(view, R.id.login_agreement, this);
        ViewFindUtils.setOnClickListener(view, R.id.login_policy, this);
        // The remembered-account dropdown button is only ever made visible here, when at least one
        // account is stored. It is never hidden in this class, so otherwise its visibility is
        // whatever the layout sets.
        String[] inputIds = UserBaseUtils.inputIdArray(activity);
        if(inputIds != null && inputIds.length > 0) {
            ViewFindUtils.setVisible(view, R.id.login_show_account, true);
        }
        // Each platform button follows its own config flag. Huawei follows device support instead,
        // and Weixin shows when either app login or mini-program login is enabled.
        ViewFindUtils.setVisible(view, R.id.login_platform_title_layout, UserBaseUtils.isLoginTypeEnable(activity));
        ViewFindUtils.setVisible(view, R.id.login_platform_huawei, HuaweiIdAuthUtils.isHuaweiIdAuthSupport());
        ViewFindUtils.setVisible(view, R.id.login_platform_weixin, UserBaseUtils.isLoginTypeWeixinMiniappEnable(activity) || UserBaseUtils.isLoginTypeWeixinEnable(activity));
        ViewFindUtils.setVisible(view, R.id.login_platform_qq, UserBaseUtils.isLoginTypeQQEnable(activity));
        ViewFindUtils.setVisible(view, R.id.login_platform_sina, UserBaseUtils.isLoginTypeSinaEnable(activity));
        ViewFindUtils.setVisible(view, R.id.login_platform_google, UserBaseUtils.isLoginTypeGoogleEnable(activity));
        ViewFindUtils.setVisible(view, R.id.login_platform_facebook, UserBaseUtils.isLoginTypeFacebookEnable(activity));
        ViewFindUtils.setVisible(view, R.id.login_platform_twitter, UserBaseUtils.isLoginTypeTwitterEnable(activity));
        // The register link shows when config "login_register" is "1", or when isLoginTypeEnable
        // returns false. For example, "login_register" set to "0" with no login type enabled still
        // shows it.
        ViewFindUtils.setVisible(view, R.id.login_register, (TextUtils.equals(ConfigUtils.getConfig(activity, "login_register"), "1") || !UserBaseUtils.isLoginTypeEnable(activity)));
        // This runs after the setVisible calls above, so it overrides them. If the UMENG_CHANNEL
        // meta-data equals "google" in any letter case, register and forget are hidden. Any other
        // channel hides the Google, Facebook and Twitter buttons even if their flags enabled them.
        if("google".equalsIgnoreCase(PackageManagerUtils.getMetaDataValue(activity, "UMENG_CHANNEL"))) {
            ViewFindUtils.setVisibility(view, R.id.login_register, View.GONE);
            ViewFindUtils.setVisibility(view, R.id.login_forget, View.GONE);
        } else {
            ViewFindUtils.setVisibility(view, R.id.login_platform_google, View.GONE);
            ViewFindUtils.setVisibility(view, R.id.login_platform_facebook, View.GONE);
            ViewFindUtils.setVisibility(view, R.id.login_platform_twitter, View.GONE);
        }
        mTitleBar.setTitle(R.string.user_login_title);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        // A "userId" extra wins. Without it, the first remembered account is used. With neither,
        // the field keeps the layout's text.
        String userId = BundleUtils.getExtra(getIntent(), "userId", "");
        if(!TextUtils.isEmpty(userId)) {
            mInputAccount.setText(userId);
        } else {
            List<String> inputIdList = UserBaseUtils.inputIdList(activity);
            if(inputIdList != null && inputIdList.size() > 0) {
                mInputAccount.setText(inputIdList.get(0));
            }
        }
        // Created under the same condition that shows the Huawei button, so the button's handler
        // only runs when this is set.
        if (HuaweiIdAuthUtils.isHuaweiIdAuthSupport()) {
            service = HuaweiIdAuthUtils.getHuaweiIdAuthService(activity);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If a current user is already stored when the screen comes to the foreground, the screen
        // returns RESULT_OK and closes with a fade.
        if(UserBaseUtils.getCurUser(activity, false) != null) {
            setResult(Activity.RESULT_OK);
            finish(R.anim.easy_hold, R.anim.easy_fade_out);
        }

        // Mini-program flow, second half. After the user comes back from the mini program opened
        // in onClick, the saved code is posted to the server. The state is only cleared when a
        // reply arrives, so each resume before then posts the check again.
        if(wxAppLogin == 1 && !TextUtils.isEmpty(code)) {
            LoadingDialogFragment.newInstance().text(R.string.tips_login_going).show(activity);
            Map<String, String> params = new ArrayMap<>();
            params.put("code", "" + code);
            // The request is signed, timestamped, given a nonce and encrypted, and cacheTime(0)
            // stops a cached reply from being used. Results are observed on the main thread
            // because the handler touches dialogs and views.
            EasyHttp.post(activity).url(activity.getString(R.string.api_user_wx_app_login_check)).params(params).cacheTime(0).sign(true).timestamp(true).nonce(true).encrypt(true).observeToJson().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JsonObject>() {
                @Override
                public void accept(JsonObject jsonObject) throws Throwable {
                    // Both fields are cleared before parsing, so a later resume does not repeat
                    // the check whatever the login result was.
                    wxAppLogin = 0;
                    code = "";
                    onEventMainThread(UserBaseUtils.parseUserLogin(activity, jsonObject, "WEIXIN", true));
                }
            });
        }
    }

    /**
     * Stores consent as 1 and only then sets up device IDs, analytics and the social SDK. Push
     * registration and two notification channels follow only when config "register_push_agent" is
     * "1". Every click path calls this only after the checkbox test passes, so none of these start
     * before the user agrees.
     */
    public void setPolicyAgreementAllow() {
        PolicyAgreementUtils.setPolicyAgreementAllow(activity, 1);
        OAIDUtils.getDeviceIds(activity, null);
        AppAgentUtils.initAppAgent(activity.getApplicationContext());
        SocialUtils.initSocial(activity.getApplicationContext());
        if (TextUtils.equals(ConfigUtils.getConfig(activity, "register_push_agent"), "1")) {
            PushAgentUtils.registerPushAgent(activity.getApplicationContext(), null);
            HuaweiPushUtils.registerPushAgent(activity.getApplicationContext());
            OppoPushUtils.registerPushAgent(activity.getApplicationContext());
            // The channel ids are the package name and the package name plus ".update". For a
            // package "a.b" they are "a.b" and "a.b.update".
            PushNotificationUtils.createNotificationChannel(activity.getApplicationContext(), activity.getPackageName(), activity.getString(R.string.notification_channel_default));
            PushNotificationUtils.createNotificationChannel(activity.getApplicationContext(), activity.getPackageName() + ".update", activity.getString(R.string.notification_channel_update));
        }
    }

    /**
     * Starts social authorization for the given platform flag and turns the returned profile into
     * a server login. It returns early once the activity is destroyed, because every callback
     * shows toasts or dialogs on it.
     */
    public void getPlatformInfo(final String flag) {
        if(ActivityUtils.isDestroyed(activity)) {
            return;
        }
        AppAgentUtils.onEvent(activity, "SOCIAL_OAUTH", "" + flag);
        SocialUtils.getPlatformInfo(activity, flag, new SocialUtils.AuthListener() {
            @Override
            public void onStart(String platform) {
                ToastUtils.show(activity, R.string.tips_login_social_start);
            }

            @Override
            public void onComplete(String platform, int action, Map<String, String> platformInfo) {
                // A null profile means authorization ended without data, so only an error toast is
                // shown.
                if(platformInfo != null) {
                    // The Sina location arrives as a single string. It is split on spaces and used
                    // only when there are exactly two parts; for example "A B" gives province "A"
                    // and city "B". A one-word location sets neither, and both are later sent as
                    // "".
                    if(TextUtils.equals(platform, "SINA") && platformInfo.containsKey("location")) {
                        String[] location = platformInfo.get("location").split(" ");
                        if(location != null && location.length == 2) {
                            platformInfo.put("province", location[0]);
                            platformInfo.put("city", location[1]);
                        }
                    }
                    // Gender is normalised: the Chinese word for male becomes "1", the word for
                    // female becomes "2", and anything else, including a missing key, becomes "0".
                    // After this step the key is always present, so sex below is never empty.
                    if(platformInfo.containsKey("gender") && TextUtils.equals(platformInfo.get("gender"), "男")) {
                        platformInfo.put("gender", "1");
                    } else if(platformInfo.containsKey("gender") && TextUtils.equals(platformInfo.get("gender"), "女")) {
                        platformInfo.put("gender", "2");
                    } else {
                        platformInfo.put("gender", "0");
                    }
                    // Every profile entry, including the normalised gender and any tokens, is
                    // saved to preferences under "social_<platform>_<key>". For platform "QQ" and
                    // key "name" the key is "social_QQ_name". The platform used here is the one
                    // the SDK reports, not flag.
                    for (Map.Entry<String, String> infoEntry : platformInfo.entrySet()) {
                        PreferencesUtils.set(activity, "social_" + platform + "_" + infoEntry.getKey(), infoEntry.getValue());
                    }
                    // Each field falls back to "" when its key is missing or empty, so the login
                    // request never gets null values. openid falls back to "uid" when "openid" is
                    // absent or empty.
                    String accessToken = platformInfo.containsKey("accessToken") && !TextUtils.isEmpty(platformInfo.get("accessToken")) ? platformInfo.get("accessToken") : "";
                    String refreshToken = platformInfo.containsKey("refreshToken") && !TextUtils.isEmpty(platformInfo.get("refreshToken")) ? platformInfo.get("refreshToken") : "";
                    String openid = platformInfo.containsKey("openid") && !TextUtils.isEmpty(platformInfo.get("openid")) ? platformInfo.get("openid") :
                            (platformInfo.containsKey("uid") && !TextUtils.isEmpty(platformInfo.get("uid")) ? platformInfo.get("uid") :
                                    "");
                    String unionid = platformInfo.containsKey("unionid") && !TextUtils.isEmpty(platformInfo.get("unionid")) ? platformInfo.get("unionid") : "";
                    // unique_id prefers unionid and otherwise uses openid. For example, unionid ""
                    // and uid "123" give unique_id "123".
                    String unique_id = !TextUtils.isEmpty(unionid) ? unionid : openid;
                    String name = platformInfo.containsKey("name") && !TextUtils.isEmpty(platformInfo.get("name")) ? platformInfo.get("name") : "";
                    String headimgurl = platformInfo.containsKey("iconurl") && !TextUtils.isEmpty(platformInfo.get("iconurl")) ? platformInfo.get("iconurl") : "";
                    String sex = platformInfo.containsKey("gender") && !TextUtils.isEmpty(platformInfo.get("gender")) ? platformInfo.get("gender") : "";
                    String province = platformInfo.containsKey("province") && !TextUtils.isEmpty(platformInfo.get("province")) ? platformInfo.get("province") : "";
                    String city = platformInfo.containsKey("city") && !TextUtils.isEmpty(platformInfo.get("city")) ? platformInfo.get("city") : "";
                    // The loading dialog opened here is closed in onEventMainThread when the reply
                    // is handled.
                    LoadingDialogFragment.newInstance().text(R.string.tips_login_going).show(activity);
                    // flag, the platform chosen by the button, is what the server and the parser
                    // receive as the login type.
                    UserBaseHttpClient.socialLogin(activity, accessToken, refreshToken, openid, unionid, unique_id, flag, name, headimgurl, sex, province, city, new Consumer<JsonObject>() {
                        @Override
                        public void accept(JsonObject jsonObject) throws Throwable {
                            onEventMainThread(UserBaseUtils.parseUserLogin(activity, jsonObject, flag, true));
                        }
                    });
                } else {
                    ToastUtils.show(activity, R.string.tips_login_social_error);
                }
            }

            @Override
            public void onError(String platform, int action, Throwable t) {
                // If the throwable has no message, string concatenation turns null into the text
                // "null".
                ToastUtils.show(activity, "" + t.getMessage());
            }

            @Override
            public void onCancel(String platform, int action) {
                ToastUtils.show(activity, R.string.tips_login_social_cancel);
            }
        });
    }

    /**
     * Central handler for every login result from password, social, Huawei, Google, mini-program
     * and token logins. It skips work if the activity was destroyed while the request was running.
     * The server message is shown whatever the outcome, and only code 0 goes on; other codes leave
     * the screen open with the dialog closed.
     */
    public void onEventMainThread(UserBaseHttpClient.UserLoginEvent event){
        if(ActivityUtils.isDestroyed(activity)) {
            return;
        }
        LoadingDialogFragment.dismissCurrent(activity);
        ToastUtils.show(activity, "" + event.message);
        if(event.code == 0) {
            // Only password logins, flagged "ACCOUNT", add the typed account to the remembered
            // list that feeds the dropdown.
            if(TextUtils.equals(event.flag, "ACCOUNT") && !TextUtils.isEmpty(mInputAccount.getText())) {
                UserBaseUtils.inputIdAdd(activity, mInputAccount.getText().toString());
            }
            // The success steps run in this order: record the sign-in with analytics using the
            // user id, register push, subscribe the "brand" topic tag, then return RESULT_OK and
            // close. Push is registered here whatever "register_push_agent" says.
            AppAgentUtils.onProfileSignIn(activity, "" + event.flag, event.user.getUserId());
            PushAgentUtils.registerPushAgent(getApplicationContext(), null);
            PushHttpClient.subscribeTopicTags(getApplicationContext(), "brand", null);
            setResult(Activity.RESULT_OK);
            finish(R.anim.easy_hold, R.anim.easy_fade_out);
        }
    }

    /**
     * The request-code blocks are tested one after another. The QQ web and phone blocks return on
     * RESULT_OK or RESULT_CANCELED. Huawei, Google, other result codes and unknown requests fall
     * through to the social SDK call at the end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Huawei result. The pending dialog is closed first, then the auth task is read from the
        // intent. On success, the access token and ids are sent, with unique_id preferring the
        // union id. The refresh token, sex, province and city go as "".
        if (requestCode == REQUEST_LOGIN_HUAWEI) {
            LoadingDialogFragment.dismissCurrent(activity);
            Task<AuthHuaweiId> authHuaweiIdTask = HuaweiIdAuthManager.parseAuthResultFromIntent(data);
            if (authHuaweiIdTask.isSuccessful()) {
                AuthHuaweiId huaweiAccount = authHuaweiIdTask.getResult();
                String accessToken = huaweiAccount.getAccessToken();
                String openid = huaweiAccount.getOpenId();
                String unionid = huaweiAccount.getUnionId();
                String unique_id = !TextUtils.isEmpty(unionid) ? unionid : openid;
                String name = huaweiAccount.getDisplayName();
                String headimgurl = huaweiAccount.getAvatarUriString();
                LoadingDialogFragment.newInstance().text(R.string.tips_login_going).show(activity);
                UserBaseHttpClient.socialLogin(activity, accessToken, "", openid, unionid, unique_id, "HUAWEI", name, headimgurl, "", "", "", new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject jsonObject) throws Throwable {
                        onEventMainThread(UserBaseUtils.parseUserLogin(activity, jsonObject, "HUAWEI", true));
                    }
                });
            } else {
                // On failure the toast shows the task exception's message.
                ToastUtils.show(activity, authHuaweiIdTask.getException().getMessage());
            }
        }

        // For the QQ web screen and the phone screens below, the rule is the same. RESULT_CANCELED
        // clears the stored current user. RESULT_OK shows the loading dialog and runs onRefresh, a
        // token login whose reply reaches onEventMainThread.
        if(requestCode == REQUEST_LOGIN_QQ_WEB) {
            if(resultCode == Activity.RESULT_CANCELED) {
                UserBaseUtils.clearCurUser(activity);
                return;
            }
            if(resultCode == Activity.RESULT_OK) {
                LoadingDialogFragment.newInstance().text(R.string.tips_login_going).show(activity);
                onRefresh();
                return;
            }
        }

        if(requestCode == REQUEST_LOGIN_GOOGLE) {
            LoadingDialogFragment.dismissCurrent(activity);
            try {
                // getResult(ApiException.class) throws when Google sign-in failed or was
                // cancelled. The catch below only logs it, so the user sees no toast.
                GoogleSignInAccount googleAccount = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                if (googleAccount != null) {
                    // The Google ID token goes in the access-token slot. The account id is used as
                    // both openid and unionid, so unique_id is that id.
                    String accessToken = googleAccount.getIdToken();
                    String openid = googleAccount.getId();
                    String unionid = googleAccount.getId();
                    String unique_id = !TextUtils.isEmpty(unionid) ? unionid : openid;
                    String name = googleAccount.getDisplayName();
                    // The photo URL may be null; in that case an empty avatar string is sent.
                    String headimgurl = googleAccount.getPhotoUrl() == null ? "" : googleAccount.getPhotoUrl().toString();
                    LoadingDialogFragment.newInstance().text(R.string.tips_login_going).show(activity);
                    UserBaseHttpClient.socialLogin(activity, accessToken, "", openid, unionid, unique_id, "GOOGLE", name, headimgurl, "", "", "", new Consumer<JsonObject>() {
                        @Override
                        public void accept(JsonObject jsonObject) throws Throwable {
                            onEventMainThread(UserBaseUtils.parseUserLogin(activity, jsonObject, "GOOGLE", true));
                        }
                    });
                } else {
                    ToastUtils.show(activity, R.string.tips_login_fail);
                }
            } catch (ApiException e) {
                LogUtils.e(e, e.getMessage());
            }
        }

        if(requestCode == REQUEST_PHONE_BIND) {
            if(resultCode == Activity.RESULT_CANCELED) {
                UserBaseUtils.clearCurUser(activity);
                return;
            }
            if(resultCode == Activity.RESULT_OK) {
                LoadingDialogFragment.newInstance().text(R.string.tips_login_going).show(activity);
                onRefresh();
                return;
            }
        }

        // Result of the sign-up screen started by the register link.
        if(requestCode == REQUEST_PHONE_SIGN_UP) {
            if(resultCode == Activity.RESULT_CANCELED) {
                UserBaseUtils.clearCurUser(activity);
                return;
            }
            if(resultCode == Activity.RESULT_OK) {
                LoadingDialogFragment.newInstance().text(R.string.tips_login_going).show(activity);
                onRefresh();
                return;
            }
        }

        // Result of the password-reset screen started by the forget link.
        if(requestCode == REQUEST_PHONE_RESET_PWD) {
            if(resultCode == Activity.RESULT_CANCELED) {
                UserBaseUtils.clearCurUser(activity);
                return;
            }
            if(resultCode == Activity.RESULT_OK) {
                LoadingDialogFragment.newInstance().text(R.string.tips_login_going).show(activity);
                onRefresh();
                return;
            }
        }

        // Forwards results to the social SDK so that authorizations started in getPlatformInfo can
        // deliver their callbacks.
        SocialUtils.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the social SDK's hold on this activity after the base class has finished
        // tearing down.
        SocialUtils.release(activity);
    }

    /**
     * Logs in again with the stored token after a sub-screen reports success. It uses flag "TOKEN"
     * and passes false where the other paths pass true. It is skipped once the activity is
     * destroyed.
     */
    public void onRefresh() {
        if(ActivityUtils.isDestroyed(activity)) {
            return;
        }
        UserBaseHttpClient.tokenLogin(activity).subscribe(new Consumer<JsonObject>() {
            @Override
            public void accept(JsonObject jsonObject) throws Throwable {
                onEventMainThread(UserBaseUtils.parseUserLogin(activity, jsonObject, "TOKEN", false));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Taps that come too close together are dropped, so one tap cannot start two logins or
        // stack two dialogs.
        if(ClickUtils.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.login_show_lpwd) {
            AppAgentUtils.onEvent(activity, "LOGIN_CLICK", "SHOW_PWD_CLICK");
            // A null or "0" tag switches the field to plain text and stores "1"; otherwise it
            // switches back to password masking and stores "0". The cursor is moved to the end
            // after each input-type change, and the toggle's selected state mirrors the mode.
            if(mInputLpwd.getTag(R.id.login_input_lpwd) == null || mInputLpwd.getTag(R.id.login_input_lpwd).toString().equals("0")) {
                mInputLpwd.setInputType(InputType.TYPE_CLASS_TEXT);
                mInputLpwd.setSelection(mInputLpwd.getText().length());
                mInputLpwd.setTag(R.id.login_input_lpwd, "1");
                ViewFindUtils.setSelected(view, R.id.login_show_lpwd, true);
            } else {
                mInputLpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mInputLpwd.setSelection(mInputLpwd.getText().length());
                mInputLpwd.setTag(R.id.login_input_lpwd, "0");
                ViewFindUtils.setSelected(view, R.id.login_show_lpwd, false);
            }
        } else if (v.getId() == R.id.login_show_account) {
            AppAgentUtils.onEvent(activity, "LOGIN_CLICK", "SHOW_ACCOUNT_CLICK");
            // The remembered list is read fresh on each tap, and nothing happens when it is empty
            // or null. Picking item "which" copies that entry into the account field.
            final String[] array = UserBaseUtils.inputIdArray(activity);
            if(array == null || array.length < 1) {
                return;
            }
            EasyAlertDialogFragment.newInstance().title(R.string.tips_login_dialog_show_account).items(array, new EasyAlertDialogFragment.OnClickListener() {
                @Override
                public void onClick(EasyAlertDialogFragment dialog, int which) {
                    mInputAccount.setText(array[which]);
                }
            }).show(activity);
        } else if (v.getId() == R.id.user_login_btn) {
            AppAgentUtils.onEvent(activity, "LOGIN_CLICK", "LOGIN_ACCOUNT_CLICK");
            // Consent gate. If the checkbox is not selected, a notice with a do-nothing button is
            // shown and the click stops. The same block guards every sign-in, register and reset
            // button.
            if(!mRadioImageView.isSelected()) {
                EasyAlertDialogFragment.newInstance().title(R.string.dialog_notice).content(R.string.user_login_policy_agreement_tips_error)
                        .positiveButton(R.string.dialog_know, new EasyAlertDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(EasyAlertDialogFragment dialog, int which) {
                            }
                        })
                        .show(activity);
                return;
            }
            // Checks run in order: account empty, password empty, password shorter than 8
            // characters. Each shows a dialog whose button focuses the field at fault. For
            // example, "abc1234" (7 characters) fails the length check and "abc12345" passes. Text
            // is not trimmed, so a lone space counts as non-empty.
            String account = mInputAccount.getText().toString();
            String password = mInputLpwd.getText().toString();
            if (TextUtils.isEmpty(account)) {
                EasyAlertDialogFragment.newInstance().title(R.string.dialog_notice).content(R.string.user_login_input_account_hint)
                        .positiveButton(R.string.dialog_know, new EasyAlertDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(EasyAlertDialogFragment dialog, int which) {
                                mInputAccount.requestFocus();
                            }
                        })
                        .show(activity);
                return;
            } else if (TextUtils.isEmpty(password)) {
                EasyAlertDialogFragment.newInstance().title(R.string.dialog_notice).content(R.string.user_login_input_lpwd_hint)
                        .positiveButton(R.string.dialog_know, new EasyAlertDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(EasyAlertDialogFragment dialog, int which) {
                                mInputLpwd.requestFocus();
                            }
                        })
                        .show(activity);
                return;
            } else if (password.length() < 8) {
                EasyAlertDialogFragment.newInstance().title(R.string.dialog_notice).content(R.string.user_login_input_lpwd_length_error)
                        .positiveButton(R.string.dialog_know, new EasyAlertDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(EasyAlertDialogFragment dialog, int which) {
                                mInputLpwd.requestFocus();
                            }
                        })
                        .show(activity);
                return;
            }
            // Consent is stored only after all input checks pass, just before the request is sent.
            setPolicyAgreementAllow();
            LoadingDialogFragment.newInstance().text(R.string.tips_login_going).show(activity);
            UserBaseHttpClient.userLogin(activity, account, password, new Consumer<JsonObject>() {
                @Override
                public void accept(JsonObject jsonObject) throws Throwable {
                    onEventMainThread(UserBaseUtils.parseUserLogin(activity, jsonObject, "ACCOUNT", true));
                }
            });
        } else if (v.getId() == R.id.login_platform_huawei) {
            AppAgentUtils.onEvent(activity, "LOGIN_CLICK", "LOGIN_PLATFORM_HUAWEI");
            if(!mRadioImageView.isSelected()) {
                EasyAlertDialogFragment.newInstance().title(R.string.dialog_notice).content(R.string.user_login_policy_agreement_tips_error)
                        .positiveButton(R.string.dialog_know, new EasyAlertDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(EasyAlertDialogFragment dialog, int which) {
                            }
                        })
                        .show(activity);
                return;
            }
            setPolicyAgreementAllow();
            ToastUtils.show(activity, R.string.tips_login_social_start);
            // The Huawei sign-in screen's result comes back under REQUEST_LOGIN_HUAWEI.
            startActivityForResult(service.getSignInIntent(), REQUEST_LOGIN_HUAWEI);
        } else if (v.getId() == R.id.login_platform_weixin) {
            // If the social SDK is not supported, the button does nothing, with no consent dialog
            // and no toast. This check is also repeated for QQ, Sina, Facebook and Twitter.
            if (!SocialUtils.isUmengShareSupport()) {
                return;
            }
            if(!mRadioImageView.isSelected()) {
                EasyAlertDialogFragment.newInstance().title(R.string.dialog_notice).content(R.string.user_login_policy_agreement_tips_error)
                        .positiveButton(R.string.dialog_know, new EasyAlertDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(EasyAlertDialogFragment dialog, int which) {
                            }
                        })
                        .show(activity);
                return;
            }
            // The mini-program path is taken when store-verify mode is off and mini-program login
            // is enabled. Otherwise Weixin app login runs if it is enabled. If neither applies,
            // the click ends silently after the consent check.
            if(!EasyPreferences.isStoreVerify(activity) && UserBaseUtils.isLoginTypeWeixinMiniappEnable(activity)) {
                AppAgentUtils.onEvent(activity, "LOGIN_CLICK", "LOGIN_PLATFORM_WEIXIN_MINIAPP");
                setPolicyAgreementAllow();
                // Mini-program flow, first half. A reply code of 0 stores the state and opens the
                // page "pages/index/index?wxAppLogin=1&code=" plus the code; for code "abc" the
                // tail is "&code=abc". Any other code shows the server message, and a null reply
                // is ignored.
                EasyHttp.post(activity).url(activity.getString(R.string.api_user_wx_app_login_qrcode_get)).cacheTime(0).sign(true).timestamp(true).nonce(true).encrypt(true).observeToJson().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject jsonObject) throws Throwable {
                        if(jsonObject != null) {
                            if(GsonUtils.get(jsonObject, "code", -1) == 0) {
                                wxAppLogin = 1;
                                // If "data" or its "code" is missing, code becomes "". onResume
                                // then skips the check even though wxAppLogin is 1.
                                code = GsonUtils.get(GsonUtils.getJsonObject(jsonObject, "data"), "code", "");
                                WeixinUtils.openMiniprogram(activity, "pages/index/index?wxAppLogin=1&code=" + code);
                            } else {
                                ToastUtils.show(activity, GsonUtils.get(jsonObject, "message", ""));
                            }
                        }
                    }
                });
            } else if(UserBaseUtils.isLoginTypeWeixinEnable(activity)) {
                AppAgentUtils.onEvent(activity, "LOGIN_CLICK", "LOGIN_PLATFORM_WEIXIN");
                setPolicyAgreementAllow();
                getPlatformInfo("WEIXIN");
            }
        } else if (v.getId() == R.id.login_platform_qq) {
            if (!SocialUtils.isUmengShareSupport()) {
                return;
            }
            if(!mRadioImageView.isSelected()) {
                EasyAlertDialogFragment.newInstance().title(R.string.dialog_notice).content(R.string.user_login_policy_agreement_tips_error)
                        .positiveButton(R.string.dialog_know, new EasyAlertDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(EasyAlertDialogFragment dialog, int which) {
                            }
                        })
                        .show(activity);
                return;
            }
            AppAgentUtils.onEvent(activity, "LOGIN_CLICK", "LOGIN_PLATFORM_QQ");
            setPolicyAgreementAllow();
            getPlatformInfo("QQ");
        } else if (v.getId() == R.id.login_platform_sina) {
            if (!SocialUtils.isUmengShareSupport()) {
                return;
            }
            if(!mRadioImageView.isSelected()) {
                EasyAlertDialogFragment.newInstance().title(R.string.dialog_notice).content(R.string.user_login_policy_agreement_tips_error)
                        .positiveButton(R.string.dialog_know, new EasyAlertDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(EasyAlertDialogFragment dialog, int which) {
                            }
                        })
                        .show(activity);
                return;
            }
            AppAgentUtils.onEvent(activity, "LOGIN_CLICK", "LOGIN_PLATFORM_SINA");
            setPolicyAgreementAllow();
            getPlatformInfo("SINA");
        } else if (v.getId() == R.id.login_platform_google) {
            if(!mRadioImageView.isSelected()) {
                EasyAlertDialogFragment.newInstance().title(R.string.dialog_notice).content(R.string.user_login_policy_agreement_tips_error)
                        .positiveButton(R.string.dialog_know, new EasyAlertDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(EasyAlertDialogFragment dialog, int which) {
                            }
                        })
                        .show(activity);
                return;
            }
            AppAgentUtils.onEvent(activity, "LOGIN_CLICK", "LOGIN_PLATFORM_GOOGLE");
            setPolicyAgreementAllow();
            ToastUtils.show(activity, R.string.tips_login_social_start);
            // Uses Google Sign-In directly rather than the social SDK, so no SDK support check
            // comes first. If an account is already signed in, it is signed out and sign-in starts
            // only after that completes, so the cached account is not reused. The result arrives
            // under REQUEST_LOGIN_GOOGLE.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
            GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(activity, gso);
            if(GoogleSignIn.getLastSignedInAccount(activity) != null) {
                googleSignInClient.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                        Intent signInIntent = googleSignInClient.getSignInIntent();
                        startActivityForResult(signInIntent, REQUEST_LOGIN_GOOGLE);
                    }
                });
            } else {
                Intent signInIntent = googleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, REQUEST_LOGIN_GOOGLE);
            }
        } else if (v.getId() == R.id.login_platform_facebook) {
            if (!SocialUtils.isUmengShareSupport()) {
                return;
            }
            if(!mRadioImageView.isSelected()) {
                EasyAlertDialogFragment.newInstance().title(R.string.dialog_notice).content(R.string.user_login_policy_agreement_tips_error)
                        .positiveButton(R.string.dialog_know, new EasyAlertDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(EasyAlertDialogFragment dialog, int which) {
                            }
                        })
                        .show(activity);
                return;
            }
            AppAgentUtils.onEvent(activity, "LOGIN_CLICK", "LOGIN_PLATFORM_FACEBOOK");
            setPolicyAgreementAllow();
            getPlatformInfo("FACEBOOK");
        } else if (v.getId() == R.id.login_platform_twitter) {
            if (!SocialUtils.isUmengShareSupport()) {
                return;
            }
            if(!mRadioImageView.isSelected()) {
                EasyAlertDialogFragment.newInstance().title(R.string.dialog_notice).content(R.string.user_login_policy_agreement_tips_error)
                        .positiveButton(R.string.dialog_know, new EasyAlertDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(EasyAlertDialogFragment dialog, int which) {
                            }
                        })
                        .show(activity);
                return;
            }
            AppAgentUtils.onEvent(activity, "LOGIN_CLICK", "LOGIN_PLATFORM_TWITTER");
            setPolicyAgreementAllow();
            getPlatformInfo("TWITTER");
        } else if (v.getId() == R.id.login_platform_account) {
            AppAgentUtils.onEvent(activity, "LOGIN_CLICK", "LOGIN_PLATFORM_ACCOUNT");
            // Restarts this screen with "accountLogin" set to "1" and finishes the current one, so
            // only one login screen stays on the stack.
            startActivity(new Intent(activity, UserLoginActivity.class).putExtra("accountLogin", "1"));
            finish(R.anim.easy_hold, R.anim.easy_hold);
        } else if (v.getId() == R.id.login_register) {
            if(!mRadioImageView.isSelected()) {
                EasyAlertDialogFragment.newInstance().title(R.string.dialog_notice).content(R.string.user_login_policy_agreement_tips_error)
                        .positiveButton(R.string.dialog_know, new EasyAlertDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(EasyAlertDialogFragment dialog, int which) {
                            }
                        })
                        .show(activity);
                return;
            }
            AppAgentUtils.onEvent(activity, "LOGIN_CLICK", "PHONE_REGISTER_CLICK");
            setPolicyAgreementAllow();
            // The sign-up screen's result comes back under REQUEST_PHONE_SIGN_UP and is handled in
            // onActivityResult.
            startActivityForResult(new Intent(activity, UserPhoneSignUpActivity.class), REQUEST_PHONE_SIGN_UP);
        } else if (v.getId() == R.id.login_forget) {
            if(!mRadioImageView.isSelected()) {
                EasyAlertDialogFragment.newInstance().title(R.string.dialog_notice).content(R.string.user_login_policy_agreement_tips_error)
                        .positiveButton(R.string.dialog_know, new EasyAlertDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(EasyAlertDialogFragment dialog, int which) {
                            }
                        })
                        .show(activity);
                return;
            }
            AppAgentUtils.onEvent(activity, "LOGIN_CLICK", "PHONE_FORGET_CLICK");
            setPolicyAgreementAllow();
            startActivityForResult(new Intent(activity, UserLoginPwdResetActivity.class), REQUEST_PHONE_RESET_PWD);
        } else if (v.getId() == R.id.user_login_policy_agreement_layout) {
            AppAgentUtils.onEvent(activity, "LOGIN_CLICK", "SERVICE_POLICY_AGREEMENT_RADIO_CLICK");
            // The only place the consent checkbox changes state in this class, so its starting
            // value comes from the layout.
            mRadioImageView.setSelected(!mRadioImageView.isSelected());
        } else if (v.getId() == R.id.login_agreement) {
            AppAgentUtils.onEvent(activity, "LOGIN_CLICK", "SERVICE_AGREEMENT_CLICK");
            // Agreement and policy pages need no consent. Their addresses come from the config
            // keys "url_agreement" and "url_policy", are built by EasyHttp.url, and are opened as
            // type "url" with the package name as a parameter.
            EasyTypeAction.startAction(activity, getString(R.string.about_agreement), "url", EasyHttp.url(activity, ConfigUtils.getConfig(activity, "url_agreement")).toString(), "pkgname=" + activity.getPackageName());
        } else if (v.getId() == R.id.login_policy) {
            AppAgentUtils.onEvent(activity, "LOGIN_CLICK", "SERVICE_POLICY_CLICK");
            EasyTypeAction.startAction(activity, getString(R.string.about_policy), "url", EasyHttp.url(activity, ConfigUtils.getConfig(activity, "url_policy")).toString(), "pkgname=" + activity.getPackageName());
        }
    }

    @Override
    public void onBackPressed() {
        // Closes any loading dialog that is still open, then returns RESULT_CANCELED to the caller
        // before the base class closes the screen.
        LoadingDialogFragment.dismissCurrent(activity);
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void setStatusBar(int color, View statusBar) {
        super.setStatusBar(color, statusBar);
    }

    @Override
    public void setNavigationBar(int color, View statusBar, View navigationBar) {
        // Ignores the colour passed in and always asks the base class for a white navigation bar.
        super.setNavigationBar(Color.WHITE, statusBar, navigationBar);
    }
}
