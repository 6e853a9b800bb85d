/*
 * Item for replies whose data is a bare integer, read into int_value by ParseInt.
 */
package com.alex.entity;

public class InvokeResultInt extends ParseObj {

	public int int_value;

	@Override
	public void ParseInt(String result) throws NumberFormatException {
		int_value = Integer.parseInt(result);
	}
	
}
