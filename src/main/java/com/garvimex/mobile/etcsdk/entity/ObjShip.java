/*
 * Holds three HTML fragments, header, middle and footer, set once by the constructor and exposed
 * through getters only.
 */
package com.garvimex.mobile.etcsdk.entity;

public class ObjShip {
	private String headerHtmlCode;
	private String otherHtmlCode;
	private String footerHtmlCode;
	
	
	public String getHeaderHtmlCode() {
		return headerHtmlCode;
	}
	public String getOtherHtmlCode() {
		return otherHtmlCode;
	}
	public String getFooterHtmlCode() {
		return footerHtmlCode;
	}
	public ObjShip(String headerHtmlCode, String otherHtmlCode,
			String footerHtmlCode) {
		super();
		this.headerHtmlCode = headerHtmlCode;
		this.otherHtmlCode = otherHtmlCode;
		this.footerHtmlCode = footerHtmlCode;
	}
	
	
}
