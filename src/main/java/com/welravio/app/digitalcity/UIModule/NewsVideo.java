/*
 * Embeds a news video as a cover image with a play button that gives way to an inline player.
 * setVideo binds the views, loads the cover and stores the video URL. playVideo hides the cover
 * and button and opens the stored URL in the CommonVideoController. Vertical scroll gestures on
 * the controller are passed to a VolumnToast, and the media is released when the view is detached
 * from the window.
 */
package com.welravio.app.digitalcity.UIModule;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.ImageLoader;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.impl.CommonVideoController;
import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.util.AppUtils;
import com.welravio.app.digitalcity.widget.RoundNetworkImageView;
import com.welravio.app.digitalcity.widget.VolumnToast;

public class NewsVideo extends LinearLayout {

    private RoundNetworkImageView coverImage;
    private ImageView playButton;

    private String coverUrl;
    private String videoUrl;

    private CommonVideoController videoController;
    private VolumnToast gestureHandler;

    public NewsVideo(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.layout_news_video, this);

        // Created in both constructors so it already exists when setVideo installs the scroll
        // callback that uses it.
        gestureHandler = new VolumnToast(context);
    }

    public NewsVideo(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.layout_news_video, this);

        gestureHandler = new VolumnToast(context);
    }

    /**
     * Must run before playVideo or getVideoController, because the cover, play button and
     * controller fields stay null until they are looked up here.
     */
    public void setVideo(String cover, String video) {
        this.setVisibility(View.VISIBLE);
        ImageLoader imageLoader = ((MyApplication) getContext().getApplicationContext()).getImageLoader();

        coverImage = (RoundNetworkImageView) findViewById(R.id.iv_news_video_cover);
        coverImage.setDefaultImageResId(R.drawable.content_image_test);
        coverImage.setErrorImageResId(R.drawable.content_image_test);
        playButton = (ImageView) findViewById(R.id.iv_news_video_play);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo();
            }
        });
        videoController = (CommonVideoController) findViewById(R.id.video_view_controller);
        videoController.setOnControllerTouchLinstener(new CommonVideoController.OnControllerTouchLinstener() {
            @Override
            public void onScrollVertically(float f, int currentVolume) {
                if (gestureHandler != null) {
                    // The scroll fraction is scaled to a percentage; for example, f = 0.3 is shown
                    // as 30.
                    gestureHandler.showProgress(f * 100);
                }
            }
        });

        coverUrl = AppUtils.sanitizeHttpUrl(cover);
        videoUrl = video;

        coverImage.setImageUrl(coverUrl, imageLoader);
    }

    public CommonVideoController getVideoController() {
        return videoController;
    }

    /**
     * When videoUrl is empty, the cover and play button are still hidden but no media is opened.
     */
    public void playVideo() {
        playButton.setVisibility(View.GONE);
        coverImage.setVisibility(View.GONE);

        if (videoController != null) {
            if (!TextUtils.isEmpty(videoUrl)) {

                CommonVideoController.CommonTextsEditor editor = videoController.editTexts();
                // Clears the controller's description text before the new media opens.
                editor.setDescriptionText(null);
                editor.commit();

                MediaRequest request = new MediaRequest(videoUrl);
                videoController.openMedia(request);
            }
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ties playback to the view's attachment. releaseVideo checks for null, so this does
        // nothing if setVideo never ran.
        releaseVideo();
    }

    public void releaseVideo() {
        if (videoController != null) {
            videoController.releaseMedia();
        }
    }
}
