/*
 * Pairs an AuthParam with an EtcCardParam for a card-opening request. Both fields start null and
 * are filled only through the setters.
 */
package com.garvimex.mobile.etcsdk.entity;

/**
 * 开通etc卡 请求
 *
 */
public class OpenEtcCardReq{
	private AuthParam authParam;
	private EtcCardParam etcCardParam;

	public AuthParam getAuthParam() {
		return authParam;
	}
	public void  setAuthParam(AuthParam authParam) {
		this.authParam = authParam;
	}
	public EtcCardParam getEtcCardParam() {
		return etcCardParam;
	}
	public void  setEtcCardParam(EtcCardParam etcCardParam) {
		this.etcCardParam = etcCardParam;
	}
	
}
