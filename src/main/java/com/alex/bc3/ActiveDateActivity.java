/*
 * Shows a date-picking screen: an XListView of DateInfo rows from the shared MyApp.list, with
 * pull-refresh and load-more both turned off, and a back button.
 */
package com.alex.bc3;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alex.adapter.ActiveDateAdapter;
import com.alex.entity.DateInfo;
import com.alex.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class ActiveDateActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Static, so it is shared by every instance of this screen; the adapter in onCreate is given
	 * MyApp.list, not this field.
	 */
	private static List<DateInfo[]> list =  new ArrayList<DateInfo[]>();
	private TextView tv_title;
	private XListView xlv_date;
	private ActiveDateAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_date);
        
        initView();
        
        // The adapter is created after initView because xlv_date must already be looked up before
        // the adapter is set on it.
        adapter = new ActiveDateAdapter(this, MyApp.list);
        xlv_date.setAdapter(adapter);
    }
    
    private void initView()
    {
    	tv_title = (TextView)findViewById(R.id.tv_title);
    	tv_title.setText("选择活动日期");
    	((RelativeLayout)findViewById(R.id.rl_back)).setOnClickListener(this);
    	
    	xlv_date = (XListView)findViewById(R.id.xlv_date);
    	// Both pull gestures are turned off, so the XListView works as a plain static list.
    	xlv_date.setPullLoadEnable(false);
    	xlv_date.setPullRefreshEnable(false);
    }

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.rl_back: onBackPressed(); break;
		}
	}
}
