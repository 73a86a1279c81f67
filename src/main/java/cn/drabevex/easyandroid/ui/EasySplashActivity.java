/*
 * Runs the launch screen: it checks the signing certificate, optionally preloads, asks for policy
 * consent and runtime permissions, then shows a logo and either a splash image or a splash ad
 * while a one-second timer decides when to open the main screen. Control passes from onInitData to
 * checkPolicy, then to checkPermission when consent is given, and then to onSplash, where the
 * timer and the token-login pipeline start side by side. The timer reads flags that other methods
 * set: resumeNow from onResume and onPause, confirmNow from the token-login pipeline, and
 * showSeconds and showAdBaseType from the ad listener. Each normal exit (timer tick, timer error,
 * ad close, image click) starts the subclass's main intent unless isAppBackToFront is set, then
 * disposes the timer and finishes.
 */
package cn.drabevex.easyandroid.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cn.drabevex.adplus.AdPlus;
import cn.drabevex.android.R;
import cn.drabevex.android.alimama.AliMamaUtils;
import cn.drabevex.android.preload.Preload;
import cn.drabevex.android.preload.PreloadHttpClient;
import cn.drabevex.android.user.UserBaseHttpClient;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.android.util.CertificateUtils;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyApplicationManager;
import cn.drabevex.easyandroid.EasyPreferences;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.easyjni.EasyJinUtils;
import cn.drabevex.easyandroid.easypermission.EasyPermission;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.http.EasyHttpCookie;
import cn.drabevex.easyandroid.huawei.HuaweiPushUtils;
import cn.drabevex.easyandroid.oppo.OppoPushUtils;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.ConfigUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.PolicyAgreementUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.character.HanziFantiUtils;
import cn.drabevex.easyandroid.util.character.Spanny;
import cn.drabevex.easyandroid.util.image.GlideUtils;
import cn.drabevex.easyandroid.util.res.ResourceUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.system.AppUtils;
import cn.drabevex.easyandroid.util.system.PackageManagerUtils;
import cn.drabevex.easyandroid.util.system.PushNotificationUtils;
import cn.drabevex.easyandroid.util.umeng.AppAgentUtils;
import cn.drabevex.easyandroid.util.umeng.PushAgentUtils;
import cn.drabevex.easyandroid.util.umeng.SocialUtils;
import cn.drabevex.oaid.OAIDUtils;

import com.bytedance.sdk.openadsdk.activity.TTAppOpenAdActivity;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * 启动页
 */
