/*
 * Serializable value object carrying sixteen applicant and vehicle fields, filled either through
 * the sixteen-argument constructor or through the no-arg constructor plus setters. The two int
 * fields start at -1, so an unset int can be told apart from a real code of 0. Both output methods
 * walk the same sixteen keys in the same order: toString renders them as key=value pairs joined by
 * '&', and toJsonObject puts them into an org.json object. The two outputs differ on unset
 * Strings: toString writes them as the text null, while toJsonObject leaves the key out.
 */
package com.garvimex.mobile.entiy;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class EtcCardParam implements Serializable {
    /**
     * Fixed so that serialized instances stay readable after the class changes; changing it makes
     * forms serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 2813179220501418715L;
    /**
     * -1 means not set; the no-arg constructor keeps it, and both toString and toJsonObject then
     * emit -1 as a plain number.
     */
    private int customerType = -1;// 用户类型
    private String name;// 姓名
    private String identificationCardId;// 证件号码
    private String phone;// 手机号
    private String plateNum;// 车牌号
    private String plateColor;// 车牌颜色
    private String carColor;// 车颜色
    private String brand;// 品牌
    private String carModel;// 型号
    /**
     * Same -1 not-set convention as customerType.
     */
    private int modelAttr = -1;// 客车货车
    private String carBusiType;// 车辆性质
    /**
     * This and the following picture and document fields are plain Strings passed through
     * unchanged; nothing in this class checks their contents.
     */
    private String identificationCardPic;// 证件正面
    private String identificationCardPicBack;// 证件反面
    private String certificate;// 行驶证
    private String vehicleHeadPIc;// 车头照
    private String businessLicence;// 营业执照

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
     * Argument order follows the output order of toString and toJsonObject, not the field
     * declaration order: name comes before customerType, and the five picture and document strings
     * come before phone. Since fourteen of the arguments are Strings, swapping two of them still
     * compiles and silently stores values in the wrong fields.
     */
    public EtcCardParam(String name, int customerType, String identificationCardId, String identificationCardPic,
            String identificationCardPicBack, String certificate, String vehicleHeadPIc, String businessLicence,
            String phone, String plateNum, String plateColor, String carColor, String brand, String carModel,
            int modelAttr, String carBusiType) {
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
     * Leaves every String null and both ints at -1, for callers that fill the object through
     * setters.
     */
    public EtcCardParam() {

    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Values are appended as they are, with no encoding, and a null String becomes the text
        // null; for example, setting only name to X gives
        // name=X&customerType=-1&identificationCardId=null and so on, ending in &carBusiType=null.
        sb.append("name=").append(name).append("&customerType=").append(customerType).append(
                "&identificationCardId=").append(identificationCardId).append("&identificationCardPic=").append(
                identificationCardPic).append("&identificationCardPicBack=").append(identificationCardPicBack).append(
                "&certificate=").append(certificate).append("&vehicleHeadPIc=").append(vehicleHeadPIc).append(
                "&businessLicence=").append(businessLicence).append("&phone=").append(phone).append("&plateNum=")
                .append(plateNum).append("&plateColor=").append(plateColor).append("&carColor=").append(carColor)
                .append("&brand=").append(brand).append("&carModel=").append(carModel).append("&modelAttr=").append(
                        modelAttr).append("&carBusiType=").append(carBusiType);
        return sb.toString();

    }

    public JSONObject toJsonObject() {
        JSONObject jo = new JSONObject();
        // put is declared to throw JSONException, hence the try; if one is thrown, the trace is
        // printed and the object is returned holding the keys added so far.
        try {
            // With Android's org.json, putting a null value removes the key, so unset String
            // fields are absent from the JSON rather than present as null; the two int fields are
            // always present.
            jo.put("name", name);
            jo.put("customerType", customerType);
            jo.put("identificationCardId", identificationCardId);
            jo.put("identificationCardPic", identificationCardPic);
            jo.put("identificationCardPicBack", identificationCardPicBack);
            jo.put("certificate", certificate);
            jo.put("vehicleHeadPIc", vehicleHeadPIc);
            jo.put("businessLicence", businessLicence);
            jo.put("phone", phone);
            jo.put("plateNum", plateNum);
            jo.put("plateColor", plateColor);
            jo.put("carColor", carColor);
            jo.put("brand", brand);
            jo.put("carModel", carModel);
            jo.put("modelAttr", modelAttr);
            jo.put("carBusiType", carBusiType);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jo;
    }

}
