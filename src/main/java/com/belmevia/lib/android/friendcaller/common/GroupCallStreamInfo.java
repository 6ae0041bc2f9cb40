/*
 * Holds one stream of a group call, read from the Userid, Name and Ssrc attributes of an XML
 * element. Equality and the hash code use ssrc and userid and ignore name. compareTo orders by
 * ssrc first and then by userid, and it returns 0 for equal objects.
 */
package com.belmevia.lib.android.friendcaller.common;

import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.androidlog.Ln;

import org.w3c.dom.Element;

public class GroupCallStreamInfo implements Comparable<GroupCallStreamInfo> {
	public String userid;
	public String name;
	public long ssrc;

	public static GroupCallStreamInfo create(Element xmlElement) {

		if (xmlElement == null)
			return null;

		try {
			GroupCallStreamInfo pRes = new GroupCallStreamInfo();
			{
				pRes.userid = xmlElement.getAttribute("Userid");
				pRes.name = xmlElement.getAttribute("Name");
				String s = xmlElement.getAttribute("Ssrc");
				// Without an Ssrc value the element is rejected with null. A non-numeric value
				// makes parseLong throw, and the catch below also ends in null.
				if (StringExtra.isNullOrEmpty(s))
					return null;
				pRes.ssrc = Long.parseLong(s);
			}

			return pRes;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public int compareTo(GroupCallStreamInfo another) {
		int result = 0;
		if (this.equals(another)) {
			result = 0;
		} else {
			if (this.ssrc < 0 || another.ssrc < 0)
				Ln.d("fc_video", "GroupCallStreamInfo - ssrc < 0: %d / %d", this.ssrc, another.ssrc);
			result = (this.ssrc < another.ssrc) ? -1 : ((this.ssrc > another.ssrc) ? 1 : 0);
			if (result == 0)
				result = (this.userid == null) ? -1 : ((another.userid == null) ? 1 : this.userid.compareTo(another.userid));
		}
		return result;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (ssrc ^ (ssrc >>> 32));
		result = prime * result + ((userid == null) ? 0 : userid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GroupCallStreamInfo other = (GroupCallStreamInfo) obj;
		if (ssrc != other.ssrc)
			return false;
		if (userid == null) {
			if (other.userid != null)
				return false;
		} else if (!userid.equals(other.userid))
			return false;
		return true;
	}
}
