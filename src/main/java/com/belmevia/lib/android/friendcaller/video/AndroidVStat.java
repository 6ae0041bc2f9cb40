/*
 * Extends VStat with access to its parsed XML object and pulls per-stream group-call info out of
 * it, keyed by stream SSRC.
 */
package com.belmevia.lib.android.friendcaller.video;

import com.belmevia.lib.android.friendcaller.common.GroupCallStreamInfo;
import com.belmevia.lib.android.friendcaller.util.extra.XmlExtra;
import com.belmevia.lib.xml.VStat;
import com.belmevia.lib.xml.XMLObject;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AndroidVStat extends VStat
{
	public AndroidVStat(){
		super();
	}
	
	public AndroidVStat(final String xmlstring)  throws ParserConfigurationException, SAXException, IOException{
		super(xmlstring);
	};
	
	public XMLObject getXmlObj(){
		return this.xmlobj;
	}
	
	/**
	 * Finds the GroupCall element through XmlExtra.getFirstChildByName, then every VStream element
	 * below it, and maps each GroupCallStreamInfo that is created by its ssrc in ascending key
	 * order. Returns null when there is no XML, no GroupCall element or any exception. A GroupCall
	 * with no usable streams gives an empty map, and a repeated ssrc keeps the later stream.
	 */
	public Map<Long, GroupCallStreamInfo> getGroupCallInfo(){
		Map<Long, GroupCallStreamInfo> streams = null;
		if(xmlobj == null)
			return null;
		Element element;
		try {
			element = XmlExtra.getFirstChildByName(xmlobj.getXmlobj(), "GroupCall");
			if(element == null)
				return null;
			streams = new TreeMap<Long, GroupCallStreamInfo>();
			NodeList nodes = element.getElementsByTagName("VStream");
			for(int i = 0; i < nodes.getLength(); i++){
				Node curNode = nodes.item(i);
				if(curNode.getNodeType() == Node.ELEMENT_NODE){
					GroupCallStreamInfo info = GroupCallStreamInfo.create((Element)curNode);
					if(info != null)
						streams.put(info.ssrc, info);
				}								
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			streams = null;
		}
		
		return streams;
	}
}
