/*
 * Draws a vertical column of letters and lets a touch or drag on it scroll a ListView to the
 * matching group. onDraw stores the top offset and row height, and sectionForPoint reuses them to
 * turn a touch y into a letter index, so a touch maps correctly only after a draw. While the
 * finger is down, the letter shows in a floating header and the list, whose adapter must be a
 * SortAdapter, jumps to the adapter's position for that letter. Lifting or cancelling hides the
 * header and clears the pressed background.
 */
package com.alex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alex.adapter.SortAdapter;
import com.alex.bc3.MyApp;
import com.alex.bc3.R;
import com.alex.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class CitySidebar extends View {
    // 首字母集
    private List<String> sections = new ArrayList<String>();
    // 为SideBar声明一个ListView的对象
    private ListView mListView;
    private TextView header;

    public void setListView(ListView mListView) {
        this.mListView = mListView;
    }

    public void setHeader(TextView header) {
        this.header = header;
    }

    private MyApp myApp;
    private Context context;

    public CitySidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        myApp = (MyApp) context.getApplicationContext();
        init();
    }

    // 画笔
    private Paint paint;
    //x坐标  侧边栏宽/2
    private float center;
    //正方形高,宽的2/3
    private int heigthSize;
    //字母集合的居中y
    private float height;

    /**
     * The color goes to the one shared paint, so it tints every letter, and invalidate makes the
     * new list appear on the next draw.
     */
    public void setSections(List<String> sections, int color) {
        this.sections = sections;
        paint.setColor(color);
        //重新绘制
        this.invalidate();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLUE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(DensityUtil.dip2px(14));
        if (myApp.face != null) paint.setTypeface(myApp.face);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sections.size() != 0) {
            // Example: width 60 gives a row height of 40. With 10 letters on a 600-high view the
            // offset is (600 - 400) / 2 = 100, so the baselines run from 140 for the first letter
            // to 500 for the last.
            center = getWidth() / 2;
            heigthSize = getWidth() * 2 / 3;
            height = (getHeight() - sections.size() * heigthSize) / 2;
            for (int i = sections.size() - 1; i > -1; i--) {
                canvas.drawText(
                        sections.get(i), //
                        center, //
                        height + heigthSize * (i + 1), //
                        paint);
            }
        }

    }

    private int sectionForPoint(float y) {
        // Example with offset 100 and row 40: y = 175 gives 75 / 40 = 1.875, which truncates to
        // index 1. The two clamps keep touches above or below the column on the first or last
        // letter.
        int position = (int) ((y - height) / heigthSize);
        if (position < 0) position = 0;
        if (position > sections.size() - 1) position = sections.size() - 1;
        return position;
    }

    private void setHeaderTextAndscroll(MotionEvent event) {
        if (mListView != null && !sections.isEmpty()) {
            String text = sections.get(sectionForPoint(event.getY()));
            header.setText(text);
            SortAdapter adapter = ((SortAdapter) mListView.getAdapter());
            // The list moves only when the touched letter also appears in the adapter's own
            // sections array. The scan starts at the end, and an exception from the adapter is
            // logged, not rethrown.
            String[] section = (String[]) adapter.getSections();
            try {
                for (int i = section.length - 1; i > -1; i--) {
                    if (section[i].equals(text)) {
                        mListView.setSelection(adapter.getPositionForSectionByChar(text));
                        break;
                    }
                }
            } catch (Exception e) {
                Log.e("setHeaderTextAndscroll", e.getMessage());
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // If no header was set, the header is looked up by id in the parent on the first
                // press.
                if (header == null) header = (TextView) ((View) getParent()).findViewById(R.id.floating_header);
                setHeaderTextAndscroll(event);
                header.setVisibility(VISIBLE);
                setBackgroundResource(R.drawable.sidebar_background_pressed);
                return true;
            case MotionEvent.ACTION_MOVE:
                setHeaderTextAndscroll(event);
                return true;
            case MotionEvent.ACTION_UP:
                header.setVisibility(INVISIBLE);
                setBackgroundColor(Color.TRANSPARENT);
                return true;
            case MotionEvent.ACTION_CANCEL:
                header.setVisibility(INVISIBLE);
                setBackgroundColor(Color.TRANSPARENT);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
