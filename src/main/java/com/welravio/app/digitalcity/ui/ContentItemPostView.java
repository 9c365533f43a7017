/*
 * Renders one feed post inside a list: an author header, the time, the text, a one-image,
 * two-image or grid layout or a downloadable video tile, a like line, and two short lists of
 * follow entries. updateView looks up and wires all child views into a Holder on its first call.
 * On every call it then rebinds those views from the ContentItem in mParams, so an adapter can
 * reuse the view for different posts. Image clicks open ImageBrowerActivity with the post's
 * thumbnail URLs. Video clicks move a MomentDownloadManager item through its states, and the other
 * actions go to the PostActionListener with this view's Integer tag as the list position.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.api.ServiceConfig;
import com.welravio.app.digitalcity.activity.diagram.ImageBrowerActivity;
import com.welravio.app.digitalcity.util.MomentDownloadManager;
import com.welravio.app.digitalcity.util.PreferenceUtils;
import com.welravio.app.digitalcity.util.DateUtils;
import com.welravio.app.digitalcity.util.AppUtils;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.DownLoadItem;
import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.bean.follow.FollowItem;
import com.welravio.app.digitalcity.bean.follow.User;
import com.welravio.app.digitalcity.listener.PostActionSource;
import com.welravio.app.digitalcity.listener.PostActionListener;
import com.welravio.app.digitalcity.util.ImageUtils;
import com.welravio.app.digitalcity.widget.CircleNetworkImageView;
import com.welravio.app.digitalcity.widget.RoundNetworkImageView;
import com.welravio.app.digitalcity.widget.WeakDrawableSpan;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * Callers must set an Integer tag on this view before any forwarded click, since every listener
 * call casts getTag() to Integer for the position.
 */
public class ContentItemPostView extends BaseViewGroup<ContentItem> implements View.OnClickListener, PostActionSource {
    /**
     * Fixed number of FollowItemView3 children added to the first follow list; binding shows at
     * most this many entries from getXiaobianFollows.
     */
    private static final int MAX_XIAOBIAN_RESP = 1;
    /**
     * Fixed number of children in the hot-follow list; it is also the count at which the user
     * "more" link appears.
     */
    private static final int MAX_USER_RESP = 2;
    /**
     * Built by the first updateView and reused afterwards; null means the child views have not
     * been looked up yet.
     */
    protected Holder mHolder;
    private PostActionListener mListener;
    /**
     * Assigned at the start of each updateView, before Holder setup uses it to create grid cells
     * and follow views and before binding uses it to decode the like icon.
     */
    private Context context;

    /**
     * Side length in pixels of each square grid cell, and the margin below and right of it; both
     * constructors load these from dimensions before any updateView builds the grid.
     */
    private int moreImageW = -1;
    private int imageMargin = -1;

    /**
     * Reads the grid sizes and inflates the post layout straight into this view group, so later
     * findViewById calls find its children.
     */
    public ContentItemPostView(Context context) {
        super(context);
        moreImageW = context.getResources().getDimensionPixelSize(R.dimen.content_post_image_more);
        imageMargin = context.getResources().getDimensionPixelSize(R.dimen.content_post_gridLayout_margin);
        LayoutInflater.from(context).inflate(R.layout.content_item_post, this);
    }

