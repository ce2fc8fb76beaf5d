package com.hyphenate.easeui.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseCommonUtils;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for EaseUI's EaseNotifier: posts a system notification for a new message, its texts from the app's provider. */
public class EaseNotifier {
    private static final int NOTIFY_ID = 341;
    private static final String CHANNEL_ID = "ease_msg";

    private final Context appContext;
    private final Set<String> fromUsers = new HashSet<>();
    private int messageNum;
    private EaseNotificationInfoProvider provider;

    public interface EaseNotificationInfoProvider {
        String getDisplayedText(EMMessage message);

        String getLatestText(EMMessage message, int fromUsersNum, int messageNum);

        String getTitle(EMMessage message);

        int getSmallIcon(EMMessage message);

        Intent getLaunchIntent(EMMessage message);
    }

    public EaseNotifier(Context context) {
        appContext = context.getApplicationContext();
    }

    public void setNotificationInfoProvider(EaseNotificationInfoProvider provider) {
        this.provider = provider;
    }

    /**
     * Title: the provider's, else the app name; text: the provider's latest text, else the displayed text (the
     * provider's, else "sender: digest"); small icon: the provider's, else the app icon; tap: the provider's intent.
     */
    public synchronized void onNewMsg(EMMessage message) {
        // Unlike the library's notifier, this stub posts a notification on every call. It checks
        // no notification settings, does not skip when the app is in front, and neither vibrates
        // nor plays a tone.
        fromUsers.add(message.getFrom());
        messageNum++;
        String displayed = null, latest = null, title = null;
        int icon = 0;
        Intent intent = null;
        if (provider != null) {
            displayed = provider.getDisplayedText(message);
            latest = provider.getLatestText(message, fromUsers.size(), messageNum);
            title = provider.getTitle(message);
            icon = provider.getSmallIcon(message);
            intent = provider.getLaunchIntent(message);
        }
        if (displayed == null) displayed = message.getFrom() + ": " + EaseCommonUtils.getMessageDigest(message, appContext);
        if (title == null) title = appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()).toString();
        if (icon == 0) icon = appContext.getApplicationInfo().icon;
        if (intent == null) intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());

        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(appContext, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(appContext);
        }
        builder.setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(latest != null ? latest : displayed)
                .setTicker(displayed)
                .setWhen(message.getMsgTime())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(appContext, NOTIFY_ID, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify(NOTIFY_ID, builder.build());
    }
}
