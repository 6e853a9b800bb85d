/*
 * One RecommendAdapter row: banners for the top row, active for card rows, type choosing row-click
 * behaviour.
 */
package com.alex.v2.adapter;

import com.alex.v2.entity.ItemActivityRecommend;

import java.util.ArrayList;

public class RecommendObj {

	public int type	= 0;
	
	public ArrayList<ItemActivityRecommend.Define.SubItem> banners	= null;
	public ItemActivityRecommend.Define.SubItem active	= null;
}
