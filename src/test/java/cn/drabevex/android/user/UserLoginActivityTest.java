/*
 * Drives the login screen and its sign-up and password-reset forms under Robolectric against a
 * local server fixture, checking both what the app stores and what the server writes to its state
 * files. Tests build screens with start or login, tap with click, fill fields with type, and wait
 * with idleUntil before asserting, since server replies arrive asynchronously. setUp makes a new
 * ServerFixture and tearDown clears the cached ConfigUtils properties and closes the fixture.
 * Within a test, UserBaseUtils.clearCurUser has to run before each new login screen, because a
 * stored user makes the screen close at once. serverUser reads the server's view back from
 * state/users.json.
 */
package cn.drabevex.android.user;

import static cn.drabevex.watermark.VideoTestHelper.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.util.ConfigUtils;
import cn.drabevex.easyandroid.util.PolicyAgreementUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.umeng.PushAgentUtils;
import cn.drabevex.watermark.ServerFixture;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {
    /**
     * The Robolectric application, used as the context for preferences, config, user storage and
     * the shadowed package manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ServerFixture fx;

    @Before
    public void setUp() throws Exception {
        // Its root directory is where serverUser and the topics check read the files the server
        // writes.
        fx = new ServerFixture();
    }

    @After
    public void tearDown() throws Exception {
        // ConfigUtils keeps its Properties in a static field. Nulling it makes the next getConfig
        // load them again, so settings switched on by config() in one test do not carry into the
        // next.
        ReflectionHelpers.setStaticField(ConfigUtils.class, "config", null);
        fx.close();
    }

    /** Switches settings on, as a settings file holding "key=1" would. */
    private void config(String... keys) {
        // Called only to make ConfigUtils load its static Properties, so the reflective read below
        // finds them; the returned server_url value is not used.
        ConfigUtils.getConfig(app, "server_url");
        Properties config = ReflectionHelpers.getStaticField(ConfigUtils.class, "config");
        for (String key : keys) {
            config.setProperty(key, "1");
        }
    }

    private void channel(String channel) {
        // Puts UMENG_CHANNEL into the app's shadowed package metadata. Only screens built
        // afterwards see it, which is why the google test builds a second screen after calling
        // this.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString("UMENG_CHANNEL", channel);
    }

    private static <A extends Activity> A start(Class<A> type, Intent intent) {
        // setup() runs the whole start-up sequence through resume, so the returned activity has
        // its views inflated and its click listeners set.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private UserLoginActivity login(Intent intent) {
        return start(UserLoginActivity.class, intent);
    }

    /** A tap, past the screen's guard against double taps. */
    private static void click(Activity activity, int id) {
        // Moving the main looper clock on by 600 ms before every tap keeps two taps in a row from
        // being dropped as one double tap.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        activity.findViewById(id).performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void assertLoggedIn(Activity activity) {
        // Login finishes asynchronously after the server replies, so the helper waits for finish()
        // before it checks that the result is RESULT_OK.
        idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    private static String dialogMessage() {
        // Each failed check opens a new dialog, so the most recent dialog holds the newest
        // message.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The server's user of a platform identity, from its kept users. */
    private JsonObject serverUser(String socialPrefix) throws Exception {
        // users.json is a JSON array of user objects. A social user's "social" value has the form
        // PLATFORM:uniqueId and is matched by prefix. The method returns null when nothing
        // matches, so the caller's next get() fails with a NullPointerException rather than an
        // assertion.
        String users = new String(Files.readAllBytes(new File(fx.root, "state/users.json").toPath()), "UTF-8");
        for (JsonElement user : JsonParser.parseString(users).getAsJsonArray()) {
            JsonObject u = user.getAsJsonObject();
            if (u.has("social") && u.get("social").getAsString().startsWith(socialPrefix)) {
                return u;
            }
        }
        return null;
    }

    /**
     * A wrong password keeps the screen open and stores no user. The right one stores user 10001,
     * remembers the account, records consent as 1, and subscribes the device token to the "brand"
     * topic in the server's topics.json.
     */
    @Test
    public void accountLoginStoresRemembersSubscribesAndCloses_aWrongPasswordStays() throws Exception {
        UserLoginActivity activity = login(new Intent());
        // This tap ticks consent. Without it, the login button only shows the agreement error, as
        // the next test shows.
        click(activity, R.id.user_login_policy_agreement_layout);
        type(activity, R.id.login_input_account, "13800138000");
        type(activity, R.id.login_input_lpwd, "12345679");
        click(activity, R.id.user_login_btn);
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(UserBaseUtils.getCurUser(app, false));

        type(activity, R.id.login_input_lpwd, "12345678");
        click(activity, R.id.user_login_btn);
        assertLoggedIn(activity);
        assertEquals("10001", UserBaseUtils.getCurUser(app, false).getUserId());
        assertEquals(Arrays.asList("13800138000"), UserBaseUtils.inputIdList(app));
        assertEquals(1, PolicyAgreementUtils.getPolicyAgreementAllow(app));
        File topics = new File(fx.root, "state/topics.json");
        // topics.json exists only after the push subscription request has been handled, so the
        // test waits for the file before reading it.
        idleUntil(() -> topics.isFile());
        JsonObject subscribed = JsonParser.parseString(new String(Files.readAllBytes(topics.toPath()), "UTF-8")).getAsJsonObject();
        assertEquals("brand", subscribed.get(PushAgentUtils.getDeviceToken(app)).getAsString());
    }

    /**
     * Each tap stops at the first rule that fails, in this order: consent, account filled,
     * password filled, password length. A 7-character password is refused, while the 8-character
     * passwords in the other tests go through.
     */
    @Test
    public void theFormIsCheckedInOrderAndNothingIsSentUntilItPasses() {
        UserLoginActivity activity = login(new Intent());
        click(activity, R.id.user_login_btn);
        assertEquals(activity.getString(R.string.user_login_policy_agreement_tips_error), dialogMessage());
        click(activity, R.id.user_login_policy_agreement_layout);
        click(activity, R.id.user_login_btn);
        assertEquals(activity.getString(R.string.user_login_input_account_hint), dialogMessage());
        type(activity, R.id.login_input_account, "13800138000");
        click(activity, R.id.user_login_btn);
        assertEquals(activity.getString(R.string.user_login_input_lpwd_hint), dialogMessage());
        type(activity, R.id.login_input_lpwd, "1234567");
        click(activity, R.id.user_login_btn);
        assertEquals(activity.getString(R.string.user_login_input_lpwd_length_error), dialogMessage());
        // the loading dialog goes up just before a request, and consent is recorded with it
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(LoadingDialogFragment.TAG));
        assertEquals(0, PolicyAgreementUtils.getPolicyAgreementAllow(app));
    }

    @Test
    public void passwordToggleAccountListAndTheUserIdExtra() {
        // Two accounts are remembered, and the field is prefilled with the one added last,
        // 13900139000.
        UserBaseUtils.inputIdAdd(app, "13800138000");
        UserBaseUtils.inputIdAdd(app, "13900139000");
        UserLoginActivity activity = login(new Intent());
        EditText account = activity.findViewById(R.id.login_input_account);
        EditText password = activity.findViewById(R.id.login_input_lpwd);
        assertEquals("13900139000", account.getText().toString());
        click(activity, R.id.login_show_lpwd);
        // The first tap shows the password as plain text, and the second puts the password
        // variation back.
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
        click(activity, R.id.login_show_lpwd);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

        // The account-list button is shown because there are remembered accounts.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_show_account).getVisibility());
        click(activity, R.id.login_show_account);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // With two entries, position 1 giving 13800138000 means the list runs newest first.
        assertEquals("13800138000", account.getText().toString());

        // The userId extra takes precedence over the remembered account in the account field.
        activity = login(new Intent().putExtra("userId", "10001"));
        assertEquals("10001", ((TextView) activity.findViewById(R.id.login_input_account)).getText().toString());
    }

    @Test
    public void umengPlatformsLogInWithTheirNormalisedInfo_theChannelPicksTheButtons() throws Exception {
        // Turns on all six platform settings. With no channel set, the google, facebook and
        // twitter buttons stay hidden while register and forget show. Setting channel "google"
        // below reverses both.
        config("login_type_weixin", "login_type_qq", "login_type_sina", "login_type_facebook", "login_type_twitter", "login_type_google");
        UserLoginActivity activity = login(new Intent().putExtra("accountLogin", "1"));
        for (int id : new int[]{R.id.login_platform_google, R.id.login_platform_facebook, R.id.login_platform_twitter}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_register).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_forget).getVisibility());
        channel("google");
        activity = login(new Intent().putExtra("accountLogin", "1"));
        for (int id : new int[]{R.id.login_platform_google, R.id.login_platform_facebook, R.id.login_platform_twitter}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.login_register).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.login_forget).getVisibility());

        // Each platform logs in from a logged-out screen. uid is whatever the social login stored
        // under social_device_<PLATFORM>.
        String[] platforms = {"WEIXIN", "QQ", "SINA", "FACEBOOK", "TWITTER"};
        int[] buttons = {R.id.login_platform_weixin, R.id.login_platform_qq, R.id.login_platform_sina, R.id.login_platform_facebook, R.id.login_platform_twitter};
        for (int i = 0; i < platforms.length; i++) {
            // Without this, the new screen would find the previous platform's user and close at
            // once.
            UserBaseUtils.clearCurUser(app);
            activity = login(new Intent());
            click(activity, R.id.user_login_policy_agreement_layout);
            click(activity, buttons[i]);
            assertLoggedIn(activity);
            String uid = PreferencesUtils.get(app, "social_device_" + platforms[i], "");
            // unionid first, else openid, else uid
            String uniqueId = i < 2 ? "union" + uid : uid;
            // For example, WEIXIN (i = 0) looks up "WEIXIN:union"+uid, while SINA (i = 2) looks up
            // "SINA:"+uid.
            JsonObject user = serverUser(platforms[i] + ":" + uniqueId);
            assertEquals(user.get("userId").getAsString(), UserBaseUtils.getCurUser(app, false).getUserId());
            // Gender is normalised to "1" both on the server and in the local
            // social_<PLATFORM>_gender preference.
            assertEquals("1", user.get("sex").getAsString());
            assertEquals("1", PreferencesUtils.get(app, "social_" + platforms[i] + "_gender", ""));
            // Only SINA (i == 2) carries a province and city; for the other platforms both are
            // empty strings.
            assertEquals(i == 2 ? "广东" : "", user.get("province").getAsString());
            assertEquals(i == 2 ? "深圳" : "", user.get("city").getAsString());
        }
        // Social logins add nothing to the remembered account list.
        assertEquals(0, UserBaseUtils.inputIdArray(app).length);
    }

    @Test
    public void huaweiAndGoogleSignInResultsLogIn() throws Exception {
        // With this manufacturer set, the login_platform_huawei button is shown.
        ShadowBuild.setManufacturer("HUAWEI");
        UserLoginActivity activity = login(new Intent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_platform_huawei).getVisibility());
        click(activity, R.id.user_login_policy_agreement_layout);
        click(activity, R.id.login_platform_huawei);
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A result with null data counts as a cancelled sign-in, shows a toast, and keeps the
        // screen open.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, null);
        assertEquals("sign in cancelled", ShadowToast.getTextOfLatestToast());
        // The sign-in intent itself is returned as the result data. Its openId extra becomes the
        // server key "HUAWEI:union"+openId.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, signIn);
        assertLoggedIn(activity);
        JsonObject huawei = serverUser("HUAWEI:union" + signIn.getStringExtra("openId"));
        assertEquals("华为用户", huawei.get("nickname").getAsString());

        UserBaseUtils.clearCurUser(app);
        // The google button needs both the login_type_google setting and the google channel.
        config("login_type_google");
        channel("google");
        activity = login(new Intent());
        click(activity, R.id.user_login_policy_agreement_layout);
        click(activity, R.id.login_platform_google);
        ShadowActivity.IntentForResult google = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(20054, google.requestCode);
        // Builds a signed-in account with id g-42 and a display name. The server user is then
        // keyed GOOGLE:g-42 and takes that name as its nickname.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("g-42", null, "a@example.com", "谷歌用户", null, null, null, 0L, "g-42", new HashSet<>());
        shadowOf(activity).receiveResult(google.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        assertLoggedIn(activity);
        assertEquals("谷歌用户", serverUser("GOOGLE:g-42").get("nickname").getAsString());
    }

    /**
     * Tapping the weixin button starts an intent for the com.tencent.mm package whose path carries
     * a code. Login completes only when the screen resumes and checks that code with the server.
     */
    @Test
    public void weixinMiniprogramCodeIsCheckedOnResumeAndLogsIn() throws Exception {
        config("login_type_weixin_miniapp");
        // The controller is kept so that pause and resume can be driven later.
        ActivityController<UserLoginActivity> controller = Robolectric.buildActivity(UserLoginActivity.class, new Intent()).setup();
        UserLoginActivity activity = controller.get();
        click(activity, R.id.user_login_policy_agreement_layout);
        click(activity, R.id.login_platform_weixin);
        // The intent is started only after an asynchronous step, so the test waits for it.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent weixin = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", weixin.getPackage());
        assertTrue(weixin.getStringExtra("path").startsWith("pages/index/index?wxAppLogin=1&code="));
        // Coming back to the foreground is what triggers the code check and the login.
        controller.pause().resume();
        assertLoggedIn(activity);
        String uid = PreferencesUtils.get(app, "social_device_WEIXIN", "");
        assertEquals(serverUser("WEIXIN:union" + uid).get("userId").getAsString(), UserBaseUtils.getCurUser(app, false).getUserId());
    }

    @Test
    public void signUpAndResetOpenFromLogin_okLogsInWithTheToken_cancelClearsTheUser() {
        UserLoginActivity activity = login(new Intent());
        click(activity, R.id.user_login_policy_agreement_layout);
        click(activity, R.id.login_register);
        Intent signUp = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(UserPhoneSignUpActivity.class.getName(), signUp.getComponent().getClassName());
        // Robolectric does not launch started activities, so the form is built by hand from the
        // intent the login screen sent.
        UserPhoneSignUpActivity form = start(UserPhoneSignUpActivity.class, signUp);
        type(form, R.id.user_phone_input, "13700137000");
        type(form, R.id.user_phone_pwd_input, "abcdefgh");
        click(form, R.id.user_phone_btn);
        assertLoggedIn(form);
        // The newly signed-up phone becomes user 10002.
        assertEquals("10002", UserBaseUtils.getCurUser(app, false).getUserId());
        // Clearing toasts means the toast checked below must come from the login screen, not from
        // the form.
        ShadowToast.reset();
        // RESULT_OK with no data is enough: the login screen finishes with the user the form
        // already stored.
        shadowOf(activity).receiveResult(signUp, Activity.RESULT_OK, null);
        assertLoggedIn(activity);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // Signing up does not add the phone to the remembered account list.
        assertEquals(0, UserBaseUtils.inputIdArray(app).length);

        UserBaseUtils.clearCurUser(app);
        activity = login(new Intent());
        click(activity, R.id.user_login_policy_agreement_layout);
        click(activity, R.id.login_forget);
        Intent reset = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(UserLoginPwdResetActivity.class.getName(), reset.getComponent().getClassName());
        form = start(UserLoginPwdResetActivity.class, reset);
        type(form, R.id.user_phone_input, "13800138000");
        type(form, R.id.user_phone_pwd_input, "87654321");
        click(form, R.id.user_phone_btn);
        assertLoggedIn(form);
        assertEquals("10001", UserBaseUtils.getCurUser(app, false).getUserId());
        // A cancelled reset clears the user the form had stored, and the login screen stays open.
        shadowOf(activity).receiveResult(reset, Activity.RESULT_CANCELED, null);
        assertNull(UserBaseUtils.getCurUser(app, false));
        assertFalse(activity.isFinishing());
    }

    /**
     * Both links open pages on the fixture server with a pkgname query. Back finishes the screen
     * with RESULT_CANCELED. A stored cur_user preference makes a new screen finish at once with
     * RESULT_OK.
     */
    @Test
    public void linksOpenTheSettingsPages_backCancels_aStoredUserCloses() {
        UserLoginActivity activity = login(new Intent());
        click(activity, R.id.login_agreement);
        assertEquals(fx.url("/agreement?pkgname=cn.drabevex.watermark"), shadowOf(activity).getNextStartedActivity().getDataString());
        click(activity, R.id.login_policy);
        assertEquals(fx.url("/policy?pkgname=cn.drabevex.watermark"), shadowOf(activity).getNextStartedActivity().getDataString());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        // cur_user holds the logged-in user as JSON.
        PreferencesUtils.set(app, "cur_user", "{\"userId\":\"10001\",\"token\":\"t\"}");
        activity = login(new Intent());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void signUpAndResetRefusalsStay_aResetPasswordReplacesTheOldOne() {
        UserPhoneSignUpActivity form = start(UserPhoneSignUpActivity.class, new Intent());
        type(form, R.id.user_phone_input, "13800138000");
        // The forms refuse a 7-character password locally with a toast rather than a dialog, and,
        // as the next line checks, show no loading dialog.
        type(form, R.id.user_phone_pwd_input, "1234567");
        click(form, R.id.user_phone_btn);
        assertEquals(form.getString(R.string.user_login_input_lpwd_length_error), ShadowToast.getTextOfLatestToast());
        assertNull(form.getSupportFragmentManager().findFragmentByTag(LoadingDialogFragment.TAG));
        type(form, R.id.user_phone_pwd_input, "abcdefgh");
        click(form, R.id.user_phone_btn);
        // An already registered phone is refused sign-up.
        idleUntil(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        form.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(form).getResultCode());

        form = start(UserLoginPwdResetActivity.class, new Intent());
        type(form, R.id.user_phone_input, "13600136000");
        type(form, R.id.user_phone_pwd_input, "abcdefgh");
        click(form, R.id.user_phone_btn);
        // An unknown phone is refused a reset, and the form stays open.
        idleUntil(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        type(form, R.id.user_phone_input, "13800138000");
        click(form, R.id.user_phone_btn);
        // This changes the password of 13800138000 to abcdefgh, so the old password 12345678 is
        // refused below.
        assertLoggedIn(form);

        UserBaseUtils.clearCurUser(app);
        UserLoginActivity activity = login(new Intent().putExtra("accountLogin", "1"));
        click(activity, R.id.user_login_policy_agreement_layout);
        type(activity, R.id.login_input_account, "13800138000");
        type(activity, R.id.login_input_lpwd, "12345678");
        click(activity, R.id.user_login_btn);
        idleUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(activity, R.id.login_input_lpwd, "abcdefgh");
        click(activity, R.id.user_login_btn);
        assertLoggedIn(activity);
    }
}
