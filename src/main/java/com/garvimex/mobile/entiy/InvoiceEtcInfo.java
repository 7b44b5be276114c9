/*
 * Plain record pairing an invoice id with an ETC code, plus its own id.
 */
package com.garvimex.mobile.entiy;

public class InvoiceEtcInfo {

	private long id;
	private long invoiceInformationId;  //发票id
	private String etcCode;  //ETC编号
}
