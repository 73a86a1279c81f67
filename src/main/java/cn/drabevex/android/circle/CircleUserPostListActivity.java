/*
 * Shows a titled screen with two tabs and one fragment container, and fills that container with a
 * post list or a comment list fragment depending on the selected tab. onCreate adds both tabs,
 * registers the activity as tab listener and then calls select(0) itself. After that each tab
 * selection calls select with the tab position, which swaps the container's fragment.
 */
package cn.drabevex.android.circle;

import android.os.Bundle;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.google.android.material.tabs.TabLayout;

public class CircleUserPostListActivity extends EasyActivity implements TabLayout.OnTabSelectedListener {
    protected TitleBar mTitleBar;
    protected TabLayout mTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_user_post_list_activity);
        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        mTabLayout = ViewFindUtils.findView(view, R.id.circle_user_post_list_tablayout);

        mTitleBar.setTitle(R.string.circle_user_post_list_title);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));

        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.circle_user_post_list_tab_post));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.circle_user_post_list_tab_comment));
        mTabLayout.addOnTabSelectedListener(this);

        // The first tab is selected as it is added, before the listener is attached, so its
        // fragment has to be shown by this direct call.
        select(0);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        select(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Each call builds a new fragment and replaces whatever the container holds; commitNow applies
     * it before returning, and with no back stack Back leaves the activity instead of returning to
     * the previous tab. Positions other than 0 and 1 change nothing, and nothing happens once the
     * activity is destroyed.
     */
    public void select(int position) {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        if (position == 0) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.circle_user_post_list_fragment, new CircleUserPostListFragment())
                    .disallowAddToBackStack()
                    .commitNowAllowingStateLoss();
        }
        if (position == 1) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.circle_user_post_list_fragment, new CircleUserPostCommentListFragment())
                    .disallowAddToBackStack()
                    .commitNowAllowingStateLoss();
        }
    }
}
