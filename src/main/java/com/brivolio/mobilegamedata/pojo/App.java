/*
 * Holds one installed app's record together with its matched mobile-game data: package and display
 * names, a data version, a download string, a logo string, an icon held in memory, a pinyin
 * spelling, a timestamp, a floating-window flag and a list of Strategy entries. Every field is
 * private and reached only through plain getters and setters with no checks or defaults, so any
 * field never set reads null.
 */
package com.brivolio.mobilegamedata.pojo;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class App {
	private String dataVersion;// 数据版本号
	private String download;
	private String package_name;// 包名
	private String app_name;// 应用名称
	private String logo;// logo
	private Drawable appIcon;
	private String mgName;// 手游名称
	private String pinyin;// 拼音
	private Long time;// 时间戳
	/**
	 * Boxed, so it is null until set; a caller that unboxes the getter's result into a boolean
	 * throws NullPointerException in that case.
	 */
	private Boolean isOpenFloat;
	public Boolean getIsOpenFloat() {
		return isOpenFloat;
	}

	public void setIsOpenFloat(Boolean isOpenFloat) {
		this.isOpenFloat = isOpenFloat;
	}

	private ArrayList<Strategy> extStrategyList;// 存放当前应用攻略数据

	public String getMgName() {
		return mgName;
	}

	public void setMgName(String mgName) {
		this.mgName = mgName;
	}

	public String getDataVersion() {
		return dataVersion;
	}

	public void setDataVersion(String dataVersion) {
		this.dataVersion = dataVersion;
	}

	public String getDownload() {
		return download;
	}

	public void setDownload(String download) {
		this.download = download;
	}

	public String getPackage_name() {
		return package_name;
	}

	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}

	public String getApp_name() {
		return app_name;
	}

	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public Drawable getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}

	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	/**
	 * Returns the stored list itself, so changes a caller makes to it show up in this App.
	 */
	public ArrayList<Strategy> getExtStrategyList() {
		return extStrategyList;
	}

	public void setExtStrategyList(ArrayList<Strategy> extStrategyList) {
		this.extStrategyList = extStrategyList;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

}
