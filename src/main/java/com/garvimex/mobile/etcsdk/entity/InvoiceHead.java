package com.garvimex.mobile.etcsdk.entity;

import com.rabit.util.db.annotation.TAColumn;
import com.rabit.util.db.annotation.TAPrimaryKey;
import com.rabit.util.db.annotation.TATransient;

import java.io.Serializable;

/**
 * 发票抬头历史，一行一个抬头，按用户 uid 区分；auto 为自增主键。
 */
public class InvoiceHead implements Serializable {
	@TATransient
	private static final long serialVersionUID = -1370654912872301645L;
	@TAPrimaryKey(autoIncrement = true) int auto;
	@TAColumn(name="uid") String uid;
	@TAColumn(name="name") String name;// 发票抬头

	public InvoiceHead() {}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
}
