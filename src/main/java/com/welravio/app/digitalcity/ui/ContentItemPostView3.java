/*
 * Renders one post as a card: avatar, user name, relative time, text content, reply and like
 * counts, and a media area chosen by the item's type. Text and image posts show a single large
 * image for one thumbnail, or a grid of up to nine cells for several. Video posts show a cover
 * image with a play overlay. The first updateView call creates the Holder and the nine grid cells,
 * and each later call with a non-null mParams rebinds from the item and hides media views that the
 * item does not use.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.util.DateUtils;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.content.ContentItem;

import java.util.Date;

public class ContentItemPostView3 extends BaseViewGroup<ContentItem> {

    public ContentItemPostView3(Context context) {
        super(context);
        // Grid cell size and margin are read before the layout is inflated; they are pixel sizes,
        // later used for each cell's width, height and right and bottom margins.
        moreImageW = context.getResources().getDimensionPixelSize(R.dimen.content_post_image_more);
        imageMargin = context.getResources().getDimensionPixelSize(R.dimen.content_post_gridLayout_margin);
        LayoutInflater.from(context).inflate(R.layout.content_item_post_view3, this);
    }

    public ContentItemPostView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        moreImageW = context.getResources().getDimensionPixelSize(R.dimen.content_post_image_more);
        imageMargin = context.getResources().getDimensionPixelSize(R.dimen.content_post_gridLayout_margin);
        LayoutInflater.from(context).inflate(R.layout.content_item_post_view3, this);
    }
    /**
     * These -1 initialisers run after super() but before the rest of the constructor body, so both
     * constructors replace them with the resource sizes before any cell is built.
     */
    private int moreImageW = -1;
    private int imageMargin = -1;

    /**
     * Null until the first updateView; it is protected, so subclasses see the same lazily built
     * holder.
     */
    protected Holder mHolder;

    private class Holder {
        TextView tvContent;
        TextView tvUserName;
        NetworkImageView ivHeadImage;
        TextView tvTime;
        TextView tvReplay;
        TextView tvLike;
        GridLayout gridViewGroup;
        NetworkImageView image;
        NetworkImageView videoImage;
        View viewPlay;
    }

    @Override
    public void updateView() {
        super.updateView();

        Context context = getContext();
        ImageLoader imageLoader = ((MyApplication) getContext().getApplicationContext()).getImageLoader();

        // Setup runs once per view, so the nine cells are added to the grid only once even when
        // the card is rebound many times.
        if (mHolder == null) {
            mHolder = new Holder();
            mHolder.tvContent = (TextView) findViewById(R.id.content_item_post3_content);
            mHolder.tvUserName = (TextView) findViewById(R.id.content_item_post3_username);
            mHolder.ivHeadImage = (NetworkImageView) findViewById(R.id.content_item_post3_head_image);
            mHolder.ivHeadImage.setDefaultImageResId(R.drawable.btn_usercenter);
            mHolder.tvTime = (TextView) findViewById(R.id.content_item_post3_time);
            mHolder.tvReplay = (TextView) findViewById(R.id.content_item_post3_replay);
            mHolder.tvLike = (TextView) findViewById(R.id.content_item_post3_like);

            mHolder.gridViewGroup = (GridLayout) findViewById(R.id.content_item_post3_gridLayout);
            mHolder.image = (NetworkImageView) findViewById(R.id.content_item_post3_imageview);
            mHolder.image.setDefaultImageResId(R.drawable.content_image_test2);
            mHolder.videoImage = (NetworkImageView) findViewById(R.id.content_item_post3_video);
            mHolder.videoImage.setDefaultImageResId(R.drawable.content_image_test);
            mHolder.viewPlay=(ImageView) findViewById(R.id.id_download_item_play);
            // Nine fixed cells are made; binding shows at most nine thumbnails and skips the rest.
            for (int i = 0; i < 9; i++) {
                NetworkImageView image = new NetworkImageView(context);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setVisibility(View.GONE);
                image.setId(i);
                image.setDefaultImageResId(R.drawable.content_image_test2);
                image.setTag(i);

                // Each cell is a moreImageW square with an imageMargin gap on its right and
                // bottom; cells are added in order with ids and tags 0 to 8.
                GridLayout.LayoutParams lp = new GridLayout.LayoutParams(
                        new ViewGroup.MarginLayoutParams(moreImageW, moreImageW));
                lp.bottomMargin = imageMargin;
                lp.rightMargin = imageMargin;
                image.setLayoutParams(lp);
                mHolder.gridViewGroup.addView(image, lp);
            }

            mHolder.viewPlay = findViewById(R.id.id_download_item_play);
        }

        // With no item set, nothing is rebound and every view keeps its current content.
        if (mParams != null) {

            if (mParams.getUser() != null) {
                String headImage = mParams.getUser().getuHead();
                if (!TextUtils.isEmpty(headImage)) {
                    mHolder.ivHeadImage.setImageUrl(headImage, imageLoader);
                } else {
                    // Clearing the URL first drops any pending request for the previous avatar,
                    // and then the btn_usercenter drawable is set directly.
                    mHolder.ivHeadImage.setImageUrl(null, imageLoader);
                    mHolder.ivHeadImage.setImageResource(R.drawable.btn_usercenter);
                }

                String name = mParams.getUser().getuName();
                if (name != null && !"".equals(name)) {
                    mHolder.tvUserName.setVisibility(View.VISIBLE);
                    mHolder.tvUserName.setText(name);
                } else {
                    // An empty name becomes a single space instead of hiding the view, and the
                    // view's visibility is not changed here.
                    mHolder.tvUserName.setText(" ");
                }

            }

            String time = mParams.getDate();
            if (time != null && !"".equals(time)) {
                mHolder.tvTime.setVisibility(View.VISIBLE);
                Date date = DateUtils.parseDateTime(time);
                if (date != null) {
                    String txt = DateUtils.formatRelativeTime(date.getTime());
                    mHolder.tvTime.setText(txt);
                } else {
                    mHolder.tvTime.setText(time);// If has error, it will display
                    // origin data.
                }
            } else {
                mHolder.tvTime.setVisibility(View.GONE);
            }

            String content = mParams.getContent();
            if (content != null && !"".equals(content)) {
                mHolder.tvContent.setVisibility(View.VISIBLE);
                mHolder.tvContent.setText(content);
            } else {
                mHolder.tvContent.setVisibility(View.GONE);
            }

            // Reply and like counts are shown with a leading space and hidden when null or empty;
            // e.g. "5" displays as " 5".
            String replayCount = mParams.getResponseCount();
            if (!TextUtils.isEmpty(replayCount)) {
                mHolder.tvReplay.setVisibility(View.VISIBLE);
                mHolder.tvReplay.setText(" " + replayCount);
            } else {
                mHolder.tvReplay.setVisibility(View.GONE);
            }
            String likeCount = mParams.getLikeCount();
            if (!TextUtils.isEmpty(likeCount)) {
                mHolder.tvLike.setVisibility(View.VISIBLE);
                mHolder.tvLike.setText(" " + likeCount);
            } else {
                mHolder.tvLike.setVisibility(View.GONE);
            }

            // A missing type is handled as text or image; with a single image the null check further
            // down sets it to "image".
            if (mParams.getType() == null || "text".equals(mParams.getType())
                    || "image".equals(mParams.getType())) {
                mHolder.videoImage.setVisibility(View.GONE);

                String[] imageUrls = mParams.getThumbUrls();
                if (imageUrls != null && imageUrls.length > 0) {

                    // All nine cells are hidden first: if the previous item filled six and this
                    // one has four, cells 4 and 5 would otherwise stay visible.
                    int count = mHolder.gridViewGroup.getChildCount();
                    for (int i = 0; i < count; i++) {
                        View child = mHolder.gridViewGroup.getChildAt(i);
                        child.setVisibility(View.GONE);
                    }

                    int length = imageUrls.length;
                    if (length == 1) {
                        // The new type is written into the ContentItem itself, so it stays set
                        // after this bind for any later reader of the same item.
                        if (mParams.getType() == null)
                            mParams.setType("image");

                        mHolder.gridViewGroup.setVisibility(View.GONE);
                        mHolder.image.setVisibility(View.VISIBLE);
                        // A single thumbnail goes to the large single-image view instead of the
                        // grid.
                        String imgUrl = imageUrls[0];
                        mHolder.image.setImageUrl(imgUrl, imageLoader);
                    } else {
                        mHolder.gridViewGroup.setVisibility(View.VISIBLE);
                        mHolder.image.setVisibility(View.GONE);
                        // The loop fills only the cells that have a URL; e.g. four URLs fill cells
                        // 0 to 3, and cells 4 to 8 stay hidden from the reset above.
                        for (int i = 0; i < length && i < count; i++) {
                            NetworkImageView childView =
                                    (NetworkImageView) mHolder.gridViewGroup.getChildAt(i);
                            childView.setImageUrl(imageUrls[i], imageLoader);
                            childView.setVisibility(View.VISIBLE);
                        }
                    }
                    mHolder.gridViewGroup.setVisibility(View.VISIBLE);
                } else {
                    // With no thumbnails, both the grid and the single image are hidden.
                    mHolder.gridViewGroup.setVisibility(View.GONE);
                    mHolder.image.setVisibility(View.GONE);
                }
                //若是不是视频
                mHolder.viewPlay.setVisibility(View.GONE);
            } else if (mParams.getType().equals("video")) {
                mHolder.image.setVisibility(View.GONE);
                mHolder.videoImage.setVisibility(View.VISIBLE);

                mHolder.gridViewGroup.setVisibility(View.GONE);

                // In the video case the large image stays hidden, so whatever url it was bound to
                // before does not show.
                mHolder.image.setVisibility(View.GONE);

                mHolder.viewPlay.setVisibility(View.VISIBLE);
                String[] videoImageUrls = mParams.getThumbUrls();
                // The first thumbnail serves as the video cover; with no thumbnails the URL is
                // cleared and the content_image_test drawable is set directly.
                if (videoImageUrls != null && videoImageUrls.length > 0) {
                    String imgUrl = videoImageUrls[0];
                    mHolder.videoImage.setImageUrl(imgUrl, imageLoader);
                } else {
                    mHolder.videoImage.setImageUrl(null, imageLoader);
                    mHolder.videoImage.setImageResource(R.drawable.content_image_test);
                }
            }
        }
    }
}
