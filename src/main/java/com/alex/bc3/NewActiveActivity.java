/*
 * Builds the screen for composing and publishing an activity post, with a title, content, date and
 * time, an address with map coordinates, invited friends and up to three photos. The title and
 * content are saved as a draft in the "bc3.ini" preferences when the user backs out, restored in
 * initView, and cleared after a successful post. Photos come from the camera or the gallery
 * through a bottom popup. Each is downscaled so its long side is 800 px, saved as a JPEG under
 * FILE_SAVEPATH, and tracked by slot in bmpfile and bmpary, with imgCount as the fill level.
 * Publishing runs on a worker thread: it uploads each photo as Base64, joins the returned paths,
 * posts the activity, and reports through handler, which dismisses the progress dialog.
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

public class NewActiveActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Folder on external storage where the camera writes temp.jpg and where downscaled photos are
	 * saved as bc3_<timestamp>.jpg; the value ends with a slash, so file names are appended
	 * directly.
	 */
	private static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/BC3/";
	private Uri origUri;
	private Uri cropUri;
	private File protraitFile;
	/**
	 * Path of the most recently saved downscaled photo; showNewPhoto reads it to fill the next
	 * free slot.
	 */
	private String protraitPath;
	
	private static final int REQUEST_CODE_GETIMAGE_BYCROP = 4;

	/**
	 * Chosen location returned by MapActivity; both start at 0, are passed back to the map as its
	 * starting point, and are posted as activity.lon and activity.lat.
	 */
	private double lat;
	private double lon;
	private SharedPreferences sp;
	private EditText et_active_content;
	private EditText et_active_address;
	private TextView et_active_datetime;
	private ImageView iv_dingwei;
	private MyApp myApp;
	
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; each must stay
	 * distinct so results are routed to the right branch.
	 */
	private static final int INTENT_IMAGESCAN = 1;
	private static final int INTENT_PICKIMG = 6;
	private static final int INTENT_PHOTO = 7;
	private static final int INTENTSELECTFRIEND = 2;
	private static final int INTENT_SELECT_MAPLOC = 3;
	private static final int USER_CODE_1 = 5;		//浏览图片时，回传代码

	/**
	 * Range of the year wheel; wheel index 0 is START_YEAR, so a year is always stored as index +
	 * START_YEAR.
	 */
	private static int START_YEAR = 2014, END_YEAR = 2100;

	private EditText et_active_title;

	private CustomProgressDialog cpd;

	private PopupWindow pop;
	/**
	 * Friend IDs returned by SelectFriendActivity and sent unchanged as userIds; stays null until
	 * a friend selection returns.
	 */
	private String strIds;

	private TextView tv_invite;

	private RelativeLayout rl_invite;
	/**
	 * Activity type id from the "type" extra (1 when absent), posted as activity.activityType.id.
	 */
	private int activeType;
	private Button btn_publish;
	private TextView tv_title;
	private TextView tv_active_type;

	private int YEAR = 0;

	private int MONTH = 0;

	private int DAY_OF_MONTH = 0;

	private int HOUR = 0;

	private int MINUTE = 0;

	private Dialog dialog;

	/**
	 * Draft title and content restored from preferences in initView; both are empty strings when
	 * nothing was saved.
	 */
	private String str_mem1;

	private String str_mem2;

	/**
	 * Number of attached photos, from 0 to 3; slots 0..imgCount-1 of the arrays below hold photos,
	 * and slot imgCount shows the add button.
	 */
	private int imgCount = 0;

	/**
	 * Parallel per-slot arrays: the view, its decoded bitmap and the saved file path share an
	 * index.
	 */
	private ImageView[] ivary = new ImageView[3];

	private Bitmap[] bmpary = new Bitmap[3];

	private String[] bmpfile = new String[3];

	private String[] bmpfile_return = new String[3];

	/**
	 * Paths to upload, rebuilt from bmpfile at the start of each publish run.
	 */
	private List<String> fileNames= new ArrayList<String>();
	
	/**
	 * Created with the activity, so it handles messages on the UI thread. A what of 0 means the
	 * post succeeded and closes the screen; any other value shows msg.obj as a toast and leaves
	 * the form open.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, including photo-upload errors of what -1 that arrive before
			// the final post result.
			cpd.dismiss();
			switch (msg.what) {
			case 0:
				et_active_title.setText("");
				et_active_content.setText("");
				// Clearing the stored draft stops initView from refilling the form the next time
				// the screen opens.
				sp.edit().putString("str_mem1", "").commit();		//清空暂存的标题
				sp.edit().putString("str_mem2", "").commit();		//清空暂存的内容

				Toast.makeText(NewActiveActivity.this, "发布活动成功，香蕉人气加+5",
						Toast.LENGTH_SHORT).show();
				// RESULT_OK tells the caller a new activity was posted; onBackPressed sends
				// RESULT_CANCELED instead.
				setResult(RESULT_OK, null);
				finish();

				break;
			default:
				Toast.makeText(NewActiveActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_active);
		initView();
	}

	private void initView() {
		// Reads the shared application object, the draft and the intent extras before wiring
		// views, because later steps depend on myApp.face and the draft strings.
		myApp = (MyApp) getApplication();
		cpd = CustomProgressDialog.createDialog(this);
		sp = getSharedPreferences("bc3.ini", MODE_PRIVATE);
		str_mem1 = sp.getString("str_mem1", "");		//暂存的标题值
		str_mem2 = sp.getString("str_mem2", "");		//暂存的内容值
		
		Intent intent = getIntent();
		activeType = intent.getIntExtra("type", 1);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_active_type = (TextView) findViewById(R.id.tv_active_type);
		tv_title.setText("发布活动");
		tv_active_type.setText(intent.getStringExtra("typeStr"));
		
		((RelativeLayout) findViewById(R.id.rl_back)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_publish)).setOnClickListener(this);

		et_active_datetime = (TextView) this
				.findViewById(R.id.et_active_datetime);
		et_active_datetime.setOnClickListener(this);
		et_active_address = (EditText) this
				.findViewById(R.id.et_active_address);
		et_active_content = (EditText) this.findViewById(R.id.et_active_content);

		et_active_title = (EditText) findViewById(R.id.et_active_title);
		et_active_title.setText(str_mem1);
		et_active_content.setText(str_mem2);

		
		iv_dingwei = (ImageView) findViewById(R.id.iv_dingwei);
		iv_dingwei.setOnClickListener(this);
		
		ivary[0] = (ImageView) this.findViewById(R.id.iv1);
		ivary[1] = (ImageView) this.findViewById(R.id.iv2);
		ivary[2] = (ImageView) this.findViewById(R.id.iv3);

		// A slot's click depends on imgCount. The slot at index imgCount is the add button and
		// opens the source popup. Lower slots hold photos and open ViewPhotoActivity, which may
		// send back a delete request under USER_CODE_1. Higher slots ignore taps. Example: with
		// imgCount 1, slot 0 views its photo, slot 1 adds a photo, and slot 2 does nothing.
		for (int i=0;i<3;i++) {
			// Final copy of the loop index so the anonymous listener can capture which slot it
			// belongs to.
			final int j = i;
			ivary[i].setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					if( j == 0 ) {
						if( imgCount == 0 ) {
							selectImage();
						} else {
							Intent in = new Intent(NewActiveActivity.this,ViewPhotoActivity.class);
							in.putExtra("index", 0);
							in.putExtra("file", bmpfile[0]);
						    startActivityForResult(in,USER_CODE_1);							
						}
					}
					else if( j == 1) {
						if( imgCount == 0) {
							
						} else if (imgCount == 1 ) {
							selectImage();
						} else {
							Intent in = new Intent(NewActiveActivity.this,ViewPhotoActivity.class);
							in.putExtra("index", 1);
							in.putExtra("file", bmpfile[1]);
						    startActivityForResult(in,USER_CODE_1);
						}
					}
					else if( j == 2) {
						if( imgCount == 0) {
							
						} else if (imgCount == 1) {
							
						} else if (imgCount == 2 ){
							selectImage();
						} else {
							Intent in = new Intent(NewActiveActivity.this,ViewPhotoActivity.class);
							in.putExtra("index", 2);
							in.putExtra("file", bmpfile[2]);
						    startActivityForResult(in,USER_CODE_1);							
						}
					}
				}
			});
		}
		
		rl_invite = (RelativeLayout) findViewById(R.id.rl_invite);
		rl_invite.setOnClickListener(this);
		tv_invite = (TextView) findViewById(R.id.tv_invite);
		
		// Custom typeface kept on MyApp; it is applied to the texts only when it has been loaded.
		if( myApp.face != null ) {
			tv_title.setTypeface(myApp.face);
			tv_active_type.setTypeface(myApp.face);
			((EditText) findViewById(R.id.et_active_title)).setTypeface(myApp.face);
			et_active_datetime.setTypeface(myApp.face);
			et_active_address.setTypeface(myApp.face);
			et_active_content.setTypeface(myApp.face);
			tv_invite.setTypeface(myApp.face);
			((Button) findViewById(R.id.btn_publish)).setTypeface(myApp.face);
			((TextView) findViewById(R.id.mw1)).setTypeface(myApp.face);	
		}
		
		// Must run during setup because selectImage, onBtnPaizhao and onBtnSelectImage all use
		// pop.
		initPop();
	}
	
	/**
	 * Hides the soft keyboard first so it does not cover the popup, then toggles the source popup
	 * at the bottom of the window.
	 */
	protected void selectImage() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
		if (imm != null) {   
		    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);   
		}		
		if( pop.isShowing() ) {
			pop.dismiss();
		} else {
			pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		}
		return;
	}

	private void initPop() {
		View view =  LayoutInflater.from(this).inflate(R.layout.select_image_menu, null);
		// Not focusable at creation; setFocusable below turns focus on before the popup is ever
		// shown.
		pop =  new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
		// The background drawable, together with outside-touchable, lets a tap outside the popup
		// dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());   
		pop.setOutsideTouchable(true);
        pop.setFocusable(true);					
		pop.setAnimationStyle(R.style.popwin_anim_style);
		((Button) view.findViewById(R.id.btn_1)).setOnClickListener(this);
		((Button) view.findViewById(R.id.btn_2)).setOnClickListener(this);
		
		if( myApp.face != null ) {
			((Button) view.findViewById(R.id.btn_1)).setTypeface(myApp.face);
			((Button) view.findViewById(R.id.btn_2)).setTypeface(myApp.face);
		}
	}

	@Override
	public void onClick(View v) {
		// Single dispatcher for the screen's buttons and the popup's camera (btn_1) and gallery
		// (btn_2) buttons.
		switch (v.getId()) {
		case R.id.btn_1:
			onBtnPaizhao();
			break;
		case R.id.btn_2:
			onBtnSelectImage();
			break;				
		case R.id.rl_back:
			onBackPressed();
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
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Saves the current title and content as a draft so initView can restore them the next
		// time the screen opens.
		sp.edit().putString("str_mem1", et_active_title.getText().toString()).commit();
		sp.edit().putString("str_mem2", et_active_content.getText().toString()).commit();
		setResult(RESULT_CANCELED, null);
		super.onBackPressed();
	}

	private void onBtnPaizhao() {
		if( pop.isShowing() ) {
			pop.dismiss();
		}
		// Through EXTRA_OUTPUT, the camera writes the full-size photo to temp.jpg;
		// onActivityResult reads that file back under INTENT_PHOTO.
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FILE_SAVEPATH,"temp.jpg")));
		startActivityForResult(i,INTENT_PHOTO);
	}

	private void onBtnSelectImage() {
		if( pop.isShowing() ) {
			pop.dismiss();
		}
		
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		intent.putExtra("return-data", true);
	    startActivityForResult(intent,INTENT_PICKIMG);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A camera started with EXTRA_OUTPUT may return no Intent, so the photo is read back from
		// temp.jpg either way. Any other request that comes back with null data returns here.
		if( data == null || requestCode == INTENT_PHOTO )
		{
			if(requestCode == INTENT_PHOTO && resultCode == RESULT_OK)
			{
				String path =  FILE_SAVEPATH+"/temp.jpg";
				
				// Two-pass decode. The bounds-only pass fills opts.outWidth and opts.outHeight,
				// and computeSampleSize uses them to cap the decoded image near 1024*1600 =
				// 1,638,400 pixels. Example: 4000x3000 is 12,000,000 pixels, which gives a factor
				// of 3, rounded up to 4, so the image decodes at 1000x750.
				Options opts=new Options();          
			    opts.inJustDecodeBounds = true;      
			    BitmapFactory.decodeFile(path, opts); 
			    opts.inSampleSize = computeSampleSize(opts, -1, 1024*1600);  
			    opts.inJustDecodeBounds = false;   
			    Bitmap bitmapOrg = BitmapFactory.decodeFile(path, opts); 

			    if( bitmapOrg == null )
			    	return;
 
			    int w = bitmapOrg.getWidth();
			    int h = bitmapOrg.getHeight();
			    int size;
		    
			    if( w > h)
			    	size = w;
			    else
			    	size = h;
			    // 长边缩放到800
			    float	scaleWidth = 800.0f / size; 
			    // Both sides are scaled by the same factor to keep the aspect ratio; 1000x750
			    // becomes 800x600, and an image smaller than 800 px is enlarged.
			    w = (int) ( w * scaleWidth);
			    h = (int) ( h * scaleWidth);
			    Bitmap bitmapNew = Bitmap.createScaledBitmap(bitmapOrg, w, h, true);
			    // The file name comes from the current time to the second, so an earlier file with
			    // the same name is deleted before writing.
			    String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			    String cropFileName = "bc3_"+timeStamp+".jpg";
		        protraitPath = FILE_SAVEPATH + cropFileName;
		        File f = new File(protraitPath);
		        if(f.exists())
		        	f.delete();
		        
		        try {
					FileOutputStream out = new FileOutputStream(f);
					// Quality 100 keeps JPEG compression loss to a minimum for the file that is
					// later uploaded.
					bitmapNew.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
					out.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Adds protraitPath to the next free slot; control then falls through to the
				// request-code checks below, none of which matches INTENT_PHOTO.
				showNewPhoto();
			}
			else
			{
				return;
			}
		}
		
		// Result from SelectFriendActivity: the IDs are kept for posting and the names are shown
		// in the invite row.
		if (requestCode == INTENTSELECTFRIEND) {
			strIds = data.getStringExtra("strIds");
			String strNames = data.getStringExtra("strNames");
			if(tv_invite!=null)
				tv_invite.setText(strNames);
		} else if (requestCode == INTENT_SELECT_MAPLOC) {
			// Result from MapActivity; missing coordinates fall back to 0.
			lat = data.getDoubleExtra("lat", 0);
			lon = data.getDoubleExtra("lon", 0);
			et_active_address.setText(data.getStringExtra("address"));
		} else if (requestCode == INTENT_PICKIMG) {
			// Resolves the picked content URI to a file path through the DATA column; the method
			// returns without changes if the query returns no cursor or no path.
			Uri uri = data.getData();
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(uri, projection, null,
					null, null);
			if( cursor == null )
				return;
			String path = null;
			if( cursor.moveToFirst() ) {
				int index = cursor.getColumnIndex(projection[0]);
				if( index >= 0 )
					path = cursor.getString(index);
			}
			cursor.close();
			if( path == null )
				return;

			
			// Same sample-and-scale steps as the camera branch, giving a long side of 800 px.
			Options opts=new Options();
		    opts.inJustDecodeBounds = true;
		    BitmapFactory.decodeFile(path, opts);
		    opts.inSampleSize = computeSampleSize(opts, -1, 1024*1600);  
		    opts.inJustDecodeBounds = false;   
		    Bitmap bitmapOrg = BitmapFactory.decodeFile(path, opts); 
		    if( bitmapOrg == null )
		    	return;

		    int w = bitmapOrg.getWidth();
		    int h = bitmapOrg.getHeight();
		    int size;
	    
		    if( w > h)
		    	size = w;
		    else
		    	size = h;
		    // 长边缩放到800
		    float	scaleWidth = 800.0f / size; 
		    w = (int) ( w * scaleWidth);
		    h = (int) ( h * scaleWidth);
		    Bitmap bitmapNew = Bitmap.createScaledBitmap(bitmapOrg, w, h, true);
		    
		    String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		    String cropFileName = "bc3_"+timeStamp+".jpg";
	        protraitPath = FILE_SAVEPATH + cropFileName;
	        File f = new File(protraitPath);
	        if(f.exists())
	        	f.delete();
	        
	        try {
				// Creates the save folder if it does not exist yet before the output stream is
				// opened.
				new File(FILE_SAVEPATH).mkdirs();
				FileOutputStream out = new FileOutputStream(f);
				bitmapNew.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			showNewPhoto();

		} else if (requestCode == USER_CODE_1) {
			// Result from ViewPhotoActivity: "del" true asks to remove the photo at the returned
			// index.
			Bundle extras = data.getExtras();
			Boolean del =  extras.getBoolean("del");
			int index = extras.getInt("index");
			String file =  extras.getString("file");
			if( del == true)
			{
				delImage(index,file);
			}
		}
	}

    /**
     * Rounds the initial factor up to a power of two when it is 8 or less, and up to a multiple of
     * 8 otherwise. Examples: 3 gives 4, 5 gives 8, and 10 gives 16.
     */
    private int computeSampleSize(Options options, int minSideLength, int maxNumOfPixels) {  
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);  
      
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
     * The lower bound is the smallest factor that keeps the pixel count within maxNumOfPixels. The
     * upper bound is the largest factor that keeps both sides at least minSideLength. A value of
     * -1 disables either limit. Callers here pass minSideLength -1, so the result is lowerBound.
     */
    private int computeInitialSampleSize(Options options, int minSideLength, int maxNumOfPixels) {  
        double w = options.outWidth;  
        double h = options.outHeight;  
      
        // Example: 4000x3000 with 1,638,400 gives sqrt(7.32) = 2.71, which rounds up to 3.
        int lowerBound = (maxNumOfPixels == -1) ? 1 :  
                (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));  
        int upperBound = (minSideLength == -1) ? 128 :  
                (int) Math.min(Math.floor(w / minSideLength),  
                Math.floor(h / minSideLength));  
      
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
	 * Shifts the paths after index down by one, then shrinks the count and redraws. Example: with
	 * imgCount 3, deleting index 0 moves slots 1 and 2 into slots 0 and 1, and imgCount becomes 2.
	 */
	private void delImage(int index, String file) {
		if( index < imgCount - 1) {
			for(int i= index;i<imgCount-1;i++) {
				bmpfile[i] = bmpfile[i+1];
			}
		}	
		imgCount--;
		refreshImage();
	}
	
	/**
	 * While a free slot remains after this photo (imgCount 0 or 1), the following slot gets the
	 * add-button background before the count grows. Example: at imgCount 0, slot 1 becomes the add
	 * button, the count becomes 1 and the photo fills slot 0.
	 */
	private void showNewPhoto() {
		if( imgCount <= 1 ) {
			ivary[imgCount+1].setBackgroundResource(R.drawable.button_img_add);
		}
		imgCount++;
		
		bmpary[imgCount-1] = loadImgThumbnail(protraitPath);
		bmpfile[imgCount-1] = protraitPath;
	
		if( bmpary[imgCount-1] != null )
			ivary[imgCount-1].setImageBitmap(bmpary[imgCount-1]);
	}

	/**
	 * Decodes the saved file at full size with no sampling; saved photos are already limited to an
	 * 800 px long side.
	 */
	private Bitmap loadImgThumbnail(String strFileName) {
		Bitmap bmpDefaultPic;
		bmpDefaultPic = getBitmapByPath(strFileName);
		return bmpDefaultPic;
	}

	/**
	 * Clears all three slots, reloads each attached photo from its saved file, then marks slot
	 * imgCount as the add button.
	 */
	private void refreshImage() {
		for( int i=0;i<3;i++) {
			ivary[i].setImageBitmap(null);
			ivary[i].setBackgroundColor(0x00ffffff);
		}
		
		for( int i=0;i<imgCount;i++)
		{
			Bitmap bmp = getBitmapByPath(bmpfile[i]);
			if( bmpary[i] != null )
				ivary[i].setImageBitmap(bmp);
		}
	
		ivary[imgCount].setBackgroundResource(R.drawable.button_img_add);
	}

	/**
	 * Returns null when the file is missing or decoding runs out of memory; if opening failed, the
	 * close call throws on the null stream and the catch-all ignores it.
	 */
	private Bitmap getBitmapByPath(String strPath) {
		FileInputStream fset = null;
		Bitmap b = null;
		try {
			File f = new File(strPath);
			fset = new FileInputStream(f);
			b = BitmapFactory.decodeStream(fset, null, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			try {
				fset.close();
			} catch (Exception e) {
			}
		}
		return b;
	}

	/**
	 * Passes the current coordinates so the map can open at the previously chosen place.
	 */
	private void onDingwei() {
		Intent i = new Intent(this, MapActivity.class);
		i.putExtra("lon",lon);
		i.putExtra("lat",lat);
		startActivityForResult(i, INTENT_SELECT_MAPLOC);
	}

	/**
	 * Only the title is required. The field values are read on the UI thread into final locals so
	 * the worker thread can use them.
	 */
	private void onBtnPublish() {
		EditText tv_title = (EditText) findViewById(R.id.et_active_title);
		final String strTitle = tv_title.getText().toString();
		
		if( strTitle == null || strTitle.length() == 0 ) {
			Toast.makeText(this,"活动标题不能为空",Toast.LENGTH_SHORT).show();
			return;
		}

		final String strContent = et_active_content.getText().toString();
		final String strDT = et_active_datetime.getText().toString();
		final String strAddress = et_active_address.getText().toString();

		cpd.show();
		
		// Network calls run off the UI thread; each Invoke returns its result directly, so uploads
		// finish before the post is sent.
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				String albumPaths = "";
				
				//上传照片
				fileNames.clear();
				for ( int i=0;i<imgCount;i++) {
					fileNames.add(bmpfile[i]);
				}
				
				for(int i=0;i<fileNames.size();i++) {
					String fileBase64 = getFileBase64(fileNames.get(i));		//读取Base64图片文件
					
					// Each photo goes up in its own "upload" call; on success, iv.data is the
					// server path, which is added with a trailing comma.
					String paramNames[] = new String[]{"method","sessionId","fileBase64"};
					String paramValues[] = new String[] { "upload", myApp.loginResult.sessionId, fileBase64};
					InvokeParam<InvokeResultString> ivp = new InvokeParam<InvokeResultString>(
							paramNames, paramValues, NewActiveActivity.this);
					InvokeResult<InvokeResultString> iv = ivp
							.Invoke(InvokeResultString.class.getName());
					
					if( iv.code == 0 ) {
						albumPaths += iv.data + ",";							//获取上传到服务器的图片url
						
					} else {
						//图片上传不成功，不影响主流程
						Message errMsg = new Message();
						errMsg.what = -1;
						errMsg.obj = "图片" + fileNames.get(i) + "上传失败";
						handler.sendMessage(errMsg);
					}
				}	
				
				// Drops the final comma, so "a,b," becomes "a,b"; with no successful uploads the
				// value stays empty.
				if(albumPaths.endsWith(","))
					albumPaths = albumPaths.substring(0, albumPaths.length()-1);
				
				String paramNames[] = new String[] { "method", "sessionId",
						"activity.activityType.id", "activity.title",
						"activity.content", "activity.time", "activity.lon", "activity.lat", 
						"activity.fromLon", "activity.fromLat", "activity.address","activity.city", 
						"albumPaths","userIds"};
				
				// The picker produces "yyyy-MM-dd HH:mm", so ":00" adds the seconds; an empty time
				// is sent empty.
				String strTemp = strDT;
				if( strDT.length() > 0)
					strTemp += ":00";
				
				// Values must stay in the same order as paramNames. lon and lat are the chosen
				// place, and fromLon and fromLat come from myApp.
				String paramValues[] = new String[] { "post_activity",
						myApp.loginResult.sessionId,
						String.format("%d",activeType), 
						strTitle, strContent,
						strTemp, Double.toString(lon), Double.toString(lat), Double.toString(myApp.lon), Double.toString(myApp.lat), 
						strAddress, myApp.city,
						albumPaths,
						strIds };
				InvokeParam<InvokeResultSimple> ivp = new InvokeParam<InvokeResultSimple>(
						paramNames, paramValues, NewActiveActivity.this);
				InvokeResult<InvokeResultSimple> iv = ivp
						.Invoke(InvokeResultSimple.class.getName());
				// The server code becomes msg.what, so 0 clears the draft and finishes the screen
				// in handler.
				msg.what = iv.code;
				msg.obj = iv.message;

				handler.sendMessage(msg);
			}
		}.start();
	}

	
	/**
	 * Reads the whole file into a buffer sized by available(), which for a local file is its
	 * remaining length, and encodes it with Base64.DEFAULT, which inserts line breaks. On any
	 * failure it shows the error and returns an empty string.
	 */
	protected String getFileBase64(String fileName) {
		String strContent = "";
		FileInputStream fis;
		try {
			fis = new FileInputStream(fileName);
			byte[] buf = new byte[fis.available()];
			fis.read(buf);
			fis.close();
			
			strContent = Base64.encodeToString(buf, Base64.DEFAULT);
			
		} catch (final Exception e) {
			// 可能在后台线程调用，提示需在主线程显示
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(NewActiveActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
				}
			});
			e.printStackTrace();
		}
		
		return strContent;
	}
	
	/**
	 * Starts the wheels from the field's current text when present, otherwise from the current
	 * time. The text is split on "-", and its third part is split on a space and then on ":" to
	 * get the day, hour and minute.
	 */
	private void showDateTimePicker(final TextView btn_time) {
		int YEAR = 0;
		int MONTH = 0;
		int DAY_OF_MONTH = 0;
		int HOUR = 0;
		int MINUTE = 0;
		if (btn_time.getText() != null && btn_time.getText().length() > 0) {
			String[] data = btn_time.getText().toString().split("-");
			if (data != null && data.length > 0) {
				YEAR = (Integer.parseInt(data[0]));
				// The month is stored zero-based, matching the month wheel index for values 1..12.
				MONTH = (Integer.parseInt(data[1]) - 1);
				String[] mString = data[2].split(" ");
				DAY_OF_MONTH = (Integer.parseInt(mString[0]));

				String[] dataString = mString[1].split(":");
				HOUR = (Integer.parseInt(dataString[0]));
				MINUTE = (Integer.parseInt(dataString[1]));
			}
		} else {
			Calendar calendar = Calendar.getInstance();
			YEAR = calendar.get(Calendar.YEAR);
			MONTH = calendar.get(Calendar.MONTH);
			DAY_OF_MONTH = calendar.get(Calendar.DAY_OF_MONTH);
			HOUR = calendar.get(Calendar.HOUR_OF_DAY);
			MINUTE = calendar.get(Calendar.MINUTE);
		}
		String months_big[] = { "1", "3", "5", "7", "8", "10", "12" };
		String months_little[] = { "4", "6", "9", "11" };

		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);

		dialog = new Dialog(this);
		dialog.setTitle("请选择日期与时间");
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.time_layout, null);

		final WheelView wv_year = (WheelView) view.findViewById(R.id.year);

		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		wv_year.setCyclic(true);// 可循环滚动
		wv_year.setLabel("年");// 添加文字
		// Wheel index is the year minus START_YEAR.
		wv_year.setCurrentItem(YEAR - START_YEAR);// 初始化时显示的数据

		final WheelView wv_month = (WheelView) view.findViewById(R.id.month);

		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		wv_month.setCurrentItem(MONTH);

		final WheelView wv_day = (WheelView) view.findViewById(R.id.day);
		wv_day.setCyclic(true);
		// 判断大小月及是否闰年,用来确定"日"的数据
		if (list_big.contains(String.valueOf(MONTH + 1))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (list_little.contains(String.valueOf(MONTH + 1))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			// 闰年
			if ((YEAR % 4 == 0 && YEAR % 100 != 0) || (YEAR % 400 == 0))
				wv_day.setAdapter(new NumericWheelAdapter(1, 29));
			else
				wv_day.setAdapter(new NumericWheelAdapter(1, 28));
		}
		wv_day.setLabel("日");
		// Day wheel index 0 is day 1.
		wv_day.setCurrentItem(DAY_OF_MONTH - 1);

		final WheelView wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_hours.setAdapter(new NumericWheelAdapter(0, 23));
		wv_hours.setCyclic(true);
		wv_hours.setCurrentItem(HOUR);

		final WheelView wv_mins = (WheelView) view.findViewById(R.id.mins);
		wv_mins.setAdapter(new MinuteWheelAdapter());
		wv_mins.setCyclic(true);
		// The confirm handler multiplies the minute index by 5, so a minute of 37 maps to index 7
		// and displays as 35.
		wv_mins.setCurrentItem(MINUTE / 5);

		// Rebuilds the day range when the year changes, which only affects February; the month
		// listener below does the same when the month changes.
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int year_num = newValue + START_YEAR;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String
						.valueOf(wv_month.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little
						.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if ((year_num % 4 == 0 && year_num % 100 != 0)
							|| (year_num % 400 == 0))
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};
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
							|| ((wv_year.getCurrentItem() + START_YEAR) % 400 == 0))
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};
		wv_year.addChangingListener(wheelListener_year);
		wv_month.addChangingListener(wheelListener_month);

		int textSize = 20;
		wv_day.TEXT_SIZE = textSize;
		wv_hours.TEXT_SIZE = textSize;
		wv_mins.TEXT_SIZE = textSize;
		wv_month.TEXT_SIZE = textSize;
		wv_year.TEXT_SIZE = textSize;

		Button btn_sure = (Button) view.findViewById(R.id.btn_datetime_sure);
		Button btn_cancel = (Button) view
				.findViewById(R.id.btn_datetime_cancel);
		btn_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Pads the month, day, hour and minute to two digits, so 3 becomes "03".
				String parten = "00";
				DecimalFormat decimal = new DecimalFormat(
						parten);
				String strText = (wv_year.getCurrentItem() + START_YEAR) + "-"
						+ decimal.format((wv_month.getCurrentItem() + 1))
						+ "-" + decimal.format((wv_day.getCurrentItem() + 1))
						+ " " + decimal.format((wv_hours.getCurrentItem()))
						+ ":"
						+ decimal.format((wv_mins.getCurrentItem() * 5));
				
				Date dtNow = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String strNow = sdf.format(dtNow);
				// Both strings have the same zero-padded layout, so comparing them as strings
				// gives chronological order; a time earlier than now is rejected and the dialog
				// stays open.
				if( strNow.compareTo(strText) > 0 ) {
					Toast.makeText(NewActiveActivity.this,"选择的时间不能是已经过去的时间哦！",Toast.LENGTH_SHORT).show();
				} else {
					btn_time.setText(strText);
					dialog.dismiss();
				}
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}
}
