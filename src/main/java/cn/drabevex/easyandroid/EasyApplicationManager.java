package cn.drabevex.easyandroid;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * Knows the activity on top, through the application's activity lifecycle callbacks.
 * EasyActivity registers it when it is created; from then on every activity of the app counts.
 */
public class EasyApplicationManager implements Application.ActivityLifecycleCallbacks {
    private static final EasyApplicationManager INSTANCE = new EasyApplicationManager();

    private Application application;
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public static EasyApplicationManager get() {
        return INSTANCE;
    }

    /**
     * Listens to the activity's application (once per application) and takes the activity as
     * the current one.
     */
    public void register(Activity activity) {
        Application app = activity.getApplication();
        if (app != null && app != application) {
            if (application != null) {
                application.unregisterActivityLifecycleCallbacks(this);
            }
            application = app;
            app.registerActivityLifecycleCallbacks(this);
        }
        currentActivity = new WeakReference<>(activity);
    }

    /**
     * The activity last created or resumed, or null once it is destroyed.
     */
    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<>(null);
        }
    }
}
