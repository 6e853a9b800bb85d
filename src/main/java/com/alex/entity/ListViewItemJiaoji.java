/*
 * Holds two images and three text fields for one list row, without any parsing.
 */
package com.alex.entity;

import android.graphics.Bitmap;

public class ListViewItemJiaoji 
{
	public Bitmap imageBg;
	public Bitmap imageHead;
	public String strStatus;
	public String strName;
	public String strContent;
	
	public ListViewItemJiaoji()
	{
	}
}
