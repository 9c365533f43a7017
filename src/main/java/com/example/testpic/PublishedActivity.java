/*
 * Lets the user compose a post of text plus either up to nine photos or one recorded video, then
 * publishes it in two phases. onSendClicked checks the input, derives server-side file names and
 * picks a media type, and publishPost sends the post record through presenter.publishContent. On a
 * "success" reply the callback either finishes at once (text), uploads every image in parallel
 * through MultipartUploader, or uploads the video with percentage progress. Photos live in the
 * static SelectedPhotos lists, which the camera result and the thumbnail thread fill and onDestroy
 * clears. The uploading and dismissed flags link the progress dialog's dismissal to the upload
 * phase, and errors or cancellation call submitPost with the returned post id.
 */
package com.example.testpic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.toolbox.MultipartUploader;
import com.android.volley.toolbox.Volley;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.VideoRecodeActivity;
import com.welravio.app.digitalcity.activity.login.LoginActivity;
import com.welravio.app.digitalcity.adapter.GroupListAdapter;
import com.welravio.app.digitalcity.api.JsonLoader;
import com.welravio.app.digitalcity.api.RequestBuilder;
import com.welravio.app.digitalcity.api.ServiceConfig;
import com.welravio.app.digitalcity.base.BaseConfigActivity;
import com.welravio.app.digitalcity.bean.ProviderResult;
import com.welravio.app.digitalcity.bean.ResultBean;
import com.welravio.app.digitalcity.bean.publish.PublishResult;
import com.welravio.app.digitalcity.callback.ApiCallback;
import com.welravio.app.digitalcity.util.ToastUtils;
import com.welravio.app.digitalcity.ui.ContentItemText;
import com.welravio.app.digitalcity.util.DialogUtils;
import com.welravio.app.digitalcity.util.LogUtils;
import com.welravio.app.digitalcity.util.PreferenceUtils;
import com.welravio.app.digitalcity.widget.dialog.CommonDialog;
import com.welravio.app.digitalcity.widget.dialog.CommonDialog.Builder;
import com.welravio.app.digitalcity.widget.dialog.CustomProgressDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Implements OnDismissListener so that closing the upload progress dialog is routed to onDismiss,
 * which may ask to cancel the upload.
 */
