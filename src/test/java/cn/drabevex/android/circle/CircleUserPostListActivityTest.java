/*
 * Robolectric tests that drive the user post list screen against a real app server, which
 * ServerFixture starts before each test and closes after it. Each test logs in or signs up through
 * the HTTP client, opens the activity and then polls with idleUntil until the shown fragment's
 * rows or its loading message reach the expected state. The helpers read the list by joining each
 * laid-out row's content and time texts. They report the loading layout's button text only while
 * that layout is visible. The expected rows depend on the posts and comments stored in the
 * fixture's data for the logged-in account.
 */
package cn.drabevex.android.circle;

import static cn.drabevex.watermark.VideoTestHelper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.android.user.UserBaseHttpClient;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;
import cn.drabevex.server.AppServer;
import cn.drabevex.watermark.ServerFixture;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CircleUserPostListActivityTest {
    /**
     * Expected rows in the exact order shown, each being the content and time texts joined by one
     * space, as rows() builds them.
     */
    private static final List<String> POSTS = Arrays.asList("去水印后很清晰 2024-05-12 20:31", "合并能选几个？ 2024-05-10 09:15");
    private static final List<String> COMMENTS = Collections.singletonList("换个链接就好了 2024-05-11 13:02");
    private final Context ctx = RuntimeEnvironment.getApplication();
    private ServerFixture fx;
    private CircleUserPostListActivity activity;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, so one test's sign-ups or password resets do not leak into the
        // next.
        fx = new ServerFixture();
    }

    @After
    public void tearDown() throws Exception {
        fx.close();
    }

    /** Logs in through the server's users, as the login screen does. */
    private void login(String account) {
        // The callback stores the login just as the login screen does; idleUntil then waits for
        // it, because the request finishes asynchronously and open() must not run before a user
        // exists.
        UserBaseHttpClient.userLogin(ctx, account, "12345678", json -> UserBaseUtils.parseUserLogin(ctx, json, "ACCOUNT", true));
        idleUntil(() -> UserBaseUtils.getCurUser(ctx, false) != null);
    }

    private void open() {
        activity = Robolectric.buildActivity(CircleUserPostListActivity.class, new Intent(ctx, CircleUserPostListActivity.class)).setup().get();
    }

    private TabLayout tabs() {
        return activity.findViewById(R.id.circle_user_post_list_tablayout);
    }

    /**
     * Cast to the shared base type, so the fragments behind either tab are read the same way.
     */
    private CircleUserListFragment shown() {
        return (CircleUserListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.circle_user_post_list_fragment);
    }

    /** The rows shown, "text time" each. */
    private List<String> rows() {
        // Only laid-out children are read, so the result is what is on screen rather than the
        // adapter's whole list.
        RecyclerView list = shown().getView().findViewById(R.id.recyclerview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.circle_item_content)).getText() + " " + ((TextView) row.findViewById(R.id.circle_item_time)).getText());
        }
        return rows;
    }

    private String loadingText() {
        View loading = shown().getView().findViewById(R.id.loading_layout);
        // null means the loading layout is hidden, which the tests take as the list being shown;
        // otherwise the button text carries the message.
        return loading.getVisibility() == View.VISIBLE ? ((TextView) loading.findViewById(R.id.loading_button)).getText().toString() : null;
    }

    private void tap(int tab) {
        // Clicks the tab's own view, as a user would, so the tab listener's path runs.
        tabs().getTabAt(tab).view.performClick();
    }

    private void retry() {
        shown().getView().findViewById(R.id.loading_button).performClick();
    }

    @Test
    public void opensWithTitleTwoTabsAndTheUsersPosts() {
        login("13800138000");
        open();
        assertEquals(ctx.getString(R.string.circle_user_post_list_title), ((TextView) ((TitleBar) activity.findViewById(R.id.titlebar)).getTitleView()).getText().toString());
        assertEquals(2, tabs().getTabCount());
        assertEquals(ctx.getString(R.string.circle_user_post_list_tab_post) + ctx.getString(R.string.circle_user_post_list_tab_comment),
                "" + tabs().getTabAt(0).getText() + tabs().getTabAt(1).getText());
        assertEquals(0, tabs().getSelectedTabPosition());
        assertTrue(shown() instanceof CircleUserPostListFragment);
        // Polled, because the rows arrive from the server after the activity is set up.
        idleUntil(() -> rows().equals(POSTS));
        assertNull(loadingText());
    }

    @Test
    public void tabsSwapPostsAndCommentsAndReselectKeepsTheList() {
        login("13800138000");
        open();
        idleUntil(() -> rows().equals(POSTS));
        tap(1);
        assertTrue(shown() instanceof CircleUserPostCommentListFragment);
        idleUntil(() -> rows().equals(COMMENTS));
        tap(0);
        assertTrue(shown() instanceof CircleUserPostListFragment);
        idleUntil(() -> rows().equals(POSTS));
        // The same fragment instance is expected after reselecting the current tab, with its rows
        // kept and nothing reloaded.
        CircleUserListFragment posts = shown();
        tap(0);
        assertSame(posts, shown());
        assertEquals(POSTS, rows());
    }

    @Test
    public void noUserOrNoServerShowsTheMessageAndRetryShowsTheList() throws Exception {
        open();
        // With no one logged in, the screen shows the login message and no rows; a retry after
        // logging in loads the list.
        idleUntil(() -> "请先登录".equals(loadingText()));
        assertEquals(0, rows().size());
        login("13800138000");
        retry();
        idleUntil(() -> rows().equals(POSTS));
        assertNull(loadingText());

        // the server stops; the same one comes back on its port
        AppServer down = new AppServer(new File(fx.root, "data"), fx.files, fx.root).start(0);
        // Started on port 0 only to get a free port and point the app at it; stopping it makes the
        // next request fail.
        int port = down.getPort();
        PreferencesUtils.set(ctx, "server_url", down.getUrl());
        down.stop();
        open();
        // Any non-empty message is accepted, because the text for a refused connection is not
        // fixed by this code.
        idleUntil(() -> loadingText() != null && !loadingText().isEmpty());
        // A server started on the same port with the same data lets the retry succeed without
        // changing the stored URL.
        AppServer back = new AppServer(new File(fx.root, "data"), fx.files, fx.root).start(port);
        try {
            retry();
            idleUntil(() -> rows().equals(POSTS));
        } finally {
            // Stopped in finally so that a failed wait does not leave the port bound.
            back.stop();
        }
    }

    @Test
    public void aUserWithNoPostsSeesAnEmptyListAndAnEndedLoginIsRefusedOnRefresh() {
        // A newly signed-up account has no posts.
        UserBaseHttpClient.phoneSignUp(ctx, "13900139000", "12345678", json -> UserBaseUtils.parseUserLogin(ctx, json, "PHONE", true));
        idleUntil(() -> UserBaseUtils.getCurUser(ctx, false) != null);
        open();
        // A hidden loading layout with zero rows means an empty list is shown, not an error.
        idleUntil(() -> loadingText() == null);
        assertEquals(0, rows().size());
        // a new password ends the login the app keeps
        JsonObject[] reset = {null};
        // Resetting the password makes the server refuse the login the app still holds, which the
        // refresh must then report.
        UserBaseHttpClient.loginPwdReset(ctx, "13900139000", "87654321", json -> reset[0] = json);
        idleUntil(() -> reset[0] != null);
        assertEquals(0, reset[0].get("code").getAsInt());
        SwipeRefreshLayout refresh = shown().getView().findViewById(R.id.refresh_layout);
        // The spinner is set by hand so the test can check that the refusal path turns it off.
        refresh.setRefreshing(true);
        shown().onRefresh();
        idleUntil(() -> "请先登录".equals(loadingText()));
        assertFalse(refresh.isRefreshing());
    }
}
