package com.hyphenate.easeui.controller;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.EaseNotifier;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for EaseUI's EaseUI controller: starts the IM client once per application and tracks activities in front. */
public class EaseUI {
    private static final EaseUI instance = new EaseUI();

    private Application application;
    private List<Activity> startedActivities = new CopyOnWriteArrayList<>();
    private EaseUserProfileProvider userProvider;
    private EaseNotifier notifier;

    public interface EaseUserProfileProvider {
        EaseUser getUser(String username);
    }

    public static EaseUI getInstance() {
        return instance;
    }

    /** Initialises the client for this application; true the first time (a new Application is a new process). */
    public synchronized boolean init(Context context, EMOptions options) {
        Application app = context instanceof Application ? (Application) context : (Application) context.getApplicationContext();
        if (app == application) return false;
        application = app;
        userProvider = null;
        EMClient.getInstance().init(app, options);
        notifier = new EaseNotifier(app);
        final List<Activity> started = new CopyOnWriteArrayList<>();
        startedActivities = started;
        // The library's EaseUI fills its activity list only through pushActivity and popActivity
        // calls from its base activity. This stub registers lifecycle callbacks instead, so every
        // started activity of the app counts as in front.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                started.add(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                started.remove(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        return true;
    }

    /** Whether an activity of the app is started and not yet stopped. */
    public boolean hasForegroundActivies() {
        return !startedActivities.isEmpty();
    }

    public void setUserProfileProvider(EaseUserProfileProvider userProvider) {
        this.userProvider = userProvider;
    }

    public EaseUserProfileProvider getUserProfileProvider() {
        return userProvider;
    }

    public EaseNotifier getNotifier() {
        return notifier;
    }
}
