/*
 * Invoice details of header, amount, postal address, phone and addressee, set by the five-argument
 * constructor. There are no setters, so an instance made with the no-argument constructor keeps
 * every field null.
 */
package com.garvimex.mobile.etcsdk.entity;

import java.io.Serializable;

public class Invoice implements Serializable{
	private static final long serialVersionUID = 2070400113513556034L;
	private String invoiceHeader;
	private String amount;
	private String postAddress;
	private String phone;
	private String addressee;
	public Invoice(String invoiceHeader, String amount, String postAddress,
			String phone, String addressee) {
		super();
		this.invoiceHeader = invoiceHeader;
		this.amount = amount;
		this.postAddress = postAddress;
		this.phone = phone;
		this.addressee = addressee;
	}
	public  Invoice() {
		super();
	}
	/**
	 * Joins header, postal address, phone and addressee as key=value pairs with ampersands; amount
	 * is not part of this string.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("invoiceHeader=").append(this.invoiceHeader);
		sb.append("&postAddress=").append(this.postAddress);
		sb.append("&phone=").append(this.phone);
		sb.append("&addressee=").append(this.addressee);
		return sb.toString();
	}
	public String getInvoiceHeader() {
		return invoiceHeader;
	}
	public String getAmount() {
		return amount;
	}
	public String getPostAddress() {
		return postAddress;
	}
	public String getPhone() {
		return phone;
	}
	public String getAddressee() {
		return addressee;
	}
	
	
}