    /**
     * Same setup as the one-argument constructor, used when the view is inflated from XML.
     */
    public ContentItemPostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        moreImageW = context.getResources().getDimensionPixelSize(R.dimen.content_post_image_more);
        imageMargin = context.getResources().getDimensionPixelSize(R.dimen.content_post_gridLayout_margin);
        LayoutInflater.from(context).inflate(R.layout.content_item_post, this);
    }

    @Override
    public void setOnPostActionListener(PostActionListener l) {
        mListener = l;
    }

    /**
     * Sets up the Holder on the first call. Then, when an item is present, it rebinds each section
     * and sets shown or hidden states so a reused view mostly carries nothing over from the
     * previous post.
     */
    @Override
    public void updateView() {
        super.updateView();
        context = getContext();
        // The Volley loader comes from the application object, so the application must be a
        // MyApplication or this cast throws.
        com.android.volley.toolbox.ImageLoader imageLoader = ((MyApplication) getContext().getApplicationContext()).getImageLoader();
        if (mHolder == null) {
            mHolder = new Holder();
            mHolder.ivPic1 = (RoundNetworkImageView) findViewById(R.id.iv_pic1);
            // Both two-image views open the browser at its default position and pass all thumbnail
            // URLs.
            mHolder.ivPic1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ImageBrowerActivity.class);
                    intent.putExtra("INTENT_KEY_PARAM", mParams.getThumbUrls());
                    getContext().startActivity(intent);
                }
            });
            mHolder.ivPic2 = (RoundNetworkImageView) findViewById(R.id.iv_pic2);
            mHolder.ivPic2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ImageBrowerActivity.class);
                    intent.putExtra("INTENT_KEY_PARAM", mParams.getThumbUrls());
                    getContext().startActivity(intent);
                }
            });
            mHolder.llTwoPic = findViewById(R.id.ll_two_pic);
            mHolder.head = (CircleNetworkImageView) findViewById(R.id.content_item_post_image_iv);
            mHolder.head.setDefaultImageResId(R.drawable.ic_user);
            mHolder.head.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mParams.getUser() != null && !mParams.isHeadClickEnable()){
                    }
                }
            });
            mHolder.tvUserName = (TextView) findViewById(R.id.content_item_post_username_tv);
            mHolder.tvTime = (TextView) findViewById(R.id.content_item_post_time);
            mHolder.tvDesc = (TextView) findViewById(R.id.content_item_post_description_tv);

            mHolder.gridViewGroup = (GridLayout) findViewById(R.id.content_item_post_gridLayout);
            mHolder.image = (RoundNetworkImageView) findViewById(R.id.content_item_post_imageview);
            mHolder.image.setDefaultImageResId(R.drawable.content_image_test2);
            // The single large image doubles as the video tile, so its click depends on the
            // content type set during binding.
            mHolder.image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if("image".equals(mParams.getContentType())){
                        Intent intent = new Intent(getContext(), ImageBrowerActivity.class);
                        intent.putExtra("INTENT_KEY_PARAM", mParams.getThumbUrls());
                        getContext().startActivity(intent);
                    }else if("video".equals(mParams.getContentType())){
                        //播放视频

                        String key = mParams.getVideos()[0].getSrcUrl();
                        // A null source URL becomes an empty key so the manager lookup never
                        // receives null; if no item matches, the click does nothing.
                        if (key == null) {
                            key = "";
                        }
                        final MomentDownloadManager mgr = MomentDownloadManager.getInstance(getContext());
                        DownLoadItem item = mgr.findByKey(key);
                        // Status drives a small state machine. A finished download opens in an
                        // external viewer as video/mp4, wait and pause start or resume the
                        // download, and loading pauses it; any other status is ignored.
                        if (item != null) {
                            String status = item.getStatus();
                            if (status.equalsIgnoreCase("over")) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                String url = item.getPath();
                                intent.setDataAndType(Uri.fromFile(new File(url)), "video/mp4");
                                getContext().startActivity(intent);
                            } else if (status.equalsIgnoreCase("wait")) {
                                mgr.downloadMoment(item);
                            } else if (status.equalsIgnoreCase("loading")) {
                                mgr.pauseMoment(item);
                            } else if (status.equalsIgnoreCase("pause")) {
                                mgr.downloadMoment(item);
                            }
                        }
                    }
                }
            });
            // grid cells for posts with three or more images
            for (int i = 0; i < 9; i++) {
                // Nine cells are created once and start hidden; binding reveals the first N of
                // them. Each cell carries its index as a tag, so a click opens the browser at that
                // image; tapping the third cell passes position 2.
                final RoundNetworkImageView image = new RoundNetworkImageView(context);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setVisibility(View.GONE);
                image.setId(i);
                image.setDefaultImageResId(R.drawable.content_image_test2);

                image.setTag(i);

                image.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int position = (Integer) v.getTag();
                        Intent intent = new Intent(getContext(), ImageBrowerActivity.class);
                        intent.putExtra("INTENT_KEY_PARAM", mParams.getThumbUrls());
                        intent.putExtra("INTENT_KEY_GALLERY_POSITION", position);
                        getContext().startActivity(intent);
                    }

                });
                // Cells are squares of moreImageW with only right and bottom margins, which leaves
                // spacing between cells and after the last row and column.
                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(moreImageW, moreImageW);
                lp.bottomMargin = imageMargin;
                lp.rightMargin = imageMargin;
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(lp);
                image.setLayoutParams(params);
                mHolder.gridViewGroup.addView(image, params);
            }

            mHolder.btDel = (TextView) findViewById(R.id.content_item_post_delete);
            mHolder.btDel.setOnClickListener(this);
            mHolder.btReport = (TextView) findViewById(R.id.content_item_post_report);
            mHolder.btReport.setOnClickListener(this);
            mHolder.listViewGroupxiaobian = (ViewGroup) findViewById(R.id.content_item_post_list_group_xiaobian);
            // Follow views are added only here, and binding reuses them by child index, so these
            // loops must add exactly MAX_XIAOBIAN_RESP and MAX_USER_RESP children.
            for (int i = 0; i < MAX_XIAOBIAN_RESP; i++) {
                FollowItemView3 item = new FollowItemView3(context);
                mHolder.listViewGroupxiaobian.addView(item);
            }
            mHolder.listViewGroupUser = (ViewGroup) findViewById(R.id.content_item_post_user_list_group);
            for (int i = 0; i < MAX_USER_RESP; i++) {
                FollowItemView3 item = new FollowItemView3(context);
                // On click, the id doubles as the index into getHotFollows(). Binding shows only
                // the first min(length, MAX_USER_RESP) items, so a visible item's id falls within
                // the array that was bound.
                item.setId(i);
                mHolder.listViewGroupUser.addView(item);
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            int position = v.getId();
                            FollowItem item = mParams.getHotFollows()[position];
                            mListener.onPostAuthorFollow(mParams.getId(), item.getUser(),
                                    true, (Integer) getTag(), position);
                        }
                    }
                });
            }
            mHolder.tvLike = (TextView) findViewById(R.id.content_item_post_like_tv);
            mHolder.tvXiaoBianTitle = (TextView) findViewById(R.id.content_item_post_xiaobian_title);
            mHolder.tvXiaoBianMore = (TextView) findViewById(R.id.content_item_post_xiaobian_more_tv);
            mHolder.tvXiaoBianMore.setOnClickListener(this);
            mHolder.tvUserTitle = (TextView) findViewById(R.id.content_item_post_user_title);
            mHolder.tvUserMore = (TextView) findViewById(R.id.content_item_post_user_more_tv);
            mHolder.tvUserMore.setOnClickListener(this);
            mHolder.followView = findViewById(R.id.content_item_post_follows_view);
            mHolder.divide1 = findViewById(R.id.content_item_post_divide1);
            mHolder.divide2 = findViewById(R.id.content_item_post_divide2);
            mHolder.tvInfo1 = (TextView) findViewById(R.id.id_download_item_title_tv1);
            mHolder.tvInfo2 = (TextView) findViewById(R.id.id_download_item_title_tv2);
            mHolder.viewMask = findViewById(R.id.id_download_item_image_mask);
            mHolder.viewPlay = findViewById(R.id.id_download_item_play);
            mHolder.viewInfo = findViewById(R.id.id_download_item_info);
            mHolder.ivComment = (ImageView) findViewById(R.id.iv_comment);
            mHolder.ivComment.setOnClickListener(this);
            mHolder.ivZan = (TextView) findViewById(R.id.iv_zan);
            mHolder.ivZan.setOnClickListener(this);
        }
        // With no item set, binding is skipped and the views keep whatever they last showed.
        if (mParams != null) {
            // The content type is derived, not read: a non-empty video array makes the post a
            // video, and anything else is treated as images.
            if (mParams.getVideos() != null && mParams.getVideos().length > 0){
                mParams.setContentType("video");
            }else{
                mParams.setContentType("image");
            }
            User user = mParams.getUser();
            if (user != null) {
                String photoUrl = user.getuHead();
                // ImageUtils loads the avatar with its own fallback drawable, separate from the
                // default image set on the head view.
                ImageUtils.loadImage(mHolder.head, photoUrl, R.drawable.icon_user_comment_head);

                String uName = user.getuName();
                // A null or empty name shows a fixed fallback label instead.
                if (uName == null || "".equals(uName)) {
                    mHolder.tvUserName.setText("未知");
                } else {
                    mHolder.tvUserName.setVisibility(View.VISIBLE);
                    mHolder.tvUserName.setText(uName);
                }

                // Delete is offered only to the logged-in author, found by comparing the stored
                // user id with the post's uid; other logged-in users get the report button
                // instead.
                if (PreferenceUtils.getInstance(getContext()).getBoolean(
                        "preference_key_is_login")) {
                    String user_id = PreferenceUtils.getInstance(getContext()).getString(
                            "preference_user_id");
                    if (user_id.equals(user.getuid())) {
                        mHolder.btDel.setVisibility(View.VISIBLE);
                        mHolder.btReport.setVisibility(View.GONE);
                    } else {
                        mHolder.btDel.setVisibility(View.GONE);
                        mHolder.btReport.setVisibility(View.VISIBLE);
                    }
                } else {
                    mHolder.btDel.setVisibility(View.GONE);
                }
            } else {
                mHolder.btDel.setVisibility(View.GONE);
                mHolder.btReport.setVisibility(View.GONE);
            }

            // A parsable date shows as relative time, an unparsable one falls back to the raw
            // string, and a null or empty one hides the time view.
            String date = mParams.getDate();
            if (date != null && !"".equals(date)) {
                mHolder.tvTime.setVisibility(View.VISIBLE);
                Date timeFormat = DateUtils.parseDateTime(date);
                if (timeFormat != null) {
                    String timestr = DateUtils.formatRelativeTime(timeFormat.getTime());
                    mHolder.tvTime.setText(timestr);
                } else {
                    mHolder.tvTime.setText(date);
                }
            } else {
                mHolder.tvTime.setVisibility(View.GONE);
            }

            String content = mParams.getContent();
            if (content != null && !"".equals(content)) {
                mHolder.tvDesc.setVisibility(View.VISIBLE);
                mHolder.tvDesc.setText(content);
            } else {
                mHolder.tvDesc.setVisibility(View.GONE);
            }

            mHolder.ivZan.setText(mParams.getLikeCount());
            User[] likeUsers = mParams.getLikeUser();
            if (likeUsers != null && likeUsers.length > 0) {
                mHolder.tvLike.setVisibility(View.VISIBLE);
                String likesStr = getFavoriteUserStr(likeUsers);
                // An image span covers the placeholder token over its own length, so the like icon
                // renders before the joined names; "#_like_# A、B" shows the icon, then "A、B". The
                // bitmap is decoded again on every bind.
                SpannableStringBuilder spannableString = new SpannableStringBuilder("#_like_# " + likesStr);
                Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon_content_item_post_like_iv_press);
                WeakDrawableSpan span = new WeakDrawableSpan(context, bmp);
                spannableString.setSpan(span, 0, "#_like_#".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mHolder.tvLike.setText(spannableString);
            } else {
                mHolder.tvLike.setVisibility(View.GONE);
            }
            FollowItem[] xiaobianFollows = mParams.getXiaobianFollows();

            boolean hasXiaoBian = xiaobianFollows != null && xiaobianFollows.length > 0;
            FollowItem[] hotFollows = mParams.getHotFollows();
            boolean hasUser = hotFollows != null && hotFollows.length > 0;
            // With neither follow list present, every title, list, "more" link and divider in the
            // section is hidden.
            if (!hasXiaoBian && !hasUser) {
                mHolder.divide1.setVisibility(View.GONE);
                mHolder.tvXiaoBianTitle.setVisibility(View.GONE);
                mHolder.listViewGroupxiaobian.setVisibility(View.GONE);
                mHolder.tvXiaoBianMore.setVisibility(View.GONE);
                mHolder.divide2.setVisibility(View.GONE);
                mHolder.tvUserTitle.setVisibility(View.GONE);
                mHolder.listViewGroupUser.setVisibility(View.GONE);
                mHolder.tvUserMore.setVisibility(View.GONE);
            } else {
                if (hasXiaoBian) {
                    mHolder.tvXiaoBianTitle.setVisibility(View.VISIBLE);
                    // Shows min(length, MAX_XIAOBIAN_RESP) entries and hides the rest of the fixed
                    // children; three entries with a limit of one show only the first.
                    int xiaoBianSize = xiaobianFollows.length > MAX_XIAOBIAN_RESP ? MAX_XIAOBIAN_RESP
                            : xiaobianFollows.length;
                    for (int i = 0; i < MAX_XIAOBIAN_RESP; i++) {
                        FollowItemView3 followItem = (FollowItemView3) mHolder.listViewGroupxiaobian
                                .getChildAt(i);
                        if (i < xiaoBianSize) {
                            followItem.setParam(xiaobianFollows[i]);
                            followItem.updateView();
                            followItem.setVisibility(View.VISIBLE);
                        } else {
                            followItem.setVisibility(View.GONE);
                        }
                    }
                    // The first divider is hidden when there are no likes above it.
                    if (likeUsers == null || likeUsers.length <= 0) {
                        mHolder.divide1.setVisibility(View.GONE);
                    }
                    mHolder.listViewGroupxiaobian.setVisibility(View.VISIBLE);
                    mHolder.tvXiaoBianMore.setVisibility(View.VISIBLE);
                } else {
                    mHolder.divide1.setVisibility(View.GONE);
                    mHolder.tvXiaoBianTitle.setVisibility(View.GONE);
                    mHolder.listViewGroupxiaobian.setVisibility(View.GONE);
                    mHolder.tvXiaoBianMore.setVisibility(View.GONE);
                }
                if (hasUser) {
                    mHolder.tvUserTitle.setVisibility(View.VISIBLE);
                    // Hot follows use the same capping: with five entries and a limit of two,
                    // children 0 and 1 are bound and shown.
                    int userSize = hotFollows.length > MAX_USER_RESP ? MAX_USER_RESP : hotFollows.length;
                    for (int i = 0; i < MAX_USER_RESP; i++) {
                        FollowItemView3 followItem = (FollowItemView3) mHolder.listViewGroupUser.getChildAt(i);
                        if (i < userSize) {
                            followItem.setParam(hotFollows[i]);
                            followItem.updateView();
                            followItem.setVisibility(View.VISIBLE);
                        } else {
                            followItem.setVisibility(View.GONE);
                        }
                    }
                    // The second divider separates the two lists, so it is shown only when both
                    // lists are present.
                    if (hasXiaoBian) {
                        mHolder.divide2.setVisibility(View.VISIBLE);
                    } else {
                        mHolder.divide2.setVisibility(View.GONE);
                    }
                    // The "more" link appears once the list reaches the display cap: two or more
                    // hot follows show it, and one hides it.
                    if (mParams.getHotFollows().length >= MAX_USER_RESP) {
                        mHolder.tvUserMore.setVisibility(View.VISIBLE);
                    } else {
                        mHolder.tvUserMore.setVisibility(View.GONE);
                    }
                    mHolder.listViewGroupUser.setVisibility(View.VISIBLE);
                } else {
                    mHolder.divide2.setVisibility(View.GONE);
                    mHolder.tvUserTitle.setVisibility(View.GONE);
                    mHolder.listViewGroupUser.setVisibility(View.GONE);
                    mHolder.tvUserMore.setVisibility(View.GONE);
                }
            }
            // The outer follow container uses the same either-list rule as the views inside it.
            if (!hasUser && !hasXiaoBian) {
                mHolder.followView.setVisibility(View.GONE);
            } else {
                mHolder.followView.setVisibility(View.VISIBLE);
            }

            if(mParams.getContentType() == null || mParams.getContentType().equals("image")){
                String image[] = mParams.getThumbUrls();

                if (image != null && image.length > 0) {
                    // All grid cells are hidden first, so a post with fewer images than the
                    // previous one leaves no stale cells visible.
                    int childCount = mHolder.gridViewGroup.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        mHolder.gridViewGroup.getChildAt(i).setVisibility(View.GONE);
                    }
                    int len = image.length;
                    // The count picks the layout: one image uses the large view, two use the
                    // paired views, and three or more use the grid.
                    if (len == 1) {
                        if(mParams.getContentType() == null){
                            mParams.setContentType("image");
                        }
                        mHolder.gridViewGroup.setVisibility(View.GONE);
                        mHolder.llTwoPic.setVisibility(View.GONE);
                        mHolder.image.setVisibility(View.VISIBLE);
                        String url = image[0];
                        mHolder.image.setImageUrl(url, imageLoader);
                    } else if (len == 2) {
                        mHolder.llTwoPic.setVisibility(View.VISIBLE);
                        mHolder.gridViewGroup.setVisibility(View.GONE);
                        mHolder.image.setVisibility(View.GONE);
                        ImageUtils.loadImage(mHolder.ivPic1, image[0], R.drawable.content_image_test);
                        ImageUtils.loadImage(mHolder.ivPic2, image[1], R.drawable.content_image_test);
                    } else {

                        mHolder.llTwoPic.setVisibility(View.GONE);
                        mHolder.gridViewGroup.setVisibility(View.VISIBLE);
                        mHolder.image.setVisibility(View.GONE);
                        // The loop is also bounded by the nine children, so images after the ninth
                        // are not shown in the grid, though the browser still receives the full
                        // URL array.
                        for (int i = 0; i < len && i < childCount; i++) {
                            RoundNetworkImageView iv = (RoundNetworkImageView) mHolder.gridViewGroup.getChildAt(i);
                            iv.setImageUrl(image[i], imageLoader);
                            iv.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    mHolder.gridViewGroup.setVisibility(View.GONE);
                    mHolder.image.setVisibility(View.GONE);
                    mHolder.llTwoPic.setVisibility(View.GONE);
                }
                // Image posts hide all video overlays.
                mHolder.viewPlay.setVisibility(View.GONE);
                mHolder.viewMask.setVisibility(View.GONE);
                mHolder.viewInfo.setVisibility(View.GONE);
            }else if(mParams.getContentType().equals("video")){
                mHolder.gridViewGroup.setVisibility(View.GONE);
                mHolder.image.setVisibility(View.VISIBLE);
                mHolder.llTwoPic.setVisibility(View.GONE);

                // The download URL is this configured endpoint with the source URL appended as the
                // srcUrl query parameter.
                String url = ServiceConfig.getInstance().getUrl(
                        "feed.download.video");
                String key = mParams.getVideos()[0].getSrcUrl();
                MomentDownloadManager mgr = MomentDownloadManager.getInstance(
                        getContext());
                DownLoadItem di = mgr.findByKey(key);
                // The first time a video is seen, a new item is registered with the manager in the
                // wait state. It gets zero bytes downloaded plus the video's file size and
                // thumbnail, so later binds and clicks find it by key.
                if (di == null) {
                    di = new DownLoadItem();
                    di.setKey(key);
                    di.setPath(getDownloadPath(key));
                    di.setStatus("wait");
                    di.setDownloadSize(0L);
                    di.setTotalSize(mParams.getVideos()[0].getFileSize());
                    di.setThumbnails(mParams.getVideos()[0].getPictureUrl());
                    di.setUrl(url + "?&srcUrl=" + key);
                    di.setType("moments");
                    MomentDownloadManager.getInstance(getContext()).addMoment(di);
                }
                // Status is read before the path backfill and then compared case-insensitively
                // against over, pause, wait and loading.
                String status = di.getStatus();
                // Gives a path to items stored without one, using the same directory rule as new
                // items.
                if (di.getPath() == null) {
                    di.setPath(getDownloadPath(key));
                }
                // A finished download shows the play icon; any other status shows the mask and
                // progress info instead.
                if (status.equalsIgnoreCase("over")) {
                    mHolder.viewPlay.setVisibility(View.VISIBLE);
                    mHolder.viewMask.setVisibility(View.INVISIBLE);
                    mHolder.viewInfo.setVisibility(View.INVISIBLE);
                } else {
                    mHolder.viewPlay.setVisibility(View.INVISIBLE);
                    mHolder.viewMask.setVisibility(View.VISIBLE);
                    mHolder.viewInfo.setVisibility(View.VISIBLE);
                }
                if (status.equalsIgnoreCase("pause")) {
                    mHolder.tvInfo1.setText("暂停");
                    mHolder.tvInfo2.setVisibility(View.VISIBLE);
                }
                if (status.equalsIgnoreCase("wait")) {
                    mHolder.tvInfo1.setText("点击下载");
                    mHolder.tvInfo2.setVisibility(View.GONE);
                }
                // A zero total is replaced by 102400 on the item itself before the division, which
                // avoids dividing by zero; 51200 bytes of 102400 shows 50%.
                if (status.equalsIgnoreCase("loading")) {
                    mHolder.tvInfo2.setVisibility(View.VISIBLE);
                    long total = di.getTotalSize();
                    if (total == 0) {
                        di.setTotalSize(100L * 1024);
                    }
                    long size = di.getDownloadSize();
                    mHolder.tvInfo1.setText(size * 100 / di.getTotalSize() + "%");
                }
                // The size line is set for every status, though it stays hidden in the wait state.
                String downloadSize = AppUtils.formatFileSize(di.getDownloadSize());
                String totalSize = AppUtils.formatFileSize(di.getTotalSize());
                mHolder.tvInfo2.setText(downloadSize + "/" + totalSize);
                mHolder.image.setImageUrl(di.getThumbnails(), imageLoader);
            }
        }
    }

    /**
     * Constant category string for this kind of post.
     */
    public String getDownloadCagegory() {
        return "expose";
    }

    /**
     * Joins the key onto the download directory, then compares canonical paths. If the result
     * resolves outside that directory, or canonicalisation fails, only the last name segment is
     * kept. A key of "a/../../x.mp4" resolves outside and becomes downloadDir/x.mp4, while
     * "clip.mp4" is kept as is.
     */
    private static String getDownloadPath(String key) {
        String path = MyApplication.downloadDir + "/" + key;
        try {
            String basePath = new File(String.valueOf(MyApplication.downloadDir)).getCanonicalPath();
            // The trailing separator stops a sibling directory such as "downloads2" from matching
            // the prefix "downloads".
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            File file = new File(path).getCanonicalFile();
            if (!file.getPath().startsWith(prefix)) {
                path = MyApplication.downloadDir + "/" + file.getName();
            }
        } catch (IOException e) {
            path = MyApplication.downloadDir + "/" + new File(path).getName();
        }
        return path;
    }

    /**
     * Constant flag string marking this view's downloads as video.
     */
    public String getDownloadFlag() {
        return "video";
    }

    /**
     * Appends each name followed by "、", then trims the final separator, so users A and B give
     * "A、B". The array must be non-empty, which the only caller ensures, because an empty one
     * makes the substring end index negative.
     */
    private String getFavoriteUserStr(User[] favoriteUser) {
        int count = favoriteUser.length;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(favoriteUser[i].getuName() + "、");
        }
        return builder.substring(0, builder.length() - 1);
    }

    /**
     * Routes each action view to a single listener callback with the post id and this view's tag
     * as the position; with no listener set, all these clicks are ignored.
     */
    @Override
    public void onClick(View v) {
        if (mListener != null) {
            switch (v.getId()) {
                case R.id.content_item_post_delete:
                    mListener.onPostFavorite(mParams.getId(), (Integer) getTag());
                    break;
                case R.id.content_item_post_report:
                    mListener.onPostDelete(mParams.getId(), (Integer) getTag());
                    break;
                case R.id.content_item_post_xiaobian_more_tv:
                    mListener.onPostComment(mParams.getId(), (Integer) getTag(),
                            "1");
                    break;
                case R.id.content_item_post_user_more_tv:
                    mListener.onPostComment(mParams.getId(), (Integer) getTag(),
                            "0");
                    break;
                case R.id.iv_comment:
                    // The comment icon passes -1 as the follow index and false for the flag that
                    // the follow-list clicks pass as true.
                    mListener.onPostAuthorFollow(mParams.getId(), mParams.getUser(), false, (Integer) getTag(), -1);
                    break;
                case R.id.iv_zan:
                    mListener.onPostShare(mParams.getId(), (Integer) getTag());
                    break;
            }
        }
    }

    /**
     * Cached child views, filled in once when mHolder is first created and reused on every later
     * bind.
     */
    protected class Holder {
        RoundNetworkImageView image;
        CircleNetworkImageView head;
        TextView tvUserName;
        TextView tvTime;
        TextView tvDesc;
        TextView tvLike;
        TextView tvXiaoBianTitle;
        TextView tvXiaoBianMore;
        TextView tvUserTitle;
        TextView tvUserMore;
        TextView tvInfo1;
        TextView tvInfo2;
        TextView btDel;
        TextView btReport;
        ViewGroup listViewGroupxiaobian;
        ViewGroup listViewGroupUser;
        GridLayout gridViewGroup;
        RoundNetworkImageView ivPic1;
        RoundNetworkImageView ivPic2;
        View llTwoPic;
        View followView;
        View divide1;
        View divide2;
        View viewMask;
        View viewPlay;
        View viewInfo;
        ImageView ivComment;
        TextView ivZan;
    }
}
