/*
 * Red-packet record with getters for fourteen fields. The only constructor fills just eight of
 * them, so phoneNumber, imei, redPacketType and recType stay null and redPacketId and payCondition
 * stay 0. State and payCondition are int codes, while the amount and the valid and invalid times
 * are kept as strings with no parsing or checks.
 */
package com.garvimex.mobile.etcsdk.entity;

import java.io.Serializable;

public class RedPackage implements Serializable{
	/**
	 * Fixed serialization identifier: keep it unchanged while stored or transmitted forms must
	 * stay readable.
	 */
	private static final long serialVersionUID = 1L;
	private long id;
	private String phoneNumber;
	private String imei;
	private long redPacketId;//红包id
	private String redPacketName;//红包名称
	private String redPacketType;//红包类型
	private String recType;//领取方式
	private String recTypeMsg;//领取方式描述
	private String redPacketAmount;//红包金额
	private int payCondition;//使用条件
	private String payConditionMsg;//使用条件描述
	private String validTime;//有效期
	private String invalidTime;//失效时间
	private int state;//状态
	
	public String getRecTypeMsg() {
		return recTypeMsg;
	}

	public String getPayConditionMsg() {
		return payConditionMsg;
	}

	public long getId() {
		return id;
	}
	
	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getImei() {
		return imei;
	}

	public long getRedPacketId() {
		return redPacketId;
	}

	public String getRedPacketName() {
		return redPacketName;
	}

	public String getRedPacketType() {
		return redPacketType;
	}

	public String getRecType() {
		return recType;
	}

	public String getRedPacketAmount() {
		return redPacketAmount;
	}

	public int getPayCondition() {
		return payCondition;
	}

	public String getValidTime() {
		return validTime;
	}

	public String getInvalidTime() {
		return invalidTime;
	}

	public int getState() {
		return state;
	}

	/**
	 * The int id argument is widened to the long field, so ids beyond the int range cannot be
	 * passed through this constructor.
	 */
	public RedPackage(int id, String redPacketName, String recTypeMsg,
			String payConditionMsg, String validTime, String invalidTime,
			 String redPacketAmount,int state) {
		super();
		this.id = id;
		this.redPacketName = redPacketName;
		this.recTypeMsg = recTypeMsg;
		this.payConditionMsg = payConditionMsg;
		this.validTime = validTime;
		this.invalidTime = invalidTime;
		this.redPacketAmount = redPacketAmount;
		this.state = state;
	}
	
}
