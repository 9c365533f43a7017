/*
 * Displays one video in a list: a cover image with a play button, a description line and an
 * embedded video controller, all bound from a MultiVideoItems. updateView looks up the child
 * views, wires the play button to the item click listener and stores the video URL. playVideo
 * later hides the cover and play button and opens that URL in the controller, while stopVideo
 * shows them again and releases the media. Detaching the view from its window stops the video, and
 * vertical scrolls on the controller drive a volume toast.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.impl.CommonVideoController;
import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.summary.MultiVideoItems;
import com.welravio.app.digitalcity.widget.VolumnToast;

/**
 * 视频列表的单个视频
 * 
 * 
 */
public class VideoListItem extends BaseViewGroup<MultiVideoItems> {

    public void setOnVideoItemClickListener(OnVideoItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 嵌套的视频控制条
     */
    private CommonVideoController videoController;

    /**
     * Created in each constructor and shown from the controller's vertical scroll callback.
     */
    private VolumnToast mVolumnController;

    private ImageView ivPlay;

    private NetworkImageView ivCover;

    private TextView tvDesc;

    private OnVideoItemClickListener listener;

    /**
     * Set by updateView and read by playVideo, so playVideo opens the URL from the latest binding.
     */
    private String videoUrl;

    public VideoListItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.video_list_item, this);
        mVolumnController = new VolumnToast(context);
    }

    public VideoListItem(Context context, AttributeSet set) {
        super(context, set);
        LayoutInflater.from(context).inflate(R.layout.video_list_item, this);
        mVolumnController = new VolumnToast(context);
    }

    /**
     * The item passes itself, so the receiver can reach playVideo, stopVideo and
     * getVideoController.
     */
    public interface OnVideoItemClickListener {
        public void onVideoItemClick(VideoListItem holder);
    }

    @Override
    public void updateView() {
        super.updateView();

        ImageLoader imageLoader = (((MyApplication) getContext().getApplicationContext())).getImageLoader();

        // Views are looked up and listeners installed again on every call, so each binding
        // replaces the listeners from the one before.
        tvDesc = (TextView)findViewById(R.id.video_list_item_desc_iv);
        ivCover = (NetworkImageView)findViewById(R.id.video_list_item_cover_iv);
        ivCover.setDefaultImageResId(R.drawable.content_image_test);
        ivPlay = (ImageView)findViewById(R.id.video_list_item_play_iv);
        ivPlay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onVideoItemClick(VideoListItem.this);
            }
        });
        videoController = (CommonVideoController)findViewById(R.id.video_view_controller);
        videoController.setOnControllerTouchLinstener(new CommonVideoController.OnControllerTouchLinstener() {

            @Override
            public void onScrollVertically(float scrollPercent, int action) {
                if (null != mVolumnController) {
                    // The scroll fraction is scaled to a percentage, for example 0.25 becomes 25.
                    mVolumnController.showProgress(100 * scrollPercent);
                }
            }
        });

        String desc = mParams.getDescription();
        if (!TextUtils.isEmpty(desc)) {
            tvDesc.setText(desc);
            tvDesc.setVisibility(View.VISIBLE);
        } else {
            tvDesc.setVisibility(View.GONE);
        }
        // Both are shown again because playVideo hides them, so a new binding returns the item to
        // its cover state.
        ivPlay.setVisibility(View.VISIBLE);
        ivCover.setVisibility(View.VISIBLE);

        String ivUrl = mParams.getVideoCoverImgUrl();
        if (!TextUtils.isEmpty(ivUrl)) {
            ivCover.setImageUrl(ivUrl, imageLoader);
        } else {
            // With an empty URL, Volley's NetworkImageView drops any earlier image and shows the
            // default image set above.
            ivCover.setImageUrl("", imageLoader);
        }

        videoUrl = mParams.getVideoUrl();
    }

    public CommonVideoController getVideoController() {
        return videoController;
    }

    // 在这里设置视频数据，然后开始播放
    public void playVideo() {

        ivPlay.setVisibility(View.GONE);
        ivCover.setVisibility(View.GONE);

        if (videoController != null) {
            // If the latest binding had no video URL, nothing is opened, but the cover and play
            // button stay hidden.
            if (!TextUtils.isEmpty(videoUrl)) {
                CommonVideoController.CommonTextsEditor editor = videoController.editTexts();
                editor.setDescriptionText(null);
                editor.commit();
                MediaRequest media = new MediaRequest(videoUrl);
                videoController.openMedia(media);
            }
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releasing here keeps the video from going on once the view leaves the window.
        stopVideo();
    }

    public void stopVideo() {
        ivPlay.setVisibility(View.VISIBLE);
        ivCover.setVisibility(View.VISIBLE);
        if (videoController != null) {
            videoController.releaseMedia();
        }
    }

}
