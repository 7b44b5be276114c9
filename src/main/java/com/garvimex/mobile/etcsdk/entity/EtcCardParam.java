/*
 * Holds the owner and vehicle details for an ETC card application and renders them in two forms:
 * an ampersand-joined key=value string and a JSONObject, both with the same sixteen keys in the
 * same order as the fields. Values come in through the all-fields constructor and can be changed
 * afterwards with the setters. There is no no-argument constructor, so every instance starts from
 * a full set of sixteen arguments. Both output methods read the fields at the moment they are
 * called, so a setter call made earlier is reflected in the next rendering.
 */
package com.garvimex.mobile.etcsdk.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class EtcCardParam implements Serializable{
	/**
	 * Fixed stream identifier: Java serialization checks it, so keep it unchanged while the field
	 * layout stays compatible with already serialized instances.
	 */
	private static final long serialVersionUID = 2813179220501418715L;
	private String name;//车主姓名
	/**
	 * Plain int code copied as given into both outputs; no range is checked here.
	 */
	private int customerType;//车主类型
	private String identificationCardId;
	private String identificationCardPic;
	private String identificationCardPicBack;
	private String certificate;
	private String vehicleHeadPIc;
	private String businessLicence;//营业执照号统一社会信用代码(机构用户)
	private String phone;
	private String plateNum;
	private String plateColor;//车牌颜色
	private String carColor;//车身颜色
	private String brand;//品牌型号
	private String carModel;//车型
	/**
	 * Int attribute code. Like customerType, it is written into the string and the JSON as a
	 * number, not as text.
	 */
	private int modelAttr;//车辆属性
	private String carBusiType;
	
	public int getCustomerType() {
		return customerType;
	}
	public void setCustomerType(int customerType) {
		this.customerType = customerType;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getPlateNum() {
		return plateNum;
	}
	public void setPlateNum(String plateNum) {
		this.plateNum = plateNum;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIdentificationCardId() {
		return identificationCardId;
	}
	public void setIdentificationCardId(String identificationCardId) {
		this.identificationCardId = identificationCardId;
	}
	public String getIdentificationCardPic() {
		return identificationCardPic;
	}
	public void setIdentificationCardPic(String identificationCardPic) {
		this.identificationCardPic = identificationCardPic;
	}
	public String getVehicleHeadPIc() {
		return vehicleHeadPIc;
	}
	public void setVehicleHeadPIc(String vehicleHeadPIc) {
		this.vehicleHeadPIc = vehicleHeadPIc;
	}
	
	public String getBusinessLicence() {
		return businessLicence;
	}
	public void setBusinessLicence(String businessLicence) {
		this.businessLicence = businessLicence;
	}
	public String getCertificate() {
		return certificate;
	}
	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}
	public String getPlateColor() {
		return plateColor;
	}
	public void setPlateColor(String plateColor) {
		this.plateColor = plateColor;
	}
	public String getCarColor() {
		return carColor;
	}
	public void setCarColor(String carColor) {
		this.carColor = carColor;
	}
	public String getBrand() {
		return brand;
	}
	public void setBrand(String brand) {
		this.brand = brand;
	}
	public String getCarModel() {
		return carModel;
	}
	public void setCarModel(String carModel) {
		this.carModel = carModel;
	}
	public int getModelAttr() {
		return modelAttr;
	}
	public void setModelAttr(int modelAttr) {
		this.modelAttr = modelAttr;
	}
	public String getCarBusiType() {
		return carBusiType;
	}
	public void setCarBusiType(String carBusiType) {
		this.carBusiType = carBusiType;
	}
	public String getIdentificationCardPicBack() {
		return identificationCardPicBack;
	}
	public void setIdentificationCardPicBack(String identificationCardPicBack) {
		this.identificationCardPicBack = identificationCardPicBack;
	}

	/**
	 * Assigns each argument to the field of the same name without any checks, so null arguments
	 * are kept as null.
	 */
	public EtcCardParam(String name,
			int customerType,
			String identificationCardId, 
			String identificationCardPic,
			String identificationCardPicBack, 
			String certificate,
			String vehicleHeadPIc, String businessLicence,
			String phone, String plateNum, String plateColor, String carColor,
			String brand, String carModel, int modelAttr, String carBusiType) {
		super();
		this.name = name;
		this.customerType = customerType;
		this.identificationCardId = identificationCardId;
		this.identificationCardPic = identificationCardPic;
		this.identificationCardPicBack = identificationCardPicBack;
		this.certificate = certificate;
		this.vehicleHeadPIc = vehicleHeadPIc;
		this.businessLicence = businessLicence;
		this.phone = phone;
		this.plateNum = plateNum;
		this.plateColor = plateColor;
		this.carColor = carColor;
		this.brand = brand;
		this.carModel = carModel;
		this.modelAttr = modelAttr;
		this.carBusiType = carBusiType;
	}



	/**
	 * Appends values as they are, with no URL encoding, and a null field appears as the text
	 * "null".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Only the first pair lacks a leading ampersand. For example, name "A" and customerType 1
		// give "name=A&customerType=1&identificationCardId=..." and so on through carBusiType.
		sb.append("name=").append(this.name);
		sb.append("&customerType=").append(this.customerType);
		sb.append("&identificationCardId=").append(this.identificationCardId);
		sb.append("&identificationCardPic=").append(this.identificationCardPic);
		sb.append("&identificationCardPicBack=").append(this.identificationCardPicBack);
		sb.append("&certificate=").append(this.certificate);
		sb.append("&vehicleHeadPIc=").append(this.vehicleHeadPIc);
		sb.append("&businessLicence=").append(this.businessLicence);
		sb.append("&phone=").append(this.phone);
		sb.append("&plateNum=").append(this.plateNum);
		sb.append("&plateColor=").append(this.plateColor);
		sb.append("&carColor=").append(this.carColor);
		sb.append("&brand=").append(this.brand);
		sb.append("&carModel=").append(this.carModel);
		sb.append("&modelAttr=").append(this.modelAttr);
		sb.append("&carBusiType=").append(this.carBusiType);
		return sb.toString();
	}
	
	/**
	 * Builds a fresh JSONObject on every call, so changes to the returned object do not affect
	 * this instance.
	 */
	public JSONObject toJsonObject(){
		JSONObject jo = new JSONObject();
		try {
			// With org.json, putting a null value removes the key instead of storing JSON null, so
			// unset string fields are absent from the result rather than present as null.
			jo.put("name", this.name);
			jo.put("customerType", this.customerType);
			jo.put("identificationCardId", this.identificationCardId);
			jo.put("identificationCardPic", this.identificationCardPic);
			jo.put("identificationCardPicBack", this.identificationCardPicBack);
			jo.put("certificate", this.certificate);
			jo.put("vehicleHeadPIc", this.vehicleHeadPIc);
			jo.put("businessLicence", this.businessLicence);
			jo.put("phone", this.phone);
			jo.put("plateNum", this.plateNum);
			jo.put("plateColor", this.plateColor);
			jo.put("carColor", this.carColor);
			jo.put("brand", this.brand);
			jo.put("carModel", this.carModel);
			jo.put("modelAttr", this.modelAttr);
			jo.put("carBusiType", this.carBusiType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}
	
	
	

}
