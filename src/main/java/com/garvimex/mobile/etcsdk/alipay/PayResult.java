package com.garvimex.mobile.etcsdk.alipay;

/**
 * 支付宝返回串的解析，形如 resultStatus={9000};result={...};memo={...}（memo 不用）
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		for (String item : rawResult.split(";")) {
			if (item.startsWith("resultStatus")) {
				resultStatus = getValue(item, "resultStatus");
			} else if (item.startsWith("result")) {
				result = getValue(item, "result");
			}
		}
	}

	/** 取 key={value} 里花括号中的内容 */
	private String getValue(String item, String key) {
		String prefix = key + "={";
		int end = item.lastIndexOf("}");
		if (!item.startsWith(prefix) || end < prefix.length()) {
			return "";
		}
		return item.substring(prefix.length(), end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
