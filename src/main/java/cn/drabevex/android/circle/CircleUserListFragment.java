/*
 * Builds a pull-to-refresh list screen where subclasses supply only the endpoint path.
 * onViewCreated creates the adapter and finds the three views kept in fields, so it must run
 * before onInitData or onRefresh use them. onInitData checks the network, then onRefresh posts to
 * url(). The result either fills the adapter or shows a message whose tap runs onInitData again. A
 * swipe calls onRefresh directly.
 */
package cn.drabevex.android.circle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * What the user's posts and comments lists share: the list at url() from the app's server (the
 * current user goes with the request), loaded like the home page, one row of text and time each.
 */
public abstract class CircleUserListFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Created in onViewCreated, empty until a refresh succeeds, and then given each successful
     * response's list.
     */
    private CommonAdapter<Item> mAdapter;
    /**
     * Its spinner is stopped on both the success and the error path of every request.
     */
    private RefreshLayout mRefreshLayout;
    private LoadingLayout mLoadingLayout;

    /**
     * A server path such as "/api/circle/userPostList", which EasyHttp.post resolves on each
     * refresh.
     */
    protected abstract String url();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.circle_user_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Each row binds only the Item's content and time to the two text views of the row layout.
        mAdapter = new CommonAdapter<Item>(activity, R.layout.circle_user_list_item) {
            @Override
            public void convert(ViewHolder holder, Item item, int position) {
                holder.setText(R.id.circle_item_content, item.content);
                holder.setText(R.id.circle_item_time, item.time);
            }
        };
        RecyclerView recyclerView = ViewFindUtils.findView(v, R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(mAdapter);
        mLoadingLayout = ViewFindUtils.findView(v, R.id.loading_layout);
        mRefreshLayout = ViewFindUtils.findView(v, R.id.refresh_layout);
        // A swipe calls onRefresh directly, skipping onInitData's network check and loading text.
        mRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onInitData() {
        // Without a connection no request is sent; the retry message appears at once.
        if (NetworkUtils.isConnected(activity)) {
            mLoadingLayout.showLoadingText("");
            onRefresh();
        } else {
            showRetry(getString(R.string.tips_no_network));
        }
    }

    @Override
    public void onRefresh() {
        // observeToEasyList(Item.class) turns the response into an event carrying code, message
        // and a list of Items.
        EasyHttp.post(activity).url(url()).observeToEasyList(Item.class).subscribe(new Consumer<EasyListEvent<Item>>() {
            @Override
            public void accept(EasyListEvent<Item> event) throws Throwable {
                mRefreshLayout.setRefreshing(false);
                // A non-zero code (no user, a token that does not match) shows the server's message.
                if (event.code == 0) {
                    // Hiding the loading layout reveals the list behind it.
                    mLoadingLayout.hide();
                    mAdapter.setItems(event.list);
                } else {
                    showRetry(event.message);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                mRefreshLayout.setRefreshing(false);
                showRetry(throwable.getMessage());
            }
        });
    }

    /**
     * A tap on the message reruns onInitData, so a retry passes through the network check again.
     */
    private void showRetry(String message) {
        mLoadingLayout.showText(message, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onInitData();
            }
        });
    }

    /** One row: the text and when it was written. */
    public static class Item {
        /**
         * Package-private and filled from each list element by the Item.class conversion in
         * onRefresh.
         */
        String content;
        String time;
    }
}