public abstract class EasySplashActivity extends EasyActivity implements View.OnClickListener {
    /**
     * Read from the intent extra "isAppBackToFront"; when true, every exit only closes this screen
     * and starts no main screen.
     */
    protected boolean isAppBackToFront = false;
    /**
     * Set in onResume and cleared in onPause unless a Pangle ad is showing; the timer never leaves
     * while this is false.
     */
    protected boolean resumeNow = false;
    /**
     * Set once the token-login pipeline ends, whether it succeeds or fails; until then, with
     * network up, the timer waits up to timeoutSeconds.
     */
    protected boolean confirmNow = false;
    /**
     * Handle of the repeating tick stream; it is disposed at each exit and in onDestroy, so no
     * tick runs after the screen closes.
     */
    protected Disposable timingStartDisposable;
    /**
     * False only for the "google" channel; it skips the preload request and the token login, and
     * it is passed inverted to the main screen.
     */
    protected boolean needPreload = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the system brings an existing task forward, this new instance closes at once with
        // hold animations and skips all setup below.
        if (getIntent() != null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish(R.anim.easy_hold, R.anim.easy_hold);
            return;
        }
        String channel = PackageManagerUtils.getMetaDataValue(activity, "UMENG_CHANNEL");
        // The "google" channel shows the splash for at least 2 ticks instead of 3 and skips
        // preloading. It also writes "show_ad" = "1" when no "last_ver_code" has been stored yet.
        if ("google".equalsIgnoreCase(channel)) {
            showSeconds = 2;
            needPreload = false;
            long last_ver_code = Integer.parseInt(PreferencesUtils.get(activity, "last_ver_code", "0"));
            if (last_ver_code == 0) {
                PreferencesUtils.set(activity, "show_ad", "1");
            }
        }
        isAppBackToFront = BundleUtils.getExtra(getIntent(), "isAppBackToFront", false);
        // 校验签名
        String sha1 = CertificateUtils.getCertificateSHA1(activity);
        String signature = ConfigUtils.getConfig(activity,"app_signature");
        if (!AppUtils.isAppInDebug(activity) // 非调试版
                && !TextUtils.equals(sha1, EasyJinUtils.aesDecrypt(signature))) { // 签名校验失败
            finish();
        }
        // The layout supplies the splash_logo, splash_image, splash_ad_layout and
        // splash_logo1_layout views used by the methods below.
        setContentView(R.layout.splash_activity);
    }

    /**
     * Intent that each exit starts; every caller adds the needPreload extra and
     * FLAG_ACTIVITY_CLEAR_TOP to it.
     */
    public abstract Intent getMainActivityIntent();

    @Override
    protected void onDestroy() {
        // Stops the repeating one-second ticks so none of them fires after destruction.
        super.onDestroy();
        if (timingStartDisposable != null && !timingStartDisposable.isDisposed()) {
            timingStartDisposable.dispose();
        }
    }

    /**
     * Left empty so the back key is ignored; the screen leaves only through the timer, an ad close
     * or an image click.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Number of ticks since onSplash started; it is reset to 0 before every onSplash call in this
     * class.
     */
    protected int curSeconds = 0;
    /**
     * Minimum tick count before leaving; the "google" channel sets 2, and a loaded ad raises it to
     * curSeconds + 4.
     */
    protected int showSeconds = 3;
    /**
     * Ad base type reported by onAdLoaded; "PANGLE" changes how pause and exit are handled.
     */
    protected String showAdBaseType = "";
    /**
     * While the network is connected and confirmNow is still false, the timer waits up to this
     * many ticks.
     */
    protected int timeoutSeconds = 10;
    @Override
    public void onInitData() {
        // The preload result is not used here; success and failure both continue to checkPolicy,
        // so a failed preload never blocks launch.
        if(needPreload) {
            PreloadHttpClient.preloadList(activity).subscribe(new Consumer<EasyListEvent<Preload>>() {
                @Override
                public void accept(EasyListEvent<Preload> preloadObjs) throws Throwable {
                    checkPolicy();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Throwable {
                    checkPolicy();
                }
            });
        } else {
            checkPolicy();
        }
    }

    /**
     * 闪屏之前数据的预处理
     */
    public void checkPolicy() {
        // The dialog shows when no user is logged in and either store verification is on or the
        // agreement state is 0. A logged-in user with state 0 falls through to the last branch and
        // reaches onSplash without any SDK setup.
        if(UserBaseUtils.getCurUser(activity, false) == null
                && (EasyPreferences.isStoreVerify(activity) || PolicyAgreementUtils.getPolicyAgreementAllow(activity) == 0)) { // 没设置过且未登录时弹隐私政策框
            // The message is the stored local "policy_agreement_dialog_tips" text, or the default
            // string, passed through HanziFantiUtils.convert. Two coloured, clickable links to the
            // agreement and the policy follow it.
            Spanny spanny = new Spanny(HanziFantiUtils.convert(activity, PreferencesUtils.getLocal(activity, "policy_agreement_dialog_tips", getString(R.string.user_login_policy_dialog_message))))
                    .append(getString(R.string.user_login_policy_dialog_agree_tips))
                    .append(getString(R.string.about_agreement), new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.easy_action_color)), new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View view) {
                            // Opens the agreement URL from config and passes the package name as
                            // an extra argument.
                            EasyTypeAction.startAction(activity, getString(R.string.about_agreement), "url", ConfigUtils.getConfig(activity, "url_agreement")
                                    , "pkgname=" + activity.getPackageName());
                        }
                    })
                    .append(getString(R.string.user_login_policy_agreement_tips_and))
                    .append(getString(R.string.about_policy), new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.easy_action_color)), new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View view) {
                            // Opens the policy URL from config in the same way as the agreement
                            // link.
                            EasyTypeAction.startAction(activity, getString(R.string.about_policy), "url", ConfigUtils.getConfig(activity, "url_policy")
                                    , "pkgname=" + activity.getPackageName());
                        }
                    });
            // cancelable(false) means the dialog closes only through one of its two buttons.
            EasyAlertDialogFragment.newInstance()
                    .title(R.string.dialog_notice)
                    .content(spanny)
                    .positiveButton(R.string.user_login_policy_dialog_agree, new EasyAlertDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(@NonNull EasyAlertDialogFragment fragment, int which) {
                            // Stores consent (1) before any SDK setup, so later launches take the
                            // else-if branch and skip the dialog.
                            PolicyAgreementUtils.setPolicyAgreementAllow(activity, 1);
                            OAIDUtils.getDeviceIds(activity, null);
                            AppAgentUtils.initAppAgent(getApplicationContext());
                            SocialUtils.initSocial(getApplicationContext());
                            // Push is registered only when the config value "register_push_agent"
                            // is exactly "1". It then creates two notification channels: one named
                            // after the package and one after the package plus ".update".
                            if(TextUtils.equals(ConfigUtils.getConfig(activity, "register_push_agent"), "1")) {
                                PushAgentUtils.registerPushAgent(activity.getApplicationContext(), null);
                                HuaweiPushUtils.registerPushAgent(activity.getApplicationContext());
                                OppoPushUtils.registerPushAgent(activity.getApplicationContext());
                                PushNotificationUtils.createNotificationChannel(activity.getApplicationContext(), activity.getPackageName(), activity.getString(R.string.notification_channel_default));
                                PushNotificationUtils.createNotificationChannel(activity.getApplicationContext(), activity.getPackageName() + ".update", activity.getString(R.string.notification_channel_update));
                            }
                            checkPermission();
                        }
                    })
                    .negativeButton(R.string.user_login_policy_dialog_not_agree, new EasyAlertDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(@NonNull EasyAlertDialogFragment fragment, int which) {
                            // Stores the refusal as 2 and skips SDK setup and the permission step.
                            // A later launch with no user and no store verification then takes the
                            // last branch.
                            PolicyAgreementUtils.setPolicyAgreementAllow(activity, 2);
                            curSeconds = 0;
                            onSplash();
                        }
                    })
                    .cancelable(false)
                    .show(activity);
        } else if (PolicyAgreementUtils.getPolicyAgreementAllow(activity) == 1) {
            // Runs the same setup as the agree button, for launches after consent was already
            // given.
            OAIDUtils.getDeviceIds(activity, null);
            AppAgentUtils.initAppAgent(getApplicationContext());
            SocialUtils.initSocial(getApplicationContext());
            if(TextUtils.equals(ConfigUtils.getConfig(activity, "register_push_agent"), "1")) {
                PushAgentUtils.registerPushAgent(activity.getApplicationContext(), null);
                HuaweiPushUtils.registerPushAgent(activity.getApplicationContext());
                OppoPushUtils.registerPushAgent(activity.getApplicationContext());
                PushNotificationUtils.createNotificationChannel(activity.getApplicationContext(), activity.getPackageName(), activity.getString(R.string.notification_channel_default));
                PushNotificationUtils.createNotificationChannel(activity.getApplicationContext(), activity.getPackageName() + ".update", activity.getString(R.string.notification_channel_update));
            }
            checkPermission();
        } else {
            // Reached when consent was refused, or when a logged-in user never answered the
            // dialog; both go straight to the splash.
            curSeconds = 0;
            onSplash();
        }
    }

    public void checkPermission() {
        // Both the permission list and the explanation text come from preferences; when either is
        // empty, the permission step is skipped.
        String appRequiredPermission = PreferencesUtils.get(activity, "app_required_permission", "");
        String appRequiredPermissionContent = PreferencesUtils.get(activity, "app_required_permission_content", "");
        if(TextUtils.isEmpty(appRequiredPermission) || TextUtils.isEmpty(appRequiredPermissionContent)) {
            curSeconds = 0;
            onSplash();
        } else {
            // Permissions are separated by ";", so "A;B" gives two requests.
            String[] permissions = appRequiredPermission.split(";");
            // Each of the four callbacks (granted, denied, rationale, never-ask) resets the
            // counter and continues to onSplash, so the result never blocks launch.
            EasyPermission.with(activity)
                    .permissions(permissions)
                    .askAlertShowOnce(true)
                    .askAlertContent(appRequiredPermissionContent)
                    .start(new EasyPermission.PermissionCallback() {
                        @Override
                        public void onPermissionGranted(int requestCode, String[] permission) {
                            curSeconds = 0;
                            onSplash();
                        }

                        @Override
                        public void onPermissionDenied(int requestCode, String[] permission) {
                            curSeconds = 0;
                            onSplash();
                        }
                    }, new EasyPermission.PermissionListener() {
                        @Override
                        public void onShowRationale(int requestCode, String[] permission) {
                            curSeconds = 0;
                            onSplash();
                        }

                        @Override
                        public void onShowNeverAsk(int requestCode, String[] permission) {
                            curSeconds = 0;
                            onSplash();
                        }
                    });
        }
    }

    /**
     * Called from onSplash's pipeline when the stored "last_ver_code" is lower than the installed
     * version code.
     */
    public abstract void onVersionUpdate(long lastVerCode, long newVerCode);

    /**
     * In both onSplash branches, this receives a fresh event built with code 0, an empty string
     * and nulls, not preload data.
     */
    public abstract void onPreloadFinish(EasyListEvent<Preload> event);

    public void onSplash() {
        // A preload or token login that answers after the screen is destroyed starts no timer.
        if (isDestroyed()) {
            return;
        }
        // Logo and image appear at once from stored settings; the pipeline below may later switch
        // to the ad.
        setSplashLogo();
        setSplashImage();
        // When a tool key exists, it is set as the "toolKey" cookie for the server URL.
        if (!TextUtils.isEmpty(AliMamaUtils.getToolKey(activity))) {
            EasyHttpCookie.setCookie(activity, EasyPreferences.getServerUrl(activity), "toolKey", AliMamaUtils.getToolKey(activity));
        }
        // Counts launches that reach the splash, in "app_open_times".
        PreferencesUtils.set(activity, "app_open_times", PreferencesUtils.get(activity, "app_open_times", 0) + 1);
        // defer runs the supplier on each subscription: it sleeps one second on an io thread,
        // increments curSeconds and emits it. repeat resubscribes without end, so values arrive as
        // 1, 2, 3 and so on, one per second.
        timingStartDisposable = Observable.defer(new Supplier<ObservableSource<Integer>>() {
                    @Override
                    public ObservableSource<Integer> get() throws Throwable {
                        Thread.sleep(1000);
                        curSeconds++;
                        return Observable.just(curSeconds);
                    }
                }).subscribeOn(Schedulers.io())
                .repeat()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Throwable {
                        // A tick stays when the count is below showSeconds, the screen is not
                        // resumed, the login has not confirmed while the network is up and the
                        // count is under the timeout, or the screen is destroyed. Example with
                        // showSeconds 3 and timeout 10: if the login confirms at tick 2 it leaves
                        // at tick 3; if the login never answers it leaves at tick 10; when offline
                        // it leaves at tick 3.
                        if (integer < showSeconds || !resumeNow
                        || (!confirmNow && NetworkUtils.isConnected(activity) && integer<timeoutSeconds)
                                 || ActivityUtils.isDestroyed(activity)) {
                            return;
                        }
                        if (!isAppBackToFront) {
                            Activity curAct = EasyApplicationManager.get().getCurrentActivity();
                            // When a Pangle open ad still covers this screen, that ad activity is
                            // closed first.
                            if(TextUtils.equals(showAdBaseType, "PANGLE")
                                    && (curAct instanceof TTAppOpenAdActivity)) {
                                curAct.finish();
                            }
                            // The extra is inverted: the main screen receives true when this
                            // screen skipped preloading.
                            startActivity(getMainActivityIntent().putExtra("needPreload", !needPreload).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        }
                        // Disposing before finishing stops any further tick from running a second
                        // exit.
                        if (timingStartDisposable != null && !timingStartDisposable.isDisposed()) {
                            timingStartDisposable.dispose();
                        }
                        finish(R.anim.easy_fade_in, R.anim.easy_hold);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // On a timer error the screen leaves at once, ignoring the counters and
                        // flags.
                        if (ActivityUtils.isDestroyed(activity)) {
                            return;
                        }
                        if (!isAppBackToFront) {
                            Activity curAct = EasyApplicationManager.get().getCurrentActivity();
                            if(TextUtils.equals(showAdBaseType, "PANGLE")
                                    && (curAct instanceof TTAppOpenAdActivity)) {
                                curAct.finish();
                            }
                            startActivity(getMainActivityIntent().putExtra("needPreload", !needPreload).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        }
                        if (timingStartDisposable != null && !timingStartDisposable.isDisposed()) {
                            timingStartDisposable.dispose();
                        }
                        finish(R.anim.easy_fade_in, R.anim.easy_hold);
                    }
                });
        if(needPreload) {
            // The login response is discarded; flatMap replaces it with an empty event so both
            // branches feed the same steps.
            UserBaseHttpClient.tokenLogin(activity)
                    .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .flatMap(new Function<JsonObject, ObservableSource<EasyListEvent<Preload>>>() {
                        @Override
                        public ObservableSource<EasyListEvent<Preload>> apply(JsonObject jsonObject) throws Throwable {
                            return io.reactivex.rxjava3.core.Observable.just(new EasyListEvent<Preload>(0, "", null, null));
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Consumer<EasyListEvent<Preload>>() {
                        @Override
                        public void accept(EasyListEvent<Preload> easyListEvent) throws Throwable {
                            // Runs on the main thread: it calls onPreloadFinish, refreshes the
                            // logo, then chooses between the ad and the image.
                            onPreloadFinish(easyListEvent);
                            // 设置闪屏图
                            setSplashLogo();
                            // With ads enabled, the ad container replaces the image. The logo's
                            // measured height, or 0 when the logo is hidden, is stored as
                            // "splash_logo_view_height" before the ad loads.
                            if(EasyPreferences.isShowAD(activity)) {
                                ViewFindUtils.setVisible(view, R.id.splash_ad_layout, true);
                                ViewFindUtils.setVisible(view, R.id.splash_image, false);
                                if (ViewFindUtils.findView(view, R.id.splash_logo).getVisibility()==View.VISIBLE) {
                                    PreferencesUtils.set(activity, "splash_logo_view_height", ViewFindUtils.findView(view, R.id.splash_logo).getMeasuredHeight());
                                } else {
                                    PreferencesUtils.set(activity, "splash_logo_view_height", 0);
                                }
                                setSplashAd();
                            } else {
                                // With ads disabled, the image is shown again and reloaded.
                                ViewFindUtils.setVisible(view, R.id.splash_ad_layout, false);
                                ViewFindUtils.setVisible(view, R.id.splash_image, true);
                                setSplashImage();
                            }
                        }
                    }).subscribeOn(Schedulers.io())
                    .doOnNext(new Consumer<EasyListEvent<Preload>>() {
                        @Override
                        public void accept(EasyListEvent<Preload> easyListEvent) throws Throwable {
                            // 跟现在版本的code比较，检测是否需要升级弹框
                            long last_ver_code = Integer.parseInt(PreferencesUtils.get(activity, "last_ver_code", "0"));
                            long now_ver_code = PackageManagerUtils.getVersionCode(activity);
                            if (last_ver_code < now_ver_code) {
                                onVersionUpdate(last_ver_code, now_ver_code);
                            }
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<EasyListEvent<Preload>>() {
                                   @Override
                                   public void accept(EasyListEvent<Preload> easyListEvent) throws Throwable {
                                       // Confirms that login finished, so the timer may leave
                                       // before timeoutSeconds.
                                       confirmNow = true;
                                   }
                               }
                            , new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Throwable {
                                    // A failure, including one thrown by the steps above, also
                                    // confirms, so the screen is not held until the timeout.
                                    confirmNow = true;
                                }
                            });
        } else {
            // Without preloading, the same UI steps and version check run on an immediate empty
            // event, with no network request.
            io.reactivex.rxjava3.core.Observable.just(new EasyListEvent<Preload>(0, "", null, null))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Consumer<EasyListEvent<Preload>>() {
                @Override
                public void accept(EasyListEvent<Preload> easyListEvent) throws Throwable {
                    onPreloadFinish(easyListEvent);
                    // 设置闪屏图
                    setSplashLogo();
                    if(EasyPreferences.isShowAD(activity)) {
                        ViewFindUtils.setVisible(view, R.id.splash_ad_layout, true);
                        ViewFindUtils.setVisible(view, R.id.splash_image, false);
                        if (ViewFindUtils.findView(view, R.id.splash_logo).getVisibility()==View.VISIBLE) {
                            PreferencesUtils.set(activity, "splash_logo_view_height", ViewFindUtils.findView(view, R.id.splash_logo).getMeasuredHeight());
                        } else {
                            PreferencesUtils.set(activity, "splash_logo_view_height", 0);
                        }
                        setSplashAd();
                    } else {
                        ViewFindUtils.setVisible(view, R.id.splash_ad_layout, false);
                        ViewFindUtils.setVisible(view, R.id.splash_image, true);
                        setSplashImage();
                    }
                }
            }).subscribeOn(Schedulers.io())
                    .doOnNext(new Consumer<EasyListEvent<Preload>>() {
                @Override
                public void accept(EasyListEvent<Preload> easyListEvent) throws Throwable {
                    // 跟现在版本的code比较，检测是否需要升级弹框
                    long last_ver_code = Integer.parseInt(PreferencesUtils.get(activity, "last_ver_code", "0"));
                    long now_ver_code = PackageManagerUtils.getVersionCode(activity);
                    if (last_ver_code < now_ver_code) {
                        onVersionUpdate(last_ver_code, now_ver_code);
                    }
                }
            }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<EasyListEvent<Preload>>() {
                                   @Override
                                   public void accept(EasyListEvent<Preload> easyListEvent) throws Throwable {
                                       // Confirms right away in this branch, since no login is
                                       // awaited.
                                       confirmNow = true;
                                   }
                               }
                            , new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Throwable {
                                    // Errors from the steps above also set the flag, so the timer
                                    // is not held back.
                                    confirmNow = true;
                                }
                            });
        }
    }

    public void setSplashLogo() {
        // The null check covers layouts that have no splash_logo view.
        ImageView imgView = ViewFindUtils.findView(view, R.id.splash_logo);
        if(imgView!=null) {
            String splashLogoUrl = PreferencesUtils.get(activity, "splash_logo", "");
            String channel = PackageManagerUtils.getMetaDataValue(activity, "UMENG_CHANNEL");
            // A channel-specific key overrides the general one: for channel X, a non-empty
            // "splash_logo_X" replaces "splash_logo".
            String channelLogoUrl = PreferencesUtils.get(activity,"splash_logo_" + channel, "");// 根据不同渠道获取不同闪屏, 通过给key设置不同的splash_logo_渠道获取
            if(!TextUtils.isEmpty(channelLogoUrl)) {
                splashLogoUrl = channelLogoUrl;
            }
            // There are three cases: a network URL is loaded; an empty value with a bundled
            // "splash_logo" drawable loads that drawable; anything else, including a non-empty
            // non-network value, hides the logo and shows splash_logo1_layout.
            if(!TextUtils.isEmpty(splashLogoUrl) && URLUtil.isNetworkUrl(splashLogoUrl)) {
                imgView.setVisibility(View.VISIBLE);
                GlideUtils.with(activity).load(splashLogoUrl).fitCenter().into(imgView);
            } else if(TextUtils.isEmpty(splashLogoUrl) && ResourceUtils.getDrawableId(activity, "splash_logo")>0) {
                imgView.setVisibility(View.VISIBLE);
                GlideUtils.with(activity).load(ResourceUtils.getDrawableId(activity, "splash_logo")).fitCenter().into(imgView);
            } else {
                // 放在下面的情况下依然显示整个非全屏闪屏图
                ViewFindUtils.setVisible(view, R.id.splash_logo1_layout, true);
                imgView.setVisibility(View.GONE);
                imgView.setImageDrawable(null);
            }
        }
    }

    public void setSplashImage() {
        ImageView imgView = ViewFindUtils.findView(view, R.id.splash_image);
        if(imgView!=null) {
            // Uses the same channel-override lookup as the logo, under "splash_image" and
            // "splash_image_" plus the channel.
            String splashImageUrl = PreferencesUtils.get(activity, "splash_image", "");
            String channel = PackageManagerUtils.getMetaDataValue(activity, "UMENG_CHANNEL");
            String channelImageUrl = PreferencesUtils.get(activity,"splash_image_" + channel, "");// 根据不同渠道获取不同闪屏, 通过给key设置不同的splash_image_渠道获取
            if(!TextUtils.isEmpty(channelImageUrl)) {
                splashImageUrl = channelImageUrl;
            }
            if(!TextUtils.isEmpty(splashImageUrl) && URLUtil.isNetworkUrl(splashImageUrl)) {
                // Only a remote image is clickable, and its clicks go to onClick.
                imgView.setOnClickListener(EasySplashActivity.this);
                GlideUtils.with(activity).load(splashImageUrl).centerCrop().into(imgView);
            } else if(TextUtils.isEmpty(splashImageUrl) && ResourceUtils.getDrawableId(activity, "splash_image")>0) {
                // A bundled image, or no image at all, removes the click listener.
                imgView.setOnClickListener(null);
                GlideUtils.with(activity).load(ResourceUtils.getDrawableId(activity, "splash_image")).centerCrop().into(imgView);
            } else {
                imgView.setOnClickListener(null);
                imgView.setImageDrawable(null);
            }
        }
    }

    public void setSplashAd() {
        // ADMOB is excluded from the ad sources tried for the splash ad.
        AdPlus adPlus = new AdPlus().excludeAdBaseType("ADMOB");
        adPlus.loadSplashAd(activity, ViewFindUtils.findView(view, R.id.splash_ad_layout), new AdPlus.AdPlusListener() {
            @Override
            public void onAdFailed(String adType, int code, String msg) {
                // A failure is only logged; the timer still leaves by its own rules.
                LogUtils.e("onAdFailed " + adType + " " + code + " " + msg);
            }

            @Override
            public void onAdLoaded(String adType) {
                // A loaded ad keeps the screen 4 more ticks from the moment it loads: loaded at
                // curSeconds 1, showSeconds becomes 5.
                showSeconds = curSeconds + 4;
                showAdBaseType = adType;
            }

            @Override
            public void onAdClosed(String adType) {
                // Closing the ad leaves immediately, by the same steps as a timer exit.
                if (!isAppBackToFront) {
                    Activity curAct = EasyApplicationManager.get().getCurrentActivity();
                    if(TextUtils.equals(showAdBaseType, "PANGLE")
                            && (curAct instanceof TTAppOpenAdActivity)) {
                        curAct.finish();
                    }
                    startActivity(getMainActivityIntent().putExtra("needPreload", !needPreload).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
                if (timingStartDisposable != null && !timingStartDisposable.isDisposed()) {
                    timingStartDisposable.dispose();
                }
                finish(R.anim.easy_fade_in, R.anim.easy_hold);
            }
        });
    }

    @Override
    public void setStatusBar(int color, View statusBarView) {
        // Ignores the requested colour and view, always asking for a transparent status bar.
        super.setStatusBar(Color.TRANSPARENT, null);
    }

    @Override
    public void setNavigationBar(int color, View statusBarView, View navigationBarView) {
        // Both calls use white; the first passes splash_logo1_layout and the second passes
        // splash_logo.
        super.setNavigationBar(Color.WHITE, ViewFindUtils.findView(view, R.id.splash_logo1_layout), navigationBarView);
        super.setNavigationBar(Color.WHITE, ViewFindUtils.findView(view, R.id.splash_logo), navigationBarView);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated clicks are ignored.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.splash_image) {
            if (ActivityUtils.isDestroyed(activity)) {
                return;
            }
            // The click leaves only when "splash_type" and "splash_action" are both non-empty;
            // otherwise it does nothing and the timer goes on.
            if (!TextUtils.isEmpty(PreferencesUtils.get(activity, "splash_type", ""))
                    && !TextUtils.isEmpty(PreferencesUtils.get(activity, "splash_action", ""))) {
                if (!isAppBackToFront) {
                    Activity curAct = EasyApplicationManager.get().getCurrentActivity();
                    if(TextUtils.equals(showAdBaseType, "PANGLE")
                            && (curAct instanceof TTAppOpenAdActivity)) {
                        curAct.finish();
                    }
                    // Forwards the stored splash title, type, action and args so the main screen
                    // can act on the tapped image.
                    startActivity(getMainActivityIntent()
                            .putExtra("needPreload", !needPreload)
                            .putExtra("splash_title", PreferencesUtils.get(activity, "splash_title", ""))
                            .putExtra("splash_type", PreferencesUtils.get(activity, "splash_type", ""))
                            .putExtra("splash_action", PreferencesUtils.get(activity, "splash_action", ""))
                            .putExtra("splash_args", PreferencesUtils.get(activity, "splash_args", ""))
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    );
                }
                if (timingStartDisposable != null && !timingStartDisposable.isDisposed()) {
                    timingStartDisposable.dispose();
                }
                finish(R.anim.easy_fade_in, R.anim.easy_hold);
            }
        }
    }

    @Override
    protected void onResume() {
        // The flag is set before super, so the next tick already sees the screen as resumed.
        resumeNow = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        // When a Pangle ad has loaded, pausing keeps resumeNow true, so the timer can still leave
        // while the ad activity covers this screen.
        if(!TextUtils.equals(showAdBaseType, "PANGLE")) {
            resumeNow = false;
        }
        super.onPause();
    }
}
