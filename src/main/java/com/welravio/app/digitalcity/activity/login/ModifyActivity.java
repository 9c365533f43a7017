/*
 * Lets a logged-in user edit nickname, password and avatar, starting from values held in
 * PreferenceUtils. The avatar comes from the gallery (request 4) or from the camera writing to a
 * temporary file (request 5). Either image is passed to the system crop activity (request 6),
 * whose bitmap is cached to a file whose path is kept in newAvatarPath. Saving validates the
 * fields, then submitProfile sends only what differs from the stored values through the base
 * class's presenter. A "success" reply is written back to preferences before the activity returns
 * RESULT_OK.
 */
package com.welravio.app.digitalcity.activity.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseActivity;
import com.welravio.app.digitalcity.bean.AccountParamBean;
import com.welravio.app.digitalcity.bean.ProviderResult;
import com.welravio.app.digitalcity.callback.ApiCallback;
import com.welravio.app.digitalcity.util.ImageUtils;
import com.welravio.app.digitalcity.util.ToastUtils;
import com.welravio.app.digitalcity.util.AppUtils;
import com.welravio.app.digitalcity.util.DialogUtils;
import com.welravio.app.digitalcity.util.FileUtil;
import com.welravio.app.digitalcity.util.LogUtils;
import com.welravio.app.digitalcity.util.PreferenceUtils;
import com.welravio.app.digitalcity.util.ScreenUtils;
import com.welravio.app.digitalcity.widget.CircleNetworkImageView;

import java.io.File;

/**
 * 修改资料
 */
public class ModifyActivity extends BaseActivity {

	private EditText nameEdit;
	private EditText pwdEdit;
	private EditText confirmPwdEdit;

	private CircleNetworkImageView avatarView;

	private String[] headOptions;
	private AlertDialog progressDialog;

	/**
	 * These hold the values read from preferences at creation, and submitProfile compares against
	 * them to leave unchanged fields out of the request. Both stay null when no user is logged in.
	 */
	private String savedName;
	private String savedPwd;

