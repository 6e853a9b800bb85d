/*
 * Shows the signed-in user's profile from myApp.loginResult and lets the user edit nickname,
 * description, school, gender and avatar. Text edits come back through onActivityResult or a
 * dialog, and a worker thread sends each one to the server through InvokeParam. On success the
 * worker first writes the new value into myApp.loginResult, then posts a Message to a main-thread
 * Handler that dismisses cpd and refreshes the view from that shared object. The avatar flow runs
 * camera or gallery, then the system crop activity into a timestamped file under FILE_SAVEPATH,
 * then a Base64 upload, an UpdateParam call and a profile re-fetch for the avatar URLs.
 * protraitPath and the two URIs carry state between the crop request and its result.
 */
package com.alex.bc3;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.entity.InvokeParam;
import com.alex.entity.InvokeResult;
import com.alex.entity.InvokeResultBasic;
import com.alex.entity.InvokeResultSimple;
import com.alex.entity.InvokeResultString;
import com.alex.entity.TaInfoItem;
import com.alex.entity.UpdateParam;
import com.alex.entity.UpdateResult;
import com.alex.v2.activity.ACodeActivity;
import com.alex.view.RemoteImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MeActivity extends BaseActivity implements OnClickListener {

	/**
	 * Request codes for startActivityForResult; onActivityResult dispatches on them, so each must
	 * stay distinct from the others.
	 */
	private static final int INTENT_INPUT_NICKNAME = 1;
	private static final int INTENT_INPUT_SCHOOL = 2;
	private static final int INTENT_SELECT_IMAGE = 3;
	private static final int REQUEST_CODE_GETIMAGE_BYCROP = 4;
	private static final int INTENT_PICKIMG = 6;
	private static final int INTENT_PHOTO = 7;
	private static final int INTENT_INPUT_DESC = 8;
	
	// Title
	private TextView tv_title;
	
	private RelativeLayout rl_me_photo;
	
	private RemoteImageView iv_photo;	// 头像
	
	private RelativeLayout rl_nickname;	
	private TextView tv_nickname;
	
	private TextView tv_sex;
	
	private RelativeLayout rl_sex;
	
	private TextView tv_mobile;
	private TextView tv_id;
	private RelativeLayout rl_school;
	private TextView tv_school;
	
	private RelativeLayout rl_view_grgj;
	
	private TextView tv_hits;
	
	private LinearLayout ll_desc;	// 描述
	private TextView tv_desc;	// 描述

	private Button btn_ewm;	// 二维码名片
	
	
	private PopupWindow pop;
	
	/**
	 * Set together right before startActionCrop and read back when REQUEST_CODE_GETIMAGE_BYCROP
	 * returns; protraitPath is where the crop activity writes its 200x200 output.
	 */
	private File protraitFile;
	private String protraitPath;
	private Uri cropUri;
	private Uri origUri;
	/**
	 * Folder for the camera's temp.jpg and the cropped avatars; onCreate always gives it a
	 * trailing slash, so file names are appended straight to it.
	 */
	private String FILE_SAVEPATH;
	
	/**
	 * Shown by every update_* method before its worker starts, and dismissed by the matching
	 * Handler when the result arrives.
	 */
	private CustomProgressDialog cpd;
	
	private MyApp myApp;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me);

		// Prefers external storage when it is mounted, else the app's private files dir; either
		// way the folder is BC3 with a trailing slash.
		if(externalMemoryAvailable())
		   FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BC3/";
		else  {
			FILE_SAVEPATH = getFilesDir().getPath() + "/BC3/";
			Toast.makeText(this, "没有找到外置存储，将尝试使用内置存储。", Toast.LENGTH_SHORT).show();
		}
		File f=new File(FILE_SAVEPATH);
		// mkdir creates only the last level, which is enough here because both possible parent
		// folders already exist; a failure is only logged and the activity carries on.
		if(!f.exists())
		{
			try{
				f.mkdir();
				chmod("777", FILE_SAVEPATH);
				Log.e("PATH", "f.mkdir() ok");
			}catch(Exception e)
			{
				Log.e("PATH", e.getMessage());
				e.printStackTrace();
			}
		}
		Log.e("PATH2", FILE_SAVEPATH);
		initView();
	}
	
	/**
	 * Starts the shell chmod command as a separate process and returns without waiting for it to
	 * finish; an IOException from starting the process is printed and otherwise ignored.
	 */
	private  void chmod(String permission, String path) {
	    try {
	        String command = "chmod " + permission + " " + path;
	        Runtime runtime = Runtime.getRuntime();
	        runtime.exec(command);
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	}

	/**
	 * Binds every view to the cached login data in myApp.loginResult, routes clicks to onClick,
	 * applies the optional font and builds the avatar source popup; it must run after
	 * setContentView and before any click can arrive.
	 */
	private void initView() {
		myApp = (MyApp)getApplication();
		cpd = CustomProgressDialog.createDialog(this);
		
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("我");
		
		rl_school = (RelativeLayout) findViewById(R.id.rl_school);	// 毕业院校
		rl_school.setOnClickListener(this);
		
		rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);	// 修改性别
		rl_sex.setOnClickListener(this);
		
		rl_view_grgj = (RelativeLayout) findViewById(R.id.rl_view_grgj);	// 查看个人高级
		rl_view_grgj.setOnClickListener(this);
		
		tv_school = (TextView) findViewById(R.id.tv_school);
		tv_school.setText(myApp.loginResult.school);
		
		rl_nickname = (RelativeLayout) findViewById(R.id.rl_nickname);
		rl_nickname.setOnClickListener(this);
		
		ll_desc = (LinearLayout) findViewById(R.id.ll_desc); // 简介
		ll_desc.setOnClickListener(this);

		RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_back.setOnClickListener(this);
		
		iv_photo = (RemoteImageView)findViewById(R.id.iv_photo);
		iv_photo.setImageUrl(myApp.loginResult.ava80);
		
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_nickname.setText(myApp.loginResult.nickname);
		
		tv_sex = (TextView)findViewById(R.id.tv_sex);
		// gendar 0 shows 男 and any other value shows 女; handler_update_sex uses the same rule.
		tv_sex.setText(myApp.loginResult.gendar == 0 ? "男" : "女");
				
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		tv_mobile.setText(myApp.loginResult.mobile);
		
		tv_id = (TextView) findViewById(R.id.tv_id);		
		tv_hits = (TextView) findViewById(R.id.tv_hits);
		tv_desc = (TextView)findViewById(R.id.tv_desc);
		
		// ucode and hits are numbers, so they are formatted to text first; passing an int straight
		// to setText would be taken as a string resource id.
		tv_id.setText(String.format("%d", myApp.loginResult.ucode));
		tv_hits.setText(String.format("%d", myApp.loginResult.hits));
		tv_desc.setText(myApp.loginResult.description);
		
		rl_me_photo = (RelativeLayout) findViewById(R.id.rl_me_photo);
		rl_me_photo.setOnClickListener(this);
		
		// btn_ewm is hidden here, so its case in onClick runs only if the button is made visible
		// again.
		btn_ewm = (Button) findViewById(R.id.btn_ewm);				
		btn_ewm.setOnClickListener(this);
		btn_ewm.setVisibility(View.GONE);	// 隐藏
		
		
		// myApp.face is an optional custom Typeface; when it is null the layout's default font
		// stays.
		if(myApp.face!=null)
		{
			tv_title.setTypeface(myApp.face);
			((TextView) findViewById(R.id.mw1)).setTypeface(myApp.face);
			((TextView) findViewById(R.id.mw2)).setTypeface(myApp.face);
			((TextView) findViewById(R.id.mw3)).setTypeface(myApp.face);
			((TextView) findViewById(R.id.mw4)).setTypeface(myApp.face);
			((TextView) findViewById(R.id.mw5)).setTypeface(myApp.face);
			((TextView) findViewById(R.id.mw6)).setTypeface(myApp.face);
			((TextView) findViewById(R.id.mw7)).setTypeface(myApp.face);
			((TextView) findViewById(R.id.mw8)).setTypeface(myApp.face);
			((TextView) findViewById(R.id.mw9)).setTypeface(myApp.face);
			((TextView) findViewById(R.id.mw10)).setTypeface(myApp.face);
			
			((TextView) findViewById(R.id.tv_nickname)).setTypeface(myApp.face);
			((TextView) findViewById(R.id.tv_sex)).setTypeface(myApp.face);
			((TextView) findViewById(R.id.tv_mobile)).setTypeface(myApp.face);
			((TextView) findViewById(R.id.tv_id)).setTypeface(myApp.face);
			((TextView) findViewById(R.id.tv_school)).setTypeface(myApp.face);
			tv_hits.setTypeface(myApp.face);
			tv_desc.setTypeface(myApp.face);			
			btn_ewm.setTypeface(myApp.face);
		}
		
		initPop();
	}

	// 对话框 - 选择图片来源
	private void initPop() {
		// 选择图片来源的 菜单 - 对话框
		View view = LayoutInflater.from(this).inflate(R.layout.select_image_menu, null);
		// 宽度撑满父组件，高度自适应
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
		// A background is set so that setOutsideTouchable and setFocusable below let a tap outside
		// the popup or the back key close it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);	// 允许空白处点击关闭
		pop.setFocusable(true);	// true表示pop内的空间可以获得焦点 并且不会被其它地方抢过去。
		pop.setAnimationStyle(R.style.popwin_anim_style);
		// 这一部分是按钮的.
		Button btn_1 = (Button) view.findViewById(R.id.btn_1);
		// Both popup buttons report to this activity's onClick, which tells them apart by id:
		// btn_1 for the camera and btn_2 for the gallery.
		btn_1.setOnClickListener(this);
		Button btn_2 = (Button) view.findViewById(R.id.btn_2);
		btn_2.setOnClickListener(this);
		if(myApp.face!=null)
		{
			((Button) view.findViewById(R.id.btn_1)).setTypeface(myApp.face);
			((Button) view.findViewById(R.id.btn_2)).setTypeface(myApp.face);
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		// One listener serves the page rows, the back row and the popup buttons; ids not listed
		// fall through and do nothing.
		switch(v.getId()) {
		case R.id.btn_1:	// 拍照
			onBtnPaizhao();
			break;
		case R.id.btn_ewm:	// 二维码名片
			Intent i3 = new Intent(this, ACodeActivity.class);
			i3.putExtra("toId", myApp.loginResult.id);
			i3.putExtra("type", 0);
			startActivity(i3);
			break;		
		case R.id.btn_2:	// 选择图片
			onBtnSelectImage();
			break;
		case R.id.rl_back:
			onBackPressed();
			break;
		case R.id.rl_me_photo:	// 头像 弹出对话框 选择来源
			// The avatar row toggles the source popup, anchoring it to the bottom of the whole
			// window.
			if(pop.isShowing()) {
				pop.dismiss();
			} else {
				pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.rl_nickname:	// 昵称
			onNickname();
			break;
		case R.id.rl_sex:	// 性别
			onMeSex();
			break;
		case R.id.rl_school:	// 毕业院校
			onSchool();
			break;
		case R.id.rl_view_grgj:
			intent = new Intent(this,GRGJActivity.class);
			// userid is sent as a String built from the int id, so the receiving screen must read
			// it as a string extra.
			intent.putExtra("userid", Integer.toString(myApp.loginResult.id));
			startActivity(intent);
			break;
		case R.id.ll_desc:	// 简介
			onDesc();
			break;
		}
	}

	private void onDesc() {
		Intent i = new Intent(this,InputDescActivity.class);
		startActivityForResult(i, INTENT_INPUT_DESC);
	}

	@Override
	public void onBackPressed() {
		// Always returns RESULT_OK with no data on back, whether or not anything was edited, so
		// the caller can reload from myApp.loginResult.
		setResult(RESULT_OK, null);
		super.onBackPressed();
	}	
	
	/**
	 * MEDIA_MOUNTED means the storage is mounted with read and write access; read-only or absent
	 * storage returns false.
	 */
	public boolean externalMemoryAvailable() {
        return Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
    }	
	
	// 拍照
	private void onBtnPaizhao() {
		// Closes the source popup first so it is not still showing when the user comes back from
		// the camera.
		if(pop.isShowing()) {
			pop.dismiss();
		}
		Intent in  = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full-size shot into FILE_SAVEPATH/temp.jpg and may return no
		// Intent, which is why onActivityResult handles INTENT_PHOTO before it checks data.
		in.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FILE_SAVEPATH, "temp.jpg")));
		startActivityForResult(in, INTENT_PHOTO);
	}
	
	// 选择图片
	private void onBtnSelectImage() {
		if(pop.isShowing()) {
			pop.dismiss();
		}
		// The picked item comes back as a content URI in data.getData(); onActivityResult turns it
		// into a file path through the MediaStore DATA column.
		Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    	intent.setType("image/*");
        intent.putExtra("return-data", true);
        startActivityForResult(intent,INTENT_PICKIMG);
	}	
	
	
	// 修改性别
	private void onMeSex() {
		// The dialog is shown before getWindow().setContentView because AlertDialog builds its
		// window content on show, which would otherwise replace the custom layout.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();

		final Window win = dlg.getWindow();
		win.setContentView(R.layout.dialog_sex);
		
		if(myApp.face!=null)
		{
			((Button) win.findViewById(R.id.btn_ok)).setTypeface(myApp.face);
			((TextView) win.findViewById(R.id.tv_title)).setTypeface(myApp.face);
		}		

		((ImageButton)win.findViewById(R.id.btn_close)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		
		((Button) win.findViewById(R.id.btn_ok)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// If neither radio button is checked, a toast appears and the dialog stays open;
				// otherwise female maps to 1 and male to 0, so with rb_f checked gendar 1 is sent.
				boolean b_m = ((RadioButton) win.findViewById(R.id.rb_m)).isChecked();
				boolean b_f = ((RadioButton) win.findViewById(R.id.rb_f)).isChecked();
				
				if(!b_m && !b_f) {
					Toast.makeText(MeActivity.this, "请选择性别", Toast.LENGTH_SHORT).show();
				} else {
					int gendar = 0;
					if(b_f) gendar = 1;
					
					update_sex(gendar);
					dlg.dismiss();
				}
			}
		});
	}	
	
	/**
	 * Opens SelectTouxiangActivity; its result comes back under INTENT_SELECT_IMAGE with the
	 * chosen file in the path extra.
	 */
	private void onMePhoto() {
		Intent i = new Intent(this,SelectTouxiangActivity.class);
		startActivityForResult(i, INTENT_SELECT_IMAGE);
	}

	private void onNickname() {
		Intent i = new Intent(this,InputNicknameActivity.class);
		startActivityForResult(i, INTENT_INPUT_NICKNAME);
	}

	private void onSchool() {
		Intent i = new Intent(this, SelectSchoolActivity2.class);
		startActivityForResult(i, INTENT_INPUT_SCHOOL);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera results are handled here because they may carry no Intent. Every other request
		// that returns without an Intent, cancelled ones included, stops at the return below, and
		// so does a crop result with no data.
		if (requestCode == INTENT_PHOTO || data == null) {
			if(requestCode == INTENT_PHOTO && resultCode == RESULT_OK) {
				// 拍照结果存于 temp.jpg，交给裁剪
				String strSrc = FILE_SAVEPATH + "/temp.jpg";
				chmod("777", strSrc);
				// The crop target is named bc3_ plus a 14-digit stamp plus .jpg: 4 digits for the
				// year and 2 each for month, day, hour, minute and second. Two crops within the
				// same second would therefore share a file.
				SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
				String str = sf.format(new Date());
			
				String strFile = "bc3_" + str + ".jpg";
				protraitPath = FILE_SAVEPATH + strFile;
				protraitFile = new File(protraitPath);
				origUri = Uri.fromFile(new File(strSrc));
				cropUri = Uri.fromFile(protraitFile);
				startActionCrop(origUri, cropUri);
			}
			return;
		}

		// From here on data is non-null; each text editor returns its value in an extra named
		// after the field, and that value goes to the matching update_* method.
		if(requestCode == INTENT_INPUT_NICKNAME) {
			String nickname = data.getStringExtra("nickname");
			update_nickname(nickname);
		} else if(requestCode == INTENT_INPUT_DESC) {
			String desc = data.getStringExtra("desc");
			update_desc(desc);
		} else if(requestCode == INTENT_INPUT_SCHOOL) {
			String school = data.getStringExtra("school");
			update_school(school);
		} else if(requestCode == INTENT_PICKIMG) {
    	   //将生成的图片名改变
    		Uri uri = data.getData();
    		ContentResolver cr = this.getContentResolver();
    		String[] filePathColumn = { MediaStore.Images.Media.DATA };
    		// Resolves the content URI to a file path via the DATA column; a null cursor, an empty
    		// cursor or a missing column ends the flow without cropping.
    		Cursor cursor = cr.query(uri, filePathColumn, null, null, null);
    		if (cursor == null) return;
    		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
    		String strSrc = (cursor.moveToFirst() && columnIndex >= 0) ? cursor.getString(columnIndex) : null;
    		cursor.close();
    		if (strSrc == null) return;

    		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
			String str = sf.format(new Date());
		
			String strFile = "bc3_" + str + ".jpg";
			protraitPath = FILE_SAVEPATH + strFile;
			protraitFile = new File(protraitPath);
			// Same naming and field setup as the camera branch, but the crop source is the picked
			// file itself.
			origUri = Uri.fromFile(new File(strSrc));
			cropUri = Uri.fromFile(protraitFile);
			startActionCrop(origUri, cropUri);
		} else if (requestCode == INTENT_SELECT_IMAGE) {	//相册回调
			String path = data.getStringExtra("path");
			// Shows the returned path as a toast, then crops that file like the other sources.
			Toast.makeText(this, path, Toast.LENGTH_SHORT).show();
			
			SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
			String str = sf.format(new Date());
		
			String strFile = "bc3_" + str + ".jpg";
			protraitPath = FILE_SAVEPATH + strFile;
			protraitFile = new File(protraitPath);
			origUri = Uri.fromFile(new File(path));
			cropUri = Uri.fromFile(protraitFile);
			startActionCrop(origUri, cropUri);
		} else if(requestCode == REQUEST_CODE_GETIMAGE_BYCROP) {
			try {				
				// The crop activity has written protraitPath by now; the file is read whole and
				// Base64 encoded, so its size sets the size of the upload request.
				chmod("644", protraitPath);
				FileInputStream fis = new FileInputStream(protraitPath);
		        byte[] buf = new byte[fis.available()];
		        fis.read(buf);
		        fis.close();
		        String strContent = Base64.encodeToString(buf, Base64.DEFAULT);	//调用Base64.decode(strOutput, Base64.DEFAULT)会得到你传入的文件内容
		        
		        update_photo(strContent);
			} catch (FileNotFoundException e) {
				// A missing crop file shows its path with prefix A; other read errors show prefix
				// B with the exception text.
				Toast.makeText(this, "A:" + protraitPath, Toast.LENGTH_LONG).show();
				Log.e("PATH", "A:" + protraitPath);
				e.printStackTrace();
			} catch (IOException e) {
				Toast.makeText(this, "B:" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}			
		}
	}

	// 修改简介
	private void update_desc(final String desc) {
		// Same pattern as update_school: a worker calls the update method, writes
		// loginResult.description only on code 0, then posts to handler_update, which it shares
		// with update_nickname.
		cpd.show();
		new Thread(){
			public void run() {
				Message msg = new Message();
				String[] name = { "method","sessionId","description" };
				String[] value = { "update", myApp.loginResult.sessionId, desc };
				InvokeParam<InvokeResultSimple> ip = new InvokeParam<>(name, value,MeActivity.this);
				InvokeResult<InvokeResultSimple> ir = ip.Invoke(InvokeResultSimple.class.getName());
	            // The server code becomes msg.what, so 0 means success in the handler, and any
	            // other value shows ir.message as a toast.
	            msg.what = ir.code;
	            if(msg.what != 0) {
	                msg.obj = ir.message;	
	            }
	            else {
	            	myApp.loginResult.description = desc;
	            	msg.obj = ir.message;
	            }

	            handler_update.sendMessage(msg);
			}
		}.start();
	}		

	/**
	 * Asks the system crop activity for a 1:1 crop scaled to 200x200 pixels, written to output
	 * rather than returned in the Intent; the result arrives as REQUEST_CODE_GETIMAGE_BYCROP.
	 */
	private void startActionCrop(Uri data, Uri output) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		// aspectX aspectY 是宽高的比例
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYCROP);
	}	
	
	
	// 上传
	private void update_photo(final String fileBase64) {
		cpd.show();
		new Thread() {
			public void run() {
				Message msg = new Message();				
				String[] name = { "method","sessionId","fileBase64" };
				// The first call uploads the image and returns in ir.data the value logged below
				// as the path, which UpdateParam then sends to set it as the avatar.
				String[] value = { "upload",myApp.loginResult.sessionId, fileBase64 };
				InvokeParam<InvokeResultString> ip = new InvokeParam<>(name, value,MeActivity.this);
				InvokeResult<InvokeResultString> ir = ip.Invoke(InvokeResultString.class.getName());
				Log.e("UPLOAD", "upload result.code " + ir.code + " result.message " + ir.message);
				Log.e("UPLOAD", "path is " + ir.data);
				if(ir.code == 0) {					
					UpdateParam up = new UpdateParam(myApp.loginResult.sessionId, ir.data, MeActivity.this);
					UpdateResult ur = up.Invoke();
		            msg.what = ur.code;
		            if(msg.what != 0) {
		                // When the upload succeeded but the update failed, the toast text comes
		                // from the upload call's message.
		                msg.obj = ir.message;
		            }
		            else {	
		            	// After the avatar is set, the user's home profile is fetched again to get
		            	// the ava120, ava80 and ava40 URLs; if that fetch fails, ur keeps the
		            	// values UpdateParam returned.
		            	String[] name1 = { "method","sessionId","userId" };
		            	String[] value1 = { "user_home",myApp.loginResult.sessionId, Integer.toString(myApp.loginResult.id) };
		            	InvokeParam<TaInfoItem> ip1 = new InvokeParam<>(name1, value1,MeActivity.this);
		    			InvokeResultBasic<TaInfoItem> ir1 = ip1.InvokeBasic(TaInfoItem.class.getName());
		    			if(ir1.code == 0) {
		    				ur.ava120 = ir1.item.user.ava120;
		    				ur.ava80 = ir1.item.user.ava80;
		    				ur.ava40 = ir1.item.user.ava40;
		    			}
		            	msg.obj = ur;
		            }
				}
				else {
		            msg.what = ir.code;
		            msg.obj = ir.message;					
				}
				handler_update_photo.sendMessage(msg);
			}
		}.start();		
	}

	
	/**
	 * Runs on the main thread because it is created with the activity. On code 0, msg.obj is the
	 * UpdateResult; otherwise it is a message String, so each cast matches what update_photo
	 * posted for that case.
	 */
	private Handler handler_update_photo = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	cpd.dismiss();
            switch(msg.what){
            case 0:        	
            	UpdateResult ur = (UpdateResult)(msg.obj);
            	iv_photo.setImageUrl(ur.ava80);
            	myApp.loginResult.ava120 = ur.ava120;
            	myApp.loginResult.ava80 = ur.ava80;
            	myApp.loginResult.ava40 = ur.ava40;
                break;
            default:
            	Toast.makeText(MeActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
                break;
            }
        }
    };	
    
	// 修改毕业院校
	private void update_school(final String school) {
		cpd.show();
		new Thread(){
			public void run() {
				Message msg = new Message();
				String[] name = { "method","sessionId","school" };
				String[] value = { "update", myApp.loginResult.sessionId, school };
				InvokeParam<InvokeResultSimple> ip = new InvokeParam<>(name, value,MeActivity.this);
				InvokeResult<InvokeResultSimple> ir = ip.Invoke(InvokeResultSimple.class.getName());
	            msg.what = ir.code;
	            if(msg.what != 0) {
	                msg.obj = ir.message;	
	            }
	            else {
	            	// loginResult is changed on the worker thread before the message is posted, so
	            	// the handler reads the new school from it rather than from msg.obj.
	            	myApp.loginResult.school = school;
	            	msg.obj = ir.message;
	            }

	            handler_update_school.sendMessage(msg);
			}
		}.start();
	}		
    
	/**
	 * Dismisses cpd for every outcome; success refreshes tv_school from loginResult, and failure
	 * toasts the server message.
	 */
	private Handler handler_update_school = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	cpd.dismiss();
            switch(msg.what){
            case 0:
            	tv_school.setText(myApp.loginResult.school);
                break;
            default:
            	Toast.makeText(MeActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
                break;
            }
        }
    };	
	
	// 修改昵称
	private void update_nickname(final String nickname) {
		cpd.show();
		new Thread(){
			public void run() {
				Message msg = new Message();
				String[] name = { "method","sessionId","nickname" };
				String[] value = { "update", myApp.loginResult.sessionId, nickname };
				InvokeParam<InvokeResultSimple> ip = new InvokeParam<>(name, value,MeActivity.this);
				InvokeResult<InvokeResultSimple> ir = ip.Invoke(InvokeResultSimple.class.getName());
	            msg.what = ir.code;
	            if(msg.what != 0) {
	                msg.obj = ir.message;	
	            }
	            else {
	            	// On success the nickname is stored in loginResult before posting, and
	            	// handler_update then reads it back from there.
	            	myApp.loginResult.nickname = nickname;
	            	msg.obj = ir.message;
	            }

	            handler_update.sendMessage(msg);
			}
		}.start();
	}	
	
	// 修改性别
	private void update_sex(final int gendar) {
		cpd.show();
		new Thread(){
			public void run() {
				Message msg = new Message();
				String[] name = { "method","sessionId","gendar" };
				// gendar travels as its decimal string, so 1 becomes "1".
				String[] value = { "update", myApp.loginResult.sessionId, Integer.toString(gendar) };
				InvokeParam<InvokeResultSimple> ip = new InvokeParam<>(name, value,MeActivity.this);
				InvokeResult<InvokeResultSimple> ir = ip.Invoke(InvokeResultSimple.class.getName());
	            msg.what = ir.code;
	            if(msg.what != 0) {
	                msg.obj = ir.message;	
	            }
	            else {
	            	myApp.loginResult.gendar = gendar;
	            	msg.obj = ir.message;
	            }

	            handler_update_sex.sendMessage(msg);
			}
		}.start();
	}	
	
	/**
	 * Shared by update_nickname and update_desc; on success both text views are reset from
	 * loginResult, so each shows the current value whichever field changed.
	 */
	private Handler handler_update = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	cpd.dismiss();
            switch(msg.what){
            case 0:
            	tv_nickname.setText(myApp.loginResult.nickname);  
            	tv_desc.setText(myApp.loginResult.description);
                break;
            default:
            	Toast.makeText(MeActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
                break;
            }
        }
    };	
    
	/**
	 * Maps the stored gendar back to text with the same 0-is-男 rule as initView.
	 */
	private Handler handler_update_sex = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	cpd.dismiss();
            switch(msg.what){
            case 0:        	
            	tv_sex.setText( (myApp.loginResult.gendar == 0) ? "男" : "女" );
                break;
            default:
            	Toast.makeText(MeActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
                break;
            }
        }
    };		
}
