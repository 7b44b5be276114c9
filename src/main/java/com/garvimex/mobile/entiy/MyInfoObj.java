package com.garvimex.mobile.entiy;

import java.io.Serializable;

/**
 * 当前用户资料：默认收货人、电话、地址，以及所在地区（请求头 area）。
 */
public class MyInfoObj implements Serializable {

	private static final long serialVersionUID = 3520947418627714095L;

	private String position;// 所在地区，无人设置时为 null，请求头 area 就不发
	private String address;
	private String tele;
	private String contactPerson;

	public MyInfoObj() {
	}

	public String getPosition() {
		return position;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTele() {
		return tele;
	}

	public void setTele(String tele) {
		this.tele = tele;
	}

	public String getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(String contactPerson) {
		this.contactPerson = contactPerson;
	}
}
