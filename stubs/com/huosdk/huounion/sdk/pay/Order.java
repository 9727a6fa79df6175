package com.huosdk.huounion.sdk.pay;

/**
 * Stand-in for the HuoUnion channel SDK (a vendor SDK, not on a public registry): an order the
 * game asks the channel to bill.
 */
public class Order {
    private String cpOrderId;
    private String currency;
    private int isStandard;
    private String productId;
    private int productCnt;
    private String productName;
    private String productDesc;
    private float productPrice;

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setIsStandard(int isStandard) {
        this.isStandard = isStandard;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductCnt(int productCnt) {
        this.productCnt = productCnt;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setProductPrice(float productPrice) {
        this.productPrice = productPrice;
    }

    @Override
    public String toString() {
        return "Order{cpOrderId=" + cpOrderId + ", productId=" + productId + ", productCnt=" + productCnt
                + ", productName=" + productName + ", productPrice=" + productPrice + " " + currency + "}";
    }
}
