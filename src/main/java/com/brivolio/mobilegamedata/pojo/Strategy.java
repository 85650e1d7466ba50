/*
 * Holds one strategy-guide entry for an app: an id, a type, its category and owning app names, an
 * action string, a subtitle, content text and a history timestamp. All fields are private behind
 * plain accessors that do no checking.
 */
package com.brivolio.mobilegamedata.pojo;

public class Strategy {
	private String id;// 唯一标识符
	private String type;
	private String cateName;// 所属攻略大类
	private String appName;// 所属应用的名称
	private String informationBankAction;// 根据参数字段和策略定义返回相应的信息（决定了最终信息的获取执行动作）
	private String subTitle;
	private String con;
	/**
	 * A primitive long, so an entry never given a time reads 0 rather than null, unlike the String
	 * fields.
	 */
	private long historyTime;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}

	public String getCon() {
		return con;
	}
	
	public void setCon(String con) {
		this.con = con;
	}
	
	
	public String getCateName() {
		return cateName;
	}

	public void setCateName(String cateName) {
		this.cateName = cateName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getInformationBankAction() {
		return informationBankAction;
	}

	public void setInformationBankAction(String informationBankAction) {
		this.informationBankAction = informationBankAction;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public long getHistoryTime() {
		return historyTime;
	}

	public void setHistoryTime(long historyTime) {
		this.historyTime = historyTime;
	}
}
