/*
 * Shows a web page in an embedded WebView and offers to share it. onCreate reads every intent
 * extra once, builds the header, loads the page and fills a single share content object. The share
 * button later shows that same object, so a share always reflects the extras the screen was
 * started with.
 */
package com.alex.bc3;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.baidu.frontia.api.FrontiaSocialShareListener;

/**
 * In-app web page (news, links, videos). Extras: "url" to load, "title" for the header (the
 * "name" is used when there is none), "name" and "image" (a path on the image server) for the
 * share content, and "isShare" (default true) to offer the share button.
 */
public class RecDetailActivity extends BaseActivity implements View.OnClickListener {

	private MyApp myApp;
	private FrontiaSocialShare mSocialShare;
	private FrontiaSocialShareContent mImageContent = new FrontiaSocialShareContent();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rec_detail);
		myApp = (MyApp) getApplication();

		String url = getIntent().getStringExtra("url");
		String name = getIntent().getStringExtra("name");
		String image = getIntent().getStringExtra("image");
		String title = getIntent().getStringExtra("title");

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(title != null ? title : name);
		if (myApp.face != null) {
			tv_title.setTypeface(myApp.face);
		}
		((RelativeLayout) findViewById(R.id.rl_back)).setOnClickListener(this);

		ImageButton btn_share = (ImageButton) findViewById(R.id.btn_share);
		btn_share.setOnClickListener(this);
		// Only an explicit false hides the button; a missing extra keeps it, since the default is
		// true.
		if (!getIntent().getBooleanExtra("isShare", true)) {
			btn_share.setVisibility(View.GONE);
		}

		WebView wv_rec = (WebView) findViewById(R.id.wv_rec);
		// Without this, scripts in the loaded page do not run.
		wv_rec.getSettings().setJavaScriptEnabled(true);
		// Links open inside this page, not in the browser.
		wv_rec.setWebViewClient(new WebViewClient());
		wv_rec.loadUrl(url);

		// The share object is set up once here, with this activity as its context and a client id
		// per platform, before any tap on the share button can use it.
		mSocialShare = Frontia.getSocialShare();
		mSocialShare.setContext(this);
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.SINAWEIBO.toString(), "YOUR_SINAWEIBO_APP_ID");
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.WEIXIN.toString(), myApp.WX_APP_ID_SIGN);
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.QQFRIEND.toString(), "YOUR_QQ_APP_ID");
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.QZONE.toString(), "YOUR_QQ_APP_ID");
		mSocialShare.setClientName(FrontiaAuthorization.MediaType.QQFRIEND.toString(), "香蕉活动");
		mImageContent.setWXMediaObjectType(5);
		mImageContent.setQQRequestType(1);
		mImageContent.setTitle(name);
		mImageContent.setContent(name);
		mImageContent.setLinkUrl(url);
		// The image address is the debug or release image base, picked by bDebug, followed by the
		// image extra. The page URL becomes the link, and the name serves as both the title and
		// the text.
		mImageContent.setImageUri(Uri.parse((myApp.bDebug ? myApp.URL_PRE_DEBUG_IMG : myApp.URL_PRE_RELEASE_IMG) + image));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;
		case R.id.btn_share:
			// The decor view anchors the share panel, and each tap makes a new listener.
			mSocialShare.show(getWindow().getDecorView(), mImageContent, FrontiaSocialShare.FrontiaTheme.LIGHT,
					new ShareListener());
			break;
		}
	}

	/**
	 * Only logs the outcome; a failure or a cancel changes nothing on screen.
	 */
	private class ShareListener implements FrontiaSocialShareListener {
		@Override
		public void onSuccess() {
			Log.d("Test", "share success");
		}

		@Override
		public void onFailure(int errCode, String errMsg) {
			Log.d("Test", "share errCode " + errCode);
		}

		@Override
		public void onCancel() {
			Log.d("Test", "cancel ");
		}
	}
}
