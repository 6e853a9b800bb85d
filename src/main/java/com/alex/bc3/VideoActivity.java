/*
 * Plays the video whose URL arrives in the "shipin" intent extra, full screen, with a standard
 * MediaController, and starts playback at once.
 */
package com.alex.bc3;

import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * 播放视频界面Activity
 * 
 */
public class VideoActivity extends BaseActivity {

	private VideoView vv_shipin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_video);

		// Uri.parse throws on null, so the launching intent must carry this extra.
		String url = getIntent().getStringExtra("shipin");

		vv_shipin = (VideoView) findViewById(R.id.vv_shipin);
		vv_shipin.setVideoURI(Uri.parse(url));
		vv_shipin.setMediaController(new MediaController(this));
		vv_shipin.start();
	}

}
