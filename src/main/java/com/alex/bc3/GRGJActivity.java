/*
 * Shows a user's track list, loaded from a remote service five items at a time with
 * pull-to-refresh and load-more, plus a popup comment box and a month calendar dialog that marks
 * days with recorded activities. Each request runs on a new background thread: it builds parallel
 * name/value arrays for InvokeParam and posts the outcome to a Handler. That Handler then updates
 * the shared list, adapter or calendar cells on the UI thread. Paging depends on result_grgj,
 * which holds the newest page response. The calendar state (calStartDate, calSelected, days, cai)
 * is shared by showCalendar, the month buttons and updateCalendar, and showCalendar must build the
 * grid before any redraw.
 */
package com.alex.bc3;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.adapter.ListViewGRGJAdapter;
import com.alex.calendar.DateWidgetDayCell;
import com.alex.calendar.DateWidgetDayHeader;
import com.alex.calendar.DayStyle;
import com.alex.entity.CalendarActivityItem;
import com.alex.entity.GRGJItem;
import com.alex.entity.InvokeParam;
import com.alex.entity.InvokeResult;
import com.alex.entity.InvokeResultSimple;
import com.alex.widget.XListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * Handles the back button click and the XListView refresh and load-more callbacks; the rest of the
 * wiring happens in initView and showCalendar.
 */
public class GRGJActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener{
	/*UI*/
	private TextView tv_title;
	/**
	 * Pull-to-load stays enabled until loadMore finds that the last page has been reached.
	 */
	private XListView lv;
	/**
	 * Shown while the first page loads and dismissed by handler_list_usertrack.
	 */
	private CustomProgressDialog cpd;
	/**
	 * Built once in initPopComment, then shown or hidden by each showComment call.
	 */
	private PopupWindow pop_comment;
	/**
	 * A new calendar dialog is created on every showCalendar call.
	 */
	private AlertDialog pop2;
	
	private MyApp myApp;
	/*参数*/
	private String userid;
	/**
	 * Backing list shared with the adapter; only the UI-thread handlers change it.
	 */
	private List<GRGJItem> list = new ArrayList<GRGJItem>();
	/*适配器*/
	private ListViewGRGJAdapter adapter;
	
	
	
	/**
	 * Calendar grid: one header row plus six week rows, redrawn at the end of updateCalendar.
	 */
	private LinearLayout layContent = null;
	/**
	 * 42 cells in reading order; updateCalendar gives cell i the date calStartDate plus i days.
	 */
	private ArrayList<DateWidgetDayCell> days = new ArrayList<DateWidgetDayCell>();
	private Calendar calToday = Calendar.getInstance();
	/**
	 * Cursor that updateCalendar walks one day per cell.
	 */
	private Calendar calCalendar = Calendar.getInstance();
	/**
	 * Tapped day; a value of 0 millis means no selection, which is what the month buttons set.
	 */
	private Calendar calSelected = Calendar.getInstance();
	/**
	 * Zero-based month as Calendar.MONTH returns it, so 11 is December.
	 */
	private int iMonthViewCurrentMonth = 0;
	private int iMonthViewCurrentYear = 0;
	/**
	 * UpdateStartDateForMonth handles only MONDAY and SUNDAY as the first column.
	 */
	private int iFirstDayOfWeek = Calendar.MONDAY;
	private int Calendar_Width = 0;
	/**
	 * Screen width divided by 7, plus 1, e.g. 720 px gives 103 px per cell.
	 */
	private int Cell_Width = 0;
	TextView Top_Date = null;
	/**
	 * Date of the top-left cell, which usually falls in the previous month.
	 */
	public static Calendar calStartDate = Calendar.getInstance(); // 日历显示中第一天的日期
	Button btn_pre_month = null;
	Button btn_next_month = null;
	RelativeLayout rl_pre_month = null;
	RelativeLayout rl_next_month = null;
	LinearLayout mainLayout = null;
	ArrayList<String> Calendar_Source = null;
	Hashtable<Integer, Integer> calendar_Hashtable = new Hashtable<Integer, Integer>();
	Boolean[] flag = null;
	/**
	 * Inclusive request range for list_calendar_activity, covering the 42 visible cells.
	 */
	Calendar startDate = null;
	Calendar endDate = null;
	/**
	 * Written by the fetch threads and read by updateCalendar once the handler is triggered; its
	 * list holds the dates that have records.
	 */
	CalendarActivityItem cai;
	int dayvalue = -1;
	
