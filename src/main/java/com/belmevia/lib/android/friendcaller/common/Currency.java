/*
 * Names the supported currencies and converts between them and their three-letter codes, payment
 * radio-button view ids and display symbols. None stands for a missing or unrecognized value: it
 * maps to "?" as a symbol and "-none-" as text.
 */
package com.belmevia.lib.android.friendcaller.common;

import com.belmevia.codecs.R;

public enum Currency {
    None,
    Euro,
    Dollar;

    public static final String __currencyEUR          = "EUR";
    public static final String __currencyUSD         = "USD";



    /**
     * Because toString is overridden to return the code, both checks in each branch test the same
     * string: "EUR" gives Euro, "USD" gives Dollar, and null or anything else, including "Euro",
     * gives None.
     */
    public static Currency create(String strCurrency) { 
        Currency result = Currency.None;
        if(strCurrency == null) {
            result = Currency.None;
        } else if(strCurrency.equals(Currency.Euro.toString()) || strCurrency.equals(__currencyEUR)) {
            result = Currency.Euro;
        } else if(strCurrency.equals(Currency.Dollar.toString()) || strCurrency.equals(__currencyUSD)) {
            result = Currency.Dollar;
        }
        return result;
    }
    
    /**
     * Any id other than the two radio buttons gives None and trips the assert when assertions are
     * enabled.
     */
    public static Currency create(int viewId) {
    	Currency result = Currency.None;
    	switch(viewId) {
    		case R.id.view_content_payment_radio_euro:
    			result = Euro;
    			break;
    		case R.id.view_content_payment_radio_dollar:
    			result = Dollar;
    			break;
    		default:
    			assert(false);
    			break;
    	}
    	
    	return result;
    }

    public String toSymbol() {
        String result = "?";

        switch(this) {
            case Euro:
                result = "€";
                break;
            case Dollar:
                result = "$";
                break;
            default:
                assert(false);
                break;
        }

        return result;
    }

    @Override
    public String toString() {
        String result = "-none-";

        switch(this) {
            case Euro:
                result = __currencyEUR;
                break;
            case Dollar:
                result = __currencyUSD;
                break;
            default:
                assert(false);
                break;
        }

        return result;
    }
}
