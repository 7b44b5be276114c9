/*
 * Integer codes shared across screens: the 10x values are activity request codes (ETC card,
 * address, invoice, mobile), and the 100x values mark other actions.
 */
package com.garvimex.mobile.etcsdk.utils;

public class Constants {
	public final static int REQUEST_ETCNO=101;//进入选择ETC卡页面
	public final static int REQUEST_ADDRESS=102;//进入设置地址页面
	public final static int REQUEST_INVOICE=103;//进入获取发票页面

	public static final int REQUEST_MOBILE = 104;
	public final static int CHECKREDPACKAGE=1001;//进行判断红包是否可获得
	public final static int INTEGRALSHOPJUMP=1002;//进入积分商城
	public final static int SHOPBACK=1003;
}
