/*
 * Adds nothing to ViewPagerAdapter; it only passes the list of face grid views up to it.
 */
package com.alex.adapter;

import android.view.View;

import java.util.List;

/**
 * Pages of the face panel, one ready-made face grid a page. Pages the same way as
 * ViewPagerAdapter.
 */
public class FacePageAdeapter extends ViewPagerAdapter {

	public FacePageAdeapter(List<View> lv) {
		super(lv);
	}
}
