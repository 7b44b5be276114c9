package com.garvimex.mobile.etcsdk.entity;

import java.io.Serializable;

/**
 * 接入方授权参数，由宿主应用构造后交给 GSETC.iniGSETC。
 */
public class AuthParam implements Serializable {

	private static final long serialVersionUID = 5063211885149670027L;

	private String appKey;// 接入方 appKey
	private String orgids;// 机构号
	private String user;// 宿主应用里的用户名
	private String phone;// 用户手机号

	public AuthParam() {
	}

	public AuthParam(String appKey, String orgids, String user, String phone) {
		this.appKey = appKey;
		this.orgids = orgids;
		this.user = user;
		this.phone = phone;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getOrgids() {
		return orgids;
	}

	public void setOrgids(String orgids) {
		this.orgids = orgids;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
