/*
 * Plain holder of one message's display values, filled field by field by the screen that builds
 * the list.
 */
package com.alex.entity;

/**
 * One bubble of a chat or comment list. Filled by the screens, not parsed. send picks the right
 * (sent by me) or left bubble; an empty datetime hides the time. id is the other user's id and
 * may stay null, which disables the avatar tap.
 */
public class ChatItem {
	public boolean send;
	public String content;
	public String photo_url;
	public String datetime;
	public Integer id;
}
