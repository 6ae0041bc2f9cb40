/*
 * Holds a money value as an integer count of minor units, plus a Currency and a scale factor,
 * behind the IMoneyAmount binder stub. The real value is the stored integer times the scale
 * factor. The string methods format that product with a DecimalFormat pattern, then add either the
 * currency symbol or the currency's toString.
 */
package com.belmevia.lib.android.friendcaller.common;

import com.belmevia.lib.android.friendcaller.common.aidl.IMoneyAmount;

import java.text.DecimalFormat;

public class MoneyAmount extends IMoneyAmount.Stub {
	private final static String __decimalPattern = "#0.00";
	private int _amount;
	/**
	 * Defaults to 1.0, so the constructor that takes no scale factor reports the stored integer
	 * unchanged as the scaled amount.
	 */
	private double _scaleFactor = 1.0d;
	private Currency _currency;
	
	public MoneyAmount(double amount, int precision, double scaleFactor, Currency currency) {
		// Shifts the decimal value left by precision digits and rounds to the nearest whole unit,
		// e.g. 19.99 with precision 2 gives round(1998.9999…) = 1999; the scale factor is not
		// applied to the input.
		int val = (int)Math.round(amount * Math.pow(10, precision));
		setCurrency(currency);
		setAmount(val);
		setScaleFactor(scaleFactor);
	}
	public MoneyAmount(int amount, double scaleFactor, Currency currency) {
		setCurrency(currency);
		setAmount(amount);
		setScaleFactor(scaleFactor);
	}
	
	public MoneyAmount(int amount, Currency currency) {
		setCurrency(currency);
		setAmount(amount);
	}

	/**
	 * Takes currency and scale factor from ref, so both amounts share the same Currency object.
	 */
	public MoneyAmount(int amount, MoneyAmount ref) {
		_amount = amount;
		_currency = ref._currency;
		_scaleFactor = ref._scaleFactor;
	}
	
	public void setCurrency(Currency currency) {
		_currency = currency;
	}

	public Currency getCurrency() {
		return _currency;
	}

	public void setAmount(int amount) {
		_amount = amount;
	}

	public int getAmount() {
		return _amount;
	}

	public double getScaledAmount() {
		return (_amount * _scaleFactor);
	}

	public double getScaleFactor() {
		return _scaleFactor;
	}
	
	public void setScaleFactor(double value) {
		_scaleFactor = value;
	}
	
	public String getAmountString() {
		return getAmountString(__decimalPattern);
	}
	
	public String getAmountString(String pattern) {
		DecimalFormat df = new DecimalFormat(pattern);
		// Example: amount 1999 with scale factor 0.01 formats as "19.99" under the default pattern
		// "#0.00".
		double dval = _amount * _scaleFactor;
		return df.format(dval);
	}
	
	public String toCompactString() {
		return toCompactString(__decimalPattern);
	}
	
	public String toCompactString(String pattern) {
		return new StringBuilder().append(getAmountString(pattern)).append(" ").append(_currency.toSymbol()).toString();
	}
	
	public String toString(String pattern) {
		return new StringBuilder().append(getAmountString(pattern)).append(" ").append(_currency.toString()).toString();
	}
	
	@Override
	public String toString() {
		return toString(__decimalPattern);
	}
}
