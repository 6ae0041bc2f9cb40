/*
 * Contract for looking up countries and their areas by dial code, reading the cached country, and
 * cancelling a running load.
 */
package com.belmevia.lib.android.friendcaller.phonenumber.numberprovider;

import android.content.Context;

import java.io.Serializable;

public interface IAreaCodeProvider extends Serializable {
	Area getArea(Context context, int countryCode, int areaCode);
	Country getCountry(Context context, int countryCode);
	Country getCurrentCountry();
	void stopLoading(Object mutex);
}
