package cn.drabevex.watermark.ui.init;

import android.content.Intent;

import cn.drabevex.android.preload.Preload;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.ui.EasySplashActivity;
import cn.drabevex.easyandroid.util.PreferencesUtils;

/**
 * The launcher: the splash, then MainActivity.
 */
public class SplashActivity extends EasySplashActivity {

    @Override
    public Intent getMainActivityIntent() {
        return new Intent(activity, MainActivity.class);
    }

    /**
     * Keeps the version code, so the next start sees no update.
     */
    @Override
    public void onVersionUpdate(long lastVerCode, long newVerCode) {
        PreferencesUtils.set(activity, "last_ver_code", String.valueOf(newVerCode));
    }

    @Override
    public void onPreloadFinish(EasyListEvent<Preload> event) {
    }
}
