/*
 * Process-wide holder of one AudioNotification, created on first use, so any screen can cancel the
 * broadcast notification with getInstance(context).cancel().
 */
package com.welravio.app.digitalcity;

import android.content.Context;

import com.welravio.app.digitalcity.audio.AudioNotification;

/**
 * 音乐(广播)通知栏: 播放视频前取消广播的通知
 */
public class MusicNotificationManager {
	/**
	 * Lives for the whole process once created.
	 */
	private static MusicNotificationManager instance;
	private final AudioNotification notification;

	private MusicNotificationManager(Context context) {
		notification = new AudioNotification(context);
	}

	public static MusicNotificationManager getInstance(Context context) {
		if (instance == null) {
			// Only the first caller's context builds the notification; contexts passed later are
			// ignored.
			instance = new MusicNotificationManager(context);
		}
		return instance;
	}

	public void cancel() {
		notification.cancelNotification();
	}
}
