/*
 * Bundles an Invoice and an EtcOrder for a recharge request. Both are set once by the constructor,
 * and both classes also implement Serializable.
 */
package com.garvimex.mobile.etcsdk.entity;

import java.io.Serializable;

/**
 * etc充值 请求
 *	
 */
public class RechargeEtcReq implements Serializable{
	private static final long serialVersionUID = -3329219155928594473L;
	
	private Invoice invoice;
	private EtcOrder etcOrder;
	public Invoice getInvoice() {
		return invoice;
	}
	public EtcOrder getEtcOrder() {
		return etcOrder;
	}
	public RechargeEtcReq(Invoice invoice, EtcOrder etcOrder) {
		super();
		this.invoice = invoice;
		this.etcOrder = etcOrder;
	}

}
