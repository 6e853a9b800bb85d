/*
 * Shows a QR code that the server returns for the item named by the launching intent's toId and
 * type extras, and saves it as a JPEG on external storage. onCreate reads the extras. initView
 * wires the views and, unless toId is -1, calls getCode. getCode sends the get_qrcode request on a
 * background thread and posts the reply to the UI thread, which stores the returned path in
 * code_url and loads it into the image view. The save button later rebuilds the full image URL
 * from code_url and asks the app's image manager for that bitmap.
 */
package com.alex.v2.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.bc3.BaseActivity;
import com.alex.bc3.CustomProgressDialog;
import com.alex.bc3.MyApp;
import com.alex.bc3.R;
import com.alex.v2.entity.BCInvoke;
import com.alex.v2.entity.BCResult;
import com.alex.v2.entity.ItemString;
import com.alex.view.RemoteImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ACodeActivity extends BaseActivity implements OnClickListener
{
	private int toId;
	private int type;
	private String code_url;
	private MyApp myApp; 
	private CustomProgressDialog cpd;
	
	private TextView tv_title;
	private RemoteImageView iv_code;
	private Button btn_down;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_acode); 
		// Both values come from the intent's extras bundle; a toId of -1 means initView makes no
		// request at all.
		toId = this.getIntent().getExtras().getInt("toId");
		type = this.getIntent().getExtras().getInt("type");
		initView(); 
	}
	private void initView() {
		myApp = (MyApp) getApplicationContext();
		cpd = CustomProgressDialog.createDialog(this);
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("活动二维码");
		iv_code = (RemoteImageView)findViewById(R.id.iv_code);
		btn_down = (Button)findViewById(R.id.btn_down);
		if(myApp.face != null)
		{
			tv_title.setTypeface(myApp.face);
			btn_down.setTypeface(myApp.face);
		}
		findViewById(R.id.rl_back).setOnClickListener(this);
		btn_down.setOnClickListener(this);
		if(toId != -1)
			getCode();
	}
	/**
	 * Only the network call runs off the UI thread; the dialog and the views are touched inside
	 * runOnUiThread. On a nonzero result code the image stays empty and code_url keeps its null
	 * value.
	 */
	private void getCode()
	{
		cpd.show();
		new Thread()
		{
			public void run()
			{
				BCInvoke bi = new BCInvoke(ACodeActivity.this);
				bi.clearParam();
				bi.setParam("method", "get_qrcode");
				bi.setParam("type", type);
				bi.setParam("toId", toId);
				final BCResult<ItemString> result = bi.invoke(ItemString.class);
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						if(cpd.isShowing())
							cpd.dismiss();
						if(result.code == 0)
						{
							code_url = result.item.data;
							iv_code.setImageUrl(code_url);
						}
					}
				});
			}
		}.start();
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;
		case R.id.btn_down:
			//  SDCard路径 
			String FILE_SAVEPATH=Environment.getExternalStorageDirectory().getAbsolutePath()+"/BC3/";    						
			// mkdir creates one directory level, so this relies on the external storage root
			// already existing.
			File d = new File(FILE_SAVEPATH);
			if(!d.exists())
			{
				try
				{
					d.mkdir();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			String URL_PRE;
			// The prefix must match the one the image view used for code_url, or the image manager
			// lookup finds no bitmap.
			if(myApp.bDebug)
				URL_PRE = myApp.URL_PRE_DEBUG_IMG;
			else
				URL_PRE = myApp.URL_PRE_RELEASE_IMG;
			String url2=URL_PRE+code_url;  
			Bitmap bmp = myApp.im.getBitmap(url2);
			String timeStamp=  new SimpleDateFormat(  
		               "yyyyMMddHHmmss").format(new Date());  
			// The name has one-second resolution, e.g. bc3_<yyyyMMddHHmmss>.jpg, so two presses
			// within the same second target the same file, which is why any existing file is
			// deleted first.
			String fileName = FILE_SAVEPATH + "bc3_" + timeStamp + ".jpg";
	 		File f = new File(fileName);
	 		if(f.exists())
	 			f.delete();
	 		FileOutputStream out = null;
			try 
			{  
			    out = new FileOutputStream(f);  
		    	if (bmp != null)
		    	{  
		    		// Quality 100 is the highest JPEG quality that Bitmap.compress accepts.
		    		bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
	    		    out.flush();  
	    		    out.close();  
	    		    Toast.makeText(this, "图片已经保存到:"+fileName, Toast.LENGTH_SHORT).show();
		    	} 
		    	else
		    		Toast.makeText(this, "bmp is null", Toast.LENGTH_SHORT).show();
			    out.close();  
			} catch (FileNotFoundException e) {  
			    e.printStackTrace();  
			} catch (IOException e) {  
			    e.printStackTrace();  
			}  
			break;
		default:
			break;
		}
	}
}
