/*
 * Describes one offline data package for a game: names, URL, data version, a state code, two
 * integer sizes, a completion date and an image URL. The full constructor sets every field in one
 * call, while the empty constructor leaves the Strings null and the ints zero for the setters to
 * fill. The state field is meant to hold one of the four STATE_ codes, but neither the constructor
 * nor setState checks the value.
 */
package com.brivolio.mobilegamedata.pojo;

public class OfflinePackage {
	private String appName;
	private String mgName;
	private String url;
	private String dataVersion;
	
	/**
	 * Codes stored in state, compared by value. They must stay distinct for the four states to be
	 * told apart.
	 */
	public static int STATE_DOWNLOADING = 1;
	public static int STATE_PAUSE = 2;
	public static int STATE_DOWNLOADED = 3;
	public static int STATE_UPDATE = 4;
	private int state;
	/**
	 * fSize and cSize are independent ints; no relation between them is enforced here, and the
	 * setters accept any value, negatives included.
	 */
	private int fSize;
	private int cSize;
	private String completeDate;
	private String imageUrl;
	
	/**
	 * Leaves state at 0, which matches none of the STATE_ codes until setState or the full
	 * constructor supplies one.
	 */
	public OfflinePackage(){}
	
	public OfflinePackage(String appName, String mgName, String url,
			String dataVersion, int state,int fSize,int cSize,String completeDate, String imageUrl) {
		super();
		this.appName = appName;
		this.mgName = mgName;
		this.url = url;
		this.dataVersion = dataVersion;
		this.state = state;
		this.fSize = fSize;
		this.cSize = cSize;
		this.completeDate = completeDate;
		this.imageUrl = imageUrl;
	}

	public int getfSize() {
		return fSize;
	}

	public void setfSize(int fSize) {
		this.fSize = fSize;
	}

	public int getcSize() {
		return cSize;
	}

	public void setcSize(int cSize) {
		this.cSize = cSize;
	}

	public String getCompleteDate() {
		return completeDate;
	}

	public void setCompleteDate(String completeDate) {
		this.completeDate = completeDate;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public String getMgName() {
		return mgName;
	}
	public void setMgName(String mgName) {
		this.mgName = mgName;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getDataVersion() {
		return dataVersion;
	}
	public void setDataVersion(String dataVersion) {
		this.dataVersion = dataVersion;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	
	
	
}
