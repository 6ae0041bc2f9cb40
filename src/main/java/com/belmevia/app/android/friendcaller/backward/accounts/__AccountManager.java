/*
 * Lists the device's accounts by reflection. getAccountManager gets an AccountManager instance
 * through its static get(Context) method, and getAccounts then calls getAccounts on that instance.
 * Each step returns null, rather than throwing, when the class or a method is missing.
 */
package com.belmevia.app.android.friendcaller.backward.accounts;

import android.content.Context;

import com.belmevia.app.android.friendcaller.backward.core.BackwardCompatibleClass;
import com.belmevia.lib.androidlog.Ln;

import java.lang.reflect.Method;

public class __AccountManager extends BackwardCompatibleClass {
	private static Class __accountManagerClass = null;
	private static Method __getAccounts = null;
	private static Method __get = null;
	
	static{
		try {
			__accountManagerClass = Class.forName("android.accounts.AccountManager");
		} catch (Exception e) {
			Ln.e("fc_error", "* * * Class AccountManager not found");
		}
		if(__accountManagerClass != null){
			__getAccounts = initMethod(__accountManagerClass, "getAccounts");
			__get = initMethod(__accountManagerClass, "get", Context.class);
		}
	}
	
	public static Object getAccountManager(Context ctx){
		if(__get != null && __accountManagerClass != null){
			// The receiver is null because get is static, and the AccountManager comes back typed
			// as Object.
			return invokeMethod(__get, null, ctx);
		}
		return null;
	}
	
	public static Object[] getAccounts(Context context){
		Object[] res = null;
		try {
			Object manager = getAccountManager(context);
			// A null manager means the class or the get method was not found, or the call failed,
			// so the second reflective call is skipped.
			if(manager == null){
				return res;
			}
			res = (Object[])invokeMethod(__getAccounts, manager);
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return res;
		
	} 
}
