/*
 * Camera recording screen. surfaceCreated opens the camera and starts the preview; the first
 * button press builds a MediaRecorder on that camera, and the second stops it and returns the
 * file. surfaceDestroyed frees both. A non-null recorder marks a recording in progress, and the
 * camera must be unlocked before the recorder takes it and locked again if setup fails.
 * createThumbnail is a standalone helper that returns a frame from a finished file.
 */
package com.welravio.app.digitalcity.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseActivity;
import com.welravio.app.digitalcity.util.ToastUtils;

import java.io.File;

/**
 * Records a video for a post with the camera: the button starts and stops; the file's path goes back
 * in the "path" extra with RESULT_OK.
 */
public class VideoRecodeActivity extends BaseActivity implements SurfaceHolder.Callback {

	private SurfaceHolder holder;
	private Camera camera;
	/**
	 * Non-null exactly while a recording runs; onClick uses it to choose between start and stop.
	 */
	private MediaRecorder recorder;
	private TextView recordButton;
	/**
	 * Set on each start; the stop path reads it for the result or deletes it on failure.
	 */
	private File output;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewQuiet(R.layout.activity_video_recode, false);
		holder = ((SurfaceView) findViewById(R.id.video_recode_surface)).getHolder();
		holder.addCallback(this);
		recordButton = (TextView) findViewById(R.id.video_recode_button);
		recordButton.setOnClickListener(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		try {
			// Camera.open() with no argument opens the first back-facing camera.
			camera = Camera.open();
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (Exception e) {
			ToastUtils.showToast(this, "无法打开相机", R.drawable.ic_toast_sad);
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// The recorder is released before the camera, because it holds the unlocked camera.
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.video_recode_button) {
			super.onClick(v);
		} else if (recorder == null) {
			startRecording();
		} else {
			try {
				// stop() throws a RuntimeException when no valid data was recorded, for example
				// when stopping right after starting; the partial file is then deleted.
				recorder.stop();
			} catch (RuntimeException e) {
				recorder.release();
				recorder = null;
				output.delete();
				ToastUtils.showToast(this, "录制失败", R.drawable.ic_toast_sad);
				finish();
				return;
			}
			recorder.release();
			recorder = null;
			// The caller reads the file's path from the "path" extra.
			setResult(RESULT_OK, new Intent().putExtra("path", output.getPath()));
			finish();
		}
	}

	private void startRecording() {
		File dir = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name1));
		dir.mkdirs();
		// A millisecond timestamp keeps file names distinct between recordings.
		output = new File(dir, System.currentTimeMillis() + ".mp4");
		try {
			// The camera must be unlocked before MediaRecorder can take it through setCamera.
			camera.unlock();
			recorder = new MediaRecorder();
			recorder.setCamera(camera);
			// MediaRecorder needs this order: sources, then output format, then encoders, then
			// file and prepare; setting an encoder before the format throws IllegalStateException.
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder.setOutputFile(output.getPath());
			recorder.setPreviewDisplay(holder.getSurface());
			recorder.prepare();
			recorder.start();
			// With recorder now set, the next press takes the stop branch in onClick.
			recordButton.setText("停止");
		} catch (Exception e) {
			recorder.release();
			recorder = null;
			// Locks the camera again so it is back with this screen after the failed setup.
			camera.lock();
			ToastUtils.showToast(this, "录制失败", R.drawable.ic_toast_sad);
		}
	}

	/**
	 * A frame of the video at path, its longer side size pixels; fallback when no frame can be had.
	 */
	public static Bitmap createThumbnail(String path, Bitmap fallback, int size) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			Bitmap frame = retriever.getFrameAtTime();
			if (frame == null) {
				return fallback;
			}
			// Example: a 1280x720 frame with size 200 gives a scale of 0.15625 and a 200x113
			// bitmap, since 112.5 rounds up.
			float scale = (float) size / Math.max(frame.getWidth(), frame.getHeight());
			// Math.max(1, …) keeps a very thin frame from rounding a side down to zero.
			return Bitmap.createScaledBitmap(frame, Math.max(1, Math.round(frame.getWidth() * scale)),
					Math.max(1, Math.round(frame.getHeight() * scale)), true);
		} catch (RuntimeException e) {
			return fallback;
		} finally {
			try {
				// Released in finally so the retriever is freed on every path, including the early
				// returns.
				retriever.release();
			} catch (Exception e) {
				// nothing to free
			}
		}
	}
}
