/*
 * Plain holder of public, mutable status fields with no behavior of its own.
 */
package com.garnerel.weibo;

public class User_timeline {
	public  String content;
	public String created_at;
	public String  text;
	public long id;
	public String num;

}
