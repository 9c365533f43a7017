/*
 * Renders one post as a list row with these parts: the author's avatar and name, a relative time,
 * the description, a horizontal gallery of thumbnails, like and reply counts, up to three hot
 * follow-ups and a collapsible content area. The first updateView call builds a Holder of child
 * views and wires every listener once. Each later call only rebinds those views from mParams, the
 * ContentItem supplied through BaseViewGroup. The listeners read mParams and this view's tag when
 * a click happens, so they act on whichever item was bound last. Button and follow-up clicks go to
 * the PostActionListener set through setOnPostActionListener, and avatar and gallery taps are
 * handled here.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.digitalcity.widget.RoundNetworkImageView;
import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.diagram.ImageBrowerActivity;
import com.welravio.app.digitalcity.util.PreferenceUtils;
import com.welravio.app.digitalcity.util.DateUtils;
import com.welravio.app.digitalcity.util.DialogUtils;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.bean.follow.FollowItem;
import com.welravio.app.digitalcity.bean.follow.User;
import com.welravio.app.digitalcity.listener.PostActionSource;
import com.welravio.app.digitalcity.listener.PostActionListener;
import com.welravio.app.digitalcity.widget.GalleryFlow;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements View.OnClickListener for its own buttons and PostActionSource so that an owner can
 * attach a PostActionListener.
 */
