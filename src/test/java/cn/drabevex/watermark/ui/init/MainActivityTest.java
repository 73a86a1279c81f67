/*
 * Exercises the home screen from launch. It checks the header tools and grid texts, how each tool
 * asks for a video and opens its editing screen with the same bytes as the pick, the banners
 * loaded from the server fixture, and the retry shown when loading fails. The screen is launched
 * through a kept controller, and the home page is read from the fragment manager. Tool clicks go
 * through a helper that first idles past the double-tap guard. The FileProvider cache is cleared
 * before and after every test.
 */
package cn.drabevex.watermark.ui.init;

import static cn.drabevex.watermark.VideoTestHelper.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import cn.drabevex.easyandroid.view.banner.EasyBannerLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.MultiItemTypeAdapter;
import cn.drabevex.watermark.R;
import cn.drabevex.watermark.ServerFixture;
import cn.drabevex.watermark.ui.func.ClearWatermarkActivity;
import cn.drabevex.watermark.ui.func.ClipActivity;
import cn.drabevex.watermark.ui.func.CropActivity;
import cn.drabevex.watermark.ui.func.EditCoverActivity;
import cn.drabevex.watermark.ui.func.MergeActivity;
import cn.drabevex.watermark.ui.func.ParseVideoActivity;
import cn.drabevex.watermark.ui.func.RotationActivity;
import cn.drabevex.watermark.ui.func.SpeedActivity;
import cn.drabevex.watermark.ui.func.UpsideDownActivity;
import cn.drabevex.watermark.ui.init.fragment.HomePageFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * A tall screen of 360 by 1600 dp; gridItem only finds items that are laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class MainActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private ServerFixture fx;
    private MainActivity activity;
    /**
     * Kept so that a test can recreate the running screen.
     */
    private ActivityController<MainActivity> screen;

    @Before
    public void setUp() throws Exception {
        fx = new ServerFixture();
    }

    @After
    public void tearDown() throws Exception {
        fx.close();
    }

    /** FileProvider keeps the folders of the first test that used it; each test has its own. */
    @Before
    @After
    public void forgetFileProviderFolders() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Opens the main screen as the splash does. */
    private void launch() throws Exception {
        // An explicit intent to the main screen, built and taken through its setup lifecycle.
        screen = Robolectric.buildActivity(MainActivity.class, new Intent(ctx, MainActivity.class)).setup();
        activity = screen.get();
    }

    private HomePageFragment home() {
        // The home page is the screen's first fragment.
        return (HomePageFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    private EasyBannerLayout banner() {
        return (EasyBannerLayout) ((ViewGroup) activity.findViewById(R.id.layout_banner)).getChildAt(0);
    }

    private int bannerCount() {
        // Counts the banner entries held by the adapter of the ViewPager2 that is the banner's
        // first child.
        return ((MultiItemTypeAdapter<?>) ((ViewPager2) banner().getChildAt(0)).getAdapter()).getList().size();
    }

    /**
     * Joins the texts of all TextViews under a view, depth first in child order. A title view
     * followed by a description view gives the title, then the description; any other leaf adds
     * nothing.
     */
    private String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder s = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    private View gridItem(int i) {
        RecyclerView grid = activity.findViewById(R.id.recyclerview);
        // Adapter position 0 is not one of the six tools, so tool i sits at position i + 1.
        return grid.getLayoutManager().findViewByPosition(i + 1);
    }

    private void click(View v) {
        // past the double-tap guard
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        v.performClick();
    }

    private String loadingText() {
        View loading = activity.findViewById(R.id.loading_layout);
        // Null while the loading layout is hidden; otherwise the text of its button.
        return loading.getVisibility() == View.VISIBLE ? ((TextView) loading.findViewById(cn.drabevex.android.R.id.loading_button)).getText().toString() : null;
    }

    @Test
    public void theLauncherOpensTheHomePageWithItsToolsAndGrid() throws Exception {
        launch();
        // Each row holds a button id, its title and its description; the button's texts must read
        // as the title, then the description.
        int[][] header = {{R.id.btn_clear_watermark_online, R.string.text_home_lable_func_title_1, cn.drabevex.android.R.string.text_home_lable_func_desc_1},
                {R.id.btn_clear_watermark, R.string.text_home_lable_func_title_2, cn.drabevex.android.R.string.text_home_lable_func_desc_2},
                {R.id.btn_crop, R.string.text_home_lable_func_title_3, cn.drabevex.android.R.string.text_home_lable_func_desc_3}};
        for (int[] b : header) {
            assertEquals(ctx.getString(b[1]) + ctx.getString(b[2]), texts(activity.findViewById(b[0])));
        }
        int[] titles = {R.string.text_home_normal_func_title_1, R.string.text_home_normal_func_title_2, R.string.text_home_normal_func_title_3,
                R.string.text_home_normal_func_title_4, R.string.text_home_normal_func_title_5, R.string.text_home_normal_func_title_6};
        int[] descs = {R.string.text_home_normal_func_desc_1, R.string.text_home_normal_func_desc_2, R.string.text_home_normal_func_desc_3,
                R.string.text_home_normal_func_desc_4, R.string.text_home_normal_func_desc_5, R.string.text_home_normal_func_desc_6};
        for (int i = 0; i < 6; i++) {
            assertEquals(ctx.getString(titles[i]) + ctx.getString(descs[i]), texts(gridItem(i)));
        }
        // the home page asks for a white navigation bar
        assertEquals(Color.WHITE, activity.getWindow().getNavigationBarColor());
    }

    @Test
    public void eachToolPicksAVideoAndOpensItsScreenWithIt() throws Exception {
        launch();
        File picked = new File(fx.root, "picked.mp4");
        // Four bytes are enough, because route compares only the bytes of the files.
        Files.write(picked.toPath(), new byte[]{0, 0, 0, 24});
        // Crop and clear-watermark ask for the video with ACTION_GET_CONTENT.
        route(activity.findViewById(R.id.btn_crop), CropActivity.class, picked, Intent.ACTION_GET_CONTENT);
        route(activity.findViewById(R.id.btn_clear_watermark), ClearWatermarkActivity.class, picked, Intent.ACTION_GET_CONTENT);
        // A fake gallery now answers ACTION_PICK for videos, so the grid tools are expected to ask
        // with ACTION_PICK. Without one they ask with ACTION_GET_CONTENT, as the cover test shows.
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI).setType("video/*");
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new android.content.pm.ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "Gallery";
        shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(pick, gallery);
        // Each of the first five grid items picks a video before opening its screen.
        Class<?>[] screens = {ClipActivity.class, EditCoverActivity.class, SpeedActivity.class, UpsideDownActivity.class, RotationActivity.class};
        for (int i = 0; i < screens.length; i++) {
            route(gridItem(i), screens[i], picked, Intent.ACTION_PICK);
        }
        // The sixth item opens the merge screen at once, with no pick.
        click(gridItem(5));
        assertEquals(MergeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(activity.findViewById(R.id.btn_clear_watermark_online));
        assertEquals(ParseVideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void afterARecreationAPickOpensItsScreen() throws Exception {
        launch();
        // The pick must still open its screen on the recreated activity.
        activity = (MainActivity) screen.recreate().get();
        File picked = new File(fx.root, "picked.mp4");
        Files.write(picked.toPath(), new byte[]{0, 0, 0, 24});
        route(activity.findViewById(R.id.btn_crop), CropActivity.class, picked, Intent.ACTION_GET_CONTENT);
    }

    @Test
    public void aPickWhoseNameHoldsSpacesGetsItsCover() throws Exception {
        launch();
        // A real one-second clip under a name that holds a space.
        File picked = new File(fx.root, "my holiday.mp4");
        Files.move(video("h.mp4", CLOCK, 1, true).toPath(), picked.toPath());
        EditCoverActivity cover = Robolectric.buildActivity(EditCoverActivity.class,
                route(gridItem(1), EditCoverActivity.class, picked, Intent.ACTION_GET_CONTENT)).setup().get();
        // Waits for the cover frame to be extracted before saving.
        idleUntil(() -> cover.findViewById(R.id.first_frame_image).getTag() != null);
        complete(cover);
        // The one-second clip plus the cover gives about 2 s.
        assertEquals(2, duration(saved(cover)), 0.2);
    }

    private Intent route(View tool, Class<?> screen, File picked, String pickAction) throws Exception {
        // Clicks, expects a start for result with the given action, then answers it as the picker
        // would.
        click(tool);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(pickAction, pick.intent.getAction());
        // The picker was also recorded as a started activity; clearing it lets the next read see
        // only the screen opened for the pick.
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The screen gets a path to a file holding the pick's bytes; only the bytes are compared,
        // not the paths.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(new File(next.getStringExtra("videoPath")).toPath()));
        // the pick reaches the home page once
        assertNull(shadowOf(activity).getNextStartedActivity());
        return next;
    }

    @Test
    public void bannersComeFromTheServerLoopAndOpenWhatTheyName() throws Exception {
        launch();
        // Two banners come from the server fixture, after which no loading message is shown.
        idleUntil(() -> bannerCount() == 2);
        assertNull(loadingText());
        // The banner is two fifths as high as it is wide, in whole pixels: a banner 360 wide would
        // be 144 high.
        assertEquals(banner().getWidth() * 2 / 5, banner().getHeight());
        ViewPager2 pages = (ViewPager2) banner().getChildAt(0);
        int first = pages.getCurrentItem();
        // After about three seconds, the pager has moved on by exactly one page.
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        assertEquals(first + 1, pages.getCurrentItem());
        // This banner opens a page on the fixture with ACTION_VIEW.
        click(banner().findViewById(R.id.easy_banner_item_img));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(fx.url("/pages/faq.html"), page.getDataString());

        // pull to refresh: the server now has one banner, which starts an intent
        Files.write(fx.banners.toPath(), "[{\"banner\":\"/files/b.png\",\"type\":\"action\",\"action\":\"cn.drabevex.watermark.TEST\",\"args\":\"a=1\",\"specialName\":\"测试\"}]"
                .getBytes(StandardCharsets.UTF_8));
        home().onRefresh();
        idleUntil(() -> bannerCount() == 1);
        int current = pages.getCurrentItem();
        // With a single banner, the pager stays put after the same wait.
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        assertEquals(current, pages.getCurrentItem());
        click(banner().findViewById(R.id.easy_banner_item_img));
        Intent action = shadowOf(activity).getNextStartedActivity();
        assertEquals("cn.drabevex.watermark.TEST", action.getAction());
        // The args field arrives as the "args" extra.
        assertEquals("a=1", action.getStringExtra("args"));
    }

    @Test
    public void aServerErrorOrNoNetworkShowsAMessageWithARetry() throws Exception {
        // The banner file is saved for the retry, then removed before launch so the first load
        // fails.
        byte[] banners = Files.readAllBytes(fx.banners.toPath());
        fx.banners.delete();
        launch();
        // Waits for a non-empty message with the retry button, while no banners are held.
        idleUntil(() -> loadingText() != null && !loadingText().isEmpty());
        assertEquals(0, bannerCount());
        Files.write(fx.banners.toPath(), banners);
        // The retry loads both banners and hides the message.
        click(activity.findViewById(cn.drabevex.android.R.id.loading_button));
        idleUntil(() -> bannerCount() == 2);
        assertNull(loadingText());

        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        // With no active network, the screen shows the no-network text right after launch, with no
        // waiting.
        shadowOf(cm).setActiveNetworkInfo(null);
        launch();
        assertEquals(ctx.getString(cn.drabevex.android.R.string.tips_no_network), loadingText());
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // With the network back, the same button retries.
        click(activity.findViewById(cn.drabevex.android.R.id.loading_button));
        idleUntil(() -> bannerCount() == 2);
        assertNull(loadingText());
    }
}
