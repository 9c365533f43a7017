/*
 * Shows one comment in a list with the commenter's head image, name, a relative posting time, the
 * text and a star rating. The views and a click listener are set up once, on the first bind. Each
 * later bind fills them from the FollowItem in mParams and hides a field when its data is missing.
 * Tapping the head opens the personal centre of whoever is bound at the moment of the tap.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.follow.FollowItem;
import com.welravio.app.digitalcity.bean.follow.User;
import com.welravio.app.digitalcity.util.DateUtils;
import com.welravio.app.digitalcity.util.DialogUtils;
import com.welravio.app.digitalcity.widget.RoundNetworkImageView;

import java.util.Date;

/**
 * 评论列表单项展示
 */
public class ContentItemFollowView extends BaseViewGroup<FollowItem> {

	/**
	 * Cached views plus the one head click listener, created together on the first updateView.
	 */
	private Holder mHolder;

	public ContentItemFollowView(Context context) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.content_item_follow,
				this);
	}

	public ContentItemFollowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.content_item_follow,
				this);
	}

	@Override
	public void updateView() {
		super.updateView();
		// The shared Volley loader is needed to fetch the head image URL.
		ImageLoader imageLoader = ((MyApplication) getContext()
				.getApplicationContext()).getImageLoader();

		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.ivHead = (RoundNetworkImageView) findViewById(R.id.content_follow_list_image_iv);
			// When the head URL is empty, this image is what the view falls back to.
			mHolder.ivHead.setDefaultImageResId(R.drawable.icon_user_comment_head);
			// The listener is attached only once, but it reads mParams when clicked, so after
			// recycling it opens the user of the current item and not the first one.
			mHolder.ivHead.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					User user=mParams.getUser();
					// Comments with no user do nothing on tap.
					if(user!=null){
						DialogUtils.openPersonalCenter(getContext(), user.getuid());
					}
				}
			});
			mHolder.tvName = (TextView) findViewById(R.id.content_item_follow_username);
			mHolder.tvTime = (TextView) findViewById(R.id.content_item_follow_time);
			mHolder.tvContent = (TextView) findViewById(R.id.content_item_follow_content);
			mHolder.rbStar = (RatingBar) findViewById(R.id.content_item_follow_ratingBar);
		}

		User user=mParams.getUser();
		if(user!=null){
			String head = user.getuHead();
			// An empty URL makes NetworkImageView cancel any pending load and show the default
			// head, which clears a head left over from a recycled row.
			if(head!=null && (!head.equals(""))){
				mHolder.ivHead.setImageUrl(head, imageLoader);
			}else{
				mHolder.ivHead.setImageUrl("", imageLoader);
			}
			// This reads the same user object that was null-checked above.
			String name=mParams.getUser().getuName();
			if(name!=null && (!"".equals(name))){
				mHolder.tvName.setVisibility(View.VISIBLE);
				mHolder.tvName.setText(name);
			}else{
				mHolder.tvName.setVisibility(View.GONE);
			}
		}else{
			// With no user the head is reset the same way and the name is hidden.
			mHolder.ivHead.setImageUrl("", imageLoader);
			mHolder.tvName.setVisibility(View.GONE);
		}
		
		
		String time=mParams.getDate();
		// Null and empty times hide the view. A time that cannot be parsed leaves the view visible
		// with the text it already had.
		if (!TextUtils.isEmpty(time)) {
			mHolder.tvTime.setVisibility(View.VISIBLE);
			Date date = DateUtils.parseDateTime(time);
			if (date != null) {
				// The parsed date is passed as epoch milliseconds to get text relative to now.
				String time_s = DateUtils.formatRelativeTime(date
						.getTime());
				mHolder.tvTime.setText(time_s);
			}
		} else {
			mHolder.tvTime.setVisibility(View.GONE);
		}
		
		String content=mParams.getContent();
		// The comment body is hidden when it is empty.
		if(!TextUtils.isEmpty(content)){
			mHolder.tvContent.setVisibility(View.VISIBLE);
			mHolder.tvContent.setText(content);
		}else{
			mHolder.tvContent.setVisibility(View.GONE);
		}
		
		int star=mParams.getStar();
		// A star value of -1 is the no-rating case.
		if(star==-1){
			mHolder.rbStar.setVisibility(View.GONE);
		}else{
			mHolder.rbStar.setVisibility(View.GONE);
			// The int star count is widened to the float that RatingBar takes.
			mHolder.rbStar.setRating(star);
		}
	}

	/**
	 * 
	 * 自定义的holder里边是控件的部分
	 *
	 */
	private class Holder {
		/**
		 * The head image, which is also the click target that opens the user's personal centre.
		 */
		RoundNetworkImageView ivHead;
		TextView tvName, tvTime, tvContent;
		RatingBar rbStar;
	}
}
