/*
 * Declares the payment entry points. requestPay starts a purchase described by a PaymentRequest
 * and answers through the PaymentHandler passed with it. notifyActivityPayResult hands the pay
 * screen's outcome, with its order and product ids, back to the manager. PaymentRequest is a
 * mutable bean of product, price, server and game-user fields, and both types extend NotProguard.
 */
package com.galvolin.manager;

import android.app.Activity;

import com.galvolin.event.handler.PaymentHandler;
import com.galvolin.utils.NotProguard;

import java.util.HashMap;

/**
 * The three values of notifyActivityPayResult match the fields of ActivityPayResultEvent one for
 * one.
 */
public interface PaymentManager extends NotProguard {

    /**
     * A PaymentHandler is once-only, so each call needs its own handler instance; one already used
     * does not hear a second payment.
     */
    void requestPay(Activity context, PaymentRequest request, PaymentHandler handler);

    /**
     * The pay screen's result (ActivityPayResultEvent codes: 0 paid, 1 failed, 4 processing,
     * 5 cancelled).
     */
    void notifyActivityPayResult(int resultCode, String orderId, String productId);

    /**
     * Every field starts at its Java default, null for the strings and the map and zero for the
     * numbers, and each setter stores its argument as given, with no check.
     */
    public static class PaymentRequest implements NotProguard {

        /**
         * Extra order data sent as extra_data; CreateOrderRequest reads it by reflection, and a
         * null map leaves extra_data out.
         */
        private HashMap<String, String> extraMap;

        /**
         * The string fields are free text here; none is trimmed, checked or given a default.
         */
        private String productId;
        private String productName;
        private String productDescription;
        private String productType;
        /**
         * A primitive float, so an amount never set reads 0.0 rather than being absent.
         */
        private float amount;
        private float gameCoinAmount;
        private String serverId;
        private String serverName;
        private String gameUserId;
        private String gameUsername;
        private String gameUserLevel;
        private String currency;
        private String gameExtra;
        /**
         * A primitive int, so a count never set reads 0.
         */
        private int count;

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

        public String getProductDescription() {
            return productDescription;
        }

        public void setProductDescription(String productDescription) {
            this.productDescription = productDescription;
        }

        public String getProductType() {
            return productType;
        }

        public void setProductType(String productType) {
            this.productType = productType;
        }

        public float getAmount() {
            return amount;
        }

        /**
         * Stores the float as given; a zero or negative amount is not rejected here.
         */
        public void setAmount(float amount) {
            this.amount = amount;
        }

        public float getGameCoinAmount() {
            return gameCoinAmount;
        }

        public void setGameCoinAmount(float gameCoinAmount) {
            this.gameCoinAmount = gameCoinAmount;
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

        public String getGameUserId() {
            return gameUserId;
        }

        public void setGameUserId(String gameUserId) {
            this.gameUserId = gameUserId;
        }

        public String getGameUsername() {
            return gameUsername;
        }

        public void setGameUsername(String gameUsername) {
            this.gameUsername = gameUsername;
        }

        public String getGameUserLevel() {
            return gameUserLevel;
        }

        public void setGameUserLevel(String gameUserLevel) {
            this.gameUserLevel = gameUserLevel;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public String getGameExtra() {
            return gameExtra;
        }

        public void setGameExtra(String gameExtra) {
            this.gameExtra = gameExtra;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
