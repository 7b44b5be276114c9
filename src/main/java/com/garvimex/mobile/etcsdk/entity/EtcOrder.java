/*
 * Recharge order holding a serial number, amount, card number and plate number as strings, set
 * once by the constructor and read back through getters only.
 */
package com.garvimex.mobile.etcsdk.entity;

import java.io.Serializable;

public class EtcOrder implements Serializable{
	private static final long serialVersionUID = -6030881735468694377L;
	private String serialNo;
	private String amount;
	private String etcCardNo;
	private String plateNum;
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public String getAmount() {
		return amount;
	}

	public String getEtcCardNo() {
		return etcCardNo;
	}
	
	public String getPlateNum() {
		return plateNum;
	}

	/**
	 * Covers amount, card number and plate but not serialNo. For example, "50", "C1" and "P1" give
	 * "amount=50&etcCardNo=C1&plateNum=P1".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("amount=").append(this.amount);
		sb.append("&etcCardNo=").append(this.etcCardNo);
		sb.append("&plateNum=").append(this.plateNum);
		return sb.toString();
	}
	public EtcOrder(String serialNo, String amount, String etcCardNo,
			String plateNum) {
		super();
		this.serialNo = serialNo;
		this.amount = amount;
		this.etcCardNo = etcCardNo;
		this.plateNum = plateNum;
	}
	
	
	
	
}