	/**
	 * Set only by a completed crop; null means the avatar was not changed in this session.
	 */
	private String newAvatarPath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_modify);

		// Views must be bound before loadSavedUser writes into them.
		initViews();
		loadSavedUser();

		// The order of these labels fixes the meaning of which in showAvatarPicker: 0 opens the
		// gallery and 1 opens the camera.
		headOptions = new String[2];
		headOptions[0] = getResources()
				.getString(R.string.login_set_head_image);
		headOptions[1] = getResources().getString(
				R.string.login_set_head_camera);
	}

	@Override
	public void initActionBar() {
		super.initActionBar();

		titleText.setText("修改资料");
		titleText.setVisibility(View.VISIBLE);
		rightText.setText("保存");
		rightText.setVisibility(View.VISIBLE);
	}

	private void initViews() {
		progressDialog = DialogUtils.createProgressDialogRes(this,
				R.string.login_update);

		avatarView = (CircleNetworkImageView) findViewById(R.id.iv_head);
		avatarView.setOnClickListener(this);

		nameEdit = (EditText) findViewById(R.id.et_name);
		pwdEdit = (EditText) findViewById(R.id.et_pwd);
		confirmPwdEdit = (EditText) findViewById(R.id.et_confirm_pwd);
	}

	private void loadSavedUser() {
		PreferenceUtils pref = PreferenceUtils.getInstance(this);
		// Without the login flag the fields stay empty and savedName and savedPwd stay null, so
		// every non-empty entry counts as a change.
		if (pref.getBoolean("preference_key_is_login")) {
			String savedName = pref
					.getString("preference_user_name");
			String savedPwd = pref
					.getString("preference_users_pwd");
			String imgUrl = pref
					.getString("preference_users_face_url");

			this.savedName = savedName;
			this.savedPwd = savedPwd;

			nameEdit.setText(savedName);
			// Both password fields are prefilled with the stored plain text, so an untouched form
			// passes the equality check in onSaveClicked.
			pwdEdit.setText(savedPwd);
			confirmPwdEdit.setText(savedPwd);

			ImageUtils.loadImage(avatarView, imgUrl, R.drawable.icon_user_comment_head);
		}
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first; this switch only adds the avatar and save
		// actions.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_head:
			showAvatarPicker();
			break;
		case R.id.tv_custom_actionbar_right:
			onSaveClicked();
			break;
		}
	}

	public void onSaveClicked() {

		if (!isFieldFilled(nameEdit)) {
			String message = getString(R.string.login_please_input_name);
			nameEdit.requestFocus();
			ToastUtils.showToast(this, message, R.drawable.ic_toast_happy);
			return;
		}

		if (!isFieldFilled(pwdEdit)) {
			String message = getString(R.string.login_please_input_pwd);
			pwdEdit.requestFocus();
			ToastUtils.showToast(this, message, R.drawable.ic_toast_happy);
			return;
		}

		if (!isFieldFilled(confirmPwdEdit)) {
			String message = getString(R.string.login_please_input_repetpd);
			confirmPwdEdit.requestFocus();
			ToastUtils.showToast(this, message, R.drawable.ic_toast_happy);
			return;
		}

		String password = pwdEdit.getEditableText().toString();
		String confirm = confirmPwdEdit.getEditableText().toString();
		// This runs only after all three fields are known to be non-empty; a mismatch focuses the
		// confirmation field.
		if (!password.equals(confirm)) {
			String message = getString(R.string.login_please_input_not_equal);
			confirmPwdEdit.requestFocus();
			ToastUtils.showToast(this, message, R.drawable.ic_toast_happy);
			return;
		}

		submitProfile();

	}

	private void submitProfile() {

		String name = nameEdit.getEditableText().toString();
		String password = pwdEdit.getEditableText().toString();

		// Unchanged values become null so the request omits them. For example, a stored name "Ann"
		// with the field still reading "Ann" sends no name, while a changed password is sent as
		// its MD5 digest.
		if (name.equals(this.savedName)) {
			name = null;
		}

		if (password.equals(this.savedPwd)) {
			password = null;
		}

		String image = null;

		if (!TextUtils.isEmpty(this.newAvatarPath)) {
			// The cached crop file is read and encoded as Base64 text for the request.
			image = AppUtils.encodeImageToBase64(this.newAvatarPath);
		}

		// With nothing changed, the screen closes with RESULT_OK and no request is made.
		if (name == null && password == null && image == null) {
			setResult(RESULT_OK);
			finish();
			return;
		}

		String userId = PreferenceUtils.getInstance(this).getString(
				"preference_user_id");

		presenter.loadAccountParams(userId, name, password != null ? AppUtils
				.md5(password) : null, image,
				new ApiCallback<AccountParamBean>() {

					@Override
					public void onStart() {
						progressDialog.show();
					}

					@Override
					public void onSuccess(AccountParamBean entry) {
						progressDialog.dismiss();
						// The dialog is dismissed first; then the callback returns early if the
						// activity is already gone, so no toast or preference write targets a
						// destroyed screen.
						if (isActivityDestroyed()) {
							return;
						}

						if (entry == null) {
							return;
						}

						handleUpdateResult(entry);
					}

					@Override
					public void onFailure(ProviderResult res) {
						progressDialog.dismiss();
						ToastUtils.showToast(ModifyActivity.this,
								R.string.net_error_retry,
								R.drawable.ic_toast_sad);
					}

				});
	}

	private void handleUpdateResult(AccountParamBean entry) {
		// Only the literal "success" status saves and closes. Otherwise the server's message is
		// shown and the form stays open for another try.
		if (entry.getStatus().equals("success")) {
			ToastUtils.showToast(this, R.string.login_update_success,
					R.drawable.ic_toast_happy);
			saveUpdatedUser(entry);
		} else {
			ToastUtils.showToast(this, entry.getMessage(),
					R.drawable.ic_toast_sad);
		}
	}

	private void saveUpdatedUser(AccountParamBean entry) {
		saveUserInfo(entry.getId(), entry.getNickname(), entry.getEmail(),
				entry.getPhone(), entry.getGender(), entry.getAvatarImg());

		setResult(RESULT_OK);
		finish();
	}

	public void saveUserInfo(String id, String nickname, String email,
			String phone, String gender, String imgUrl) {
		PreferenceUtils pref = PreferenceUtils.getInstance(this);
		pref.putString("preference_user_id", id);
		pref.putString("preference_user_name", nickname);
		pref.putString("preference_users_email", email);
		pref.putString("preference_users_phone", phone);
		pref.putString("preference_users_gender", gender);
		// The plain text typed here replaces the stored password, which LoginActivity reads back
		// when remembering is on.
		pref.putString("preference_users_pwd",
				pwdEdit.getEditableText().toString());
		// newAvatarPath may be null when only the name or password changed, yet the changed flag
		// is set true on every successful update.
		pref.putString("preference_users_face_path", this.newAvatarPath);
		pref.putBoolean("preference_users_face_is_changed", true);
		pref.putString("preference_users_face_url", imgUrl);
		pref.putBoolean("preference_key_is_login", true);
	}

	private boolean isFieldFilled(EditText field) {
		String string = field.getEditableText().toString();
		// Whitespace-only text counts as filled; only an empty field fails.
		if (string == null || string.equals("")) {
			return false;
		}
		return true;
	}

	private void showAvatarPicker() {
		new AlertDialog.Builder(this).setTitle(R.string.login_set_head)
				.setItems(headOptions, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent i = new Intent();
							i.setType("image/*");
							i.setAction(Intent.ACTION_GET_CONTENT);
							// Request code 4 is handled in onActivityResult, which resolves the
							// returned content URI to a file path before cropping.
							startActivityForResult(i, 4);
							break;
						case 1:
							if (ScreenUtils.isSdCardAvailable()) {
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// The camera writes its photo to face_temp.jpg at the root of
								// external storage, and request 5 later crops that same file.
								intent.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(Environment
												.getExternalStorageDirectory(),
												"/face_temp.jpg")));
								startActivityForResult(intent, 5);
							} else {
								ToastUtils.showToast(ModifyActivity.this,
										R.string.no_sdcard,
										R.drawable.ic_toast_sad);
							}
						}
					}
				})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 4:
			if (resultCode == RESULT_OK) {
				Uri src = data.getData();
				// FileUtil.getPath turns the picked content URI into a filesystem path, which is
				// wrapped again as a file URI for the cropper.
				String path = FileUtil.getPath(this, src);
				cropAvatar(Uri.fromFile(new File(path)));
			}
			break;
		case 5:
			if (resultCode == RESULT_OK) {
				if (ScreenUtils.isSdCardAvailable()) {
					File f = new File(Environment.getExternalStorageDirectory(),
							"/face_temp.jpg");
					cropAvatar(Uri.fromFile(f));
				} else {
					ToastUtils.showToast(ModifyActivity.this,
							R.string.no_sdcard, R.drawable.ic_toast_sad);
				}
			}
			break;
		case 6:
			if (resultCode == RESULT_OK) {
				// A cancelled crop leaves newAvatarPath as it was.
				if (data != null) {
					this.newAvatarPath = extractCroppedAvatar(data);
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void cropAvatar(Uri uri) {
		// Crop the selected image
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// set crop properties
		intent.putExtra("crop", "true");
		// indicate aspect of desired crop
		intent.putExtra("aspectX", 1);
		// Together with the 200x200 output size below, these ask for a square crop; the bitmap
		// comes back in the result extras under "data", where extractCroppedAvatar reads it.
		intent.putExtra("aspectY", 1);
		// indicate output X and Y
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		// retrieve data on return
		intent.putExtra("return-data", true);
		// start the activity - we handle returning in onActivityResult
		startActivityForResult(intent, 6);
	}

	private String extractCroppedAvatar(Intent data) {
		String path = null;
		// Null extras return null, which onActivityResult stores, clearing any earlier avatar
		// path.
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			avatarView.setImageBitmap(photo);
			File cacheDir = AppUtils.getCacheDirectory(this);

			// The bitmap is shown at once and cached as face.jpg in the app cache directory; the
			// returned path is what submitProfile later encodes.
			path = DialogUtils.saveBitmapToFile(photo, new File(cacheDir,
					"/face.jpg"));
			LogUtils.logDebug("head save path=" + path);
			File f = new File(Environment.getExternalStorageDirectory(),
					"/face_temp.jpg");
			// The camera's temporary file is deleted after every crop, including gallery crops
			// where it may not exist.
			f.delete();
		}
		return path;
	}

}
