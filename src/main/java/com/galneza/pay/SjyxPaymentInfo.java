/*
 * Write-only holder of a game order. Setters fill the private fields, and ApiClient.pay hands the
 * whole object to Gson, which serializes it field by field under the "order" key of the request.
 */
package com.galneza.pay;

/**
 * An order from the game; the SDK sends its fields to the server as they are.
 */
public class SjyxPaymentInfo {
    /**
     * Gson uses the field names as the JSON keys the server receives, so renaming a field changes
     * the request.
     */
    private int appId;
    private String appKey;
    private String serverId;
    private String rolename;
    private String level;
    private String roleid;
    private String gameuid;
    private String productname;
    /**
     * amount is kept as text and is sent as a JSON string, not as a number.
     */
    private String amount;
    private String billNo;
    private String extraInfo;
    private String uid;
    /**
     * An int left unset is sent as 0. An unset String is left out entirely, because Gson skips
     * null fields by default.
     */
    private int multiple;
    private String gameMoney;
    private String productId;

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public void setGameuid(String gameuid) {
        this.gameuid = gameuid;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setMultiple(int multiple) {
        this.multiple = multiple;
    }

    public void setGameMoney(String gameMoney) {
        this.gameMoney = gameMoney;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
