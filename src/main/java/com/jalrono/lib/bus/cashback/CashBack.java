/*
 * Plain holder for one bus cashback tier read from the search response: an app cashback value, a
 * start and an end amount, and an enabled flag, each filled through its setter.
 */
package com.jalrono.lib.bus.cashback;

/**
 * Model class for Bus cashback.
 */
public final class CashBack {
    private int appCashBack;
    private int endAmount;
    private int startAmount;
    private boolean enabled;

    public void setAppCashBack(int appCashBack) {
        this.appCashBack = appCashBack;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setEndAmount(int endAmount) {
        this.endAmount = endAmount;
    }

    public int getAppCashBack() {
        return appCashBack;
    }

    public int getStartAmount() {
        return startAmount;
    }

    public void setStartAmount(int startAmount) {
        this.startAmount = startAmount;
    }
}
