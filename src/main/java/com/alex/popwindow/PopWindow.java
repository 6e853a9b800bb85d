/*
 * Holds a PopupWindow built around a given content view, with helpers to size, configure, show and
 * dismiss it. The single-view constructor gives the window zero width and height, so a
 * preparePopupWindow overload or popWidthGroup sets its size. popWidthGroup swaps in a new
 * focusable window, which drops earlier settings and leaves getView returning the original layout.
 */
package com.alex.popwindow;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.alex.bc3.R;

public class PopWindow {
	//popwindow视图
	private View layout;
	//popwindow实例化
	private PopupWindow popupWindow;
    
    //实例化popwindow
    public PopWindow(View layout){
    	this.layout = layout;
    	popupWindow = new PopupWindow(layout);
    }
    
    public View getView()
    {
    	return layout;
    	
    }
    public void popupWindwShowing(View view){
		    popupWindow.showAsDropDown(view, 0, 0);
    }
    public void popupWindwupShow(View view){
            //相对于父控件的位置（例如正中央Gravity.CENTER，下方Gravity.BOTTOM等），可以设置偏移或无偏移
    		popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, -10);
    }
    
    public void popWidthGroup(View view,int maxWidth){
    	popupWindow = new PopupWindow(view, maxWidth,  LayoutParams.WRAP_CONTENT,true);
    }
    
    public PopupWindow getPopupWindow(){    	
    	return popupWindow;
    }
    
    //希望的宽度 window 设置
    public void preparePopupWindow(int maxWidth,boolean focus){
    	// Only the width changes here; the height keeps its current value.
    	popupWindow.setWidth(maxWidth);
    	popupWindow.setOutsideTouchable(false);
    	// A transparent ColorDrawable serves as the window background.
    	popupWindow.setBackgroundDrawable(new ColorDrawable(0));
    	popupWindow.setFocusable(focus);
    	popupWindow.setAnimationStyle(1);
    }
    
  //希望的宽度 window 设置
    public void preparePopupWindow(int width,int hight,boolean focus){
    	popupWindow.setWidth(width);
    	popupWindow.setHeight(hight);
    	popupWindow.setOutsideTouchable(false);
    	popupWindow.setBackgroundDrawable(new ColorDrawable(0));
    	popupWindow.setFocusable(focus);
    	popupWindow.setAnimationStyle(R.style.popwin_anim_style);
    }
    
    public void dismiss(){
    	popupWindow.update();
    	popupWindow.dismiss();
    }
}
