package cn.drabevex.android.feedback;

import static cn.drabevex.watermark.VideoTestHelper.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.imageselector.ImageSelectorActivity;
import cn.drabevex.easyandroid.util.ConfigUtils;
import cn.drabevex.easyandroid.util.PolicyAgreementUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.umeng.PushAgentUtils;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;
import cn.drabevex.watermark.ServerFixture;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ServerFixture fx;

    @Before
    public void setUp() throws Exception {
        fx = new ServerFixture();
        PolicyAgreementUtils.setPolicyAgreementAllow(app, 1);
    }

    @After
    public void tearDown() throws Exception {
        config().keySet().removeAll(Arrays.asList("phone_number", "weixin_name", "weibo_name", "qq_group_number"));
        fx.close();
    }

    private static Properties config() throws Exception {
        ConfigUtils.getConfig(RuntimeEnvironment.getApplication(), "server_url");
        Field field = ConfigUtils.class.getDeclaredField("config");
        field.setAccessible(true);
        return (Properties) field.get(null);
    }

    private FeedbackActivity start(String... extras) {
        Intent intent = new Intent(app, FeedbackActivity.class);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
    }

    /** A tap past the double-tap guard. */
    private static void tap(View view) {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        view.performClick();
    }

    private static RecyclerView grid(Activity activity) {
        RecyclerView grid = activity.findViewById(R.id.feedback_add_img_recyclerview);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        idleUntil(() -> grid.getChildCount() == grid.getAdapter().getItemCount());
        return grid;
    }

    @SuppressWarnings("unchecked")
    private static List<String> cells(Activity activity) {
        return ((CommonAdapter<String>) grid(activity).getAdapter()).getList();
    }

    /** Taps a cell; the selector it opens hands back the paths. */
    private void pick(Activity activity, String... paths) {
        tap(grid(activity).getChildAt(0));
        Intent selector = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ImageSelectorActivity.class.getName(), selector.getComponent().getClassName());
        assertTrue(selector.getBooleanExtra(ImageSelectorActivity.EXTRA_PICK, false));
        shadowOf(activity).receiveResult(selector, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(ImageSelectorActivity.EXTRA_RESULT, new ArrayList<>(Arrays.asList(paths))));
    }

    private File image(String name, String bytes) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), bytes.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String title(Activity activity) {
        return ((TextView) ((TitleBar) activity.findViewById(R.id.titlebar)).getTitleView()).getText().toString();
    }

    private static AlertDialog dialog(FeedbackActivity activity) {
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(EasyAlertDialogFragment.TAG) != null);
        return (AlertDialog) ((EasyAlertDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(EasyAlertDialogFragment.TAG)).getDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void sendsTagTextContactAndImagesThenClosesWithOkAndMyFeedbackListsIt() throws Exception {
        FeedbackActivity activity = start("title", "问题反馈", "tag", "视频保存", "content", "保存到相册失败");
        assertEquals("问题反馈", title(activity));
        RadioGroup tags = activity.findViewById(R.id.feedback_add_tag);
        assertEquals(4, tags.getChildCount());
        assertEquals("视频保存", ((RadioButton) tags.getChildAt(0)).getText().toString());
        assertTrue(((RadioButton) tags.getChildAt(0)).isChecked());
        assertEquals("其他", ((RadioButton) tags.getChildAt(3)).getText().toString());
        assertEquals("保存到相册失败", ((EditText) activity.findViewById(R.id.feedback_add_content)).getText().toString());

        pick(activity, image("a.jpg", "first").getPath());
        pick(activity, image("b.png", "second").getPath());
        ((EditText) activity.findViewById(R.id.feedback_add_contact_info)).setText("13800138000");
        tap(activity.findViewById(R.id.feedback_add_submit));

        AlertDialog done = dialog(activity);
        assertEquals("感谢您的反馈，我们会尽快处理", ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        JsonObject sent = JsonParser.parseString(new String(Files.readAllBytes(new File(fx.root, "state/feedback.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("视频保存", sent.get("tag").getAsString());
        assertEquals("保存到相册失败", sent.get("content").getAsString());
        assertEquals("13800138000", sent.get("contact").getAsString());
        JsonArray images = sent.getAsJsonArray("images");
        assertEquals(2, images.size());
        assertEquals("second", get(fx.url(images.get(1).getAsString())));

        tap(activity.findViewById(R.id.feedback_add_my_feedback));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(fx.url("/feedback/userList?deviceToken=" + PushAgentUtils.getDeviceToken(app)), page.getDataString());
        String html = get(page.getDataString());
        assertTrue(html.contains("保存到相册失败") && html.contains("13800138000") && html.contains(images.get(0).getAsString()));

        click(done, AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void missingTagOrTextSendsNothingAndARefusalOrNoServerKeepsTheForm() throws Exception {
        FeedbackActivity activity = start();
        assertEquals(app.getString(R.string.setting_feedback), title(activity));
        RadioGroup tags = activity.findViewById(R.id.feedback_add_tag);
        assertEquals(3, tags.getChildCount());
        tap(activity.findViewById(R.id.feedback_add_submit));
        assertEquals(app.getString(R.string.feedback_add_tag_hint), ShadowToast.getTextOfLatestToast());
        ((RadioButton) tags.getChildAt(1)).setChecked(true);
        tap(activity.findViewById(R.id.feedback_add_submit));
        assertEquals(app.getString(R.string.feedback_add_content_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(fx.root, "state/feedback.json").exists());

        EditText content = activity.findViewById(R.id.feedback_add_content);
        content.setText(new String(new char[501]).replace('\0', '长'));
        ShadowToast.reset();
        tap(activity.findViewById(R.id.feedback_add_submit));
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("反馈内容不能超过500字", ShadowToast.getTextOfLatestToast());

        PreferencesUtils.set(app, "server_url", "http://127.0.0.1:1");
        ShadowToast.reset();
        tap(activity.findViewById(R.id.feedback_add_submit));
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("127.0.0.1"));
        assertFalse(activity.isFinishing());
        assertEquals(501, content.getText().length());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(EasyAlertDialogFragment.TAG));
    }

    @Test
    public void cellsOpenTheSelectorPicksJoinTheGridUpToFourAndDeleteRemoves() throws Exception {
        FeedbackActivity activity = start();
        assertEquals(Arrays.asList(""), cells(activity));
        pick(activity, "/p/1.jpg");
        assertEquals(Arrays.asList("/p/1.jpg", ""), cells(activity));
        pick(activity, "/p/2.jpg", "/p/3.jpg", "/p/4.jpg");
        assertEquals(Arrays.asList("/p/1.jpg", "/p/2.jpg", "/p/3.jpg", "/p/4.jpg"), cells(activity));
        shadowOf(activity).receiveResult(new Intent(app, ImageSelectorActivity.class), Activity.RESULT_CANCELED, null);
        assertEquals(4, cells(activity).size());

        tap(grid(activity).getChildAt(1).findViewById(R.id.circle_post_add_image_item_delete));
        assertEquals(Arrays.asList("/p/1.jpg", "/p/3.jpg", "/p/4.jpg", ""), cells(activity));
        assertEquals(View.GONE, grid(activity).getChildAt(3).findViewById(R.id.circle_post_add_image_item_delete).getVisibility());
    }

    @Test
    public void policyDialogAgreeStoresOneAndRegistersPushDeclineStoresTwoAndLeaves() throws Exception {
        PolicyAgreementUtils.setPolicyAgreementAllow(app, 0);
        FeedbackActivity activity = start();
        AlertDialog policy = dialog(activity);
        assertTrue(((TextView) policy.findViewById(android.R.id.message)).getText().toString()
                .startsWith(app.getString(R.string.user_login_policy_dialog_message)));
        click(policy, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, PolicyAgreementUtils.getPolicyAgreementAllow(app));
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(app.getPackageName()));
        File topics = new File(fx.root, "state/topics.json");
        idleUntil(topics::exists);
        assertTrue(new String(Files.readAllBytes(topics.toPath()), StandardCharsets.UTF_8).contains(PushAgentUtils.getDeviceToken(app)));
        assertFalse(activity.isFinishing());

        PolicyAgreementUtils.setPolicyAgreementAllow(app, 0);
        activity = start();
        click(dialog(activity), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, PolicyAgreementUtils.getPolicyAgreementAllow(app));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void contactButtonsShowWhenSetAndOpenTheDialerOrTheApps() throws Exception {
        FeedbackActivity activity = start();
        for (int id : new int[]{R.id.feedback_add_phone, R.id.feedback_add_weixin, R.id.feedback_add_weibo, R.id.feedback_add_qq_group}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        config().setProperty("phone_number", "400-800-1234");
        config().setProperty("weixin_name", "视频去水印");
        config().setProperty("weibo_name", "视频去水印官方");
        config().setProperty("qq_group_number", "123456");
        activity = start();
        tap(activity.findViewById(R.id.feedback_add_phone));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals("tel:400-800-1234", dial.getDataString());

        tap(activity.findViewById(R.id.feedback_add_weixin));
        assertEquals("视频去水印", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.social_weixin_not_install), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        install("com.tencent.mm");
        tap(activity.findViewById(R.id.feedback_add_weixin));
        assertEquals(app.getString(R.string.tips_weixin_copyed), ShadowToast.getTextOfLatestToast());
        assertEquals("com.tencent.mm", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        tap(activity.findViewById(R.id.feedback_add_weibo));
        assertEquals(app.getString(R.string.social_weibo_not_install), ShadowToast.getTextOfLatestToast());
        install("com.tencent.mobileqq");
        tap(activity.findViewById(R.id.feedback_add_qq_group));
        assertEquals("com.tencent.mobileqq", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    private void install(String pkg) throws Exception {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }
}
