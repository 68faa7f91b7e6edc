/*
 * Plain data holder for one app entry; the four-argument constructor sets only the drawable id,
 * display name, package name and cNum, leaving every other field null.
 */
package com.fenvatia.android.config;

public class AppInfo {
	public String name;
	/**
	 * The download list reads this field, not packagename, which the constructor never sets.
	 */
	public String pageageName;
	public int rId;
	
	public String updatetime;
	public String score;

	public String fileid;
	public String filename;
	public String filesize;
	public String logo;
	public String manufacturer;
	public String downnum;
	public String filepath;
	public String introduction;
	public String recommendtime;
	public String isadd;

	public String rating;
	public String version;
	public String fees;
	public String packagename;
	public String image02;
	public String image01;
	public String cNum;
	
	public AppInfo(int rId, String name, String pkgName, String num){
		super();
		this.rId=rId;
		this.name=name;
		this.pageageName=pkgName;
		this.cNum=num;
	}
	
	public AppInfo(){}
}
