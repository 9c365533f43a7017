/*
 * An Android service that owns one audio player per instance, plus a process-wide static PLAYER
 * that is handed the running service's player once a bind made through startService connects.
 * startService can bind the shared CONNECTION and arm a one-shot CountDownLatch. getGlobalPlayer
 * blocks on that latch until the connection callback arrives. The callback then passes the
 * service's player to PLAYER.wrap and attaches three listeners. When AudioReceiver is enabled,
 * those listeners rebroadcast prepared, error and completion events as intents for AudioReceiver
 * subclasses. Every static field except sApplicationContext is read and written while holding
 * PLAYER's monitor.
 */
package com.garlavo.media.control;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import java.util.concurrent.CountDownLatch;

public class AudioService extends Service {

    public static final String TAG = "AudioService";

    /**
     * Returned from every onBind call, so local clients can reach this instance and its mPlayer
     * through AudioBinder.
     */
    private final AudioBinder mBinder;
    /**
     * Created empty in the constructor, given its backing instance in onCreate, and destroyed in
     * onDestroy.
     */
    private final AudioControl mPlayer;

    /**
     * Null until the first onCreate. While it is null, the listeners send no broadcasts and
     * registerAudioReceiver registers nothing.
     */
    private static volatile Context sApplicationContext;

    /**
     * Non-null only while a bind from startService is still waiting for its first connection
     * callback. It is cleared once counted down.
     */
    private static CountDownLatch sGlobalCountDownLatch;

    /**
     * True only after startService has bound CONNECTION, so that stopService unbinds only a
     * connection that was really bound.
     */
    private static boolean sGlobalPlayerEnabled;
    /**
     * The single instance getGlobalPlayer returns. It also serves as the lock for the static bind
     * state.
     */
    private static final AudioControl PLAYER;
    private static final ServiceConnection CONNECTION;
    @Deprecated
    private static final MediaControl.OnPreparedListener ON_PREPARED_LISTENER;
    @Deprecated
    private static final MediaControl.OnErrorListener ON_ERROR_LISTENER;
    @Deprecated
    private static final MediaControl.OnCompletionListener ON_COMPLETION_LISTENER;

    static {
        PLAYER = new AudioControl();
        CONNECTION = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The listeners go on the service's own player, which is what produces the events.
                final AudioControl player = AudioBinder.getPlayer(service);
                synchronized (PLAYER) {
                    PLAYER.wrap(player);
                    player.addOnPreparedListener(AudioService.ON_PREPARED_LISTENER);
                    player.addOnErrorListener(AudioService.ON_ERROR_LISTENER);
                    player.addOnCompletionListener(AudioService.ON_COMPLETION_LISTENER);
                    // Releases any thread blocked in getGlobalPlayer.
                    countDown();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                synchronized (PLAYER) {
                    final AudioControl player = PLAYER;
                    if (player != null) {
                        player.removeOnPreparedListener(AudioService.ON_PREPARED_LISTENER);
                        player.removeOnErrorListener(AudioService.ON_ERROR_LISTENER);
                        player.removeOnCompletionListener(AudioService.ON_COMPLETION_LISTENER);
                        player.destroy();
                    }
                    // Also releases a pending waiter here, so getGlobalPlayer cannot stay blocked
                    // once the service drops.
                    countDown();
                }
            }

            // Clearing the latch after counting down means the next startService call arms a fresh
            // one. It is called only while PLAYER is locked.
            private void countDown() {
                if (sGlobalCountDownLatch != null) {
                    sGlobalCountDownLatch.countDown();
                    sGlobalCountDownLatch = null;
                }
            }
        };

        ON_PREPARED_LISTENER = new MediaControl.OnPreparedListener() {
            @Override
            public void onPrepared() {
                // Broadcasts only after setAudioReceiverEnabled(true). The status extra selects
                // the branch in AudioReceiver.onReceive.
                if (AudioReceiver.sEnabled) {
                    final Context context = AudioService.sApplicationContext;
                    if (context != null) {
                        final Intent intent = new Intent(AudioReceiver.ACTION);
                        intent.putExtra(AudioReceiver.EXTRA_STATUS, AudioReceiver.STATUS_PREPARED);
                        context.sendBroadcast(intent);
                    }
                }
            }
        };

