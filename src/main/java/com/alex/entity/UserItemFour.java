/*
 * Holds four UserItem slots, all null until the caller fills them.
 */
package com.alex.entity;

public class UserItemFour {

	public UserItem[] items;

	public UserItemFour() {
		items = new UserItem[4];
	}
}
