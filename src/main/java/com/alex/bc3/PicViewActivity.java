/*
 * Shows one remote image full-screen and lets the user save it as a JPEG on external storage. The
 * URL comes from the launching intent's "url" extra. A tap closes the screen, and a long press
 * toggles a bottom popup menu. The popup's btn_1 runs savePic and btn_2 just closes the popup;
 * both route through this activity's onClick.
 */
package com.alex.bc3;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alex.view.RemoteImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 图片显示页面
 * 提供保存到本地功能
 */
public class PicViewActivity extends BaseActivity implements OnClickListener {

	private RemoteImageView iv_bg;
	/**
	 * Created in initPop and shared by the long-press toggle, onClick and savePic to show or
	 * dismiss the menu.
	 */
	private PopupWindow pop;
	private static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath()
		+ "/BC3/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_view);
		String url = getIntent().getStringExtra("url");
		iv_bg = (RemoteImageView) findViewById(R.id.iv_bg);
		iv_bg.setImageUrl(url);
		iv_bg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		iv_bg.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// pop is assigned by initPop at the end of onCreate, before any touch can arrive,
				// so it is non-null here.
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				}
				return true;
			}
		});
		initPop();
	}


	/**
	 * 初始化PopupWindow
	 */
	private void initPop() {
		View view = LayoutInflater.from(this).inflate(R.layout.pic_menu, null);
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
		// With a background set, the outside-touchable setting can dismiss the popup on a touch
		// outside it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.setAnimationStyle(R.style.popwin_anim_style);
		((Button) view.findViewById(R.id.btn_1)).setOnClickListener(this);
		((Button) view.findViewById(R.id.btn_2)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_1:
				savePic();
				break;
			case R.id.btn_2:
				if (pop.isShowing()) {
					pop.dismiss();
				}
				break;

			default:
				break;
		}

	}

	/**
	 * 保存图片
	 */
	private void savePic() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String date = simpleDateFormat.format(new Date());
		String srcFileName = "osc_src_" + date + ".jpg";
		// The drawing cache is usually null unless caching was enabled, so the fallback reads the
		// bitmap from the drawable, which must be a BitmapDrawable.
		Bitmap bitmap = iv_bg.getDrawingCache();

		if (bitmap == null) {
			bitmap = ((BitmapDrawable) iv_bg.getDrawable()).getBitmap();
		}

		if (bitmap != null) {
			try {
				// 保存目录不存在时先创建
				File saveDir = new File(FILE_SAVEPATH);
				if (!saveDir.exists()) {
					saveDir.mkdirs();
				}
				// The file name is the timestamp to the second, so two saves within the same
				// second write the same file.
				FileOutputStream fos = new FileOutputStream(FILE_SAVEPATH + srcFileName);
				// Quality 90 on JPEG's 0–100 scale.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.close();
				Toast.makeText(this, "图片已经保存到:" + FILE_SAVEPATH + srcFileName, Toast.LENGTH_SHORT).show();
				if (pop.isShowing()) {
					pop.dismiss();
				}
			} catch (FileNotFoundException e) {
				// On failure only the stack trace is printed: no toast is shown, and the popup
				// stays open.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
