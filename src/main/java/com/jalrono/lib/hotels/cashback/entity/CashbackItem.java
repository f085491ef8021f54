/*
 * Pairs one Cashback with an expanded flag that starts false; both are plain get-and-set
 * properties.
 */
package com.jalrono.lib.hotels.cashback.entity;

public class CashbackItem {

	private boolean expanded;
	private Cashback cashback;

	public Cashback getCashback() {
		return cashback;
	}

	public void setCashback(Cashback cashback) {
		this.cashback = cashback;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

}
