/*
 * Subclass of ParseObj that adds nothing, so every parse call is a no-op.
 */
package com.alex.entity;

public class InvokeResultSimple extends ParseObj
{
	public InvokeResultSimple() 
	{
	}
}