	/**
	 * Sent as the target id for comments and invitations.
	 */
	public int currentActivityId;
	/**
	 * Request code that onActivityResult matches for the friend-invite result.
	 */
	public static final int INTENT_INVITE_FRIEND=5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grgj);
		// Read before initView because the first-page request thread uses userid.
		userid = getIntent().getStringExtra("userid");
		initView();
	}
	/**
	 * The adapter is attached before initGRGJList starts, so the load handler can notify it, and
	 * the popup is built before showComment can be called.
	 */
	private void initView() {
		myApp = (MyApp) getApplication();
		cpd = CustomProgressDialog.createDialog(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("个人轨迹");
		if(myApp.face!=null){
			tv_title.setTypeface(myApp.face);
		}
		((RelativeLayout)findViewById(R.id.rl_back)).setOnClickListener(this);
		lv=(XListView) findViewById(R.id.lv);
		// The XListView listener below receives both onRefresh and onLoadMore.
		lv.setPullLoadEnable(true);
		
		adapter=new ListViewGRGJAdapter(this, list);
		lv.setAdapter(adapter);
		lv.setXListViewListener(this);
		
		initGRGJList();
		initPopComment();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	

	/**
	 * The popup is not focusable at construction; focus and input mode are set afterwards so the
	 * EditText can open the soft keyboard.
	 */
	private void initPopComment() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.input_comment, null);
		pop_comment = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// PopupWindow needs a background drawable before outside touches can dismiss it.
		pop_comment.setBackgroundDrawable(new BitmapDrawable());
		pop_comment.setOutsideTouchable(true);
		pop_comment.setFocusable(true);
		pop_comment.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
	}

	/**
	 * Each call either hides the popup or shows it under rl_bottom. Showing it also sets a new
	 * listener on btn_ok, which replaces the previous one.
	 */
	public void showComment() {
		if (pop_comment.isShowing()) {
			pop_comment.dismiss();
		}else{
			pop_comment.showAsDropDown(this.findViewById(R.id.rl_bottom));
			final EditText editText = (EditText) pop_comment.getContentView()
					.findViewById(R.id.et_comment);
			editText.setFocusable(true);
			Button btn_ok = (Button) pop_comment.getContentView()
					.findViewById(R.id.btn_ok);
			btn_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The text is read and the field cleared before validation, so an empty submit
					// also leaves the field empty.
					final String strComment = editText.getText().toString();
					editText.setText("");
					if (strComment.length() == 0) {
						Toast.makeText(GRGJActivity.this, "评论内容不能为空",
								Toast.LENGTH_SHORT).show();
					} else {
						// The request runs off the UI thread, and its result reaches
						// handler_post_comment.
						new Thread() {
							public void run() {
								Message msg = new Message();
								// Each name[i] is paired with value[i], so both arrays must keep
								// the same order and length.
								String[] name = {"method", "sessionId",
										"c.type", "c.targetId", "c.authorId",
										"c.content"};
								String[] value = {"post_comment", myApp.loginResult.sessionId,
										"1", String.format("%d",currentActivityId),
										String.format("%d", myApp.loginResult.id), strComment};

								InvokeParam invokeParam = new InvokeParam(name,
										value,GRGJActivity.this);
								InvokeResult<InvokeResultSimple> result = invokeParam.Invoke(InvokeResultSimple.class.getName());
								// A code of 0 means success; otherwise the server's message is
								// shown.
								msg.what = result.code;
								if (msg.what != 0) {
									msg.obj = result.message;
								} else {
									msg.obj = "评论成功";
								}
								handler_post_comment.sendMessage(msg);
							};
						}.start();
						// The popup closes right away, before the request finishes.
						pop_comment.dismiss();
					}
				}
			});
		}
	}
	
	
	
	/**
	 * Runs on the UI thread and shows msg.obj as a toast.
	 */
	private Handler handler_post_comment = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(GRGJActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(GRGJActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply to INTENT_INVITE_FRIEND starts a request; strIds is sent
		// unchanged as the ids parameter.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case INTENT_INVITE_FRIEND:
				final String strIds=data.getStringExtra("strIds");
				new Thread() {
					public void run() {
						Message msg = new Message();
						String[] name = {"method", "sessionId",
								"activityId", "ids"};
						String[] value = {"invite_activity", myApp.loginResult.sessionId,
								String.format("%d",currentActivityId), strIds};

						InvokeParam invokeParam = new InvokeParam(name,value,GRGJActivity.this);
						InvokeResult<InvokeResultSimple> result = invokeParam.Invoke(InvokeResultSimple.class.getName());
						msg.what = result.code;
						if (msg.what != 0) {
							msg.obj = result.message;
						} else {
							msg.obj = result.message;
						}
						handler_invite_activity.sendMessage(msg);
					};
				}.start();
				
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Shows the server message from invite_activity as a toast on the UI thread.
	 */
	private Handler handler_invite_activity = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(GRGJActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(GRGJActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	
	

	/*******************************************************************************************/
	public void showCalendar() {
		pop2 = new AlertDialog.Builder(this).create();
		pop2.setCanceledOnTouchOutside(true);
		pop2.show();
		Window view = pop2.getWindow();
		// The layout is set on the dialog window after show(), so it replaces the dialog's default
		// content.
		view.setContentView(R.layout.rili2);
		// 确定显示的范围
		WindowManager windowManager = getWindowManager();
		Display dilay = windowManager.getDefaultDisplay();
		Calendar_Width = dilay.getWidth();
		// For example, a 1080 px display gives 155 px columns; seven of them can be slightly wider
		// than the screen.
		Cell_Width = (Calendar_Width / 7) + 1;

		mainLayout = (LinearLayout) view.findViewById(R.id.ll1);

		Top_Date = (TextView) view.findViewById(R.id.Top_Date);

		rl_pre_month = (RelativeLayout) view.findViewById(R.id.rl_pre_month);
		rl_next_month = (RelativeLayout) view.findViewById(R.id.rl_next_month);
		rl_pre_month.setOnClickListener(new Pre_MonthOnClickListener());
		rl_next_month.setOnClickListener(new Next_MonthOnClickListener());

		// 获取日历中开始日期
		calStartDate = getCalendarStartDate();

		// 将日历添加到布局中
		mainLayout.addView(generateCalendarMain());

		// 显示日历资料
		DateWidgetDayCell daySelected = updateCalendar();

		if (daySelected != null) {
			daySelected.requestFocus();
		}

		// 日历的开始日期，结束日期
		startDate = (Calendar) calStartDate.clone();
		calToday = GetTodayDate();
		endDate = GetEndDate(startDate);
		// The thread replaces cai, then sends an empty message so the grid is redrawn on the UI
		// thread.
		new Thread() {
			@Override
			public void run() {
				String[] name = {"method",
						"sessionId", "startDate", "endDate"};
				String[] value = {"list_calendar_activity",
						myApp.loginResult.sessionId,
						myApp.sdf.format(startDate.getTime()), myApp.sdf.format(endDate.getTime())};
				
				InvokeParam invokeParam = new InvokeParam(name, value,GRGJActivity.this);
				cai = invokeParam.InvokeCAI();
				handle_list_calendar_activity.sendEmptyMessage(0);
			};
		}.start();
	}
	
	private Handler handle_list_calendar_activity=new Handler(){
		public void handleMessage(Message msg) {
			updateCalendar();
		};
	};

	/**
	 * Full width and content height, so row children set their own widths.
	 */
	private LinearLayout createLayout(int iOrientation) {
		final LinearLayout lay = new LinearLayout(this);
		lay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		lay.setOrientation(iOrientation);
		return lay;
	}
	
	
	/**
	 * Builds seven weekday header cells, 60 px tall; DayStyle.getWeekDay turns a column index into
	 * the weekday for the chosen first day.
	 */
	private View generateCalendarHeader() {
		LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);
		layRow.setBackgroundColor(Color.argb(255, 141, 107, 80));
		for (int iDay = 0; iDay < 7; iDay++) {
			DateWidgetDayHeader day = new DateWidgetDayHeader(this, Cell_Width,
					60,myApp.face);

			int iWeekDay = DayStyle.getWeekDay(iDay, iFirstDayOfWeek);
			day.setData(iWeekDay);

			layRow.addView(day);
		}
		return layRow;
	}

	
	/**
	 * Six rows of seven cells give the 42 cells that GetEndDate's 41-day span covers.
	 */
	private View generateCalendarMain() {
		layContent = createLayout(LinearLayout.VERTICAL);
		layContent.setBackgroundColor(Color.argb(255, 249, 247, 235));
		layContent.addView(generateCalendarHeader());

		days.clear();

		for (int iRow = 0; iRow < 6; iRow++) {
			layContent.addView(generateCalendarRow());
		}

		return layContent;
	}

	
	/**
	 * Cell height is three quarters of its width, e.g. 155 px wide gives 116 px tall.
	 */
	private View generateCalendarRow() {
		LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);

		for (int iDay = 0; iDay < 7; iDay++) {
			DateWidgetDayCell dayCell = new DateWidgetDayCell(this, Cell_Width,
					Cell_Width * 3 / 4,myApp.face);
			dayCell.setItemClick(mOnDayCellClick);
			days.add(dayCell);
			layRow.addView(dayCell);
		}

		return layRow;
	}

	

	

	/**
	 * On a tap the date is stored in calSelected. A cell with a record opens HDQDActivity, and the
	 * grid is redrawn so the highlight follows the tap.
	 */
	private DateWidgetDayCell.OnItemClick mOnDayCellClick = new DateWidgetDayCell.OnItemClick() {
		public void OnClick(DateWidgetDayCell item) {
			calSelected.setTimeInMillis(item.getDate().getTimeInMillis());
			// Offset of the tapped date from startDate in whole days, e.g. 2 for the third cell.
			int day =GetNumFromDate(calSelected, startDate);	
			if(calendar_Hashtable!=null){
				calendar_Hashtable.containsKey(day);
			}
			if(item.hasRecord){
				startActivity(new Intent(GRGJActivity.this,HDQDActivity.class));
				
			}
			item.setSelected(true);
			updateCalendar();		
			
		}
	};
	

	
	/**
	 * Starts from the selected day when one is set, otherwise from the current time, then aligns
	 * calStartDate to the top-left cell of that month.
	 */
	private Calendar getCalendarStartDate() {
		calToday.setTimeInMillis(System.currentTimeMillis());
		calToday.setFirstDayOfWeek(iFirstDayOfWeek);
		if (calSelected.getTimeInMillis() == 0) {
			calStartDate.setTimeInMillis(System.currentTimeMillis());
			calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
		} else {
			calStartDate.setTimeInMillis(calSelected.getTimeInMillis());
			calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
		}
		UpdateStartDateForMonth();
		return calStartDate;
	}
	

	/**
	 * Records the shown month and year, moves to the 1st at midnight, then steps back to the first
	 * day of its week. With Monday first: a 1st on Wednesday (DAY_OF_WEEK 4) gives 4-2=2, so two
	 * days back; a 1st on Sunday (1) gives -1, which becomes 6.
	 */
	private void UpdateStartDateForMonth() {
		iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);
		iMonthViewCurrentYear = calStartDate.get(Calendar.YEAR);

		calStartDate.set(Calendar.DAY_OF_MONTH, 1);
		calStartDate.set(Calendar.HOUR_OF_DAY, 0);
		calStartDate.set(Calendar.MINUTE, 0);
		calStartDate.set(Calendar.SECOND, 0);
		// The title is set while calStartDate is still on the 1st; after stepping back it could
		// name the previous month.
		UpdateCurrentMonthDilay();
		int iDay = 0;
		int iStartDay = iFirstDayOfWeek;
		if (iStartDay == Calendar.MONDAY) {
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
			if (iDay < 0)
				iDay = 6;
		}
		if (iStartDay == Calendar.SUNDAY) {
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			if (iDay < 0)
				iDay = 6;
		}
		calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
	}

	
	/**
	 * Walks all 42 cells from calStartDate and sets each cell's today, weekend/New Year, selected
	 * and has-record flags. Returns the selected cell, or null if the selection is off-screen or
	 * cleared.
	 */
	private DateWidgetDayCell updateCalendar() {
		DateWidgetDayCell daySelected = null;
		// False after a month button reset calSelected to 0.
		boolean bIsSelection = (calSelected.getTimeInMillis() != 0);
		final int iSelectedYear = calSelected.get(Calendar.YEAR);
		final int iSelectedMonth = calSelected.get(Calendar.MONTH);
		final int iSelectedDay = calSelected.get(Calendar.DAY_OF_MONTH);

		calCalendar.setTimeInMillis(calStartDate.getTimeInMillis());
		for (int i = 0; i < days.size(); i++) {
			final int iYear = calCalendar.get(Calendar.YEAR);
			final int iMonth = calCalendar.get(Calendar.MONTH);
			final int iDay = calCalendar.get(Calendar.DAY_OF_MONTH);
			final int iDayOfWeek = calCalendar.get(Calendar.DAY_OF_WEEK);

			final DateWidgetDayCell dayCell = days.get(i);

			boolean bToday = false;
			if (calToday.get(Calendar.YEAR) == iYear)
				if (calToday.get(Calendar.MONTH) == iMonth)
					if (calToday.get(Calendar.DAY_OF_MONTH) == iDay)
						bToday = true;

			boolean bHoliday = false;
			if ((iDayOfWeek == Calendar.SATURDAY)
					|| (iDayOfWeek == Calendar.SUNDAY))
				bHoliday = true;
			if ((iMonth == Calendar.JANUARY) && (iDay == 1))
				bHoliday = true;

			boolean bSelected = false;
			if (bIsSelection)
				if ((iSelectedDay == iDay) && (iSelectedMonth == iMonth)
						&& (iSelectedYear == iYear))
					bSelected = true;
			dayCell.setSelected(bSelected);
			 
			
			boolean hasRecord=false;
			if(cai!=null){
				// Date.getYear counts from 1900 and getMonth is zero-based like Calendar.MONTH, so
				// the two can be compared directly. Each cell scans all of cai.list.
				for (int c= 0; c < cai.list.size() ;c++){
					Date d=cai.list.get(c);
					if(iYear==d.getYear()+1900 &&  iMonth==d.getMonth() && iDay==d.getDate() ){
						hasRecord=true;
					}
				}
			}
			
			
			if (bSelected)
				daySelected = dayCell;
			// The shown month is passed with each cell's own date.
			dayCell.setData(iYear, iMonth, iDay, bToday, bHoliday,
					iMonthViewCurrentMonth,hasRecord);
			 
			calCalendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		layContent.invalidate();
		return daySelected;
	}
	
	/**
	 * Clears the selection and steps back one month, wrapping month 0 to 11 of the previous year.
	 * It then rebuilds the grid start and refetches records for the new 42-day range.
	 */
	class Pre_MonthOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			calSelected.setTimeInMillis(0);
			iMonthViewCurrentMonth--;
			if (iMonthViewCurrentMonth == -1) {
				iMonthViewCurrentMonth = 11;
				iMonthViewCurrentYear--;
			}
			// The day is forced to 1 so the new month and year cannot overflow into the following
			// month, e.g. a start on the 30th moved to February.
			calStartDate.set(Calendar.DAY_OF_MONTH, 1);
			calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
			calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);
			calStartDate.set(Calendar.HOUR_OF_DAY, 0);
			calStartDate.set(Calendar.MINUTE, 0);
			calStartDate.set(Calendar.SECOND, 0);
			calStartDate.set(Calendar.MILLISECOND, 0);
			UpdateStartDateForMonth();
			
			startDate = (Calendar) calStartDate.clone();
			endDate   = GetEndDate(startDate);
			new Thread() {
				@Override
				public void run() {
					String[] name = {"method",
							"sessionId", "startDate", "endDate"};
					String[] value = {"list_calendar_activity",
							myApp.loginResult.sessionId,
							myApp.sdf.format(startDate.getTime()), myApp.sdf.format(endDate.getTime())};
					
					InvokeParam invokeParam=new InvokeParam(name, value,GRGJActivity.this);
					cai = invokeParam.InvokeCAI();
					handle_list_calendar_activity.sendEmptyMessage(0);
				};
			}.start();
		}
	}

	/**
	 * Clears the selection and steps forward one month, wrapping 11 to 0 of the next year, then
	 * realigns and refetches like the previous-month button.
	 */
	class Next_MonthOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {  
			calSelected.setTimeInMillis(0);
			iMonthViewCurrentMonth++;
			if (iMonthViewCurrentMonth == 12) {
				iMonthViewCurrentMonth = 0;
				iMonthViewCurrentYear++;
			}
			calStartDate.set(Calendar.DAY_OF_MONTH, 1);
			calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
			calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);
			UpdateStartDateForMonth();
			
			startDate = (Calendar) calStartDate.clone();
			endDate   = GetEndDate(startDate);
			new Thread() {
				@Override
				public void run() {
					String[] name = {"method",
							"sessionId", "startDate", "endDate"};
					String[] value = {"list_calendar_activity",
							myApp.loginResult.sessionId,
							myApp.sdf.format(startDate.getTime()), myApp.sdf.format(endDate.getTime())};
					
					InvokeParam invokeParam=new InvokeParam(name, value,GRGJActivity.this);
					cai = invokeParam.InvokeCAI();
					handle_list_calendar_activity.sendEmptyMessage(0);
				};
			}.start();
		}
	}
	
	/**
	 * Formats year/month/day with the month made 1-based, so Calendar.MARCH is written as 3.
	 */
	protected String GetDateShortString(Calendar date) {
		String returnString = "";
		returnString += String.valueOf(date.get(Calendar.YEAR)) + "/";
		returnString += String.valueOf(date.get(Calendar.MONTH) + 1) + "/";
		returnString += String.valueOf(date.get(Calendar.DAY_OF_MONTH));
		return returnString;
	}
	
	/**
	 * Title in 年/月 form, built from calStartDate, which must be on the 1st of the shown month when
	 * this runs.
	 */
	private void UpdateCurrentMonthDilay() {
		String date = calStartDate.get(Calendar.YEAR) + "年"
				+ (calStartDate.get(Calendar.MONTH)+1)+"月";
		Top_Date.setText(date);
		
		
	}

	
	/**
	 * Day difference between two calendars after setting both clones to midnight, so the arguments
	 * are left unchanged. The result is negative when now is earlier; e.g. three days later gives
	 * 259200000 ms, which is 3.
	 */
	private int GetNumFromDate(Calendar now, Calendar returnDate) {
		Calendar cNow = (Calendar) now.clone();
		Calendar cReturnDate = (Calendar) returnDate.clone();
		setTimeToMidnight(cNow);
		setTimeToMidnight(cReturnDate);
		long todayMs = cNow.getTimeInMillis();
		long returnMs = cReturnDate.getTimeInMillis();
		long intervalMs = todayMs - returnMs;
		int index = (int) millisecondsToDays(intervalMs);
		return index;
	}

	/**
	 * The division is done on longs, so any partial day is dropped toward zero before rounding.
	 */
	private int millisecondsToDays(long intervalMs) {
		return (int) Math.round(intervalMs / (1000 * 60 * 60 * 24));
	}

	private void setTimeToMidnight(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}
	
	/**
	 * Today at the start of the hour-minute-second fields, with weeks starting on Monday.
	 */
	public Calendar GetTodayDate() {
		Calendar cal_Today = Calendar.getInstance();
		cal_Today.set(Calendar.HOUR_OF_DAY, 0);
		cal_Today.set(Calendar.MINUTE, 0);
		cal_Today.set(Calendar.SECOND, 0);
		cal_Today.setFirstDayOfWeek(Calendar.MONDAY);
		return cal_Today;
	}

	
	/**
	 * Monday on or before the 1st of the current month. This is the same alignment as
	 * UpdateStartDateForMonth, but on a fresh instance and without changing the title.
	 */
	public Calendar GetStartDate(){
		 Calendar cal_Now = Calendar.getInstance();
		   cal_Now.set(Calendar.DAY_OF_MONTH, 1);
		   cal_Now.set(Calendar.HOUR_OF_DAY, 0);
		   cal_Now.set(Calendar.MINUTE, 0);
		   cal_Now.set(Calendar.SECOND, 0);
		   cal_Now.setFirstDayOfWeek(Calendar.MONDAY);
		   int iDay=0;		
		 iDay=cal_Now.get(Calendar.DAY_OF_WEEK)-Calendar.MONDAY;  
		 if (iDay < 0) iDay = 6;
		 cal_Now.add(Calendar.DAY_OF_WEEK, -iDay);
		 return cal_Now;
	 }     
		
	
	  //日历显示范围的结束时间
	 public Calendar GetEndDate(Calendar startDate){	
		 Calendar.getInstance();
		 // A clone leaves the caller's start untouched; adding 41 lands on the 42nd cell, e.g. a
		 // Monday start ends on the Sunday six weeks later.
		 Calendar returnDate = (Calendar) startDate.clone();
		 returnDate.add(Calendar.DAY_OF_MONTH,41); //六个星期的结束时间 
		 return returnDate;
	 }
	 
	 
	 /**
	  * Newest page response, null until the first load returns; loadMore reads its pageNo,
	  * pageCount and next. It is also stored when the code is non-zero.
	  */
	 InvokeResult<GRGJItem> result_grgj = null;
	/**
	 * Requests the first page with maxResults 5 and shows the progress dialog until
	 * handler_list_usertrack runs.
	 */
	private void initGRGJList() {
		cpd.show();
		new Thread() {
			public void run() {
				Message msg = new Message();
				/*名字 */String[] name = { "method",
						"sessionId", "userId", "maxResults" };
				/*数值*/String[] value = { "list_usertrack",
						myApp.loginResult.sessionId, userid, "5" };
				
				InvokeParam invokeParam = new InvokeParam(name, value,GRGJActivity.this);
				result_grgj=invokeParam.Invoke(GRGJItem.class.getName());
				msg.what = result_grgj.code;
				if (msg.what != 0) {
					msg.obj = result_grgj.message;
				} else {
					msg.obj = result_grgj;
				}
				handler_list_usertrack.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * Dismisses the progress dialog, then appends the first page in response order or shows the
	 * error message.
	 */
	private Handler handler_list_usertrack = new Handler() {
		public void handleMessage(Message msg) {
			cpd.dismiss();
			switch (msg.what) {
			case 0:
				InvokeResult<GRGJItem> result = (InvokeResult<GRGJItem>) msg.obj;
				for (int i = 0; i < result.items.size(); i++) {
					GRGJItem item = result.items.get(i);
					list.add(item);
				}
				adapter.notifyDataSetChanged();
				break;
			default:
				Toast.makeText(GRGJActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@Override
	public void onRefresh(XListView xLV) {
		refresh();
	}

	/**
	 * Requests the first page again, with no pageNo, and merges it through handler_grgj_refresh
	 * instead of appending.
	 */
	private void refresh(){
		new Thread() {
			public void run() {
				Message msg = new Message();
				/*名字*/String[] name = { "method", "sessionId",
						"userId", "maxResults" };
				/*数值*/String[] value = { "list_usertrack",
						myApp.loginResult.sessionId, userid, "5" };
				
				InvokeParam invokeParam = new InvokeParam(name, value,GRGJActivity.this);
				InvokeResult<GRGJItem> result=invokeParam.Invoke(GRGJItem.class.getName());
				msg.what = result.code;
				if (msg.what != 0) {
					msg.obj = result.message;
				} else {
					msg.obj = result;
				}
				handler_grgj_refresh.sendMessage(msg);
			};
		}.start();
	}
	
	/**
	 * Items are matched by activity.id. A match is replaced in place; a new item is inserted at
	 * index 0, one at a time. With list [A,B] and response [C,A'], the result is [C,A',B], while
	 * response [C,D] yields [D,C,A,B].
	 */
	private Handler handler_grgj_refresh= new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				InvokeResult<GRGJItem> result = (InvokeResult<GRGJItem>) msg.obj;
				for (int i = 0; i < result.items.size(); i++) {
					GRGJItem itemNew = result.items.get(i);
					boolean bExist=false;
					int index=0;
					for (int j=0;j<list.size();j++) {
						GRGJItem itemExist = list.get(j);
						if(itemNew.activity.id==itemExist.activity.id){
							bExist=true;
							index=j;
							break;
						}
					}
					Log.e("XLV","bExist is "+bExist);
					if(!bExist){
						list.add(0,itemNew);
					}else{
						list.remove(index);
						list.add(index,itemNew);
					}
				}
				
				adapter.notifyDataSetChanged();
				// Both branches stop the pull indicators so the list does not stay in the
				// refreshing state.
				onLoad(lv);
				break;
			default:
				Toast.makeText(GRGJActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				onLoad(lv);
				break;
			}
		};
	};
	
	
	
	
	@Override
	public void onLoadMore(XListView xLV) {
		loadMore();
	}
	
	/**
	 * Stops both refresh and load-more indicators and shows the time as hour点minute分, e.g. 9点5分,
	 * with no zero padding.
	 */
	protected void onLoad(XListView xLV) {
		Date dt=new Date();
		String refreshTime=dt.getHours()+"点"+dt.getMinutes()+"分";
		xLV.stopRefresh();
		xLV.stopLoadMore();
		xLV.setRefreshTime(refreshTime);
	}
	
	/**
	 * Does nothing beyond stopping the indicator until a first page exists. Once pageCount equals
	 * pageNo it turns pull-load off; otherwise it requests page result_grgj.next.
	 */
	private void loadMore() {
		if(result_grgj==null){
			onLoad(lv);
			return;
		}
		if(result_grgj!=null && result_grgj.pageCount==result_grgj.pageNo){
			onLoad(lv);
			lv.setPullLoadEnable(false);
		}else{
			new Thread() {
				public void run() {
					Message msg = new Message();
					/*名字*/String[] name = { "method", "sessionId",
							"userId", "maxResults", "pageNo"};
					/*数值*/String[] value = { "list_usertrack", myApp.loginResult.sessionId,
							userid, "5", Integer.toString(result_grgj.next)};
					
					InvokeParam invokeParam = new InvokeParam(name, value,GRGJActivity.this);
					// Each successful response replaces result_grgj, so its next, pageNo and
					// pageCount always describe the most recently loaded page.
					InvokeResult<GRGJItem> result=invokeParam.Invoke(GRGJItem.class.getName());
					msg.what = result.code;
					if (msg.what != 0) {
						msg.obj = result.message;
					} else {
						result_grgj = result;
						msg.obj = result;
					}
					handler_grgj_load.sendMessage(msg);
				};
			}.start();
			
		}
		
		
	}
	/**
	 * Appends the newly loaded page to the end of the list and stops the indicators, or shows the
	 * error.
	 */
	private Handler handler_grgj_load = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				InvokeResult<GRGJItem> result = (InvokeResult<GRGJItem>) msg.obj;
				for (int i = 0; i < result.items.size(); i++) {
					GRGJItem itemNew = result.items.get(i);
					list.add(itemNew);
				}
				
				adapter.notifyDataSetChanged();
				onLoad(lv);
				break;
			default:
				Toast.makeText(GRGJActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				onLoad(lv);
				break;
			}
		};
	};
	
}
