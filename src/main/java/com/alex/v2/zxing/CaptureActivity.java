/*
 * The camera is started from surfaceCreated the first time the surface exists, or from onResume
 * when the surface is still alive after a pause, and onPause always releases it. Frames are
 * requested one at a time with setOneShotPreviewCallback. Each failed decode asks for the next
 * frame, so decoding goes frame by frame until a code is read or the activity pauses.
 */
package com.alex.v2.zxing;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alex.bc3.BaseActivity;
import com.alex.bc3.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * QR scanner. Shows the back camera's preview and decodes preview frames one at a time (the Y
 * plane of the default NV21 format) until a QR code is read, then returns RESULT_OK with its
 * text as the "ewm" extra.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	/**
	 * True from surfaceCreated until surfaceDestroyed.
	 */
	private boolean hasSurface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If the surface is not there yet, surfaceCreated starts the camera instead.
		if (hasSurface) {
			startCamera(((SurfaceView) findViewById(R.id.preview_view)).getHolder());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is cleared before release, so no frame arrives for a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void startCamera(SurfaceHolder holder) {
		camera = Camera.open();
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Camera.Parameters parameters = camera.getParameters();
		// Continuous focus is set only when the camera lists it; otherwise the default focus mode
		// stays.
		if (parameters.getSupportedFocusModes() != null
				&& parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		}
		// The screen is used upright; back camera sensors are mounted landscape.
		camera.setDisplayOrientation(90);
		// Set before startPreview so the first frame is delivered.
		camera.setOneShotPreviewCallback(this);
		camera.startPreview();
	}

	/**
	 * Decodes one frame. On failure the next frame is requested; on success the text is returned.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The whole frame is read from the start of the buffer, which in NV21 holds the width *
		// height luminance bytes; nothing is cropped or mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
			Intent intent = new Intent();
			intent.putExtra("ewm", result.getText());
			setResult(RESULT_OK, intent);
			finish();
		} catch (ReaderException e) {
			// Only a ReaderException asks for another frame; any other exception stops the loop.
			camera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			startCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera is not released here; onPause does that.
		hasSurface = false;
	}
}
