package com.garvimex.mobile.entiy;

import java.io.Serializable;

/**
 * 省市区选择的一项：名称和编码
 */
public class Address implements Serializable {

	private static final long serialVersionUID = -2205187423357712561L;

	private String name;
	private String pcode;

	public Address() {
	}

	public Address(String name, String pcode) {
		this.name = name;
		this.pcode = pcode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPcode() {
		return pcode;
	}

	public void setPcode(String pcode) {
		this.pcode = pcode;
	}
}
