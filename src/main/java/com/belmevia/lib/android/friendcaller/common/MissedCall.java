/*
 * Record of missed calls from one user (id, name, e-mail, first and last time, and count), filled
 * by create from one row of the missed-call table.
 */
package com.belmevia.lib.android.friendcaller.common;

import android.database.Cursor;

import com.belmevia.app.android.friendcaller.dataprocessing.core.db.events.MissedCallTable.Column;

public class MissedCall {
	public String	userid;
	public String	firstname;
	public String	lastname;
	public String	email;
	public long		firstTime;
	public long		lastTime;
	public int		count;
	
	private MissedCall(){}
	
	/**
	 * Any exception while reading, including one from a null cursor, is caught and gives null.
	 * Callers therefore get either a fully read record or null.
	 */
	public static MissedCall create(Cursor c){
		MissedCall ret = null;
		
		try{
			ret 				= new MissedCall();
			ret.userid 			= c.getString(c.getColumnIndex(Column.Userid.getName()));
			ret.firstTime 		= c.getLong(c.getColumnIndex(Column.FirstTime.getName()));
			ret.lastTime 		= c.getLong(c.getColumnIndex(Column.LastTime.getName()));
			ret.count 			= c.getInt(c.getColumnIndex(Column.Count.getName()));
			ret.firstname		= c.getString(c.getColumnIndex(Column.Firstname.getName()));
			ret.lastname 		= c.getString(c.getColumnIndex(Column.Lastname.getName()));
			ret.email 			= c.getString(c.getColumnIndex(Column.Email.getName()));
			
		}catch(Exception e){
			e.printStackTrace();
			ret = null;
		}
		
		return ret;
	}
		
}
