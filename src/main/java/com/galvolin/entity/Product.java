/*
 * Holds one product record: type, id, payload, expiration and original purchase times, period
 * count and a validity flag. The constructor sets every value, and setters can replace each one;
 * the class does no checking or conversion.
 */
package com.galvolin.entity;

import com.galvolin.utils.NotProguard;

public class Product implements NotProguard {

    private long expirationDate;
    private long numOfPeriods;
    private long oriPurchaseTime;
    private String productId;
    private String productPayload;
    private int productType;
    private boolean isValid;

    /**
     * The parameter order differs from the field order: expirationDate comes before
     * oriPurchaseTime and numOfPeriods is sixth. The compiler cannot tell these three longs apart,
     * so callers must match the positions.
     */
    public Product(
            final int productType,
            final String productId,
            final String productPayload,
            final long expirationDate,
            final long oriPurchaseTime,
            final long numOfPeriods,
            boolean isValid
    ){
     this.productType = productType;
     this.productId = productId;
     this.productPayload = productPayload;

     this.expirationDate = expirationDate;
     this.oriPurchaseTime = oriPurchaseTime;
     this.numOfPeriods =numOfPeriods;
     this.isValid = isValid;
    }

    public long getExpirationDate() {
        return expirationDate;
    }

    public long getNumOfPeriods() {
        return numOfPeriods;
    }

    public long getOriPurchaseTime() {
        return oriPurchaseTime;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductPayload() {
        return productPayload;
    }

    public int getProductType() {
        return productType;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setExpirationDate(long expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setNumOfPeriods(long numOfPeriods) {
        this.numOfPeriods = numOfPeriods;
    }

    public void setOriPurchaseTime(long oriPurchaseTime) {
        this.oriPurchaseTime = oriPurchaseTime;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductPayload(String productPayload) {
        this.productPayload = productPayload;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    /**
     * The setter is named setValid and the getter isValid, in the bean style for a boolean field.
     */
    public void setValid(boolean valid) {
        isValid = valid;
    }
}
