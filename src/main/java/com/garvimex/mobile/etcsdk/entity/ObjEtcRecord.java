/*
 * Describes one ETC load: amounts and balances as BigDecimal, a numeric status, and identifiers
 * and times as strings. All twelve fields are set once by the constructor and then only read
 * through getters, so an instance does not change after construction.
 */
package com.garvimex.mobile.etcsdk.entity;

import java.math.BigDecimal;

public class ObjEtcRecord {
    private String terminalType;
    private String loadNo;
    private String etcCode;
    private String terminalNo;
    private BigDecimal loadAmount;
    private BigDecimal balanceBeforeLoad;
    private BigDecimal balance;
    private int status;
    private String loadTime;
    private String appKey;
    private String userId;
    private String failReason;

    public String getTerminalType() {
        return terminalType;
    }

    /**
     * The order of the arguments differs from the order of the fields: terminalType is the third
     * argument, between etcCode and terminalNo, but is assigned last. Callers must follow this
     * argument order. Swapping the two adjacent string arguments would compile but store each
     * value in the wrong field. No relation between loadAmount, balanceBeforeLoad and balance is
     * checked.
     */
    public ObjEtcRecord(String loadNo, String etcCode, String terminalType, String terminalNo, BigDecimal loadAmount,
            BigDecimal balanceBeforeLoad, BigDecimal balance, int status, String loadTime, String appKey, String userId,
            String failReason) {
        super();
        this.loadNo = loadNo;
        this.etcCode = etcCode;
        this.terminalNo = terminalNo;
        this.loadAmount = loadAmount;
        this.balanceBeforeLoad = balanceBeforeLoad;
        this.balance = balance;
        this.status = status;
        this.loadTime = loadTime;
        this.appKey = appKey;
        this.userId = userId;
        this.failReason = failReason;
        this.terminalType = terminalType;
    }

    public String getFailReason() {
        return failReason;
    }

    public String getLoadNo() {
        return loadNo;
    }

    public String getEtcCode() {
        return etcCode;
    }

    public String getTerminalNo() {
        return terminalNo;
    }

    public BigDecimal getLoadAmount() {
        return loadAmount;
    }

    public BigDecimal getBalanceBeforeLoad() {
        return balanceBeforeLoad;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public int getStatus() {
        return status;
    }

    public String getLoadTime() {
        return loadTime;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Lists every field except terminalType, in the order loadNo through failReason.
     */
    @Override
    public String toString() {
        return "ObjEtcRecord [loadNo=" + loadNo + ", etcCode=" + etcCode + ", terminalNo=" + terminalNo
                + ", loadAmount=" + loadAmount + ", balanceBeforeLoad=" + balanceBeforeLoad + ", balance=" + balance
                + ", status=" + status + ", loadTime=" + loadTime + ", appKey=" + appKey + ", userId=" + userId
                + ", failReason=" + failReason + "]";
    }

}
