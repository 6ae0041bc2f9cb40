/*
 * The three connection kinds: none, relayed, or peer-to-peer.
 */
package com.belmevia.lib.android.friendcaller.common;

public enum ConnectionType {
	None,
	Relay,
	Peer
}
