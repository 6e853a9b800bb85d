package com.alex.entity;

/**
 * Plain data holder with no parsing. Fields keep Java defaults until set by the caller.
 */
public class HDQDActiveItem {

	public int activitystatus;
	public String address; // 地址
	public String createdTime; // 创建时间
	public int creatorid; // 发布活动的用户id
	public int id; // 活动id
	public String nickname; // 发布活动的人名称
	public boolean sign; // 当前用户是否已签到
	public int status;
	public String time; // 时间
	public String title; //标题
}
