/*
 * Payment event tagged Payment pairing a money amount with a URL, and its constructors chain to
 * the no-argument one and then fill the fields through the setters.
 */
package com.belmevia.lib.android.friendcaller.c2callclient.events;

import com.belmevia.lib.android.friendcaller.common.MoneyAmount;

import java.net.MalformedURLException;
import java.net.URL;

public class PaymentEvent extends C2CallEvent {
	private MoneyAmount _payment;
	private URL _url;
	
	public PaymentEvent() {
		super(C2CallEventType.Payment);
	}
	
	public PaymentEvent(MoneyAmount payment, URL url){
		this();
		setPayment(payment);
		setUrl(url);
	}
	
	/**
	 * Parses the string before the event exists, so a malformed URL throws MalformedURLException
	 * and no event is created.
	 */
	public PaymentEvent(MoneyAmount payment, String urlString) throws MalformedURLException{
		this(payment, new URL(urlString));
	}
	
	public void setPayment(MoneyAmount _payment) {
		this._payment = _payment;
	}
	public MoneyAmount getPayment() {
		return _payment;
	}
	public void setUrl(URL _url) {
		this._url = _url;
	}
	public URL getURL() {
		return _url;
	}

}
