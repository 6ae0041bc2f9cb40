package com.telnevex.lib.c2call;

/**
 * The friends of a friend list.
 */
public class C2CFriends {
	private final C2CFriend[] _friends;
	
	public C2CFriends(C2CFriend[] friends) {
		_friends = friends;
	}
}
