/*
 * Builds and publishes an activity feed post with a title, up to three photos, invited friends and
 * a map location. When the screen opens, onCreate reads the intent extras and restores a saved
 * draft title and content from SharedPreferences. Tapping the add slot opens a popup with two
 * choices: take a photo or pick one from the gallery. onActivityResult scales the chosen image so
 * its longer side is 800 px and writes it as a JPEG under FILE_SAVEPATH. showNewPhoto then puts
 * that path into the next slot, and imgCount counts the filled slots. Publishing runs a background
 * thread that uploads each image as Base64 and then posts the feed with the returned paths; the
 * handler shows the outcome on the main thread.
 */
package com.alex.bc3;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.entity.InvokeParam;
import com.alex.entity.InvokeResult;
import com.alex.entity.InvokeResultSimple;
import com.alex.entity.InvokeResultString;
import com.amo.demo.wheelview.MinuteWheelAdapter;
import com.amo.demo.wheelview.NumericWheelAdapter;
import com.amo.demo.wheelview.OnWheelChangedListener;
import com.amo.demo.wheelview.WheelView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 分享照片
 * 
 */
public class ShaiZhaoPianActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to tell the results
	 * apart.
	 */
	private static final int INTENT_IMAGESCAN = 1;
	private static final int INTENTSELECTFRIEND = 2;
	private static final int INTENT_SELECT_MAPLOC = 3;
	private static final int REQUEST_CODE_GETIMAGE_BYCROP = 4;
	private static final int USER_CODE_1 = 5;
	private static final int INTENT_PICKIMG = 6;
	private static final int INTENT_PHOTO = 7;

	/**
	 * Bounds of the year wheel; a wheel item index is the year minus START_YEAR, so START_YEAR + 2
	 * is item 2.
	 */
	private static int START_YEAR = 2014;
	private static int END_YEAR = 2100;
	/**
	 * Directory on external storage where the camera writes temp.jpg and where the scaled copies
	 * bc3_<timestamp>.jpg are saved; the trailing slash lets a file name be appended directly.
	 */
	private static final String FILE_SAVEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/BC3/";

	private MyApp myApp;
	private TextView tv_invite;
	private RelativeLayout rl_invite;
	/**
	 * Last chosen map location, 0 until MapActivity returns one; onDingwei sends it to MapActivity
	 * as the starting point.
	 */
	private double lat, lon;
	private TextView et_active_datetime;
	/**
	 * Draft title and content, read from the preference keys str_mem3 and str_mem4.
	 */
	private String str_mem1, str_mem2;
	private EditText et_active_address, et_active_content;
	/**
	 * activeType comes from the "type" extra (default 1); activeId comes from "activeId" (default
	 * -1) and is sent as feeds.activity.id.
	 */
	private int activeType, activeId;
	private PopupWindow pop;
	private SharedPreferences sp;
	private int YEAR = 0;
	private int MONTH = 0;
	private int DAY_OF_MONTH = 0;
	private Dialog dialog;
	private int HOUR = 0;
	private int MINUTE = 0;
	private Button btn_publish;
	private EditText et_active_title;
	private CustomProgressDialog cpd;
	private TextView tv_title, tv_active_type, tv_active;
	private String title;
	/**
	 * Comma-free id string returned by SelectFriendActivity and sent as feeds.partners; it stays
	 * null until friends are chosen.
	 */
	private String strIds;
	private Uri cropUri, origUri;
	private File protraitFile;
	/**
	 * Path of the most recently saved scaled image; onActivityResult sets it just before
	 * showNewPhoto reads it.
	 */
	private String protraitPath;
	/**
	 * Number of filled slots, 0 to 3: slots 0..imgCount-1 hold images, and slot imgCount (when
	 * below 3) shows the add button.
	 */
	private int imgCount = 0;
	private ImageView[] imageViews = new ImageView[3];
	private Bitmap[] bitmaps = new Bitmap[3];
	/**
	 * Saved image paths per slot; delImage shifts them, and publishing uploads the first imgCount
	 * of them.
	 */
	private String[] bitmapFiles = new String[3];
	private String[] bitmapFilesReturn = new String[3];
	/**
	 * List of paths to upload, cleared and rebuilt from bitmapFiles on each publish.
	 */
	private List<String> fileNames = new ArrayList<String>();
	private ImageView iv_dingwei;

	/**
	 * Created with the activity, so it handles messages on the main thread. Every message
	 * dismisses the progress dialog, including per-image upload failures sent before the post
	 * finishes. Code 0 clears the fields and the draft keys, returns RESULT_OK and closes the
	 * screen; any other code shows msg.obj as a toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			cpd.dismiss();
			switch (msg.what) {
			case 0:
				et_active_title.setText("");
				et_active_content.setText("");
				sp.edit().putString("str_mem3", "").commit();
				sp.edit().putString("str_mem4", "").commit();
				Toast.makeText(ShaiZhaoPianActivity.this, "发布活动动态成功",
						Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK, null);
				finish();
				break;
			default:
				Toast.makeText(ShaiZhaoPianActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shaizhaopian);
		// Activity title shown in tv_active; activeId links the post to that activity.
		title = this.getIntent().getStringExtra("title");
		activeId = this.getIntent().getIntExtra("activeId", -1);
		initView();
	}

	/**
	 * Binds the views, restores the draft into the title and content fields, attaches the slot
	 * listeners, applies the app typeface when one is set, and builds the picker popup last.
	 */
	private void initView() {
		myApp = ((MyApp) getApplication());
		cpd = CustomProgressDialog.createDialog(this);

		sp = getSharedPreferences("bc3.ini", MODE_PRIVATE);
		str_mem1 = sp.getString("str_mem3", "");
		str_mem2 = sp.getString("str_mem4", "");

		Intent intent = getIntent();
		activeType = intent.getIntExtra("type", 1);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_active_type = (TextView) findViewById(R.id.tv_active_type);
		tv_active = (TextView) findViewById(R.id.tv_active);
		tv_active.setText(title);
		tv_title.setText("活动动态");
		tv_active_type.setText(intent.getStringExtra("typeStr"));
		((RelativeLayout) findViewById(R.id.rl_back)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_publish)).setOnClickListener(this);

		et_active_title = (EditText) findViewById(R.id.et_active_title);
		et_active_datetime = (TextView) findViewById(R.id.et_active_datetime);
		et_active_datetime.setOnClickListener(this);
		et_active_address = (EditText) findViewById(R.id.et_active_address);
		et_active_content = (EditText) findViewById(R.id.et_active_content);

		et_active_title.setText(str_mem1);
		et_active_content.setText(str_mem2);
		iv_dingwei = (ImageView) findViewById(R.id.iv_dingwei);
		iv_dingwei.setOnClickListener(this);

		imageViews[0] = (ImageView) findViewById(R.id.iv1);
		imageViews[1] = (ImageView) findViewById(R.id.iv2);
		imageViews[2] = (ImageView) findViewById(R.id.iv3);

		// Slot i acts only when i <= imgCount. If i equals imgCount it is the add slot and opens
		// the popup; if i is lower it opens ViewPhotoActivity with the index and path, whose
		// result arrives under USER_CODE_1. With imgCount 2, slot 2 adds, slot 1 views, and slots
		// past the add slot ignore taps.
		for (final int i : new int[] { 0, 1, 2 }) {
			imageViews[i].setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (i == 0) {
						if (imgCount == 0) {
							selectImage();
						} else {
							Intent intent = new Intent(
									ShaiZhaoPianActivity.this,
									ViewPhotoActivity.class);
							intent.putExtra("index", 0);
							intent.putExtra("file", bitmapFiles[0]);
							startActivityForResult(intent, USER_CODE_1);
						}
					} else if (i == 1) {
						if (imgCount == 0) {
						} else {
							if (imgCount == 1) {
								selectImage();
							} else {
								Intent intent = new Intent(
										ShaiZhaoPianActivity.this,
										ViewPhotoActivity.class);
								intent.putExtra("index", 1);
								intent.putExtra("file", bitmapFiles[1]);
								startActivityForResult(intent, USER_CODE_1);
							}
						}
					} else if (i == 2) {
						if (imgCount == 0) {

						} else if (imgCount == 1) {

						} else {
							if (imgCount == 2) {
								selectImage();
							} else {
								Intent intent = new Intent(
										ShaiZhaoPianActivity.this,
										ViewPhotoActivity.class);
								intent.putExtra("index", 2);
								intent.putExtra("file", bitmapFiles[2]);
								startActivityForResult(intent, USER_CODE_1);
							}
						}
					}
				}
			});
		}

		rl_invite = (RelativeLayout) findViewById(R.id.rl_invite);
		rl_invite.setOnClickListener(this);
		tv_invite = (TextView) findViewById(R.id.tv_invite);

		if (myApp.face != null) {
			tv_title.setTypeface(myApp.face);
			tv_active_type.setTypeface(myApp.face);
			tv_active.setTypeface(myApp.face);
			((EditText) findViewById(R.id.et_active_title))
					.setTypeface(myApp.face);
			et_active_datetime.setTypeface(myApp.face);
			et_active_address.setTypeface(myApp.face);
			et_active_content.setTypeface(myApp.face);
			tv_invite.setTypeface(myApp.face);
			((Button) findViewById(R.id.btn_publish)).setTypeface(myApp.face);
			((TextView) findViewById(R.id.mw1)).setTypeface(myApp.face);
		}

		initPop();
	}

	/**
	 * Hides the soft keyboard so it does not cover the popup, then toggles the popup at the bottom
	 * of the window.
	 */
	protected void selectImage() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindow().getDecorView()
					.getWindowToken(), 0);
		}

		if (pop.isShowing()) {
			pop.dismiss();
		} else {
			pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * Popup with two buttons, btn_1 (camera) and btn_2 (gallery), both handled by onClick. The
	 * background drawable together with setOutsideTouchable lets a touch outside the popup close
	 * it.
	 */
	private void initPop() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.select_image_menu, null);
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, false);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.setAnimationStyle(R.style.popwin_anim_style);
		((Button) view.findViewById(R.id.btn_1)).setOnClickListener(this);
		((Button) view.findViewById(R.id.btn_2)).setOnClickListener(this);
		if (myApp.face != null) {
			((Button) view.findViewById(R.id.btn_1)).setTypeface(myApp.face);
			((Button) view.findViewById(R.id.btn_2)).setTypeface(myApp.face);
		}
	}

	/**
	 * Single dispatcher, keyed by view id, for the activity's views and the popup buttons.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_1:
			onBtnPaizhao();
			break;
		case R.id.btn_2:
			onBtnSelectImage();
			break;
		case R.id.rl_back:
			this.onBackPressed();
			break;
		case R.id.et_active_datetime:
			showDateTimePicker(et_active_datetime);
			break;
		case R.id.iv_dingwei:
			onDingwei();
			break;
		case R.id.rl_invite:
			Intent intent2 = new Intent(this, SelectFriendActivity.class);
			startActivityForResult(intent2, INTENTSELECTFRIEND);
			break;
		case R.id.btn_publish:
			onBtnPublish();
			break;
		}
	}

	/**
	 * Saves the current title and content under str_mem3/str_mem4 so the next visit restores them;
	 * the success path in the handler clears these keys.
	 */
	@Override
	public void onBackPressed() {
		sp.edit().putString("str_mem3", et_active_title.getText().toString())
				.commit();
		sp.edit().putString("str_mem4", et_active_content.getText().toString())
				.commit();
		setResult(RESULT_OK, null);
		super.onBackPressed();
	}

	/**
	 * The camera writes the full image to FILE_SAVEPATH/temp.jpg through EXTRA_OUTPUT, so
	 * onActivityResult reads that file rather than the result intent.
	 */
	private void onBtnPaizhao() {
		if (pop.isShowing())
			pop.dismiss();
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		i.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(FILE_SAVEPATH, "temp.jpg")));
		startActivityForResult(i, INTENT_PHOTO);
	}

	/**
	 * Gallery pick; the returned content Uri is resolved to a file path in onActivityResult.
	 */
	private void onBtnSelectImage() {
		if (pop.isShowing())
			pop.dismiss();
		Intent i = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		i.setType("image/*");
		i.putExtra("return-data", true);
		startActivityForResult(i, INTENT_PICKIMG);

	}

	/**
	 * Each request code is handled in its own branch. The camera and gallery branches both produce
	 * a scaled JPEG and call showNewPhoto, so each successful pick fills exactly one slot.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Entered for camera results and for any result without data; everything except a
		// successful camera result returns here, so the later branches never see a null data.
		if (data == null || requestCode == INTENT_PHOTO) {
			// only the camera delivers its result without data
			if (requestCode != INTENT_PHOTO || resultCode != RESULT_OK) {
				return;
			}
			String path = FILE_SAVEPATH + "/" + "temp.jpg";

			// Two-pass decode: the first pass reads only the bounds into opts, then the sample
			// size limits decoded pixels to about 800*2048. For a 4000x3000 image,
			// sqrt(12,000,000/1,638,400) = 2.71, which rounds to 3 and then to 4, so it decodes at
			// 1000x750.
			Options opts = new Options();
			opts.inJustDecodeBounds = true;
			Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
			opts.inSampleSize = computeSampleSize(opts, -1, 800 * 2048);
			opts.inJustDecodeBounds = false;

			bitmap = BitmapFactory.decodeFile(path, opts);
			if (bitmap == null) {
				return;
			}

			// Scales so the longer side becomes exactly 800 px: 1000x750 gives zoom 0.8 and
			// 800x600. Smaller images are scaled up, so 400x300 also becomes 800x600.
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			int max = w > h ? w : h;
			float zoomvalue = (float) 800 / max;
			w = (int) (w * zoomvalue);
			h = (int) (h * zoomvalue);
			Bitmap compressBitmap = Bitmap.createScaledBitmap(bitmap, w, h,
					true);

			// Names the file by a timestamp to the second; an existing file with the same name is
			// removed first so the new JPEG replaces it.
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyyMMddHHmmss");
			String timeStamp = dateFormat.format(new Date());
			String cropFileName = "bc3_" + timeStamp + ".jpg";
			protraitPath = FILE_SAVEPATH + cropFileName;
			File f = new File(protraitPath);
			if (f.exists()) {
				f.delete();
			}
			// Write failures are only printed, and showNewPhoto still runs afterwards.
			try {
				FileOutputStream out = new FileOutputStream(f);
				compressBitmap.compress(
						Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			showNewPhoto();
		}
		// In the camera case data may be null, but INTENT_PHOTO matches none of the branches below, so
		// data is never dereferenced.
		if (requestCode == INTENTSELECTFRIEND) {
			// Friend selection result: the ids are kept for publishing and the names are shown in
			// the invite row.
			strIds = data.getStringExtra("strIds");
			String strNames = data.getStringExtra("strNames");
			if (tv_invite != null) {
				tv_invite.setText(strNames);
			}
		} else if (requestCode == INTENT_SELECT_MAPLOC) {
			// Map result: a missing latitude or longitude becomes 0, and the returned address
			// fills the address field.
			lat = data.getDoubleExtra("lat", 0);
			lon = data.getDoubleExtra("lon", 0);
			et_active_address.setText(data.getStringExtra("address"));
		} else if (requestCode == INTENT_PICKIMG) {
			// Resolves the gallery Uri to a file path through the MediaStore DATA column. A null
			// cursor, an empty result or a missing column returns without adding an image.
			Uri uri = data.getData();
			String[] fpc = { MediaStore.Images.Media.DATA };
			Cursor cs = getContentResolver().query(uri, fpc, null, null, null);
			if (cs == null) {
				return;
			}
			String path = null;
			if (cs.moveToFirst()) {
				int index = cs.getColumnIndex(fpc[0]);
				if (index >= 0) {
					path = cs.getString(index);
				}
			}
			cs.close();
			if (path == null) {
				return;
			}

			Options opts = new Options();
			opts.inJustDecodeBounds = true;
			Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
			opts.inSampleSize = computeSampleSize(opts, -1, 800 * 2048);
			opts.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(path, opts);
			if (bitmap == null) {
				return;
			}

			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			int max = w > h ? w : h;
			float zoomvalue = (float) 800 / max;
			w = (int) (w * zoomvalue);
			h = (int) (h * zoomvalue);
			Bitmap compressBitmap = Bitmap.createScaledBitmap(bitmap, w, h,
					true);

			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			String timeStamp = dateFormat.format(new Date());
			String cropFileName = "bc3_" + timeStamp + ".jpg";
			protraitPath = FILE_SAVEPATH + cropFileName;
			File f = new File(protraitPath);
			if (f.exists()) {
				f.delete();
			}
			try {
				// Creates the save directory if needed before the output stream is opened.
				new File(FILE_SAVEPATH).mkdirs();
				FileOutputStream out = new FileOutputStream(f);
				compressBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			showNewPhoto();
		} else if (requestCode == USER_CODE_1) {
			// ViewPhotoActivity returns the slot index and a del flag; the slot is removed only
			// when del is true.
			Bundle b = data.getExtras();
			Boolean bDel = b.getBoolean("del");
			int index = b.getInt("index");
			String file = b.getString("file");
			if (bDel) {
				delImage(index, file);
			}
		}
	}

	/**
	 * Rounds the initial sample size to a power of two when it is 8 or below, and to a multiple of
	 * 8 above that: 3 becomes 4, 5 becomes 8, 9 and 13 both become 16.
	 */
	private int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength,
				maxNumOfPixels);

		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	/**
	 * A value of -1 disables a constraint. lowerBound is ceil(sqrt(pixels/maxNumOfPixels)), and
	 * upperBound comes from the shorter side or defaults to 128. With minSideLength -1, as in
	 * every call here, the result is always lowerBound; for example, 800x600 gives ceil(0.54) = 1.
	 */
	private int computeInitialSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;

		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
				.floor(w / minSideLength), Math.floor(h / minSideLength));

		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	/**
	 * Shifts the later paths down over the removed index, then redraws. With 3 images, deleting
	 * index 0 moves paths 1 and 2 into slots 0 and 1 and leaves imgCount at 2. The file on disk is
	 * left in place.
	 */
	private void delImage(int index, String file) {
		if (index < imgCount - 1) {
			for (int i = index; i < imgCount - 1; i++) {
				bitmapFiles[i] = bitmapFiles[i + 1];
			}
		}
		imgCount--;
		refreshImage();
	}

	/**
	 * 显示新图片<br/>
	 * (1) 在bitmapFiles中，存放文件路径<br/>
	 */
	private void showNewPhoto() {
		// Runs only while imgCount < 3, because an add slot exists only then. Before counting, the
		// slot after the new one gets the add button when it exists: with imgCount 0, slot 1 shows
		// the add button and the image goes into slot 0; with imgCount 2 there is no slot 3, so
		// this step is skipped.
		if (imgCount <= 1) {
			imageViews[imgCount + 1]
					.setBackgroundResource(R.drawable.button_img_add);
		}

		// imgCount开始为0
		imgCount++;
		// The thumbnail is a full decode of the saved file, which is at most 800 px on its longer
		// side.
		bitmaps[imgCount - 1] = loadImgThumbnail(protraitPath);
		bitmapFiles[imgCount - 1] = protraitPath;
		if (bitmaps[imgCount - 1] != null) {
			imageViews[imgCount - 1].setImageBitmap(bitmaps[imgCount - 1]);
		}
	}

	/**
	 * 加载图片的缩略图
	 */
	private Bitmap loadImgThumbnail(String filePath) {
		// Delegates entirely to getBitmapByPath, so a null result means the file could not be read
		// or decoded.
		Bitmap bitmap = getBitmapByPath(filePath);
		return bitmap;
	}

	/**
	 * 刷新图片<br/>
	 */
	private void refreshImage() {
		// Clears all three slots, reloads the filled ones from their paths, and puts the add
		// button on slot imgCount. Its only caller, delImage, leaves imgCount at 2 or less, so
		// that index is valid.
		for (int i = 0; i < 3; i++) {
			imageViews[i].setImageBitmap(null);
			imageViews[i].setBackgroundColor(0x00ffffff);
		}

		for (int i = 0; i < imgCount; i++) {
			Bitmap bitmap = getBitmapByPath(bitmapFiles[i]);
			if (bitmaps[i] != null) {
				imageViews[i].setImageBitmap(bitmap);
			}
		}
		imageViews[imgCount].setBackgroundResource(R.drawable.button_img_add);
	}

	/**
	 * Decodes the whole file without sampling. A missing file or an OutOfMemoryError yields null,
	 * and the close is wrapped so that a null stream after a failed open is ignored.
	 */
	private Bitmap getBitmapByPath(String filePath) {
		FileInputStream fis = null;
		Bitmap bitmap = null;
		try {
			File file = new File(filePath);
			fis = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(fis, null, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			try {
				fis.close();
			} catch (Exception e) {

			}
		}
		return bitmap;
	}

	/**
	 * Opens the map at the current lat/lon; the chosen place comes back under
	 * INTENT_SELECT_MAPLOC.
	 */
	private void onDingwei() {
		Intent i = new Intent(this, MapActivity.class);
		i.putExtra("lon", lon);
		i.putExtra("lat", lat);
		startActivityForResult(i, INTENT_SELECT_MAPLOC);
	}

	// 发表活动动态
	private void onBtnPublish() {
		// An empty title blocks publishing with a toast before any network work starts.
		EditText tv_title = (EditText) findViewById(R.id.et_active_title);
		final String strTitle = tv_title.getText().toString();
		if (strTitle == null || strTitle.length() == 0) {
			Toast.makeText(this, "活动记录不可为空", Toast.LENGTH_SHORT).show();
			return;
		}

		cpd.show();
		// Network calls run off the main thread; results reach the UI only through the handler.
		new Thread() {
			public void run() {
				Message msg = new Message();
				String albumPaths = "";
				fileNames.clear();
				for (int i = 0; i < imgCount; i++) {
					fileNames.add(bitmapFiles[i]);
				}
				// Uploads each image separately with method "upload" and appends each returned
				// path plus a comma. A failed upload sends a what -1 message, but the loop goes on
				// and the post is still made: if the second of two images fails, albumPaths ends
				// as "p1".
				for (int i = 0; i < fileNames.size(); i++) {
					// 读取文件，转换成Base64
					String base64 = getFileBase64(fileNames.get(i));
					String[] name = { "method", "sessionId", "fileBase64" };
					String[] value = { "upload", myApp.loginResult.sessionId,
							base64 };

					InvokeResult<InvokeResultString> result = new InvokeParam<InvokeResultString>(
							name, value, ShaiZhaoPianActivity.this)
							.Invoke(InvokeResultString.class.getName());
					if (result.code == 0) {
						albumPaths += result.data + ",";
					} else {
						Message failMsg = new Message();
						failMsg.what = -1;
						failMsg.obj = "图片" + fileNames.get(i) + "上传失败";
						handler.sendMessage(failMsg);
					}
				}
				// Drops the trailing comma; with no images albumPaths stays empty.
				if (albumPaths.endsWith(",")) {
					albumPaths = albumPaths.substring(0, albumPaths.length() - 1);
				}
				// Posts the feed: partners from strIds (null if none chosen), the title text as
				// content, the activity id and the joined paths. Result code 0 makes the handler
				// close the screen.
				String[] name = { "method", "sessionId",
						"feeds.partners", "feeds.content",
						"feeds.activity.id", "albumPaths" };
				String[] value = { "post_feeds", myApp.loginResult.sessionId,
						strIds, strTitle, String.valueOf(activeId), albumPaths };
				InvokeParam<InvokeResultSimple> param = new InvokeParam<InvokeResultSimple>(
						name, value, ShaiZhaoPianActivity.this);
				InvokeResult<InvokeResultSimple> result = param
						.Invoke(InvokeResultSimple.class.getName());
				msg.what = result.code;
				msg.obj = result.message;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 将文件读取成Base64字符串
	 */
	protected String getFileBase64(String file) {
		// Returns the empty string when reading fails, and that empty value is still uploaded.
		String strContent = "";
		FileInputStream fis;
		try {
			fis = new FileInputStream(file);
			// The buffer is sized by available() and filled with a single read.
			byte[] buf = new byte[fis.available()];
			fis.read(buf);
			fis.close();
			strContent = Base64.encodeToString(buf, Base64.DEFAULT);
		} catch (final Exception e) {
			// called on the publish thread, so the message is shown on the main thread
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ShaiZhaoPianActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT)
							.show();
				}
			});
			e.printStackTrace();
		}
		return strContent;
	}

	/**
	 * Opens a dialog with five wheels. The initial values are parsed from the field's existing
	 * "yyyy-MM-dd HH:mm" text, or taken from the current time when the field is empty. The day
	 * range follows the month and leap year, and a time earlier than now is refused.
	 */
	private void showDateTimePicker(final TextView btn_time) {
		int YEAR = 0;
		int MONTH = 0;
		int DAY_OF_MONTH = 0;
		int HOUR = 0;
		int MINUTE = 0;
		if (btn_time.getText() != null && btn_time.getText().length() > 0) {
			// Splitting on "-" gives year, month and "dd HH:mm"; the month is reduced by 1 because
			// the month wheel index starts at 0, and the last part is split on space and ":", so
			// "14:30" gives hour 14 and minute 30.
			String data[] = btn_time.getText().toString().split("-");
			if (data != null && data.length > 0) {
				YEAR = Integer.parseInt(data[0]);
				MONTH = Integer.parseInt(data[1]) - 1;
				String mString[] = data[2].split(" ");
				DAY_OF_MONTH = Integer.parseInt(mString[0]);
				String dataString[] = mString[1].split(":");
				HOUR = Integer.parseInt(dataString[0]);
				MINUTE = Integer.parseInt(dataString[1]);
			}
		} else {
			Calendar calendar = Calendar.getInstance();
			YEAR = calendar.get(Calendar.YEAR);
			MONTH = calendar.get(Calendar.MONTH);
			DAY_OF_MONTH = calendar.get(Calendar.DAY_OF_MONTH);
			HOUR = calendar.get(Calendar.HOUR_OF_DAY);
			MINUTE = calendar.get(Calendar.MINUTE);
		}
		// Months with 31 and 30 days; the remaining month gets 29 days in a leap year and 28
		// otherwise, and END_YEAR 2100 counts as not leap because it is divisible by 100 but not
		// 400.
		String months_big[] = { "1", "3", "5", "7", "8", "10", "12" };
		String months_little[] = { "4", "6", "9", "11" };
		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);
		dialog = new Dialog(this);
		dialog.setTitle("请选择日期与时间");
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.time_layout, null);
		final WheelView wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));// 设置"年"的显示数据
		wv_year.setCyclic(true);// 可循环滚动
		wv_year.setLabel("年");// 添加文字
		// The wheel item is the year offset from START_YEAR.
		wv_year.setCurrentItem(YEAR - START_YEAR);// 初始化时显示的数据

		final WheelView wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		wv_month.setCurrentItem(MONTH);

		final WheelView wv_day = (WheelView) view.findViewById(R.id.day);
		wv_day.setCyclic(true);
		if (list_big.contains(String.valueOf(MONTH + 1))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (list_little.contains(String.valueOf(MONTH + 1))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			// 闰年
			if ((YEAR % 4 == 0 && YEAR % 100 != 0) || YEAR % 400 == 0)
				wv_day.setAdapter(new NumericWheelAdapter(1, 29));
			else
				wv_day.setAdapter(new NumericWheelAdapter(1, 28));
		}
		wv_day.setLabel("日");
		wv_day.setCurrentItem(DAY_OF_MONTH - 1);

		final WheelView wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_hours.setAdapter(new NumericWheelAdapter(0, 23));
		wv_hours.setCyclic(true);
		wv_hours.setCurrentItem(HOUR);

		final WheelView wv_mins = (WheelView) view.findViewById(R.id.mins);
		wv_mins.setAdapter(new MinuteWheelAdapter());
		wv_mins.setCyclic(true);
		// The minute wheel moves in 5-minute steps: minute 37 selects item 7, and confirm writes
		// item*5, which is 35.
		wv_mins.setCurrentItem(MINUTE / 5);

		// 添加"年"监听
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int year_num = newValue + START_YEAR;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(wv_month
						.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if ((year_num % 4 == 0 && year_num % 100 != 0)
							|| year_num % 400 == 0)
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};
		// 添加"月"监听
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int month_num = newValue + 1;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year
							.getCurrentItem() + START_YEAR) % 100 != 0)
							|| (wv_year.getCurrentItem() + START_YEAR) % 400 == 0)
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};
		wv_year.addChangingListener(wheelListener_year);
		wv_month.addChangingListener(wheelListener_month);

		// 设置选择器字体的大小
		int textSize = 20;
		// Sets the public TEXT_SIZE field directly on each wheel.
		wv_day.TEXT_SIZE = textSize;
		wv_hours.TEXT_SIZE = textSize;
		wv_mins.TEXT_SIZE = textSize;
		wv_month.TEXT_SIZE = textSize;
		wv_year.TEXT_SIZE = textSize;

		Button btn_sure = (Button) view.findViewById(R.id.btn_datetime_sure);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_datetime_cancel);
		// 确定
		btn_sure.setOnClickListener(new OnClickListener() {
			// Builds a zero-padded "yyyy-MM-dd HH:mm" string. Because now is formatted the same
			// fixed-width way, string order equals time order. A strictly earlier time shows a
			// toast and keeps the dialog open; the current minute is accepted.
			public void onClick(View arg0) {
				String parten = "00";
				DecimalFormat decimal = new DecimalFormat(parten);
				String strText = new StringBuilder()
						.append(wv_year.getCurrentItem() + START_YEAR)
						.append("-")
						.append(decimal.format((wv_month.getCurrentItem() + 1)))
						.append("-")
						.append(decimal.format(wv_day.getCurrentItem() + 1))
						.append(" ").append(decimal.format(wv_hours.getCurrentItem()))
						.append(":")
						.append(decimal.format(wv_mins.getCurrentItem() * 5))
						.toString();
				Date dtNow = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String strNow = sdf.format(dtNow);
				if (strNow.compareTo(strText) > 0) {
					Toast.makeText(ShaiZhaoPianActivity.this,"选择的时间不能是已经过去的时间哦！", Toast.LENGTH_SHORT).show();
				} else {
					btn_time.setText(strText);
					dialog.dismiss();
				}
			}
		});
		// 取消
		btn_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		// The dialog takes the inflated view before it is shown.
		dialog.setContentView(view);
		dialog.show();
	}
}
