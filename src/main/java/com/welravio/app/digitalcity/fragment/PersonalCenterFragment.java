/*
 * Shows a profile page for the person whose id arrives in the fragment arguments: a header with
 * name, avatar, signature, follow button and follow and fan counts sits above a list of that
 * person's posts. onStart triggers loadData, which asks the search cache to load page 0 for
 * personId. The resulting Content passes through showContent, which tags the items with the
 * profile's user and then fills the header through bindUserInfo. Follow toggling and signature
 * saving send requests over requestQueue2 behind loadingDialog2, and on success they patch the
 * header locally instead of reloading. The header widgets are created in createHeaderView and
 * released in onDetach.
 */
package com.welravio.app.digitalcity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.welravio.app.digitalcity.AppGlobals;
import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.SlideContentActivity;
import com.welravio.app.digitalcity.activity.UserHomepageActivity;
import com.welravio.app.digitalcity.activity.WebViewActivity;
import com.welravio.app.digitalcity.adapter.GroupListAdapter;
import com.welravio.app.digitalcity.api.ApiRequests;
import com.welravio.app.digitalcity.bean.ResultBean;
import com.welravio.app.digitalcity.bean.content.Content;
import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.bean.follow.User;
import com.welravio.app.digitalcity.bean.menu.MenuTargetView;
import com.welravio.app.digitalcity.bean.menu.Params;
import com.welravio.app.digitalcity.cache.ContentCache;
import com.welravio.app.digitalcity.cache.ContentSearchCache;
import com.welravio.app.digitalcity.http.RequestCallback;
import com.welravio.app.digitalcity.http.RequestResult;
import com.welravio.app.digitalcity.util.ToastUtils;
import com.welravio.app.digitalcity.ui.ContentItem_news_1;
import com.welravio.app.digitalcity.util.DialogUtils;
import com.welravio.app.digitalcity.util.PreferenceUtils;
import com.welravio.app.digitalcity.widget.RoundNetworkImageView;

import java.util.ArrayList;

/**
 * 个人中心
 * 
 */
public class PersonalCenterFragment extends PostListContentFragment implements View.OnClickListener  {
    
	private View rootView;
	private EditText signatureEdit;
	private TextView  saveButton, nameText, attentButton, fansText, attentionsText, creditButton;
	private RoundNetworkImageView headImage;
    /**
     * Holds the signature text captured when the edit field gains focus, so onBackPressed can
     * restore it and discard unsaved edits.
     */
    private String savedSignature;
	/**
	 * Id of the profile being shown. It is read from the arguments in onAttach and sent with the
	 * load, follow and user-list requests.
	 */
	private String personId;
	/**
	 * Local copies of the counts. bindUserInfo seeds them and follow toggles adjust them, so the
	 * labels change without a reload.
	 */
	private int attentionCount = 0;
	private int fansCount = 0;

    protected Dialog loadingDialog2;
	/**
	 * Set only when a load is actually issued, so onStart retries on each start until a category
	 * target exists and the user is logged in.
	 */
	private boolean loadRequested = false;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Bundle data = getArguments();
		personId = data.getString("INTENT_KEY_PERSON_ID");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if(!loadRequested) {
			loadData(false);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(AppGlobals.notificationId == 1) {
			setDividerHeight(0);
		}
    	// This compact progress dialog is shared by the follow and signature requests, which show
    	// it in onStart and dismiss it in onResult.
    	loadingDialog2 = DialogUtils.createCompactProgressDialog(getActivity());
		
		//不需要下拉和上拉更多
		setPullEnabled(false);
	}
	
