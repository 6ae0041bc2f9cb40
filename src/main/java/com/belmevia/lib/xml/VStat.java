package com.belmevia.lib.xml;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Video status of one side of a call, exchanged between the peers as XML: an element VStat whose
 * attributes hold the frame rates, data rates, packet counts, resolution and time stamp. Other
 * elements, such as GroupCall, may lie below it.
 */
public class VStat {
	protected XMLObject xmlobj;
	
	public VStat() {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			doc.appendChild(doc.createElement("VStat"));
			xmlobj = new XMLObject(doc.getDocumentElement());
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}
	
	public VStat(String xml) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException ignored) {
			// the platform parser does not support this feature
		}
		factory.setExpandEntityReferences(false);
		Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		xmlobj = new XMLObject(doc.getDocumentElement());
	}
	
	public int getFPSSent() { return getInt("FPSSent"); }
	public int getFPSRecv() { return getInt("FPSRecv"); }
	public int getVDRSent() { return getInt("VDRSent"); }
	public int getVDRRecv() { return getInt("VDRRecv"); }
	public int getVPLost() { return getInt("VPLost"); }
	public int getVResW() { return getInt("VResW"); }
	public int getVResH() { return getInt("VResH"); }
	
	public void setFPSSent(int value) { set("FPSSent", value); }
	public void setFPSRecv(int value) { set("FPSRecv", value); }
	public void setVDRSent(int value) { set("VDRSent", value); }
	public void setVDRRecv(int value) { set("VDRRecv", value); }
	public void setVPRecv(int value) { set("VPRecv", value); }
	public void setVPLost(int value) { set("VPLost", value); }
	public void setVPSent(int value) { set("VPSent", value); }
	public void setVResW(int value) { set("VResW", value); }
	public void setVResH(int value) { set("VResH", value); }
	public void settStamp(long value) { set("tStamp", value); }
	
	/**
	 * A missing or malformed value gives 0.
	 */
	private int getInt(String name) {
		try {
			return Integer.parseInt(xmlobj.getXmlobj().getAttribute(name));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	
	private void set(String name, long value) {
		xmlobj.getXmlobj().setAttribute(name, Long.toString(value));
	}
	
	/**
	 * The VStat element, as the session sends it.
	 */
	public Element getXmlobj() {
		return xmlobj.getXmlobj();
	}
}
