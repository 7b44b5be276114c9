/*
 * Serializable holder for an ETC code, plate number, name, note and a default-selection flag;
 * apart from note, which has a setter, values are set only by the five-argument constructor and
 * read through getters.
 */
package com.garvimex.mobile.entiy;

import java.io.Serializable;

/**
 * ETC对象
 */
public class ObjETC implements Serializable {

	private static final long serialVersionUID = -6998484921930615368L;

	private String etcCode;
	private String plateNum;
	private String name;
	private String note;
	private boolean isDefault;            //默认选中

	public String getetcCode() {
		return etcCode;
	}

	public String getPlateNum() {
		return plateNum;
	}

	public String getName() {
		return name;
	}

	public boolean isDefault() {
		return isDefault;
	}

	/**
	 * Leaves all Strings null and isDefault false.
	 */
	public ObjETC() {
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public ObjETC(String etcCode, String plateNum, String name, String note, boolean isDefault) {
		this.etcCode = etcCode;
		this.plateNum = plateNum;
		this.name = name;
		this.note = note;
		this.isDefault = isDefault;
	}

}