	@Override
	public View createHeaderView() {
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.personal_center_view, null);
		initViews(rootView);
		return rootView;
	}
	
	private void initViews(View rootView) {
		headImage = (RoundNetworkImageView) rootView.findViewById(R.id.personal_center_head);
		headImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The avatar opens the profile editor only when the logged-in user's id equals
				// personId. The request goes through the activity, so its result (code 4) reaches
				// the activity's onActivityResult rather than this fragment's.
				if(PreferenceUtils.getInstance(getActivity()).getString("preference_user_id")
						.equals(personId)) {
					
					//如果是登录用户中心，进入修改界面
					getActivity().startActivityForResult(new Intent(getActivity(), UserHomepageActivity.class), 4);
				}
				
			}
		});
		nameText = (TextView)rootView.findViewById(R.id.personal_center_name);
		attentButton = (TextView)rootView.findViewById(R.id.personal_center_attent);
		fansText = (TextView)rootView.findViewById(R.id.personal_center_bt_fans);
		attentionsText = (TextView)rootView.findViewById(R.id.personal_center_bt_attentions);
		saveButton = (TextView)rootView.findViewById(R.id.personal_center_bt_save);
		creditButton = (TextView)rootView.findViewById(R.id.personal_center_bt_credit);
		// bindUserInfo checks the same two notificationId values before filling in the credit
		// text, so a hidden button is never given text.
		if(AppGlobals.notificationId == 4 || AppGlobals.notificationId == 6) {
			creditButton.setVisibility(View.GONE);
		}
		
		signatureEdit = (EditText)rootView.findViewById(R.id.personal_center_signature_edit);
		signatureEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On gaining focus the save button appears and the current text is captured for a
				// possible back-press revert. Losing focus changes nothing.
				if (hasFocus) {
					saveButton.setVisibility(View.VISIBLE);
					savedSignature = signatureEdit.getEditableText().toString();
				}
			}
		});
		
		fansText.setOnClickListener(this);
		attentionsText.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		attentButton.setOnClickListener(this);
		creditButton.setOnClickListener(this);
	}
	
	@Override
	public ContentCache initHeaderView() {
		// loadData and loadMore call this getter on each request instead of keeping the cache in a
		// field.
		return ContentSearchCache.getSearchInstance();
	}
	
	@Override
    public void loadData(boolean needClear) {
    	// Both a category target and the logged-in flag are required. Otherwise nothing is
    	// requested and loadRequested stays false.
    	if(categoryTarget != null && 
    			PreferenceUtils.getInstance(getActivity()).getBoolean("preference_key_is_login")) {
    		
    		loadRequested = true;
    		// Always requests page 0 of personId's posts. needClear and the footer view are passed
    		// to the cache unchanged.
    		initHeaderView().load(requestQueue2, initFooterView(), categoryTarget, 0, needClear, personId);
		}
	}
	
    @Override
	public void loadMore() {
		if (loading == false) {
			
			loading = true;
			// loadMore asks for currentPage + 1 and never clears the list. loading is set before
			// the request, so repeat calls are dropped until the flag is cleared.
			initHeaderView().load(requestQueue2, reloadView(), categoryTarget, currentPage + 1, false, personId);
		}
	}
    
    @Override
	public void showContent(Content content) {
    	if(content != null && content.getContent() != null) {
    		// When the response carries a user, each item gets that user and has head clicks
    		// turned off, since every item on this page belongs to that one person.
    		User user = content.getContent().getUser();
    		if(user != null) {
    			//给条目设置User
    			ContentItem[] items = content.getContent().getItems();
    			if (items != null) {
    				for(ContentItem item : items) {
    					item.setUser(user);
    					//屏蔽item中的普通条目跳转
    					item.setHeadClickEnable(false);
    				}
    			}
    		}
    		
    		// The base class shows the items first. The header is then made visible and filled
    		// from the same response.
    		super.showContent(content);
    		setShowHeader(true);
    		bindUserInfo(content);
    		ContentItem[] items = content.getContent().getItems();
    		// With no items, status 0 and an empty GroupListAdapter make the page show the profile
    		// header over an empty list.
    		if(items == null || items.length <= 0) {
				//如果没新闻数据，应该显示没有内容
    			setLoadingStatus(0);
    			ArrayList<ContentItem> emptyItems = new ArrayList<ContentItem>();
    			setListAdapter(new GroupListAdapter<ContentItem>(getActivity(), ContentItem_news_1.class, emptyItems));
    			refreshAdapters();
    		}
		}
    }
    
    /**
     * 绑定用户信息到界面
     * @param result
     */
	private void bindUserInfo(Content result) {
		User user = result.getContent().getUser();
		if (user != null) {
			nameText.setText(user.getuName());
			ImageLoader imageLoader = ((MyApplication)(getActivity().getApplicationContext())).getImageLoader();
			headImage.setDefaultImageResId(R.drawable.icon_personal_center);
			String headImg = user.getuHead();
			if (headImg != null && !headImg.equals("")) {
				headImage.setImageUrl(headImg, imageLoader);
			}
			else {
				// Without a head URL an empty one is still set, so the view does not keep an
				// earlier image URL.
				headImage.setImageUrl("", imageLoader);
			}
			attentionCount = user.getAttentionCount();
			fansCount = user.getFansCount();
			updateCounts();
			
			signatureEdit.setText(user.getSignature());
			//不能对自己关注
        	String userId = PreferenceUtils.getInstance(getActivity()).getString("preference_user_id");
        	// When viewing someone else, or when not signed in, the follow button shows
        	// user.isAttention() and the signature is read-only, with a hint when it is blank. On
        	// one's own page the follow button is hidden, so a user cannot follow themselves.
        	if(TextUtils.isEmpty(userId) || !userId.equals(user.getuid())) {
        		updateAttentionButton(user.isAttention());
        		signatureEdit.setEnabled(false);
        		if(TextUtils.isEmpty(signatureEdit.getEditableText().toString())) {
        			signatureEdit.setHint("该用户没有签名！");
        		}
        	}
			else {
				attentButton.setVisibility(View.GONE);
			}
			if(AppGlobals.notificationId != 4 && AppGlobals.notificationId != 6) {
				creditButton.setText("积分 " + user.getCredit());
				  // The credit value is also kept in preferences.
				  PreferenceUtils.getInstance(getActivity()).putInt("preference_users_credit", user.getCredit());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_center_attent:
			toggleAttention();
			break;
		case R.id.personal_center_bt_attentions:
			openUserList("followlist", "关注");
			break;
		case R.id.personal_center_bt_credit:
			WebViewActivity.startWithLink(getActivity(), "");
			break;
		case R.id.personal_center_bt_fans:
			openUserList("fanslist", "粉丝");
			break;
		case R.id.personal_center_bt_save:
			saveSignature();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 关注，取消关注
	 */
	private void toggleAttention() {
		// The tag written by updateAttentionButton holds the current follow state. It chooses
		// "unfollow" or "follow" and is captured as final for the callback.
		final boolean attended = (Boolean) attentButton.getTag();
		String uOperater =(attended ? "unfollow" : "follow");
		String userId = PreferenceUtils.getInstance(getActivity()).getString("preference_user_id");
		ApiRequests.loadResult(requestQueue2, new RequestCallback<ResultBean>() {

			@Override
			public void onStart() {
				loadingDialog2.show();
			}

			@Override
			public void onResult(RequestResult requestResult, ResultBean result) {
				loadingDialog2.dismiss();
				if (requestResult.isSuccess()) {
					// The fan count moves by one. For example, 10 fans become 11 after a
					// successful follow and 10 again after unfollowing. The button then flips to
					// the opposite state.
					if(!attended) {
						fansCount = fansCount + 1;
					}
					else {
						fansCount = fansCount - 1;
					}
					updateCounts();
					updateAttentionButton(!attended);
				} else {
					ToastUtils.showToast(attachedActivity, R.string.net_error, R.drawable.ic_toast_sad);
				}
			}
		}, uOperater, userId, personId);
	}
	
	/**
	 * Text and tag are set together, and toggleAttention reads this tag as the follow state.
	 */
	private void updateAttentionButton(boolean attended) {
		if (attended) {
			attentButton.setText("取消关注");
		} else {
			attentButton.setText("关注");
		}
		attentButton.setTag(attended);
	}
	
	private void saveSignature() {
		final String text = signatureEdit.getEditableText().toString();
		String userId = PreferenceUtils.getInstance(getActivity()).getString("preference_user_id");
		// A blank signature only shows a prompt toast and sends no request.
		if(TextUtils.isEmpty(text)) {
			ToastUtils.showToast(attachedActivity, R.string.personal_input_sign, R.drawable.ic_toast_happy);
		} else {
			ApiRequests.loadResultPair(requestQueue2, new RequestCallback<ResultBean>() {

				@Override
				public void onStart() {
					loadingDialog2.show();
				}

				@Override
				public void onResult(RequestResult requestResult, ResultBean result) {
					loadingDialog2.dismiss();
					if (requestResult.isSuccess()) {
						// On success the edit ends: focus is cleared, the save button is hidden,
						// the keyboard is closed and the new signature is stored in preferences.
						// On failure the field and the save button stay as they are, so the user
						// can retry.
						signatureEdit.clearFocus();
						saveButton.setFocusable(true);
						saveButton.setVisibility(View.GONE);
						DialogUtils.hideKeyboardFromView(signatureEdit);
						PreferenceUtils.getInstance(getActivity()).putString("preference_users_signature", text);
					} else {
						ToastUtils.showToast(attachedActivity, R.string.net_error, R.drawable.ic_toast_sad);
					}
				}
			}, userId, text);
		}
	}

	private void openUserList(String type, String title) {
		// Builds a native content target whose params id is the list type ("followlist" or
		// "fanslist"). The same type serves as the menu id, and personId is passed along with it.
		Params paramAttent = new Params();
		paramAttent.setId(type);
		paramAttent.setFlavor("userListContent");
		MenuTargetView mtv = new MenuTargetView();
		mtv.setType("native");
		mtv.setTitle(title);
		mtv.setFlavor("content");
		mtv.setParams(paramAttent);
		Intent intent = new Intent(getActivity(), SlideContentActivity.class);
		intent.putExtra("INTENT_KEY_MENU_TARGETVIEW", mtv);
		intent.putExtra("INTENT_KEY_MENU_ID", type);
		intent.putExtra("INTENT_KEY_PERSON_ID", personId);
		startActivityForResult(intent, 0);
	}

	@Override
	public boolean onBackPressed() {
		boolean changed = false;
		// A visible save button means unsaved signature edits. Back then restores the captured
		// text, hides the button and consumes the press by returning true. Otherwise the base
		// class decides.
		if(saveButton != null && saveButton.getVisibility() == View.VISIBLE) {
			saveButton.setVisibility(View.GONE);
			signatureEdit.clearFocus();
			signatureEdit.setText(savedSignature);
			savedSignature = "";
			changed = true;
		} else {
			changed = super.onBackPressed();
		}
		return changed;
	}
	
	private void updateCounts() {
		int attention = attentionCount;
		int fans = fansCount;
		
		// Both prefixes are two characters long, so one split offset colours just the number. For
		// "关注12" the theme colour covers indices 2 to 4, which is "12".
		int split = "关注".length();
		
		String attentString = "关注" + attention;
		SpannableStringBuilder sb = new SpannableStringBuilder(attentString);
		sb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_theme)), split, attentString.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		attentionsText.setText(sb);
		
		String fansString = "粉丝" + fans;
		SpannableStringBuilder fb = new SpannableStringBuilder(fansString);
		fb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_theme)), split, fansString.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		fansText.setText(fb);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Widget and dialog references are dropped on detach, and personId is read again in
		// onAttach.
		rootView = null;
		headImage = null;
		signatureEdit = null;
		saveButton = null;
		nameText = null;
		attentButton = null;
		attentionsText = null;
		fansText = null;
		creditButton = null;
		personId = null;
		loadingDialog2 = null;
		savedSignature = null;
	}

}
