package cn.drabevex.watermark.ui.init;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.view.viewpager.EasyViewPager;
import cn.drabevex.easyandroid.view.viewpager.EasyViewPagerFragmentAdapter;
import cn.drabevex.watermark.R;
import cn.drabevex.watermark.ui.init.fragment.HomePageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: the home page in an EasyViewPager.
 */
public class MainActivity extends EasyActivity {
    private EasyViewPager mViewPager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        List<Fragment> fragments = new ArrayList<>();
        // After a recreation the page the pager restores is the one that must hear results.
        Fragment home = getSupportFragmentManager().findFragmentById(R.id.main_viewpager);
        fragments.add(home != null ? home : new HomePageFragment());
        mViewPager = ViewFindUtils.findView(view, R.id.main_viewpager);
        mViewPager.setAdapter(new EasyViewPagerFragmentAdapter(getSupportFragmentManager(), fragments));
    }

    /**
     * The home page starts its pickers on this activity: their results go to the page on screen
     * through the pager, once. Results of what the fragment started itself go back through the
     * activity result registry, as the fragment library delivers them; EasyActivity's relay to
     * every fragment is left out, or the page would hear each pick twice.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (!getActivityResultRegistry().dispatchResult(requestCode, resultCode, data)) {
            mViewPager.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