public class PublishedActivity extends BaseConfigActivity implements
		OnDismissListener {
	protected RadioButton categoryButton;
	protected EditText contentInput;
	/**
	 * Passed unchanged as the first argument of publishContent.
	 */
	private String menuId;
	/**
	 * Read from the intent: 1 opens the picker and 2 the camera straight away, 0 and 3 change the
	 * hint, and 3 also refuses to publish without a video.
	 */
	private int postType;
	/**
	 * Index shared by paramNames (labels) and paramValues (ids sent as the parent id); -1 means
	 * nothing chosen yet.
	 */
	private int selectedIndex;

	private GridView gridView;
	private GridAdapter gridAdapter;
	private CommonDialog categoryDialog;

	protected com.android.volley.RequestQueue volleyQueue;
	private String[] paramNames;
	private String[] paramValues;
	private CustomProgressDialog progressDialog;
	private MultipartUploader uploader = new MultipartUploader();
	/**
	 * Set when the progress dialog is closed outside the upload phase; handleUploadId then skips
	 * the file upload and calls submitPost instead.
	 */
	private boolean dismissed = false;
	/**
	 * True only while files are being sent; it gates progress messages and decides whether
	 * onDismiss asks to cancel.
	 */
	private boolean uploading = false;
	/**
	 * Id returned by the publish call and later passed to submitPost; stays empty until a numeric
	 * id arrives.
	 */
	private String postId = "";

	private ImageView previewImage;
	/**
	 * Holds the storage folder first, then the full path of the expected camera or recorder output
	 * file.
	 */
	private String mediaPath = "";
	private View videoView;
	/**
	 * Null means no video is attached; this also decides the "text" versus media choice in
	 * onSendClicked.
	 */
	private String videoPath = null;

	private EditText contentEditText;
	private String mediaType;
	private boolean isVideo = false;
	private TextView tipsText;
	/**
	 * True when onCreate opened the picker or camera itself, so a cancelled first result closes
	 * the whole screen.
	 */
	private boolean launchedFromPicker = false;
	private int successCount = 0;
	private int failCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If not logged in, LoginActivity is started with request code 2 and setup still
		// continues; onActivityResult finishes this screen unless login returns RESULT_OK.
		if (!PreferenceUtils.getInstance(this).getBoolean(
				"preference_key_is_login")) {
			Intent i = new Intent(this, LoginActivity.class);
			startActivityForResult(i, 2);
		}
		initLayout();
		volleyQueue = Volley.newRequestQueue(this);

		menuId = getIntent().getStringExtra("INTENT_KEY_MENU_ID");
		postType = getIntent().getIntExtra("INTENT_KEY_POST_TYPE", -1);
		paramNames = getIntent().getStringArrayExtra("INTENT_KEY_PARAM");
		paramValues = getIntent().getStringArrayExtra("INTENT_KEY_PARAM_2");
		switch (postType) {
		case 1:
			openImagePicker();
			launchedFromPicker = true;
			break;
		case 2:
			openCamera();
			launchedFromPicker = true;
			break;
		default:
			break;
		}
		initViews();
		ImageSaver.prepare();
		// Preselects a category from the intent; this must run after initViews because
		// selectCategory uses categoryButton and categoryDialog.
		selectedIndex = getIntent().getIntExtra("INTENT_KEY_POS", -1);
		if (selectedIndex != -1) {
			this.selectCategory(selectedIndex);
		}
		// Caps the selection at nine; GridAdapter hides the add cell when the photo count reaches
		// this value.
		SelectedPhotos.setMaxCount(9);
	}

	protected void initLayout() {
		setContentView(R.layout.activity_publish);
	}

	public void initViews() {
		contentEditText = (EditText) findViewById(R.id.content_post_activity_editText);
		LogUtils.logDebug("mType ==" + postType);
		if (postType == 0) {
			contentEditText.setHint(R.string.post_moments_hint);
		}else if (postType==3) {
			contentEditText.setHint(R.string.post_paikder_hint);
		}
		gridView = (GridView) this.findViewById(R.id.content_post_activity_gridview);
		gridView.setSelector(new ColorDrawable(0));
		gridAdapter = new GridAdapter(this);
		gridAdapter.refresh();
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The cell after the last bitmap is the add cell, which opens the media popup; any
				// other cell opens PhotoActivity with that index as "ID".
				if (arg2 == SelectedPhotos.bitmaps.size()) {
					new MediaPickerPopup(PublishedActivity.this, gridView);
				} else {
					Intent intent = new Intent(PublishedActivity.this,
							PhotoActivity.class);
					intent.putExtra("ID", arg2);
					startActivity(intent);
				}
				DialogUtils.hideKeyboard(PublishedActivity.this);
			}
		});

		categoryButton = (RadioButton) this.findViewById(R.id.content_post_activity_rbt_category);
		Builder builder = new Builder(this);
		List<String> list = new ArrayList<String>();
		// The launching intent must supply INTENT_KEY_PARAM; the dialog lists these labels in
		// order, so a clicked position is used directly as an index into paramNames and
		// paramValues.
		list.addAll(Arrays.asList(paramNames));
		GroupListAdapter adapter = new GroupListAdapter<>(this,
				ContentItemText.class, list);
		builder.setTitle(R.string.pelease_select)
				.setAdapter(adapter)
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						selectCategory(position);
					}
				})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		categoryDialog = builder.create();
		contentInput = (EditText) findViewById(R.id.content_post_activity_editText);
		progressDialog = DialogUtils.createUploadProgressDialogRes(this,R.string.sending);
		// Any dismissal of the progress dialog, whether by the user or by code, ends up in
		// onDismiss.
		progressDialog.setOnDismissListener(this);
		previewImage = (ImageView) findViewById(R.id.content_post_activity_preview);
		videoView = findViewById(R.id.content_post_video_view);
		tipsText = (TextView) findViewById(R.id.post_pic_and_video_tips_tv);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Restarts background decoding from SelectedPhotos.loadIndex, so paths added while another
		// screen was open get thumbnails on return.
		if (gridAdapter != null) {
			gridAdapter.refresh();
			gridAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The photo lists are static and would outlive this screen; clearing them and resetting
		// loadIndex together keeps the next session empty and consistent.
		SelectedPhotos.bitmaps.clear();
		SelectedPhotos.paths.clear();
		SelectedPhotos.loadIndex = 0;
		// Every pending request is cancelled before the queue stops, so no response reaches this
		// destroyed activity.
		volleyQueue.cancelAll(r -> true);
		volleyQueue.stop();
		volleyQueue = null;
		gridView = null;
		gridAdapter = null;
		categoryButton = null;
		contentInput = null;
		paramNames = null;
		paramValues = null;
		categoryDialog = null;
		progressDialog = null;
		uploader = null;
	}

	// EventHandler
	public void onSelectCategoryClicked(View view) {
		categoryDialog.show();
	}

	/**
	 * pos is not range-checked; it comes either from the dialog list or from the INTENT_KEY_POS
	 * extra.
	 */
	public void selectCategory(int pos) {
		selectedIndex = pos;
		categoryButton.setText(paramNames[pos]);
		categoryDialog.dismiss();
	}

	// EventHandler
	public void onSendClicked(View view) {
		String content = contentInput.getText().toString();
		// Server names are the photo's position plus its lowercased extension, so
		// "/dcim/IMG_5.JPG" at index 0 becomes "0.jpg"; uploadImages later uses the same scheme.
		String[] nameArray = buildUploadNames(getFileNames());
		if (TextUtils.isEmpty(content) && nameArray.length == 0
				&& videoPath == null) {
			ToastUtils.showToast(this, R.string.publish_content_is_null,
					R.drawable.ic_toast_happy);
		} else {
			String pareId = "";
			// An index beyond paramValues aborts with a toast; with paramValues absent the parent
			// id stays empty.
			if (paramValues != null) {
				if (paramValues != null) {
					if (selectedIndex >= paramValues.length) {
						ToastUtils.showToast(this,
								R.string.publish_type_is_selected_wrongly,
								R.drawable.ic_toast_sad);
						return;
					} else {
						pareId = paramValues[selectedIndex];
					}
				}
			}
			// Both flags are reset so a new attempt does not inherit a dismissal or upload state
			// from an earlier one.
			uploading = false;
			dismissed = false;
			progressDialog.setMessage(getString(R.string.sending));
			String userId = PreferenceUtils.getInstance(this).getString(
					"preference_user_id");
			// Chooses the media type: no photos and no video gives "text" (refused when postType
			// is 3), an attached video gives "video", otherwise "image".
			if(nameArray.length == 0 && videoPath == null){
				if(postType == 3){
					ToastUtils.showToast(this, R.string.publish_add_video, R.drawable.ic_toast_happy);
					return;
				}
				mediaType = "text";
			}else if (isVideo) {
				mediaType = "video";
			} else {
				mediaType = "image";
			}
			// Always one element, left null without a video; otherwise it holds the name after the
			// last slash, so "/sdcard/app/1700.mp4" gives "1700.mp4".
			String[] video = new String[1];
			if (videoPath != null) {
				video[0] = videoPath.substring(videoPath.lastIndexOf("/") + 1);
			}
			publishPost(pareId, userId, content, nameArray, video, mediaType);
		}
	}

	public void publishPost(String pareId, String userId, String contents,
			String[] fileNames, String[] video, String mType) {
		presenter.publishContent(menuId, pareId, userId, contents, fileNames, video,
				mType, createPublishCallback());
	}

	/**
	 * onStart shows the progress dialog; a "success" status moves on to the step that matches
	 * mediaType; any other status goes to showError with the server message; a network failure
	 * only shows a toast and closes the dialog.
	 */
	protected ApiCallback<PublishResult> createPublishCallback() {
		return new ApiCallback<PublishResult>() {

			@Override
			public void onStart() {
				if (progressDialog != null) {
					progressDialog.show();
				}
			}

			@Override
			public void onSuccess(PublishResult result) {
				if (result != null && "success".equals(result.getStatus())) {
					if (mediaType.equals("text")) {
						onPublishSuccess();
					} else if (mediaType.equals("image")) {
						handleUploadId(getImagePaths(), result.getId());
					} else if (mediaType.equals("video")) {
						uploadVideo(result.getId());
					}
				} else {
					showError((result.getMessage()));
				}
			}

			@Override
			public void onFailure(ProviderResult result) {
				ToastUtils.showToast(PublishedActivity.this, R.string.operater_error_check_net,
						R.drawable.ic_toast_sad);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		};
	}

	/**
	 * The id must parse as an int, otherwise it is an error and nothing is uploaded. If the dialog
	 * was already closed, the post is passed to submitPost without uploading; otherwise each local
	 * path is changed in place to ImageSaver.filePrefix plus the lowercased file name before the
	 * upload starts.
	 */
	private void handleUploadId(String[] imagePaths, String id) {
		try {
			Integer.parseInt(id);
		} catch (NumberFormatException e) {
			showError("上传出错");
			return;
		}
		postId = id;
		if (dismissed) {
			submitPost(postId);
		} else {
			uploading = true;
			for (int i = 0; i < imagePaths.length; i++) {
				String picName = imagePaths[i];
				String postfix = picName
						.substring(picName.lastIndexOf("/") + 1);
				imagePaths[i] = ImageSaver.filePrefix
						+ postfix.toLowerCase(Locale.getDefault());
			}
			uploadImages(imagePaths, id);
		}
	}

	/**
	 * Starts one upload per file, all at once, sharing a single listener, so results arrive in any
	 * order and only the counters track completion.
	 */
	private void uploadImages(final String[] names, String id) {
		successCount = 0;
		failCount = 0;
		String url = ServiceConfig.getInstance().getUrl(
				"feed.upload.image");
		MultipartUploader.UploadListener l = new MultipartUploader.UploadListener() {

			@Override
			public void onSuccess() {
				successCount++;
				updateImageProgress(names.length, true);
			}

			@Override
			public void onFailure() {
				failCount++;
				updateImageProgress(names.length, false);
			}
		};

		for (int i = 0; i < names.length; i++) {
			String picName = names[i];
			String postfix = picName.substring(picName.lastIndexOf("."));
			// The server-side name is the index plus the lowercased extension, for example the
			// third file "x.PNG" becomes "2.png", which matches the names from buildUploadNames
			// sent in the publish call.
			picName = i + postfix;
			uploader.upload(url, names[i], l, id,
					picName.toLowerCase(Locale.getDefault()), getPublishType(),
					null);
		}
	}

	/**
	 * Runs after each finished image while uploading. Once successes plus failures equal the
	 * total, the post completes only if every image succeeded; for example 3 images with 2
	 * successes and 1 failure show both counts and then go to showError.
	 */
	private void updateImageProgress(int length, boolean success) {
		if (uploading) {
			String message;
			String success1 = "成功上传 " + successCount + " 张";
			String success2 = failCount > 0 ? (",失败" + failCount + "张") : "";
			message = "共 " + length + " 张: " + success1 + success2;
			progressDialog.setMessage(message);
			if (successCount + failCount == length) {
				if (successCount == length) {
					onPublishSuccess();
				} else {
					showError("上传出错");
				}
			}
		}
	}

	/**
	 * Sends the single video under its own file name together with getVideoType; progress
	 * callbacks only change the dialog text while uploading is still true.
	 */
	private void uploadVideo(final String id) {
		uploading = true;
		postId = id;
		progressDialog.setMessage("正在上传视频...");

		String url = ServiceConfig.getInstance().getUrl(
				"feed.upload.video");
		MultipartUploader.ProgressListener l = new MultipartUploader.ProgressListener() {
			@Override
			public void onSuccess() {
				onPublishSuccess();
			}

			@Override
			public void onFailure() {
				showError("上传出错");
			}

			@Override
			public void onProgress(int progress) {
				if (uploading) {
					if (progressDialog != null)
						progressDialog.setMessage("正在上传视频  " + progress + "%");
				}
			}
		};
		String fileName = videoPath
				.substring(videoPath.lastIndexOf("/") + 1);
		uploader.upload(url, videoPath, l, id, fileName, getPublishType(),
				getVideoType());
	}

	/**
	 * Public and overridable; the value goes with every image and video upload.
	 */
	public String getPublishType() {
		return "expose";
	}

	public String getVideoType() {
		return "video";
	}

	/**
	 * Closes the dialog, leaves the upload phase, calls submitPost for postId (which may still be
	 * empty), and shows the message; only the exact token-expired text also opens the login
	 * screen.
	 */
	private void showError(String message) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		uploading = false;
		submitPost(postId);
		ToastUtils.showToast(this, message, R.drawable.ic_toast_sad);
		if ("Token已过期，请重新登录！".equals(message)) {
			startActivity(new Intent(this, LoginActivity.class));
		}
	}

	/**
	 * Reports RESULT_OK to the caller and closes the screen.
	 */
	private void onPublishSuccess() {
		uploading = false;
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		ToastUtils.showToast(this, R.string.publish_success, R.drawable.ic_toast_happy);
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Returns a new array so that handleUploadId can rewrite its entries without changing
	 * SelectedPhotos.paths.
	 */
	private String[] getImagePaths() {
		String[] imagePaths = new String[SelectedPhotos.paths.size()];
		for (int i = 0; i < imagePaths.length; i++) {
			imagePaths[i] = new String(SelectedPhotos.paths.get(i));
		}
		return imagePaths;
	}

	/**
	 * Expects every name to contain a dot; the result keeps the input order, which is what ties
	 * each name to its index.
	 */
	private String[] buildUploadNames(String[] names) {
		String[] result = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			String picName = names[i];
			String postfix = picName.substring(picName.lastIndexOf("."));
			picName = i + postfix;
			result[i] = picName.toLowerCase(Locale.getDefault());
		}
		return result;
	}

	private String[] getFileNames() {
		String[] names = new String[SelectedPhotos.paths.size()];
		for (int i = 0; i < names.length; i++) {
			String path = SelectedPhotos.paths.get(i);
			names[i] = new File(path).getName();
		}
		return names;
	}

	/**
	 * The response is loaded but never read by this activity; the request is built by
	 * RequestBuilder.buildDeleteMomentsParams for the given id.
	 */
	private void submitPost(String postId) {
		JsonLoader<ResultBean> loader = new JsonLoader<ResultBean>();
		String deleteMomentsUrl = ServiceConfig.getInstance().getUrl(
				"feed.pre.api.url");
		String params = RequestBuilder.buildDeleteMomentsParams(postId);
		loader.load(volleyQueue, deleteMomentsUrl, params, ResultBean.class);
	}

	// EventHandler
	public void onPlayClicked(View view) {
		Intent it = new Intent(Intent.ACTION_VIEW);
		// Opens the recorded file in any app that handles "video/mp4".
		it.setDataAndType(Uri.fromFile(new File(videoPath)), "video/mp4");
		startActivity(it);
	}

	// EventHandler
	public void onDelClicked(View view) {
		// Detaching the video brings the photo grid back and makes onSendClicked treat the post as
		// image or text again.
		isVideo = false;
		videoView.setVisibility(View.GONE);
		gridView.setVisibility(View.VISIBLE);
		previewImage.setImageBitmap(null);
		videoPath = null;
	}

	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private int selectedPosition = -1;
		private LayoutInflater inflater;

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void refresh() {
			loadThumbnails();
		}

		@Override
		public int getCount() {
			// The extra cell is the add button, so an empty selection still shows one cell.
			return SelectedPhotos.bitmaps.size() + 1;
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

			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,
						parent, false);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.item_grida_image);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.imageView.setVisibility(View.VISIBLE);
			if (position == SelectedPhotos.bitmaps.size()) {
				holder.imageView.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				// When the list is full, for example 9 bitmaps with a maximum of 9, the add cell
				// at position 9 is hidden rather than removed.
				if (position == SelectedPhotos.getMaxCount()) {
					holder.imageView.setVisibility(View.GONE);
				}
			} else {
				holder.imageView.setImageBitmap(SelectedPhotos.bitmaps
						.get(position));
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView imageView;
		}

		/**
		 * Built on the thread that creates the adapter, the main thread in initViews, so the
		 * decoding thread can ask for view updates through it; message 1 shows the tip when no
		 * bitmaps exist and refreshes the grid.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// 如果图片列表为空
					if (SelectedPhotos.bitmaps.size() == 0) {
						tipsText.setVisibility(View.VISIBLE);
					} else {
						tipsText.setVisibility(View.GONE);
					}
					gridAdapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * Decodes paths from loadIndex to the end, adding each bitmap, saving a copy named after
		 * the file and moving loadIndex on, then posting an update. On IOException the failing
		 * path is removed at loadIndex instead, so the same index now points at the next path. A
		 * final message is always posted so the tip text is updated even when nothing was decoded.
		 */
		public void loadThumbnails() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (SelectedPhotos.loadIndex != SelectedPhotos.paths
							.size()) {
						try {
							String path = SelectedPhotos.paths
									.get(SelectedPhotos.loadIndex);
							Bitmap bitmap;
							bitmap = SelectedPhotos.decodeBitmap(path);
							SelectedPhotos.bitmaps.add(bitmap);
							ImageSaver.saveBitmap(bitmap,
									"" + path.substring(path.lastIndexOf("/") + 1));
							SelectedPhotos.loadIndex++;
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						} catch (IOException e) {
							SelectedPhotos.paths
									.remove(SelectedPhotos.loadIndex);
							e.printStackTrace();
						}
					}
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			}).start();
		}
	}

	public class MediaPickerPopup extends PopupWindow {
		public MediaPickerPopup(Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));

			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			// A background drawable is set so that outside touches and the back key can dismiss
			// the popup.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button cameraButton = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button photoButton = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button cancleButton = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			Button videoButton = (Button) view
					.findViewById(R.id.item_popupwindows_video);
			cameraButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openCamera();
					dismiss();
				}
			});
			photoButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openImagePicker();
					dismiss();
				}
			});
			cancleButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			videoButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openVideoRecorder();
					dismiss();
				}
			});
		}
	}

	/**
	 * Request code 7 has no case in onActivityResult; the grid only shows what
	 * SelectedPhotos.paths holds when onStart refreshes it.
	 */
	private void openImagePicker() {
		Intent intent = new Intent(this, ImageBucketActivity.class);
		startActivityForResult(intent, 7);
	}

	private void openCamera() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The output path becomes <external storage>/<app_name1>/<current millis>.jpg and is given
		// to the camera as EXTRA_OUTPUT; case 8 adds this same path to the photo list.
		mediaPath = Environment.getExternalStorageDirectory() + "/"
				+ getResources().getString(R.string.app_name1) + "/";
		File file = new File(mediaPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
		File out = new File(mediaPath, fileName);
		mediaPath = out.getPath();
		Uri uri = Uri.fromFile(out);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(openCameraIntent, 8);
	}

	private void openVideoRecorder() {
		Intent openRecorderIntent = new Intent(this, VideoRecodeActivity.class);
		// mediaPath is computed here but not put in the intent; the video path is read back from
		// the "path" extra in case 9.
		mediaPath = Environment.getExternalStorageDirectory() + "/"
				+ getResources().getString(R.string.app_name1) + "/";
		File file = new File(mediaPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		String fileName = String.valueOf(System.currentTimeMillis()) + ".mp4";
		File out = new File(mediaPath, fileName);
		mediaPath = out.getPath();
		startActivityForResult(openRecorderIntent, 9);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the first result after onCreate opened the picker or camera can close the screen;
		// the flag is cleared so later cancellations are ignored.
		if (launchedFromPicker) {
			launchedFromPicker = false;
			if (resultCode != RESULT_OK) {
				finish();
			}
		}
		switch (requestCode) {
		case 2:
			if (resultCode != RESULT_OK) {
				finish();//登录返回
			}
			break;
		case 8:
			// A camera result always switches back to photo mode, even when cancelled, dropping
			// any attached video.
			videoView.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			videoPath = null;
			isVideo = false;
			// At the nine-photo limit the new shot is ignored even when the camera returned
			// RESULT_OK.
			if (SelectedPhotos.paths.size() >= SelectedPhotos.getMaxCount()) {
				// 已经达到最大上传张数
			} else {
				if (resultCode == RESULT_OK) {
					SelectedPhotos.paths.add(mediaPath);
				}
			}
			break;
		case 9:
			if (resultCode == RESULT_OK) {
				videoView.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
				videoPath = data.getStringExtra("path");
				previewImage.setImageBitmap(VideoRecodeActivity
						.createThumbnail(videoPath, null, 400));
				isVideo = true;
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		if (uploading) {
			DialogUtils.createConfirmDialog(this, R.string.hint,
					R.string.notice_cancel_upload,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							uploader.cancelAll();
							uploading = false;
							submitPost(postId);
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (progressDialog != null) {
								progressDialog.show();
							}
						}
					}).show();
		} else {
			dismissed = true;
		}
	}
}
