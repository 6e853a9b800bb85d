/*
 * Holds one contact's nickname, phone and two flags; it does no parsing.
 */
package com.alex.entity;

public class PhoneBookItem 
{
	public String nickname;
	public String phone;
	public boolean added;
	public boolean exist;
}
