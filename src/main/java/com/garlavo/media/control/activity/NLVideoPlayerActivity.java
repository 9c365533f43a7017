/*
 * Video player activity with no full-screen controls. open() packs a MediaRequest into an intent.
 * onCreate inflates a layout looked up by name, takes the VideoController from the inflated
 * VideoView and turns some controls off. initComponent then opens the request and finishes the
 * activity when playback completes. The request comes from a VIEW intent with a video MIME type,
 * or else from the extra that open() sets, and onDestroy releases the media.
 */
package com.garlavo.media.control.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.garlavo.media.control.MediaControl;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.VideoController;
import com.garlavo.media.control.VideoView;
import com.garlavo.media.control.impl.CommonVideoController;

public class NLVideoPlayerActivity extends Activity {
    public static final String EXTRA_VIDEO_REQUEST = "com.garlavo.media.control.activity.NLVideoPlayerActivity.extra.VIDEO_REQUEST";

    private VideoController mController;

    /**
     * Convenience overload that wraps a plain URI string in a MediaRequest before starting the
     * activity.
     */
    public static void open(Context context, String uri) {
        open(context, new MediaRequest(uri));
    }

    public static void open(Context context, MediaRequest mediaRequest) {
        Intent intent = new Intent(context, NLVideoPlayerActivity.class);
        intent.putExtra(EXTRA_VIDEO_REQUEST, mediaRequest);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String packageName = getPackageName();
        Resources resources = getResources();
        // getIdentifier returns 0 when the package has no "m_video" layout. In that case no
        // content view is set and mController stays null, so initComponent does nothing.
        int layoutRes = resources.getIdentifier("m_video", "layout", packageName);
        if (layoutRes != 0) {
            // The cast requires the layout's root view to be a VideoView; any other root throws
            // ClassCastException.
            VideoView videoView = (VideoView) LayoutInflater.from(this).inflate(layoutRes, null);
            mController = videoView.getVideoController();

            if (mController instanceof CommonVideoController) {
                ((CommonVideoController) mController).setSupportFullScreenControls(false);
                ((CommonVideoController) mController).removeSupportedGestures(2);
            }

            int topPanelRes = resources.getIdentifier("m_top_bar_panel", "id", packageName);
            // The found view must implement ControlBar. When no such panel exists, topPanel is
            // null and the step is skipped.
            VideoController.ControlBar topPanel = (VideoController.ControlBar) videoView.findViewById(topPanelRes);
            if (topPanel != null) {
                topPanel.setSupported(false);
            }

            setContentView(videoView);
        }

        initComponent();
    }

    private void initComponent() {
        if (mController != null) {
            // The completion listener is set before openMedia, so the activity closes when the
            // video ends.
            mController.setOnCompletionListener(new MediaControl.OnCompletionListener() {
                @Override
                public void onCompletion() {
                    finish();
                }
            });
            MediaRequest mediaRequest = getVideoRequest();
            if (mediaRequest != null) {
                mController.openMedia(mediaRequest);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mController != null) {
            mController.releaseMedia();
            // Nulling the field keeps any later call from reaching a released controller.
            mController = null;
        }
    }

    private MediaRequest getVideoRequest() {
        MediaRequest VideoRequest;
        Intent intent = getIntent();
        // A VIEW intent yields a request only when its MIME type starts with "video/" and it
        // carries a data URI. Otherwise the result is null and no media is opened.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            String mimeType = intent.getType();
            if (mimeType != null && mimeType.startsWith("video/")) {
                String uri = intent.getDataString();
                VideoRequest = uri != null ? new MediaRequest(uri) : null;
            } else {
                VideoRequest = null;
            }
        } else {
            // Any other action reads the extra written by open(); a missing extra gives null.
            VideoRequest = (MediaRequest) intent.getSerializableExtra(EXTRA_VIDEO_REQUEST);
        }
        return VideoRequest;
    }
}
