/*
 * Displays the image URLs from the "albums" extra in a full-screen pager, opening at the "index"
 * extra. initViewPages builds one remote image view per URL, one dot per image and a popup menu.
 * The page-change listener keeps the selected dot and the "n/total" counter in step with
 * currentIndex_albums. A tap closes the screen and a long press toggles the popup. The popup's
 * first button saves the current page's image as a JPEG in external storage; its second only
 * dismisses the popup.
 */
package com.alex.bc3;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.adapter.ViewPagerAdapter;
import com.alex.view.RemoteImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ViewMultiImageActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Filled once from the intent; its size fixes the number of pages, the number of dots and the
	 * counter's total.
	 */
	private List<String> album_list = new ArrayList<String>();
	private List<View> views_albums = new ArrayList<View>();
	private ViewPager vp_albums;
	private ViewPagerAdapter vpAdapter_albums;

	private ImageView[] dots_albums;
	/**
	 * Index of the selected page and dot; savePic uses it to pick which view to save.
	 */
	private int currentIndex_albums;
	private TextView tv_count;
	private int index;
	private PopupWindow pop;

	/**
	 * Resolved once when the class loads; it ends with a slash so a file name can be appended
	 * directly.
	 */
	private static final String FILE_SAVEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/BC3/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_multi_image);
		tv_count = (TextView) findViewById(R.id.tv_count);
		String albums[] = getIntent().getStringArrayExtra("albums");
		index = getIntent().getIntExtra("index", 0);
		if (albums != null && albums.length > 0) {
			for (int i = 0; i < albums.length; i++) {
				album_list.add(albums[i]);
			}
			tv_count.setText("1/" + album_list.size());
		}

		// With a missing or empty albums extra nothing is built: the pager stays empty and the
		// counter keeps its layout text.
		if (album_list.size() > 0) {
			initViewPages();
		}

	}

	protected void initViewPages() {
		int count = album_list.size();
		views_albums.clear();

		for (int i = 0; i < count; i++) {
			RemoteImageView riv = new RemoteImageView(this);
			riv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			riv.setImageResource(R.drawable.bg_default);
			riv.setImageUrl(album_list.get(i));
			riv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			riv.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// pop is assigned by initPop after this loop finishes, before any long press
					// can reach here.
					if (pop.isShowing()) {
						pop.dismiss();
					} else {
						pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
					}
					return true;
				}
			});
			views_albums.add(riv);
		}

		vp_albums = (ViewPager) findViewById(R.id.viewpager_albums);
		vpAdapter_albums = new ViewPagerAdapter(views_albums);

		vp_albums.setAdapter(vpAdapter_albums);

		vp_albums.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				setCurDot(position);
			}
		});
		if (count > 0)
			InitDots();

		// The listener is registered before this jump, so starting at a nonzero index also moves
		// the dot and the counter from "1/n".
		vp_albums.setCurrentItem(index);

		initPop();
	}

	private void initPop() {
		View view = LayoutInflater.from(this).inflate(R.layout.pic_menu, null);
		pop = new PopupWindow(view, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, false);

		// PopupWindow needs a background drawable for outside touches to dismiss it; with
		// outside-touchable and focusable set, a touch outside or the back key closes the menu.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.setAnimationStyle(R.style.popwin_anim_style);

		((Button) view.findViewById(R.id.btn_1)).setOnClickListener(this);
		((Button) view.findViewById(R.id.btn_2)).setOnClickListener(this);

	}

	protected void setCurDot(int position) {
		// Returns early for the page already selected: otherwise that dot would be disabled and
		// then re-enabled at once, losing its selected look.
		if (position < 0 || position >= album_list.size() + 1
				|| currentIndex_albums == position) {
			return;
		}
		// A disabled dot marks the selected page; enabled dots mark the others.
		dots_albums[position].setEnabled(false);
		dots_albums[currentIndex_albums].setEnabled(true);

		currentIndex_albums = position;
		tv_count.setText("" + (position + 1) + "/" + album_list.size());
	}

	private void InitDots() {
		LinearLayout ll_albums = (LinearLayout) findViewById(R.id.ll_albums);
		dots_albums = new ImageView[album_list.size()];

		// 循环取得小点图片
		for (int i = 0; i < album_list.size(); i++) {
			ImageView dot = new ImageView(this);
			dot.setBackgroundResource(R.drawable.dot2);
			ll_albums.addView(dot);
			dots_albums[i] = (ImageView) ll_albums.getChildAt(i);
			dots_albums[i].setEnabled(true);
			dots_albums[i].setTag(i);// 设置位置tag，方便取出与当前位置对应
		}

		currentIndex_albums = 0;
		dots_albums[currentIndex_albums].setEnabled(false);// 选中状态
		// A single image gets no dot row.
		if (album_list.size() == 1) {
			ll_albums.setVisibility(View.GONE);
		} else {
			ll_albums.setVisibility(View.VISIBLE);
		}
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

	private void savePic() {
		// Takes the view of the page the dots mark as selected.
		RemoteImageView iv_bg = (RemoteImageView) views_albums
				.get(currentIndex_albums);
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String timeStamp = sDateFormat.format(new java.util.Date());
		// The file name is osc_src_ followed by the local time as yyyyMMddHHmmss, then .jpg.
		String srcFileName = "osc_src_" + timeStamp + ".jpg";
		// Uses the drawing cache when one exists, else the drawable's bitmap; that cast expects a
		// BitmapDrawable.
		Bitmap bitmap = iv_bg.getDrawingCache();
		if (bitmap == null) {
			bitmap = ((BitmapDrawable) iv_bg.getDrawable()).getBitmap();
		}

		if (bitmap != null) {
			try {
				new File(FILE_SAVEPATH).mkdirs();
				FileOutputStream fos = new FileOutputStream(FILE_SAVEPATH
						+ srcFileName);
				// Writes the JPEG at quality 90; the toast and the popup dismissal come only after
				// the stream is closed.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.close();
				Toast.makeText(this, "图片已经保存到:" + FILE_SAVEPATH + srcFileName,
						Toast.LENGTH_SHORT).show();
				if (pop.isShowing()) {
					pop.dismiss();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
