/*
 * Order summary with two constructors that fill different subsets of its fields. The ten-argument
 * form sets id, sequence number, state, the three amounts, type, description, red-packet value and
 * creation time. The six-argument form sets the three amounts, ETC code, plate number and state.
 * validateTime, payType, payChannel, userId, itemList and discountType are set by neither
 * constructor, so their getters always return null.
 */
package com.garvimex.mobile.etcsdk.entity;

public class ObjOrder {
	private String id;//订单ID
	private String seqNo;//订单号
	private String state;
	private String createTime;//创建时间
	private String validateTime;
	private String paidAmount;//支付金额
	private String payableAmount;
	private String discountAmount;
	private String type;
	private String payType;
	private String payChannel;
	private String userId;
	private String description;//类型描述
	private String itemList;
	private String discountType;
	private String userRedPacket;
	private String ETCCode;
	private String plateNum;
	
	/**
	 * Leaves ETCCode and plateNum null, so getETCCode and getPlateNum return null on instances
	 * built this way.
	 */
	public ObjOrder(String id, String seqNo, String state, String paidAmount,
			String payableAmount, String discountAmount, String type,
			String description, String userRedPacket,String createTime) {
		super();
		this.id = id;
		this.seqNo = seqNo;
		this.state = state;
		this.paidAmount = paidAmount;
		this.payableAmount = payableAmount;
		this.discountAmount = discountAmount;
		this.type = type;
		this.description = description;
		this.userRedPacket = userRedPacket;
		this.createTime = createTime;
	}
	
	/**
	 * Leaves id, seqNo, createTime, type, description and userRedPacket null.
	 */
	public ObjOrder(String paidAmount, String payableAmount,
			String discountAmount, String eTCCode, String plateNum,String state) {
		super();
		this.paidAmount = paidAmount;
		this.payableAmount = payableAmount;
		this.discountAmount = discountAmount;
		// No "this." is needed because the parameter's name differs from the field's in case.
		ETCCode = eTCCode;
		this.plateNum = plateNum;
		this.state = state;
	}

	public String getId() {
		return id;
	}
	public String getSeqNo() {
		return seqNo;
	}
	public String getState() {
		return state;
	}
	public String getCreateTime() {
		return createTime;
	}
	public String getValidateTime() {
		return validateTime;
	}
	public String getPaidAmount() {
		return paidAmount;
	}
	public String getPayableAmount() {
		return payableAmount;
	}
	public String getDiscountAmount() {
		return discountAmount;
	}
	public String getType() {
		return type;
	}
	public String getPayType() {
		return payType;
	}
	public String getPayChannel() {
		return payChannel;
	}
	public String getUserId() {
		return userId;
	}
	public String getDescription() {
		return description;
	}
	public String getItemList() {
		return itemList;
	}
	public String getDiscountType() {
		return discountType;
	}
	public String getUserRedPacket() {
		return userRedPacket;
	}
	public String getETCCode() {
		return ETCCode;
	}
	public String getPlateNum() {
		return plateNum;
	}
}
