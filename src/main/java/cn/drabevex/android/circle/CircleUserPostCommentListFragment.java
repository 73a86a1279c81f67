/*
 * Supplies the comments endpoint; CircleUserListFragment does all loading and display.
 */
package cn.drabevex.android.circle;

/**
 * The current user's comments.
 */
public class CircleUserPostCommentListFragment extends CircleUserListFragment {
    @Override
    protected String url() {
        return "/api/circle/userPostCommentList";
    }
}