        ON_ERROR_LISTENER = new MediaControl.OnErrorListener() {
            @Override
            public void onError(CharSequence error) {
                if (AudioReceiver.sEnabled) {
                    final Context context = AudioService.sApplicationContext;
                    if (context != null) {
                        final Intent intent = new Intent(AudioReceiver.ACTION);
                        intent.putExtra(AudioReceiver.EXTRA_STATUS, AudioReceiver.STATUS_ERROR);
                        // The error text travels as a CharSequence extra and is read back with
                        // getCharSequenceExtra.
                        intent.putExtra(AudioReceiver.EXTRA_ERROR, error);
                        context.sendBroadcast(intent);
                    }
                }
            }
        };

        ON_COMPLETION_LISTENER = new MediaControl.OnCompletionListener() {
            @Override
            public void onCompletion() {
                if (AudioReceiver.sEnabled) {
                    final Context context = AudioService.sApplicationContext;
                    if (context != null) {
                        final Intent intent = new Intent(AudioReceiver.ACTION);
                        intent.putExtra(AudioReceiver.EXTRA_STATUS, AudioReceiver.STATUS_COMPLETED);
                        context.sendBroadcast(intent);
                    }
                }
            }
        };
    }

    public AudioService() {
        super();
        this.mBinder = new AudioBinder(this);
        this.mPlayer = new AudioControl();
    }

    @Override
    public void onCreate() {
        // Stored statically so the static listeners and receiver registration can reach a context
        // without a service reference.
        sApplicationContext = getApplicationContext();
        super.onCreate();

        if (MediaLog.isLoggingEnabled()) {
            MediaLog.d(TAG, "Audio Service: onCreate().");
        }

        // mPlayer has no backing instance until this wrap, so it is only usable after onCreate.
        final MediaControl audio = MediaPlayerManager.newAudioInstance(this);
        mPlayer.wrap(audio);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (MediaLog.isLoggingEnabled()) {
            MediaLog.d(TAG, "Audio Service: onStartCommand(...).");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        mPlayer.destroy();

        if (MediaLog.isLoggingEnabled()) {
            MediaLog.d(TAG, "Audio Service: onDestroy().");
        }

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (MediaLog.isLoggingEnabled()) {
            MediaLog.d(TAG, "Audio Service: onBind(...).");
        }

        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (MediaLog.isLoggingEnabled()) {
            MediaLog.d(TAG, "Audio Service: onUnbind(...).");
        }

        // Returning false means Android does not call onRebind when clients bind again later.
        return false;
    }

    /**
     * This always starts the service. Binding the global player happens only when
     * enableAudioControl is true. A call made before the previous bind connects keeps the pending
     * latch.
     */
    public static void startService(Context context, boolean enableAudioControl) {
        if (context != null) {
            // The application context is used for start, bind and unbind alike. Android requires
            // unbindService on the same context that made the bind.
            final Context appContext = context.getApplicationContext();
            final Intent intent = generateIntent(appContext);
            appContext.startService(intent);

            synchronized (PLAYER) {
                if (enableAudioControl) {
                    sGlobalPlayerEnabled = true;
                    if (sGlobalCountDownLatch == null) {
                        sGlobalCountDownLatch = new CountDownLatch(1);
                    }
                    // With BIND_AUTO_CREATE the service is created if it is not running. Each call
                    // binds CONNECTION again.
                    appContext.bindService(intent, CONNECTION, BIND_AUTO_CREATE);
                }
            }
        }
    }

    public static void stopService(Context context) {
        if (context != null) {
            final Context appContext = context.getApplicationContext();
            synchronized (PLAYER) {
                // Android throws IllegalArgumentException when unbinding a connection that is not
                // bound. The flag keeps this call from doing so.
                if (sGlobalPlayerEnabled) {
                    sGlobalPlayerEnabled = false;
                    appContext.unbindService(CONNECTION);
                }
            }

            // Stopping after the unbind matters: a service that is both started and bound keeps
            // running until it is both stopped and unbound.
            final Intent intent = generateIntent(appContext);
            appContext.stopService(intent);
        }
    }

    /**
     * Binds a caller-supplied connection. The caller must later pass the same connection to
     * unbindService.
     */
    public static void bindService(Context context, ServiceConnection connection) {
        if (context != null) {
            final Context appContext = context.getApplicationContext();
            final Intent intent = generateIntent(appContext);
            appContext.bindService(intent, connection, BIND_AUTO_CREATE);
        }
    }

    public static void unbindService(Context context, ServiceConnection connection) {
        if (context != null) {
            final Context appContext = context.getApplicationContext();
            appContext.unbindService(connection);
        }
    }

    /**
     * Returns PLAYER at once when no bind is pending. Otherwise it blocks until the connection
     * callback counts the latch down, and an interrupt ends the wait early. ServiceConnection
     * callbacks arrive on the main thread, so waiting there would never end.
     */
    public static AudioControl getGlobalPlayer() {
        final CountDownLatch latch;
        synchronized (PLAYER) {
            latch = sGlobalCountDownLatch;
        }
        // Wait outside the lock, the connection callback needs it to count down.
        if (latch != null) {
            try {
                latch.await();
            } catch (InterruptedException e) {
                // Do nothing.
            }
        }
        return PLAYER;
    }

    @Deprecated
    public static void setAudioReceiverEnabled(boolean enabled) {
        // Sets the flag that all three static listeners check before broadcasting.
        AudioReceiver.setEnabled(enabled);
    }

    @Deprecated
    public static void registerAudioReceiver(AudioReceiver receiver) {
        final Context context = sApplicationContext;
        if (context != null) {
            context.registerReceiver(receiver, new IntentFilter(AudioReceiver.ACTION));
        }
    }

    @Deprecated
    public static void unregisterAudioReceiver(AudioReceiver receiver) {
        // A null receiver is ignored. Android throws IllegalArgumentException for a receiver that
        // was never registered.
        if (receiver != null) {
            final Context context = sApplicationContext;
            if (context != null) {
                context.unregisterReceiver(receiver);
            }
        }
    }

    /**
     * An explicit intent naming this class, shared by start, stop and bind.
     */
    private static Intent generateIntent(Context context) {
        return new Intent(context, AudioService.class);
    }

    public AudioControl getPlayer() {
        return mPlayer;
    }

    /**
     * Subclasses registered through registerAudioReceiver get the player events that the static
     * listeners broadcast.
     */
    @Deprecated
    public static abstract class AudioReceiver extends BroadcastReceiver {
        public static final String ACTION = "com.garlavo.media.control.AudioService.AudioReceiver.ACTION";
        public static final String EXTRA_STATUS = "status";
        public static final int STATUS_NONE = 0;
        public static final int STATUS_PREPARED = 1;
        public static final int STATUS_ERROR = 2;
        public static final int STATUS_COMPLETED = 3;
        public static final String EXTRA_ERROR = "error";

        /**
         * Volatile so a change from setEnabled is seen by listener callbacks on other threads.
         */
        static volatile boolean sEnabled;

        static void setEnabled(boolean enabled) {
            sEnabled = enabled;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // A missing status reads as STATUS_NONE, which matches no case and is ignored. For
            // example, status 2 calls onError with the error extra, or null if that extra is
            // absent.
            final int status = intent.getIntExtra(EXTRA_STATUS, STATUS_NONE);
            switch (status) {
                case STATUS_PREPARED: {
                    onPrepared();
                    break;
                }
                case STATUS_ERROR: {
                    final CharSequence error = intent.getCharSequenceExtra(EXTRA_ERROR);
                    onError(error);
                    break;
                }
                case STATUS_COMPLETED: {
                    onCompleted();
                    break;
                }
            }
        }

        protected abstract void onPrepared();

        protected abstract void onBuffer(boolean buffering);

        protected abstract void onError(CharSequence error);

        protected abstract void onCompleted();
    }

    public static class AudioBinder extends Binder {

        private final AudioService mService;

        private AudioBinder(AudioService service) {
            this.mService = service;
        }

        /**
         * The binder must be this service's AudioBinder from a local bind; any other binder makes
         * the cast throw ClassCastException.
         */
        public static AudioService getService(IBinder binder) {
            return ((AudioBinder) binder).getService();
        }

        public AudioService getService() {
            return mService;
        }

        public static AudioControl getPlayer(IBinder binder) {
            return ((AudioBinder) binder).getPlayer();
        }

        public AudioControl getPlayer() {
            final AudioService service = this.mService;
            // Returns null when no service is held. Otherwise it returns that service's mPlayer.
            return service != null ? service.getPlayer() : null;
        }
    }
}