public class ContentItemPostView2 extends BaseViewGroup<ContentItem> implements View.OnClickListener,
    PostActionSource {

    public ContentItemPostView2(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.content_item_post_2, this);
    }

    public ContentItemPostView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.content_item_post_2, this);
    }

    /**
     * Stays null until the first updateView builds it, then is kept for the life of the view, so
     * no child view is looked up before the first bind.
     */
    private Holder mHolder;

    private class Holder {
        NetworkImageView head;
        TextView tvUserName;
        TextView tvTime;
        TextView tvDesc;
        GalleryFlow gallery;
        ArrayList<String> mUrlList;
        GalleryAdapter galleryAdapter;
        ViewGroup listViewGroup;
        Button btDel;
        Button btShare;
        Button btLike;
        Button btReplay;
        TextView tvMore;
        View contentView;
        CheckBox explodeCb;
        TextView tvLikeCount;
        TextView tvReplayCount;
        View followView;
        View devide2;
    }

    @Override
    public void updateView() {
        super.updateView();

        Context context = getContext();
        // The shared Volley ImageLoader comes from the application object, so this cast requires
        // the application class to be MyApplication.
        ImageLoader imageLoader = ((MyApplication) getContext().getApplicationContext()).getImageLoader();

        // Setup runs only once per view: later updateView calls skip this block and only rebind,
        // so a list that reuses this row does not add the listeners again.
        if (mHolder == null) {
            mHolder = new Holder();
            mHolder.head = (NetworkImageView) findViewById(R.id.content_item_post_image_iv);
            ((RoundNetworkImageView) mHolder.head).setRound(true, getContext().getResources().getDimension(R.dimen.follow_user_face_round_2));
            mHolder.head.setDefaultImageResId(R.drawable.ic_user);
            mHolder.head.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    User user = mParams.getUser();
                    // The avatar opens the author's personal center only when the post has a user
                    // and the item allows head clicks; otherwise the tap does nothing.
                    if (user != null && mParams.isHeadClickEnable()) {
                        DialogUtils.openPersonalCenter(getContext(), user.getuid());
                    }
                }
            });
            mHolder.tvUserName = (TextView) findViewById(R.id.content_item_post_username_tv);
            mHolder.tvTime = (TextView) findViewById(R.id.content_item_post_time);
            mHolder.tvDesc = (TextView) findViewById(R.id.content_item_post_description_tv);
            mHolder.gallery = (GalleryFlow) findViewById(R.id.content_item_post_gallery);
            mHolder.gallery.setSpacing(65);
            mHolder.gallery.setFadingEdgeLength(0);
            mHolder.gallery.setGravity(Gravity.CENTER_VERTICAL);
            mHolder.gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getContext(), ImageBrowerActivity.class);
                    // The activity gets the whole thumbnail array and the tapped index; the index
                    // matches the array because the adapter list is filled from that array in the
                    // same order.
                    intent.putExtra("INTENT_KEY_PARAM", mParams.getThumbUrls());
                    intent.putExtra("INTENT_KEY_GALLERY_POSITION", position);
                    getContext().startActivity(intent);
                }
            });
            // mUrlList is handed to the adapter by reference; updateView later clears and refills
            // this same list, and the adapter reads its count and URLs from it directly.
            mHolder.mUrlList = new ArrayList<String>();
            mHolder.galleryAdapter = new GalleryAdapter(context, mHolder.mUrlList, imageLoader);
            mHolder.gallery.setAdapter(mHolder.galleryAdapter);
            mHolder.btDel = (Button) findViewById(R.id.content_item_post_delete);
            mHolder.btDel.setOnClickListener(this);
            mHolder.btLike = (Button) findViewById(R.id.content_item_post_like);
            mHolder.btLike.setOnClickListener(this);
            mHolder.btReplay = (Button) findViewById(R.id.content_item_post_replay);
            mHolder.btReplay.setOnClickListener(this);
            mHolder.btShare = (Button) findViewById(R.id.content_item_post_share);
            mHolder.btShare.setOnClickListener(this);

            mHolder.listViewGroup = (ViewGroup) findViewById(R.id.content_item_post_list_group);
            // Exactly three follow-up rows are created, with ids 0 to 2; those ids also serve as
            // indexes into getHotFollows(), and binding never shows more than three rows.
            for (int i = 0; i < 3; i++) {
                FollowItemView3 child = new FollowItemView3(context);
                child.setId(i);
                mHolder.listViewGroup.addView(child);
                child.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            int id = v.getId();
                            // The clicked row's id picks the follow-up, e.g. the second row (id 1)
                            // reports getHotFollows()[1]; getTag() here is this post view's tag,
                            // the row position, and not the child's tag.
                            FollowItem followItem = mParams.getHotFollows()[id];
                            mListener.onPostAuthorFollow(mParams.getId(), followItem.getUser(), true,
                                (Integer) getTag(), id);
                        }
                    }
                });
            }
            mHolder.followView = findViewById(R.id.content_item_post_follows_view);
            mHolder.devide2 = findViewById(R.id.content_item_post_devide2);
            mHolder.tvMore = (TextView) findViewById(R.id.content_item_post_more_tv);
            mHolder.tvMore.setOnClickListener(this);
            mHolder.contentView = findViewById(R.id.content_item_post_content);
            mHolder.explodeCb = (CheckBox) findViewById(R.id.content_item_post_explode_cb);
            // The checked state is written back to the item, and the end of updateView reads it
            // with isChecked(), so the expanded state survives a rebind.
            mHolder.explodeCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mParams.setChecked(isChecked);
                    if (isChecked) {
                        mHolder.contentView.setVisibility(View.VISIBLE);
                    } else {
                        mHolder.contentView.setVisibility(View.GONE);
                    }
                }
            });
            mHolder.tvLikeCount = (TextView) findViewById(R.id.content_item_post_like_count);
            mHolder.tvReplayCount = (TextView) findViewById(R.id.content_item_post_replay_count);
        }

        // 头像
        if (mParams.getUser() != null) {
            String headPath = mParams.getUser().getuHead();
            // A null or empty avatar path binds a null URL, which replaces any image or request
            // left over from the item this row showed before.
            if (headPath != null && !headPath.equals("")) {
                mHolder.head.setImageUrl(headPath, imageLoader);
            } else {
                mHolder.head.setImageUrl(null, imageLoader);
            }
            // 用户名
            String username = mParams.getUser().getuName();
            if (username != null && !"".equals(username)) {
                mHolder.tvUserName.setVisibility(View.VISIBLE);
                mHolder.tvUserName.setText(username);
            } else {
                mHolder.tvUserName.setVisibility(View.GONE);
            }
            // 是否删除
            if (PreferenceUtils.getInstance(getContext()).getBoolean(
                "preference_key_is_login")) {
                // The delete button appears only when a user is logged in and the stored user id
                // equals the post author's uid; when logged out, or for another author, it is
                // hidden.
                if (PreferenceUtils
                    .getInstance(getContext())
                    .getString("preference_user_id")
                    .equals(mParams.getUser().getuid())) {
                    mHolder.btDel.setVisibility(View.VISIBLE);
                } else {
                    mHolder.btDel.setVisibility(View.GONE);
                }
            } else {
                mHolder.btDel.setVisibility(View.GONE);
            }
        } else {
            // Without a user the avatar, name and delete button are all reset, so nothing carries
            // over from the previous item.
            mHolder.head.setImageUrl(null, imageLoader);
            mHolder.tvUserName.setVisibility(View.GONE);
            mHolder.btDel.setVisibility(View.GONE);
        }

        // 时间
        String time = mParams.getDate();
        if (time != null && !"".equals(time)) {
            mHolder.tvTime.setVisibility(View.VISIBLE);
            // A date that parses is formatted by DateUtils.formatRelativeTime; if parsing returns
            // null, the raw string is shown unchanged.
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

        // 描述
        String desc = mParams.getDescription();
        // A null or empty description hides the text view rather than showing a blank line.
        if (desc != null && !"".equals(desc)) {
            mHolder.tvDesc.setVisibility(View.VISIBLE);
            mHolder.tvDesc.setText(desc);
        } else {
            mHolder.tvDesc.setVisibility(View.GONE);
        }

        // 图片
        String[] thumbUrls = mParams.getThumbUrls();
        // The adapter list is refilled in place, in array order, and the gallery is shown; with no
        // thumbnails the gallery is hidden and the list keeps old entries that are not displayed.
        if (thumbUrls != null && thumbUrls.length > 0) {
            // 修改适配器
            mHolder.mUrlList.clear();
            int length = thumbUrls.length;
            for (String str : thumbUrls) {
                mHolder.mUrlList.add(str);
                mHolder.galleryAdapter.notifyDataSetChanged();
            }
            if (length > 1) {
                // With two or more images, index 1 is selected so the gallery centres the second
                // one; e.g. with three thumbnails one image sits on each side of it. A single
                // image keeps the default selection.
                mHolder.gallery.setSelection(1);
            }
            mHolder.gallery.setVisibility(View.VISIBLE);
        } else {
            mHolder.gallery.setVisibility(View.GONE);
        }

        // 喜欢数
        String likeCount = mParams.getLikeCount();
        // A null or empty count shows as (0), so both branches give the bracketed form; e.g. "12"
        // becomes (12).
        if (!TextUtils.isEmpty(likeCount)) {
            mHolder.tvLikeCount.setText("(" + likeCount + ")");
        } else {
            mHolder.tvLikeCount.setText("(0)");
        }

        // 跟帖
        FollowItem[] follows = mParams.getHotFollows();
        if (follows != null && follows.length > 0) {

            // All three rows are hidden first, so rows left visible by an item with more
            // follow-ups do not stay on screen when this item has fewer.
            int childCount = mHolder.listViewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = mHolder.listViewGroup.getChildAt(i);
                childView.setVisibility(View.GONE);
            }

            // At most three follow-ups are bound, one per row; e.g. with five follow-ups only rows
            // 0 to 2 are filled.
            int length = follows.length > 3 ? 3 : follows.length;
            for (int i = 0; i < length; i++) {
                FollowItemView3 childView = (FollowItemView3) mHolder.listViewGroup.getChildAt(i);
                FollowItem followItem = follows[i];
                childView.setParam(followItem);
                childView.updateView();
                childView.setVisibility(View.VISIBLE);
            }

            // The more link uses the total follow count, not the array length. With a count of 7
            // the follow_more resource is used as a format pattern with "4", the number not
            // listed. A count of 3 or less hides the link and its divider.
            int followCount = mParams.getFollowCount();
            if (followCount > 3) {
                String prev = context.getResources().getString(R.string.follow_more);
                String str = String.format(prev, "" + (followCount - 3));
                mHolder.tvMore.setText(str);
                mHolder.tvMore.setVisibility(View.VISIBLE);
                mHolder.devide2.setVisibility(View.VISIBLE);
            } else {
                mHolder.tvMore.setVisibility(View.GONE);
                mHolder.devide2.setVisibility(View.GONE);
            }
            mHolder.listViewGroup.setVisibility(View.VISIBLE);
            // The reply label shows the total follow count in brackets, and the else branch below
            // shows (0).
            mHolder.tvReplayCount.setText("(" + followCount + ")");
        } else {
            mHolder.listViewGroup.setVisibility(View.GONE);
            mHolder.tvMore.setVisibility(View.GONE);
            mHolder.devide2.setVisibility(View.GONE);
            mHolder.tvReplayCount.setText("(0)");
        }

        // The outer follow section uses the same test as the branch above: it is hidden when the
        // array is null or empty.
        if (follows == null || follows.length == 0)
            mHolder.followView.setVisibility(View.GONE);
        else
            mHolder.followView.setVisibility(View.VISIBLE);

        // The content area's visibility is restored from the stored checked flag on every bind, so
        // a reused row shows the state saved for this item.
        if (mParams.isChecked()) {
            mHolder.contentView.setVisibility(View.VISIBLE);
        } else {
            mHolder.contentView.setVisibility(View.GONE);
        }
    }

    /**
     * Adapts the shared URL list to gallery cells; getItem and getItemId return fixed values, so
     * the click handler relies on position alone.
     */
    private class GalleryAdapter extends BaseAdapter {
        private Context mContext;
        private List<String> mImagrUrls;
        private ImageLoader mImageLoader;

        public GalleryAdapter(Context context, List<String> imagrUrls,
            ImageLoader imageLoader) {
            mContext = context;
            mImagrUrls = imagrUrls;
            mImageLoader = imageLoader;
        }

        @Override
        public int getCount() {
            // The count is read from the shared list each time, so it changes as soon as
            // updateView refills that list.
            return mImagrUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NetworkImageView imageView = null;
            // A new cell gets a fixed pixel size from dimension resources; a recycled convertView
            // keeps its size and is only rebound below.
            if (convertView == null) {
                imageView = new NetworkImageView(mContext);
                int w = mContext.getResources().getDimensionPixelSize(
                    R.dimen.post_image_size_width);
                int h = mContext.getResources().getDimensionPixelSize(
                    R.dimen.post_image_size_height);
                imageView.setLayoutParams(new Gallery.LayoutParams(w, h));
            } else {
                imageView = (NetworkImageView) convertView;
            }
            // Scale type, id, placeholder and URL are set on every call, so a recycled cell loads
            // the new position's image instead of keeping the old one.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setId(position);
            imageView.setDefaultImageResId(R.drawable.content_image_test2);
            imageView.setImageUrl(mImagrUrls.get(position), mImageLoader);
            return imageView;
        }

    }

    /**
     * Null until setOnPostActionListener is called; while it is null, onClick and the follow-up
     * rows do nothing.
     */
    private PostActionListener mListener;

    /**
     * Every action passes the row position from getTag(), which must be an Integer. The reply
     * button sends -1 as the follow index to mean the post itself. The buttons call the listener
     * methods that do their job in PostListContentFragment, as ContentItemPostView does.
     */
    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // Dispatch goes by view id, so only the five ids wired in updateView reach a listener
            // call; any other id falls to default and is ignored.
            switch (v.getId()) {
                case R.id.content_item_post_delete:
                    mListener.onPostFavorite(mParams.getId(), (Integer) getTag());
                    break;
                case R.id.content_item_post_like:
                    mListener.onPostShare(mParams.getId(),
                        (Integer) getTag());
                    break;
                case R.id.content_item_post_replay:
                    mListener.onPostAuthorFollow(mParams.getId(), mParams.getUser(), false,
                        (Integer) getTag(), -1);
                    break;
                case R.id.content_item_post_share:
                    mListener.onPostReport(mParams.getId(),
                        (Integer) getTag());
                    break;
                case R.id.content_item_post_more_tv:
                    mListener.onPostComment(mParams.getId(), (Integer) getTag(), null);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void setOnPostActionListener(PostActionListener listener) {
        // Replaces any earlier listener; passing null turns click forwarding off.
        mListener = listener;
    }
}
