/*
 * Extends PaymentRequest with order state: id, pay way, payment type, amount paid, and creation
 * and update times held as Unix seconds. The copy constructor moves the request fields across
 * through setters, and the date getters format the stored seconds as GMT strings.
 */
package com.galvolin.entity;

import com.galvolin.manager.PaymentManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Order  extends PaymentManager.PaymentRequest {

    public static final int CREATE_ORDER_FAILED = 1;
    public static final int PAY_CANCEL = 2;
    public static final int PAY_FAILED = 3;
    public static final int UPDATE_FAILED = 4;
    public static final int CHECK_FAILED = 5;

    /**
     * stamp
     */
    private int createdAt = 0;
    /**
     * Unix time in seconds, like createdAt, and zero until set.
     */
    private int updatedAt = 0;
    private String orderId;
    private String payWay;
    private int paymentType;
    /**
     * money paid in this order
     */
    private double paySum;

    public Order(){
    }

    /**
     * Copies the request's amount, currency, game user, product, server and count fields; the
     * order-specific fields keep their defaults, a null id and zero times.
     */
    public Order(PaymentManager.PaymentRequest request) {
        setAmount(request.getAmount());
        setCurrency(request.getCurrency());
        setGameUserId(request.getGameUserId());
        setGameUsername(request.getGameUsername());
        setGameUserLevel(request.getGameUserLevel());
        setGameCoinAmount(request.getGameCoinAmount());
        setProductDescription(request.getProductDescription());
        setProductType(request.getProductType());
        setProductId(request.getProductId());
        setProductName(request.getProductName());
        setServerId(request.getServerId());
        setServerName(request.getServerName());
        setCount(request.getCount());

    }

    /**
     * trans unix time stamp to gmt time string
     * @param timeStamp
     * @return string of gmt time
     */
    private String timeStamp2Date(int timeStamp) {
        // The long literal makes the multiplication run in long, so large second counts do not
        // overflow int; for example, 86400 becomes 86,400,000 ms and formats as "1970-01-02
        // 00:00:00".
        Long timeStampLong = timeStamp * 1000l;
        Date date = new Date(timeStampLong);
        // A new formatter on each call means no SimpleDateFormat instance is shared between
        // threads; GMT and Locale.US keep the output independent of device settings.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        return formatter.format(date);
    }

    public int getCreatedAt() {
        return createdAt;
    }

    /**
     * While createdAt is still 0, this returns "1970-01-01 00:00:00".
     */
    public String getCreatedDate() {
        return timeStamp2Date(createdAt);
    }

    public String getOrderId() {
        return orderId;
    }

    public double getPaySum() {
        return paySum;
    }

    public String getPayWay() {
        return payWay;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public int getUpdatedAt() {
        return updatedAt;
    }

    public String getUpdatedDate() {
        return timeStamp2Date(updatedAt);
    }

    public void setCreatedAt(int createdAt) {
        this.createdAt = createdAt;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPaySum(double sum) {
        this.paySum = sum;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public void setUpdatedAt(int updatedAt) {
        this.updatedAt = updatedAt;
    }
}
