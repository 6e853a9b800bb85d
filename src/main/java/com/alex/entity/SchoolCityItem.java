/*
 * Holds a school name paired with its city; it does no parsing.
 */
package com.alex.entity;

public class SchoolCityItem 
{
	public String school;
	public String city;
	
	public SchoolCityItem()
	{
	}
}
