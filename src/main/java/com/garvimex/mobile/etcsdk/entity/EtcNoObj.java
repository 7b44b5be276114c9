/*
 * Carries an ETC serial number, card number, name and uid. Annotations from the com.rabit.util.db
 * annotation package tie fields to column names and mark an auto-increment primary key.
 */
package com.garvimex.mobile.etcsdk.entity;

import com.rabit.util.db.annotation.TAColumn;
import com.rabit.util.db.annotation.TAPrimaryKey;
import com.rabit.util.db.annotation.TATransient;

import java.io.Serializable;

public class EtcNoObj implements Serializable{
    @TATransient
    private static final long serialVersionUID = 8716221952005171649L;
    /**
     * Int key declared auto-increment; both constructors leave it at 0 until it is set through
     * setAuto.
     */
    @TAPrimaryKey(autoIncrement = true) int auto;
    @TAColumn(name="etcno") String etcNo;// etc序列号
    @TAColumn(name="etccardno") String etcCardNo;// etc卡号
    /**
     * Unlike etcNo, etcCardNo and name, uid carries no column annotation.
     */
    String uid;
    @TAColumn(name="name") String name;
    /**
     * Leaves every string field null and auto at 0; fill them with the setters.
     */
    public EtcNoObj(){}
    public EtcNoObj(String etcNo, String etcCardNo,String name,String uid) {
        this.etcNo = etcNo;
        this.etcCardNo = etcCardNo;
        this.name=name;
        this.uid=uid;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getUid() {
        return uid;
    }
    public void setUid(String uid) {
        this.uid = uid;
    }
    public String getEtcNo() {
        return etcNo;
    }
    public void setEtcNo(String etcNo) {
        this.etcNo = etcNo;
    }
    public String getEtcCardNo() {
        return etcCardNo;
    }
    public void setEtcCardNo(String etcCardNo) {
        this.etcCardNo = etcCardNo;
    }
    public int getAuto() {
        return auto;
    }
    public void setAuto(int auto) {
        this.auto = auto;
    }
}
