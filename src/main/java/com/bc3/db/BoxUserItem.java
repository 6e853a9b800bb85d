/*
 * One cached row: from and to ids, plus each side's nickname, ava80, gendar and school.
 */
package com.bc3.db;

public class BoxUserItem {
	public int from_id;
	public int to_id;
	public String from_nickname;
	public String from_ava80;
	public int from_gendar;
	public String from_school;
	public String to_nickname;
	public String to_ava80;
	public int to_gendar;
	public String to_school;
}
