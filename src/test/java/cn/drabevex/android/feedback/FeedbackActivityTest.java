/*
 * Robolectric tests for the feedback form, run against a ServerFixture server. They fill in the
 * tag, text, contact and images, submit, and then check what the server wrote under its state
 * folder and the files it serves back. setUp marks the policy as agreed and fetches ConfigUtils'
 * static Properties by reflection so that tests can add contact entries. tearDown removes those
 * keys, because the static object outlives each test. The helpers wait out the double-tap guard
 * with 600 ms idles, answer the image selector through Robolectric's started-activity results, and
 * find dialogs by the EasyAlertDialogFragment tag.
 */
package cn.drabevex.android.feedback;

import static cn.drabevex.watermark.VideoTestHelper.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.view.View;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.imageselector.ImageSelectorActivity;
import cn.drabevex.easyandroid.util.*;
import cn.drabevex.easyandroid.util.umeng.PushAgentUtils;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;
import cn.drabevex.watermark.ServerFixture;

import com.google.gson.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ServerFixture fx;
    private Properties config;

    @Before
    public void setUp() throws Exception {
        fx = new ServerFixture();
        // Value 1 marks the policy as agreed, so start() opens no policy dialog; the policy test
        // sets it back to 0.
        PolicyAgreementUtils.setPolicyAgreementAllow(app, 1);
        ConfigUtils.getConfig(app, "server_url");
        Field field = ConfigUtils.class.getDeclaredField("config");
        field.setAccessible(true);
        // This is the same object the activity reads, so setProperty here changes what activities
        // started later see.
        config = (Properties) field.get(null);
    }

    @After
    public void tearDown() throws Exception {
        // Only the keys the contact test adds are removed, since the static config survives from
        // test to test.
        config.keySet().removeAll(Arrays.asList("phone_number", "weixin_name", "weibo_name", "qq_group_number"));
        fx.close();
    }

    private FeedbackActivity start(String... extras) {
        Intent intent = new Intent(app, FeedbackActivity.class);
        // Extras come as key and value pairs; an odd count would read past the end of the array.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
    }

    /** A tap past the double-tap guard. */
    private static void tap(Activity activity, int id) {
        // Advancing 600 ms of main-looper time keeps the click from being dropped as a repeat of
        // the previous one.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        activity.findViewById(id).performClick();
    }

    private static RecyclerView grid(Activity activity) {
        RecyclerView grid = activity.findViewById(R.id.feedback_add_img_recyclerview);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Waits until every adapter item has a child view, so child indices match list positions.
        idleUntil(() -> grid.getChildCount() == grid.getAdapter().getItemCount());
        return grid;
    }

    @SuppressWarnings("unchecked")
    private static List<String> cells(Activity activity) {
        // The adapter's backing list, in which an empty string is the add cell.
        return ((CommonAdapter<String>) grid(activity).getAdapter()).getList();
    }

    /** Taps a cell; the selector it opens hands back the paths. */
    private void pick(Activity activity, String... paths) {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // Every cell opens the selector, so the first one is used even after it holds an image.
        grid(activity).getChildAt(0).performClick();
        Intent selector = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ImageSelectorActivity.class.getName(), selector.getComponent().getClassName());
        assertTrue(selector.getBooleanExtra(ImageSelectorActivity.EXTRA_PICK, false));
        // The picked paths come back as the selector's result, and the activity appends them to
        // the grid.
        shadowOf(activity).receiveResult(selector, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(ImageSelectorActivity.EXTRA_RESULT, new ArrayList<>(Arrays.asList(paths))));
    }

    private String image(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        // The file's name is written as its content, so the uploaded copy can be identified by
        // reading it back from the server.
        Files.write(file.toPath(), name.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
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

    private String state(String name) throws Exception {
        // The server records submissions and push topics as JSON files under state in the fixture
        // root.
        return new String(Files.readAllBytes(new File(fx.root, "state/" + name).toPath()), StandardCharsets.UTF_8);
    }

    private void submit(Activity activity) {
        ShadowToast.reset();
        tap(activity, R.id.feedback_add_submit);
    }

    @Test
    public void sendsTagTextContactAndImagesThenClosesWithOkAndMyFeedbackListsIt() throws Exception {
        // The extras preset the title, tag and text; a tag given this way adds a fourth radio
        // button, which starts checked (three without it).
        FeedbackActivity activity = start("title", "问题反馈", "tag", "问题", "content", "保存到相册失败");
        assertEquals("问题反馈", title(activity));
        RadioGroup tags = activity.findViewById(R.id.feedback_add_tag);
        assertEquals(4, tags.getChildCount());
        assertEquals("问题", ((RadioButton) tags.getChildAt(0)).getText().toString());
        assertTrue(((RadioButton) tags.getChildAt(0)).isChecked());
        assertEquals("保存到相册失败", ((EditText) activity.findViewById(R.id.feedback_add_content)).getText().toString());

        pick(activity, image("a.jpg"));
        pick(activity, image("b.png"));
        ((EditText) activity.findViewById(R.id.feedback_add_contact_info)).setText("13800138000");
        submit(activity);
        AlertDialog done = dialog(activity);
        assertEquals("感谢您的反馈，我们会尽快处理", ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        JsonObject sent = JsonParser.parseString(state("feedback.json")).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("问题 保存到相册失败 13800138000", sent.get("tag").getAsString() + " " + sent.get("content").getAsString()
                + " " + sent.get("contact").getAsString());
        // The second stored image URL must serve the bytes image() wrote for the second pick,
        // which proves both the order and the content of the upload.
        assertEquals("b.png", get(fx.url(sent.getAsJsonArray("images").get(1).getAsString())));

        tap(activity, R.id.feedback_add_my_feedback);
        Intent page = shadowOf(activity).getNextStartedActivity();
        // The my-feedback page opens by URL with the push device token, and its HTML must list the
        // submitted text and the first image path.
        assertEquals(fx.url("/feedback/userList?deviceToken=" + PushAgentUtils.getDeviceToken(app)), page.getDataString());
        String html = get(page.getDataString());
        assertTrue(html.contains("保存到相册失败") && html.contains(sent.getAsJsonArray("images").get(0).getAsString()));

        // The dialog's positive button finishes the activity with RESULT_OK.
        click(done, AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void missingTagOrTextSendsNothingAndARefusalOrNoServerKeepsTheForm() {
        FeedbackActivity activity = start();
        assertEquals(app.getString(R.string.setting_feedback), title(activity));
        RadioGroup tags = activity.findViewById(R.id.feedback_add_tag);
        assertEquals(3, tags.getChildCount());
        submit(activity);
        // The checks run in order: an unchecked tag is reported first, then empty text, and
        // nothing is stored while either is missing.
        assertEquals(app.getString(R.string.feedback_add_tag_hint), ShadowToast.getTextOfLatestToast());
        ((RadioButton) tags.getChildAt(1)).setChecked(true);
        submit(activity);
        assertEquals(app.getString(R.string.feedback_add_content_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(fx.root, "state/feedback.json").exists());

        EditText content = activity.findViewById(R.id.feedback_add_content);
        // 501 copies of one character, one more than the 500-character limit that the refusal
        // message names.
        content.setText(new String(new char[501]).replace('\0', '长'));
        submit(activity);
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("反馈内容不能超过500字", ShadowToast.getTextOfLatestToast());
        // A connection to port 1 on the loopback address is refused; the toast names the host, and
        // the form keeps its text.
        PreferencesUtils.set(app, "server_url", "http://127.0.0.1:1");
        submit(activity);
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("127.0.0.1"));
        assertFalse(activity.isFinishing());
        assertEquals(501, content.getText().length());
    }

    @Test
    public void typedTextOutlivesARecreation() {
        org.robolectric.android.controller.ActivityController<FeedbackActivity> controller =
                Robolectric.buildActivity(FeedbackActivity.class, new Intent(app, FeedbackActivity.class)).setup();
        ((EditText) controller.get().findViewById(R.id.feedback_add_content)).setText("卡顿");
        // recreate destroys and rebuilds the activity, so the typed text must come through saved
        // state.
        Activity activity = controller.recreate().get();
        assertEquals("卡顿", ((EditText) activity.findViewById(R.id.feedback_add_content)).getText().toString());
    }

    @Test
    public void cellsOpenTheSelectorPicksJoinTheGridUpToFourAndDeleteRemoves() {
        FeedbackActivity activity = start();
        assertEquals(Arrays.asList(""), cells(activity));
        pick(activity, "/p/1.jpg");
        assertEquals(Arrays.asList("/p/1.jpg", ""), cells(activity));
        // Three more picks make four images, and at four the add cell is gone.
        pick(activity, "/p/2.jpg", "/p/3.jpg", "/p/4.jpg");
        assertEquals(Arrays.asList("/p/1.jpg", "/p/2.jpg", "/p/3.jpg", "/p/4.jpg"), cells(activity));

        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // Deleting the second cell removes that path and brings the add cell back at the end.
        grid(activity).getChildAt(1).findViewById(R.id.circle_post_add_image_item_delete).performClick();
        assertEquals(Arrays.asList("/p/1.jpg", "/p/3.jpg", "/p/4.jpg", ""), cells(activity));
    }

    @Test
    public void policyDialogAgreeStoresOneAndRegistersPushDeclineStoresTwoAndLeaves() throws Exception {
        // Value 0 means the policy has not been answered, so the dialog shows.
        PolicyAgreementUtils.setPolicyAgreementAllow(app, 0);
        FeedbackActivity activity = start();
        AlertDialog policy = dialog(activity);
        assertTrue(((TextView) policy.findViewById(android.R.id.message)).getText().toString()
                .startsWith(app.getString(R.string.user_login_policy_dialog_message)));
        click(policy, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, PolicyAgreementUtils.getPolicyAgreementAllow(app));
        // Agreeing registers push, which the server records in topics.json together with the
        // device token.
        idleUntil(() -> new File(fx.root, "state/topics.json").exists());
        assertTrue(state("topics.json").contains(PushAgentUtils.getDeviceToken(app)));

        PolicyAgreementUtils.setPolicyAgreementAllow(app, 0);
        activity = start();
        click(dialog(activity), AlertDialog.BUTTON_NEGATIVE);
        // Declining stores 2 and finishes the activity.
        assertEquals(2, PolicyAgreementUtils.getPolicyAgreementAllow(app));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void contactButtonsShowWhenSetAndOpenTheDialerOrTheApps() throws Exception {
        FeedbackActivity activity = start();
        // A contact button stays hidden while its config entry is absent.
        assertEquals(View.GONE, activity.findViewById(R.id.feedback_add_phone).getVisibility());
        config.setProperty("phone_number", "400-800-1234");
        config.setProperty("weixin_name", "视频去水印");
        config.setProperty("weibo_name", "视频去水印官方");
        config.setProperty("qq_group_number", "123456");
        activity = start();
        tap(activity, R.id.feedback_add_phone);
        assertEquals("tel:400-800-1234", shadowOf(activity).getNextStartedActivity().getDataString());

        tap(activity, R.id.feedback_add_weixin);
        // The tap copies the name to the clipboard even when the app is not installed; the toast
        // then says it is missing.
        assertEquals("视频去水印", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.social_weixin_not_install), ShadowToast.getTextOfLatestToast());
        // Once a launcher activity exists for the package, the same tap reports the copy and
        // launches that package.
        install("com.tencent.mm");
        tap(activity, R.id.feedback_add_weixin);
        assertEquals(app.getString(R.string.tips_weixin_copyed), ShadowToast.getTextOfLatestToast());
        assertEquals("com.tencent.mm", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        tap(activity, R.id.feedback_add_weibo);
        assertEquals(app.getString(R.string.social_weibo_not_install), ShadowToast.getTextOfLatestToast());
        install("com.tencent.mobileqq");
        tap(activity, R.id.feedback_add_qq_group);
        assertEquals("com.tencent.mobileqq", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    private void install(String pkg) throws Exception {
        // The activity name is arbitrary; only the package and the launcher filter decide whether
        // the launch intent resolves.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }
}
