/*
 * Supplies the posts endpoint; CircleUserListFragment does all loading and display.
 */
package cn.drabevex.android.circle;

/**
 * The current user's posts.
 */
public class CircleUserPostListFragment extends CircleUserListFragment {
    @Override
    protected String url() {
        return "/api/circle/userPostList";
    }
}
