/*
 * Carries one purchase from the game to the channel module's pay call as a plain mutable bean.
 * Nothing here checks or links the values. The setters store any input, unset numbers stay 0 and
 * unset strings stay null. Fields that have no getter are still read by toString.
 */
package jy.sdk.shell.proxy;

import jy.sdk.common.bean.JyOrder;

/**
 * What the game passes to jyPay. totalPrice is in fen, time in milliseconds. jyOrder is set once
 * the SDK server has created the order.
 */
public class JyPayParams {

    private String jyUid;
    /**
     * An int holds up to 2147483647 fen, that is 21474836.47 yuan; a price of 6 yuan is passed as
     * 600.
     */
    private int totalPrice;
    private String extension;
    /**
     * A plain string set by the caller, kept apart from jyOrder, which is attached afterwards.
     */
    private String orderId;
    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;
    private String productId;
    private String productName;
    private String productDesc;
    private String callBackUrl;
    /**
     * Nothing here checks that buyNum times per_price equals totalPrice; for 2 items at 300 fen
     * each, the game still has to set totalPrice to 600 itself.
     */
    private int buyNum;
    private int per_price;
    private int roleLevel;
    private String vip;
    private String partyName;
    private int ratio;
    private int remainCoinNum;
    /**
     * Kept as a long because a millisecond count passes the int limit of 2147483647 after about
     * 24.8 days' worth.
     */
    private long time;
    private JyOrder jyOrder;

    public String getJyUid() {
        return jyUid;
    }

    public void setJyUid(String jyUid) {
        this.jyUid = jyUid;
    }

    public int getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(int totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getCallBackUrl() {
        return callBackUrl;
    }

    public void setCallBackUrl(String callBackUrl) {
        this.callBackUrl = callBackUrl;
    }

    public int getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public void setPer_price(int per_price) {
        this.per_price = per_price;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public void setRemainCoinNum(int remainCoinNum) {
        this.remainCoinNum = remainCoinNum;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public JyOrder getJyOrder() {
        return jyOrder;
    }

    public void setJyOrder(JyOrder jyOrder) {
        this.jyOrder = jyOrder;
    }

    /**
     * Builds one line listing every field, including those without a getter. String fields print
     * as null when unset. jyOrder contributes only its getMsg text, or null when no order is
     * attached, so an empty order is never dereferenced.
     */
    @Override
    public String toString() {
        return "JyPayParams{jyUid=" + jyUid + ", totalPrice=" + totalPrice + ", extension=" + extension
                + ", orderId=" + orderId + ", roleId=" + roleId + ", roleName=" + roleName
                + ", serverId=" + serverId + ", serverName=" + serverName + ", productId=" + productId
                + ", productName=" + productName + ", productDesc=" + productDesc
                + ", callBackUrl=" + callBackUrl + ", buyNum=" + buyNum + ", per_price=" + per_price
                + ", roleLevel=" + roleLevel + ", vip=" + vip + ", partyName=" + partyName
                + ", ratio=" + ratio + ", remainCoinNum=" + remainCoinNum + ", time=" + time
                + ", jyOrder=" + (jyOrder == null ? null : jyOrder.getMsg()) + "}";
    }
}
