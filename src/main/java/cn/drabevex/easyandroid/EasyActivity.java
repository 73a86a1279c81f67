package cn.drabevex.easyandroid;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Base activity: keeps the content root in {@link #view} and runs {@link #onInitData()} once,
 * after onCreate and before the first onResume.
 */
public class EasyActivity extends AppCompatActivity {
    protected EasyActivity activity;
    /**
     * Root of the layout last passed to setContentView.
     */
    protected View view;
    /**
     * True once onInitData has run.
     */
    protected boolean hasInit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        activity = this;
        EasyApplicationManager.get().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        view = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.view = view;
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!hasInit) {
            onInitData();
            hasInit = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onInitData() {
    }

    /**
     * Colours the status bar; statusBarView, when given, takes the same colour.
     */
    public void setStatusBar(int color, View statusBarView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
        if (statusBarView != null) {
            statusBarView.setBackgroundColor(color);
        }
    }

    /**
     * Colours the navigation bar; the given views take the same colour.
     */
    public void setNavigationBar(int color, View statusBarView, View navigationBarView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(color);
        }
        if (statusBarView != null) {
            statusBarView.setBackgroundColor(color);
        }
        if (navigationBarView != null) {
            navigationBarView.setBackgroundColor(color);
        }
    }

    /**
     * Finishes with the given animations.
     */
    public void finish(int enterAnim, int exitAnim) {
        finish();
        overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Results go on to the fragments too: a picker a fragment starts on its activity reports
     * back here. What a fragment started itself goes back through the result registry, once.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (getActivityResultRegistry().dispatchResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isAdded()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
