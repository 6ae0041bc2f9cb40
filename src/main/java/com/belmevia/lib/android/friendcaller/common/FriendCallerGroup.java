package com.belmevia.lib.android.friendcaller.common;

import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.ContactContentProvider;
import com.belmevia.app.android.friendcaller.util.ProfileHandler;
import com.belmevia.lib.android.friendcaller.util.extra.XmlExtra;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Basic definition of a logical Group of FriendCaller users.
 */
public class FriendCallerGroup {

	/**
	 * Stores basic demographic data (Firstname, lastname, email) and the basic identification (userid) of a member user.
	 */
	public static class MemberDetail {
		public String firstName;
		public String lastName;
		public String email;
		public String id;

		public MemberDetail() {

		}

		public MemberDetail(String firstName, String lastName, String eMail, String id) {
			this.firstName = firstName;
			this.lastName = lastName;
			this.email = eMail;
			this.id = id;
		}

		public String toXmlNode() {
			StringBuilder str = new StringBuilder();
			str.append("<MemberId Lastname=\"").append(escapeXml(StringExtra.toNiceString(this.lastName)))
			        .append("\" ").append("Firstname=\"").append(escapeXml(StringExtra.toNiceString(this.firstName)))
			        .append("\" ").append("EMail=\"").append(escapeXml(StringExtra.toNiceString(this.email)))
			        .append("\">")
			        .append(escapeXml(StringExtra.toNiceString(this.id))).append("</MemberId>");
			return str.toString();
		}
	}

	private String _image;
	private String _imageTimestamp;
	private String _id;
	private String _owner;
	private String _name;
	private Set<String> _members = new HashSet<String>();
	private final Map<String, MemberDetail> _memberDetails = new HashMap<String, MemberDetail>();

	public FriendCallerGroup() {

	}

	/**
	 * Creates a new Group with given info.
	 * 
	 * @param id
	 *            Id (<b>NOT</b> name) of the group.
	 * @param owner
	 *            Owner of the group (userid).
	 * @param name
	 *            Name of the group
	 */
	public FriendCallerGroup(String id, String owner, String name) {
		_id = id;
		_owner = owner;
		_name = name;
	}

	/**
	 * Create a copy of the given group.
	 */
	public FriendCallerGroup(FriendCallerGroup src) {
		this(src._id, src._owner, src._name);
		this.setMembers(new HashSet<String>(src._members));
		this.setImage(src._image);
	}

	/**
	 * ID of this group
	 */
	public String getId() {
		return _id;
	}

	public void setId(String id) {
		this._id = id;
	}

	/**
	 * Creator of the group (userid).
	 */
	public String getOwner() {
		return _owner;
	}

	public void setOwner(String owner) {
		this._owner = owner;
	}

	/**
	 * Name of the group.
	 */
	public String getName() {
		return _name;
	}

	public void setName(String name) {
		this._name = name;
	}

	/**
	 * Group image
	 */
	public String getImage() {
		return _image;
	}

	public void setImage(String value) {
		this._image = value;
	}

	/**
	 * Set of users which are member of this group.
	 */
	public Set<String> getMembers() {
		return _members;
	}

	public void setMembers(Set<String> members) {
		this._members = members;
	}

	/**
	 * Map of demographic details (MemberDetails) for users which are are member of this group.
	 */
	public Map<String, MemberDetail> getMemberDetails() {
		return _memberDetails;
	}

