/*
 * Base for video, radio and download tests. After the config loads, it clears the static instances
 * of MusicNotificationManager, DownloadManager and MomentDownloadManager, and empties the DbUtils
 * database cache, so each test gets managers and databases for its own application. playedUrl
 * takes a screen through its delayed start and fires the surface callbacks Robolectric never fires
 * by itself. It then returns the media URL the controller was given. tap clicks a list row and
 * moves the clock past the play delay.
 */
package com.welravio.app.digitalcity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garlavo.media.control.impl.CommonVideoController;
import com.lidroid.xutils.DbUtils;
import com.welravio.app.digitalcity.util.DownloadManager;
import com.welravio.app.digitalcity.util.MomentDownloadManager;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Video, radio and download screens: config loaded from the stand-in; the player's surface made as a device would. */
public abstract class MediaTest extends AppTest {
    @Before
    public void config() throws Exception {
        loadConfig();
        // Singletons kept from an earlier test would still hold that test's application and database.
        for (Class<?> c : new Class<?>[]{MusicNotificationManager.class, DownloadManager.class, MomentDownloadManager.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // DbUtils keeps its database handles in a static INSTANCES map; clearing it drops the
        // handles opened for an earlier test's application.
        Field databases = DbUtils.class.getDeclaredField("INSTANCES");
        databases.setAccessible(true);
        ((Map<?, ?>) databases.get(null)).clear();
    }

    protected static Intent intent(Class<?> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    /**
     * Waits (screens start playing 50 ms after a load or tap) for the controller to be handed a media request, makes the
     * player's surface, then waits for the library's own error path (its native decoders can't be had).
     */
    protected static String playedUrl(Activity activity) throws InterruptedException {
        CommonVideoController controller = (CommonVideoController) activity.findViewById(R.id.d_video_controller);
        ViewGroup videoView = (ViewGroup) activity.findViewById(R.id.d_video_view);
        waitFor(() -> {
            // idleFor advances Robolectric's clock, which plain idle() does not, so the delayed
            // start can fire within the wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return controller.getMediaRequest() != null && videoView.getChildAt(0) instanceof SurfaceView;
        });
        // Robolectric's surface views never create a surface on their own. Calling every
        // registered surfaceCreated lets the player go on to open the media request.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) videoView.getChildAt(0)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        waitFor(controller::isInErrorState);
        return controller.getMediaRequest().getDataSource();
    }

    /** Taps a list row; the screens start playing 50 ms after a tap. */
    protected static void tap(ListView list, int position) {
        // The position is passed as both position and id, and the row view is null, so a click
        // listener that reads the view would fail.
        list.performItemClick(null, position, position);
        // Advancing 100 ms covers the 50 ms delay with room to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
