/*
 * Builds and posts the single audio notification, whose custom view shows the stored track title
 * and play/pause, open and delete controls. Each control fires a PendingIntent back into
 * AudioService with a playStatus extra ("pause", "playing" or "stop"). The service's
 * onStartCommand handles that command and then calls showNotification again with the new state.
 * The notification is posted and cancelled under id 1, so each show replaces the previous one and
 * cancelNotification removes it.
 */
package com.welravio.app.digitalcity.audio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.live.BroadcastSummaryActivity;
import com.welravio.app.digitalcity.util.PreferenceUtils;

/**
 * 音频播放的通知栏
 * 
 */
public class AudioNotification {
    private NotificationManager notificationManager;
    private Notification notification;
    private RemoteViews remoteViews;
    private PreferenceUtils prefs;

    public AudioNotification(Context paramContext) {
        prefs = PreferenceUtils.getInstance(paramContext);
        notificationManager = (NotificationManager) paramContext.getSystemService("notification");
    }

    public void cancelNotification() {
        notificationManager.cancel(1);
    }

    /**
     * flag 0 means audio is playing, so the visible button pauses; flag 1 means paused, so the
     * visible button resumes. Any other value leaves both buttons as the layout defines them, with
     * no click action. The RemoteViews is rebuilt on every call, so no state from an earlier
     * notification carries over.
     */
    public void showNotification(Context paramContext,int flag) {
        remoteViews = new RemoteViews(paramContext.getPackageName(), R.layout.music_notification);

        if (!TextUtils.isEmpty(prefs.getString("play_title"))) {
            remoteViews.setTextViewText(R.id.title_music_name,  prefs.getString("play_title"));
        }

        if (flag==0) {// 播放中，点击暂停
            Intent intentPause = new Intent(paramContext, AudioService.class);
            intentPause.putExtra("playStatus", "pause");
            // The request codes 0, 1 and 2 differ across the three service intents. Intents that
            // differ only in extras would otherwise resolve to the same PendingIntent and fire the
            // same playStatus.
            PendingIntent pendingintentPause = PendingIntent.getService(paramContext, 0, intentPause, 0);
            remoteViews.setViewVisibility(R.id.play_music, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.play_pause_music, View.GONE);
            remoteViews.setOnClickPendingIntent(R.id.play_music, pendingintentPause);
        } else {
            if (flag==1) {// 已暂停，点击继续播放
                Intent intentPlay = new Intent(paramContext, AudioService.class);
                intentPlay.putExtra("playStatus", "playing");
                PendingIntent pendingintentPlay = PendingIntent.getService(paramContext, 1, intentPlay, 0);
                remoteViews.setViewVisibility(R.id.play_music, View.GONE);
                remoteViews.setViewVisibility(R.id.play_pause_music, View.VISIBLE);
                remoteViews.setOnClickPendingIntent(R.id.play_pause_music, pendingintentPlay);
            }
        }

        // 跳转至广播播放页面
        Intent broadcastSummaryIntent = new Intent(paramContext, BroadcastSummaryActivity.class);
        broadcastSummaryIntent.putExtra("INTENT_KEY_PARAM", prefs.getString("mode"));
        broadcastSummaryIntent.putExtra("INTENT_KEY_TITLE", "广播");

        // NEW_TASK is needed because the notification starts the activity from outside any task;
        // CLEAR_TOP closes activities above an existing instance of the broadcast screen.
        broadcastSummaryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingintentJump =
            PendingIntent.getActivity(MyApplication.getInstance(), 0, broadcastSummaryIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.music_notifi_lay, pendingintentJump);

        Intent intentdelete = new Intent(paramContext, AudioService.class);
        intentdelete.putExtra("playStatus", "stop");
        PendingIntent pendingintentdeleter = PendingIntent.getService(paramContext, 2, intentdelete, 0);
        remoteViews.setOnClickPendingIntent(R.id.delete_music, pendingintentdeleter);


        notification = new Notification();
        notification.icon = R.drawable.ic_launcher;
        notification.flags = 2 | 32;
        notification.contentView = remoteViews;
        notificationManager.notify(1, notification);
    }
}