	/**
	 * Fills the demographics of the members from the own Profile data or the stored friends.
	 * 
	 * @see ProfileHandler
	 * @see ContactContentProvider
	 * @see ContactData
	 * 
	 */
	private void fillGroupDetails() {
		Map<String, MemberDetail> newDetails = new HashMap<String, FriendCallerGroup.MemberDetail>();
		for (String cur : _members) {
			try {
				MemberDetail curDetail = null;
				if (ProfileHandler.instance().isProfileUserId(cur) == true) {
					Profile profile = ProfileHandler.instance().getProfile();
					curDetail = new MemberDetail(profile.getFirstName(), profile.getLastName(), profile.getEmail(), profile.getId());
				} else {
					ContactData curContact = ContactContentProvider.getContactDataById(FriendCallerApp.getAppContext(), ContactContentProvider.CONTENT_URI_FRIENDS, cur);
					if (curContact != null && curContact.userid != null) {
						curDetail = new MemberDetail(curContact.firstname, curContact.name, curContact.eMail,
						        curContact.userid);
					} else
						continue;
				}

				newDetails.put(curDetail.id, curDetail);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		this._memberDetails.keySet().retainAll(_members);
		this._memberDetails.putAll(newDetails);
	}

	/**
	 * Escapes the XML special characters of the given attribute or text value.
	 */
	private static String escapeXml(String value) {
		if (value == null)
			return null;
		StringBuilder escaped = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				escaped.append("&amp;");
				break;
			case '<':
				escaped.append("&lt;");
				break;
			case '>':
				escaped.append("&gt;");
				break;
			case '"':
				escaped.append("&quot;");
				break;
			case '\'':
				escaped.append("&apos;");
				break;
			default:
				escaped.append(c);
			}
		}
		return escaped.toString();
	}

	/**
	 * XML based representation of the group data.<br/>
	 * 
	 * <b>Format:</b><br/>
	 * 
	 * <pre>
	 * 	&lt;FriendCallerGroup Groupid="#Group-id#" GroupOwner="#Userid of owner of (=creator of) the group#" GroupName="#Name of the group#" [GroupImage="#Image#" GroupImageTimestamp="#Timestamp#"]&gt;
	 * 		&lt;MemberId Lastname="" Firstname="" EMail=""&gt;#Userid#&lt;/MemberId&gt;
	 * 		&lt;MemberId Lastname="" Firstname="" EMail=""&gt;#Userid#&lt;/MemberId&gt;
	 * 	&lt;/FriendCallerGroup&gt;
	 * </pre>
	 */
	public String toXml() {
		try {
			fillGroupDetails();
			StringBuilder xml = new StringBuilder();
			{
				xml.append("<FriendCallerGroup Groupid=\"").append(escapeXml(_id)).append("\"").append(" GroupOwner=\"").append(escapeXml(_owner))
				        .append("\"")
				        .append(" GroupName=\"").append(escapeXml(_name)).append("\"");
				if (StringExtra.isNullOrEmpty(_image) == false) {
					xml.append(" GroupImage=\"").append(escapeXml(_image)).append("\"");
					xml.append(" GroupImageTimestamp=\"").append(System.currentTimeMillis()).append("\"");
				}
				xml.append(">");
				{
					for (MemberDetail curMember : this._memberDetails.values()) {
						if (curMember != null) {
							xml.append(curMember.toXmlNode());
						}
					}
				}
				xml.append("</FriendCallerGroup>");
			}
			Ln.d("fc_tmp", "FriendCallerGroup.toXml - %s", xml.toString());
			return xml.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Retrieves a new instance of group created from a matching XML input.
	 * 
	 * @see toXml
	 */
	public static FriendCallerGroup fromXml(String xml) {
		try {
			Document doc = XmlExtra.parseString(xml);
			if (doc == null)
				return null;

			Element root = doc.getDocumentElement();

			FriendCallerGroup group = new FriendCallerGroup();
			group._id = root.getAttribute("Groupid");
			group._owner = root.getAttribute("GroupOwner");
			group._name = root.getAttribute("GroupName");
			group._image = root.getAttribute("GroupImage");
			group._imageTimestamp = root.getAttribute("GroupImageTimestamp");

			NodeList memberList = root.getElementsByTagName("MemberId");
			for (int i = 0; i < memberList.getLength(); i++) {
				Node curNode = memberList.item(i);
				if (curNode.getNodeType() == Node.ELEMENT_NODE) {
					Element curElement = (Element) curNode;
					String curMember = XmlExtra.getElementText(curElement);
					group._members.add(curMember);
					MemberDetail detail = new MemberDetail();
					detail.id = curMember;
					detail.firstName = curElement.getAttribute("Firstname");
					detail.lastName = curElement.getAttribute("Lastname");
					detail.email = curElement.getAttribute("EMail");
					group._memberDetails.put(detail.id, detail);
				}
			}

			return group;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
