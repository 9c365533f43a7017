/*
 * Runs the start-up configuration check and, when the server requires it, downloads and launches a
 * new APK. The host activity forwards its lifecycle calls to this object. onCreate starts loading
 * ServiceConfig; the result either redirects to another base URL, shows a greeting dialog, or
 * reports no update to the UpdateListener. For a forced upgrade, a progress dialog is shown while
 * a background thread streams the file to external storage and posts progress and completion
 * messages to a Handler, which then opens the package installer. The active, stopped and
 * downloadFinished flags, plus a stored preference flag, record how far this flow has gone.
 */
package com.welravio.app.digitalcity.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseNetRequest;
import com.welravio.app.digitalcity.bean.BaseNetResult;
import com.welravio.app.digitalcity.util.AppUtils;
import com.welravio.app.digitalcity.util.DialogUtils;
import com.welravio.app.digitalcity.util.PreferenceUtils;
import com.welravio.app.digitalcity.util.ScreenUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateChecker {

    /**
     * Called when no forced upgrade is pending: after the user acknowledges the optional greeting,
     * or right away when there is none.
     */
    public interface UpdateListener {
        public void onNoUpdate();
    }

    private String downloadUrl;

    private Activity activity;
	private RequestQueue requestQueue;

	private ProgressDialog progressDialog;
	private Dialog dialog;

    private int downloadProgress;
	/**
	 * Set on the UI thread by the cancel button and read by the download thread between chunks.
	 */
	private boolean cancelDownload = false;
    private boolean stopped = false;
    private boolean downloadFinished = false;

    private Thread downloadThread;
	private String apkPath;

    private UpdateListener listener;
    /**
     * True between onCreate and onDestroy. The network callbacks check it so they build no dialogs
     * after teardown.
     */
    private boolean active = false;

	public UpdateChecker(Activity activity) {
		this.activity = activity;
	}

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    /**
     * The request queue must exist before requestConfig, which passes it to ServiceConfig.load.
     */
    public void onCreate(Bundle savedInstanceState) {
		requestQueue = Volley.newRequestQueue(activity);
        active = true;

        requestConfig();
	}

	public void onStart() {
    }

    public void onResume() {
        stopped = false;
    }

    public void onSaveInstanceState(Bundle outState) {
        ServiceConfig.getInstance().saveState(outState);
    }

    /**
     * Writes the checked flag only while the activity is not paused, so a call between onPause and
     * onResume leaves the preference unchanged.
     */
    public void markUpdateChecked() {
        if (!stopped) {
            saveUpdateFlag(true);
        }
    }

    /**
     * Has an effect only after installApk has run, since that is where downloadFinished is set.
     */
    public void finishAfterInstall() {
        if (downloadFinished) {
            saveUpdateFlag(true);
            exitApp();
        }
    }
	
	public void onDestroy() {
        active = false;
		// Setting the activity to null lets the download thread and installApk detect teardown
		// through their null checks.
		activity = null;
        if (requestQueue != null) {
            requestQueue.stop();
        }
        requestQueue = null;
        dialog = null;
	}
	
	public void onPause() {
        stopped = true;
    }

    private void saveUpdateFlag(boolean val) {
        PreferenceUtils.getInstance(activity).putBoolean("preference_key_is_get_config", val);
    }

    private void requestConfig() {
        ServiceConfig config = ServiceConfig.getInstance();

        // Any status other than "success", and any Volley error, leads to the retry dialog.
        config.load(requestQueue, new BaseNetRequest.NetResultCallback() {
            @Override
            public void onResult(BaseNetResult result) {
                if (result.getStatus().equals("success")) {
                    handleConfigResponse();
                } else {
                    showErrorDialog();
                }
            }

        }, new BaseNetRequest.ErrorCallback() {
            @Override
            public void onError(VolleyError error) {
                showErrorDialog();
            }
        });
    }

    private void handleConfigResponse() {
        if (!active) return;

        ServiceConfig config = ServiceConfig.getInstance();

        // A non-null URL means the configuration has to be loaded again from there.
        String nextBaseUrl = config.getConfigUrl(ScreenUtils.getDeviceId((Context) activity),
                AppUtils.getVersionName(activity));

        // Each redirect repeats the whole load against the new base URL, so the chain continues
        // until the server returns no further URL.
        if (nextBaseUrl != null) {
            config.setBaseUrl(nextBaseUrl);
            requestConfig();
        }else {
            if (config.hasGreeting()) {
                // Parsed with Boolean.parseBoolean, so only the text "true", in any letter case,
                // forces the upgrade; any other value shows the plain greeting.
                boolean forceUpgrade = Boolean.parseBoolean(config.getParam("feed.greeting", "forceUpgrade"));
                String title = config.getParam("feed.greeting", "title");
                String msg = config.getParam("feed.greeting", "message");

                if (forceUpgrade) {
                    this.downloadUrl = config.getParam("feed.greeting", "upgradeUrl");
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(title);
                    builder.setMessage(msg);
                    builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Dismissed through the field because the dialog cannot be cancelled,
                            // and the progress dialog takes its place during the download.
                            UpdateChecker.this.dialog.dismiss();
                            startDownload();
                        }
                    });
                    builder.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            exitApp();
                        }
                    });
                    this.dialog = builder.create();
                    this.dialog.setCancelable(false);
                    this.dialog.show();
                } else {
                    this.dialog = DialogUtils.createMessageDialog(activity,
                            title,
                            msg,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (listener != null) {
                                        listener.onNoUpdate();
                                    }
                                }
                            });
                    this.dialog.setCancelable(false);
                    this.dialog.show();
                }
            } else {
                if (listener != null) {
                    listener.onNoUpdate();
                }
            }
        }
    }

    /**
     * The progress dialog must exist before the thread starts, because the first progress message
     * updates it.
     */
    private void startDownload() {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("软件版本更新");
		progressDialog.setMessage("正在下载中...");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.setIcon(R.drawable.ic_launcher);
		progressDialog.setButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				cancelDownload = true;
				exitApp();
			}
		});
		progressDialog.show();
		startDownloadThread();
	}

	// what 1: progress update, what 2: download complete
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// The Handler was created at field initialization without an explicit Looper, so it
			// runs on the thread that constructed UpdateChecker. The dialogs are updated on that
			// thread.
			switch (msg.what) {

			case 1:
				progressDialog.setProgress(downloadProgress);
				break;
			case 2:
				installApk();
				break; 
			}
		}
	};

	private Runnable downloadRunnable = new Runnable() {
		@Override
		public void run() {
			// The activity is read once into a local, so a concurrent onDestroy cannot set it to
			// null partway through. A run that starts after teardown does nothing.
			final Activity act = activity;
			if (act == null) return;
			try {
				URL url = new URL(downloadUrl);

				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();

				// Without mounted external storage, nothing is saved and message 2 is never sent.
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					File root = new File(Environment.getExternalStorageDirectory(), "/Android/cache/" + act.getResources().getString(R.string.app_name1));
					if (!root.exists()) {
						root.mkdirs();
					}
					File apkFile = new File(root, act.getResources().getString(R.string.app_name1) + ".apk");
					apkPath = apkFile.getAbsolutePath();
					FileOutputStream fos = new FileOutputStream(apkFile);

					int count = 0;
					byte buf[] = new byte[1024];

					do {
						int numread = is.read(buf);
						count += numread;
						// Percentage of the reported content length; for example, 512000 of
						// 1024000 bytes gives 50.
						downloadProgress = (int) (((float) count / length) * 100);
						progressHandler.sendEmptyMessage(1);
						// A read of zero or fewer bytes ends the stream. The completion message is
						// sent before the loop exits and the streams are closed.
						if (numread <= 0) {
							progressHandler.sendEmptyMessage(2);
							break;
						}
						fos.write(buf, 0, numread);
					} while (!cancelDownload);
					
					fos.close();
					is.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	private void startDownloadThread() {
		downloadThread = new Thread(downloadRunnable);
		downloadThread.start();
	}

	private void installApk() {
        if (activity == null) return;
        // Set before the file check, so finishAfterInstall treats the download as finished even
        // when the APK file is missing.
        downloadFinished = true;
		File apkfile = new File(apkPath);

		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		activity.startActivity(i);
		activity.finish();
	}

	/**
	 * Records the config check as not done before finishing, whereas finishAfterInstall records it
	 * as done.
	 */
	private void exitApp() {
        saveUpdateFlag(false);
		activity.finish();
	}

    private void showErrorDialog() {
        if (!active) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.error);
        builder.setMessage(R.string.error_get_config);
        builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestConfig();
            }
        });
        builder.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Quitting here finishes the activity directly and leaves the stored flag
                // unchanged.
                activity.finish();
            }
        });

        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

}
