package com.garvimex.mobile.etcsdk.entity;

import java.io.Serializable;

/**
 * 收货地址。address 是 "名称@编码@…" 形式的省市区，fullAddress 是详细地址，isDefault 为 "Y"/"N"。
 */
public class ObjectAddress implements Serializable {

	private static final long serialVersionUID = -4417905863294812037L;

	private String id;
	private String userId;
	private String name;
	private String mobile;
	private String postCode;
	private String address;
	private String fullAddress;
	private String isDefault;

	public ObjectAddress(String id, String userId, String name, String mobile, String postCode,
			String address, String fullAddress, String isDefault) {
		this.id = id;
		this.userId = userId;
		this.name = name;
		this.mobile = mobile;
		this.postCode = postCode;
		this.address = address;
		this.fullAddress = fullAddress;
		this.isDefault = isDefault;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getPostCode() {
		return postCode;
	}

	public String getAddress() {
		return address;
	}

	public String getFullAddress() {
		return fullAddress;
	}

	public String getIsDefault() {
		return isDefault;
	}
}
