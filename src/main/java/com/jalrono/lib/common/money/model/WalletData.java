package com.jalrono.lib.common.money.model;

import java.io.Serializable;

/**
 * The signed-in user's wallet: the money in it that bookings can use.
 */
public class WalletData implements Serializable {

    private final double balance;

    public WalletData(double balance) {
        this.balance = balance;
    }

    public double getBalance() {
        return balance;
    }
}
