/*
 * Carries a balance's id, name and amount as public strings, readable directly or through
 * accessors. set overwrites all three fields in place from another instance.
 */
package com.galvolin.entity;

import com.galvolin.utils.NotProguard;

public class BalaceInfo implements NotProguard {
    public String balanceID;
    public String balanceName;
    public String balanceNum;

    public BalaceInfo(String balanceID, String balanceName, String balanceNum){
        this.balanceID = balanceID;
        this.balanceName = balanceName;
        this.balanceNum = balanceNum;
    }

    /**
     * Reads the argument's fields directly, so a null argument throws NullPointerException; later
     * setter calls on the source do not change this copy.
     */
    public void set(BalaceInfo balanceInfo){
        this.balanceID = balanceInfo.balanceID;
        this.balanceName = balanceInfo.balanceName;
        this.balanceNum = balanceInfo.balanceNum;
    }

    public String getBalanceID() {
        return balanceID;
    }

    public String getBalanceName() {
        return balanceName;
    }

    public String getBalanceNum() {
        return balanceNum;
    }

    public void setBalanceID(String balanceID) {
        this.balanceID = balanceID;
    }

    public void setBalanceName(String balanceName) {
        this.balanceName = balanceName;
    }

    public void setBalanceNum(String balanceNum) {
        this.balanceNum = balanceNum;
    }
}
