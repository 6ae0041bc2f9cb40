package com.belmevia.lib.android.friendcaller.c2callclient.events;

/**
 * Fired once the login has been accepted. It carries the account's email, which names the
 * account's database; the password is not kept.
 */
public class LoginSuccessEvent extends C2CallEvent{
	private final String _email;
	
	public LoginSuccessEvent(String email, String pass){
		super(C2CallEventType.LoginSuccess);
		_email = email;
	}
	
	public String getEmail(){
		return _email;
	}
}
