package com.jalrono.train.ixitrain.trainbooking.availabilty.model;

import java.io.Serializable;

/** The traveller's two app money balances that a booking can use, and how much of each. */
public class IxiMoneyInfo implements Serializable {

    private Money ixiMoney = new Money();

    private Money ixiMoneyMax = new Money();

    public Money getIxiMoney() {
        return ixiMoney;
    }

    public Money getIxiMoneyMax() {
        return ixiMoneyMax;
    }

    public static class Money implements Serializable {

        private double balanceUsable;

        private double availableBalance;

        private boolean defaultCheck;

        private String imageUrl;

        public double getBalanceUsable() {
            return balanceUsable;
        }

        public double getAvailableBalance() {
            return availableBalance;
        }

        public boolean getDefaultCheck() {
            return defaultCheck;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
