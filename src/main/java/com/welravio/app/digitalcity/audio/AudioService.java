/*
 * Plays a streamed audio URL in a started service and keeps the notification, a stored preference
 * and a status broadcast in step with the player. Commands arrive as playStatus extras: "play"
 * with a url from the app, and "pause", "playing" and "stop" from the notification buttons. Each
 * command is recorded under broadcast_play_status and reported on the
 * com.welravio.app.digitalcity.audio.play.status action. A phone-state listener pauses playback
 * when a call rings or goes off-hook. onDestroy releases the player, resets the stored playback
 * keys and removes the notification.
 */
package com.welravio.app.digitalcity.audio;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.welravio.app.digitalcity.util.PreferenceUtils;

import java.io.IOException;

/**
 * 广播播放service
 * 
 */
public class AudioService extends Service {

    private MediaPlayer player = null;
    private AudioNotification audioNotification;
    private String url;
    private String playStatus;
    private TelephonyManager telephonyManager;
    private int callState;
    private PreferenceUtils prefs;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = PreferenceUtils.getInstance(AudioService.this);
        audioNotification = new AudioNotification(AudioService.this);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
//        监听通话状态
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        // The call state at creation is kept as a baseline. The listener ignores a ringing or
        // off-hook state equal to it, so a service started during a call does not pause on that
        // same state.
        callState = telephonyManager.getCallState();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system may recreate the service after killing it and deliver a
        // null intent; with no command to run, the service stops itself.
        if (null == intent) {
            stopSelf();
        } else {
            url = intent.getStringExtra("url");
            playStatus = intent.getStringExtra("playStatus");
            prefs.putString("broadcast_play_status", playStatus);

            // Only "play" carries a url. The notification's commands send just playStatus, so url
            // becomes null for them, but it is not used on those branches.
            if (playStatus.equals("play")) {
                playUrl(url);
                Intent intentStatus = new Intent("com.welravio.app.digitalcity.audio.play.status");
                intentStatus.putExtra("playStatus", playStatus);
                AudioService.this.sendBroadcast(intentStatus);
            } else if (playStatus.equals("pause")) {
                if (null != player) {
                    audioNotification.showNotification(AudioService.this,1);
                    player.pause();
                    Intent intentStatus = new Intent("com.welravio.app.digitalcity.audio.play.status");
                    intentStatus.putExtra("playStatus", playStatus);
                    AudioService.this.sendBroadcast(intentStatus);
                }
            } else if (playStatus.equals("stop")) {
                Intent intentStatus = new Intent("com.welravio.app.digitalcity.audio.play.status");
                intentStatus.putExtra("playStatus", playStatus);
                AudioService.this.sendBroadcast(intentStatus);
                // stopSelf leads to onDestroy, which releases the player and cancels the
                // notification; the status broadcast goes out first.
                stopSelf();
                                            } else if (playStatus.equals("playing")) {
                if (null != player) {
                    audioNotification.showNotification(AudioService.this,0);
                    player.start();
                    Intent intentStatus = new Intent("com.welravio.app.digitalcity.audio.play.status");
                    intentStatus.putExtra("playStatus", playStatus);
                    AudioService.this.sendBroadcast(intentStatus);
                }
            }
        }
        return START_STICKY;
    }

    @Override
    public void onStart(Intent intent, int startId) {
    }

    /**
     * 播放url
     * 
     * @param url
     */
    private void playUrl(String url) {
        // An empty url leaves the current player untouched. Otherwise the old player is released
        // before a new one is created, so only one MediaPlayer exists at a time. The playing
        // notification is shown right away while the stream prepares asynchronously, and playback
        // starts in onPrepared.
        if (!TextUtils.isEmpty(url)) {
            if (null != player) {
                player.release();
                player = null;
            }
            audioNotification.showNotification(AudioService.this,0);
            player = new MediaPlayer();
            player.reset();// 把各项参数恢复到初始状态
            try {
                player.setDataSource(url);
                player.prepareAsync();
                // 注册一个监听器
                player.setOnPreparedListener(new OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        AudioService.this.player.start();// 开始播放
                        audioNotification.showNotification(AudioService.this,0);
                    }
                });
                player.setOnErrorListener(new OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaplayer, int i, int j) {
                        // Returning false makes MediaPlayer call the completion listener, which
                        // does nothing here, so an error ends playback without changing the stored
                        // status or the notification.
                        return false;
                    }
                });
                player.setOnCompletionListener(new OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer arg0) {
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                break;
            case TelephonyManager.CALL_STATE_RINGING:
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // 来电或通话时暂停播放，与启动时的通话状态相同则不处理
                if (state != callState) {
                    if (null != player) {
                        player.pause();
                        prefs.putString("broadcast_play_status", "pause");
                        audioNotification.showNotification(AudioService.this,1);
                        Intent intentStatus = new Intent("com.welravio.app.digitalcity.audio.play.status");
                        intentStatus.putExtra("playStatus", "pause");
                        AudioService.this.sendBroadcast(intentStatus);
                    }
                }
                break;
            }
        }
    };

    @Override
    public void onDestroy() {
        if (null != player) {
            player.release();
            player = null;
        }
        clearPlaybackState();
        if (null != audioNotification) {
            audioNotification.cancelNotification();
        }
        super.onDestroy();
    }

    /**
     * 清除需要清空的播放状态
     */
    private void clearPlaybackState() {
        // Writes empty or reset values rather than removing the keys, so readers through
        // PreferenceUtils get exactly these values back.
        prefs.putString("broadcast_play_status", "");
        prefs.putString("play_channel_id", "");
        prefs.putInt("playing_page", 6);
        prefs.putInt("playing_position", -1);
        prefs.putString("preference_key_audio_play_id", "");
        prefs.putString("play_title", "");
    }
}
