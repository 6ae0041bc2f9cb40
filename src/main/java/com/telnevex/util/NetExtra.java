/*
 * Picks a local IPv4 address by walking the network interfaces, skipping those that are down or
 * virtual, and keeping only addresses that validateIP accepts. isUp and isVirtual look up the
 * matching NetworkInterface methods by reflection, and validateIP checks the address family first
 * and then the dotted string form.
 */
package com.telnevex.util;

import com.telnevex.logger.SipLogger;
import com.belmevia.lib.androidlog.Ln;

import java.lang.reflect.Method;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.LinkedList;

public class NetExtra {
	public static InetAddress getActiveAddress() {
		InetAddress ret = null;

		// Returns the first accepted address of the first usable interface; null comes back when
		// no interface yields one or enumeration throws.
		try {
			Enumeration<NetworkInterface> netlist = NetworkInterface
					.getNetworkInterfaces();
			LinkedList<InetAddress> addressList = new LinkedList<InetAddress>();

			while (netlist.hasMoreElements()) {
				NetworkInterface nif = netlist.nextElement();

				boolean isUp = isUp(nif);
				boolean isVirtual = isVirtual(nif);

				SipLogger.debug("NIF : " + nif.getName() + " : "
						+ nif.getDisplayName() + " - isUp: " + isUp
						+ ", isVirtual: " + isVirtual);
				if (!isUp || isVirtual) {
					continue;
				}

				Enumeration<InetAddress> enumAddrs = nif.getInetAddresses();
				while (enumAddrs.hasMoreElements()) {
					InetAddress addr = enumAddrs.nextElement();

					if (validateIP(addr)) {
						addressList.add(addr);
						SipLogger.debug("Added address : " + nif.getName()
								+ " : " + nif.getDisplayName() + " - "
								+ addr.toString());
					}
				}

				SipLogger.debug("Found IP Addresses : " + addressList.size());

				// Every entry already passed validateIP, so the first one is returned as soon as
				// any interface adds an address.
				for (InetAddress address : addressList) {
					SipLogger.debug("Check IP Address : "
							+ address.getHostAddress());
					if (validateIP(address)) {
						return address;
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static boolean isUp(NetworkInterface nif) {
		boolean ret = false;
		// A null interface counts as down, but if the reflective call fails the interface is
		// treated as up, so it is not excluded.
		if (nif != null) {
			try {
				Method method = NetworkInterface.class.getMethod("isUp");
				if (method != null) {
					ret = ((Boolean) method.invoke(nif)).booleanValue();
				} else {
					ret = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				ret = true;
			}
		}
		return ret;
	}

	public static boolean isVirtual(NetworkInterface nif) {
		boolean ret = false;
		if (nif != null) {
			// If the reflective call fails the interface counts as not virtual and stays a
			// candidate.
			try {
				Method method = NetworkInterface.class
						.getMethod("isVirtual");
				if (method != null) {
					ret = ((Boolean) method.invoke(nif)).booleanValue();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	public static boolean validateIP(InetAddress ip) {
		boolean ret = false;

		if (ip != null) {
			SipLogger.debug("validateIP: " + ip + " / "
					+ ip.getClass().getSimpleName());
			// IPv6 addresses are always rejected; any other address is checked through its textual
			// form.
			ret = ip instanceof Inet6Address ? false : validateIP(ip
					.getHostAddress());
		}

		return ret;
	}

	public static boolean validateIP(String ip) {
		boolean ret = false;
		if (ip != null && !ip.equals("") && ip.length() <= 15
				&& !ip.startsWith("127")) {
			if (ip.startsWith("0.0.0.0")) {
				Ln.d("fc_error", "* * * Warning: SipAddressManager::validateIp() - IP is 0.0.0.0 -> invalid!");
			} else {
				ret = true;
				SipLogger.debug("IP is valid : " + ip);
			}
		}

		return ret;
	}
}
