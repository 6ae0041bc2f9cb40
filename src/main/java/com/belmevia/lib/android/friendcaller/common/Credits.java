/*
 * Groups a money amount, its currency and a VAT flag into one mutable value.
 */
package com.belmevia.lib.android.friendcaller.common;

public class Credits  {
	
	private MoneyAmount _moneyAmount;
	private boolean _isVat;
	private Currency _currency;
	
	/**
	 * Leaves amount and currency null and VAT false until the setters are called.
	 */
	public Credits() {
		
	}
	
	/**
	 * Shares the source's MoneyAmount and Currency references rather than duplicating them; a null
	 * src throws a NullPointerException.
	 */
	public Credits(Credits src) {
		this(src._moneyAmount, src._currency, src._isVat);		
	}
	
	public Credits(MoneyAmount moneyAmount, Currency currency, boolean isVat) {
		_moneyAmount = moneyAmount;
		_isVat = isVat;
		_currency = currency;
	}
	
	public void setMoneyAmount(MoneyAmount amount) {
		this._moneyAmount = amount;
	}
	
	public MoneyAmount getMoneyAmount() {
		return this._moneyAmount;
	}
	
	public void setVat(boolean vat) {
		this._isVat = vat;
	}
	
	public void setCurrency(Currency currency) {
		this._currency = currency;
	}
	
	public Currency getCurrency() {
		return this._currency;
	}
	
	public boolean isVat() {
		return this._isVat;
	}  
}
