/*
 * DOM helpers: parse a string into a Document, find the first element by tag name (optionally with
 * an attribute value), pull out an element's own text, collect key and value pairs from repeated
 * child elements, and turn a node tree back into text. getMapOfKeyValueElments builds on
 * getElementTextOfChild, which combines getFirstChildByName with getElementText.
 */
package com.belmevia.lib.android.friendcaller.util.extra;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlExtra {

	/**
	 * Returns node itself when its name matches, otherwise the first matching descendant in
	 * document order (getElementsByTagName searches all depths, not just direct children), or null
	 * if there is none.
	 */
	public static Element getFirstChildByName(Element node, String childName){
		String nodeName = node.getNodeName();
		
		NodeList childList = null;
		Element child = null;
		
		if(nodeName != null && nodeName.equals(childName))
			child = node;
		else{
			childList = node.getElementsByTagName(childName);
			
			if(childList.getLength() > 0)
				child = (Element)childList.item(0);
		}
		
		return child;
	}
	
	
	/**
	 * The parent itself is checked first. getAttribute returns "" for an absent attribute, so
	 * attrValue "" matches elements without it, while a null attrValue never matches. Returns null
	 * when nothing matches.
	 */
	public static Element getFirstChildByNameAndAttr(Element parent, String childName, String attrName, String attrValue){
		String nodeName = parent.getTagName();
		Element child = null;
		
		if(nodeName != null && nodeName.equals(childName)){
			String curAttrValue = parent.getAttribute(attrName);
			if(curAttrValue.equals(attrValue))
				return parent;
		}
			
		NodeList childList = parent.getElementsByTagName(childName);
		if(childList.getLength() == 0)
			return  null;
		for(int i = 0; i < childList.getLength(); i++){
			Node n = childList.item(i);
			if(n.getNodeType() == Node.ELEMENT_NODE){
				Element e = (Element)n;
				String curAttrValue = e.getAttribute(attrName);
				if(curAttrValue.equals(attrValue)){
					return e;
				}
			}
		}
		
		return child;
	}
	
	public static String getElementTextOfChild(Element parent, String childName){
		Element child = getFirstChildByName(parent, childName);
		return child == null ? null : getElementText(child);
	}
	
	/**
	 * Unlike the two-argument overload, the parent itself is never a candidate; only descendants
	 * named childName are checked.
	 */
	public static String getElementTextOfChild(Element parent, String childName, String attrName, String attrValue){
		String res = null;
		
		NodeList childList = parent.getElementsByTagName(childName);
		for(int i = 0; i < childList.getLength(); i++){
			Node n = childList.item(i);
			if(n.getNodeType() == Node.ELEMENT_NODE){
				Element e = (Element)n;
				String curAttrValue = e.getAttribute(attrName);
				if(curAttrValue.equals(attrValue)){
					res = getElementText(e);
					break;
				}
			}
		}
		
		return res;
	}
	
	
	/**
	 * Joins only direct text-node children; text inside nested elements, CDATA and comments is
	 * skipped. For example <a>x<b>y</b>z</a> gives "xz". A sole non-text child gives null, and
	 * several children with no text give "".
	 */
	public static String getElementText(Element node){
		NodeList children = node.getChildNodes();
		
		String res = null;
		if(children.getLength() == 0)
			res = null;
		else if(children.getLength() == 1){
			Node child = children.item(0);
			
			if(child.getNodeType() == Element.TEXT_NODE){
				res = child.getNodeValue();
			}
		}
		else{
			StringBuilder sb = new StringBuilder();
			
			for(int i = 0; i < children.getLength(); i++){
				Node child = children.item(i);
				
				if(child.getNodeType() == Element.TEXT_NODE){
					sb.append(child.getNodeValue());
				}
			}
			
			res = sb.toString();
			
		}
		
		return res;
	}
	
	/**
	 * Null input gives null, and malformed XML throws SAXException.
	 */
	public static Document parseString(String xmlString) throws ParserConfigurationException, FactoryConfigurationError, SAXException, IOException{
		if(xmlString == null)
			return null;

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// don't resolve external entities, where the parser supports switching them off
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		return builder.parse(new InputSource(new StringReader(xmlString)));
	}
	
	/**
	 * Returns the literal string "null", not a null reference, when there is no document or root
	 * element.
	 */
	public static String docToString(Document doc){
		if(doc != null && doc.getDocumentElement() != null)
			return nodeToString(doc.getDocumentElement());
		return "null";
	}

	
	/**
	 * Reads only direct children named compoundElemntName, and looks up the key and value elements
	 * anywhere inside each one. Pairs with a missing or empty key or value are dropped, a repeated
	 * key keeps the later value, and the TreeMap sorts by key. For example
	 * <p><e><k>b</k><v>2</v></e><e><k>a</k><v>1</v></e></p> gives {a=1, b=2}. Any null or empty
	 * argument returns null; no matches return an empty map.
	 */
	public static Map<String, String> getMapOfKeyValueElments(Element parent, String compoundElemntName, String keyName, String valueName){
		Map<String, String> res = null;
		
		if(parent == null || 
		   StringExtra.isNullOrEmpty(compoundElemntName) || 
		   StringExtra.isNullOrEmpty(keyName) || 
		   StringExtra.isNullOrEmpty(valueName))
			return res;
		
		res = new TreeMap<String, String>();
		
		NodeList nodeList = parent.getChildNodes();
		
		for(int i = 0; i< nodeList.getLength(); i++){
			Node child = nodeList.item(i);
			if(child.getNodeType() == Element.ELEMENT_NODE){
				
				 Element childElem = (Element)child;
				 boolean isCompound = childElem.getNodeName().equals(compoundElemntName); 
				
				if(isCompound){
					String key = getElementTextOfChild(childElem, keyName);
					String value = getElementTextOfChild(childElem, valueName);
					
					if(!StringExtra.isNullOrEmpty(key) && !StringExtra.isNullOrEmpty(value)){
						res.put(key, value);
					}							
				}
			}
		}
		
		return res;
	}
	
 
	/** 
	* Build a String representation of a xml node and its children. 
	*  
	* @param root the root node for which the whole xml should be printed 
	* @return a string representation of the xml 
	**/ 
	public static String nodeToString(Node root){    
	    
		// Each attribute is written as a space, name="value" and another space after the tag name
		// and a space, so <a id="1">t</a> becomes <a  id="1" >t</a>. A document node writes an XML
		// declaration and then its children, without a closing tag.
		try { 
			StringBuilder returnString = new StringBuilder();  
			
	        if (root.getNodeType() != Node.TEXT_NODE) {
	        	 
	            if (root.getNodeType() != Node.DOCUMENT_NODE) {
	            	
	            	StringBuffer attrs = new StringBuffer();
	            	for(int i = 0; root.getAttributes() != null && i < root.getAttributes().getLength(); i++)
	            	{
	            		String attrName = root.getAttributes().item(i).getNodeName();
	            		String attrValue = root.getAttributes().item(i).getNodeValue();
	            		
	            		attrs.append(" ").append(attrName).append("=\"").append(attrValue).append("\" ");
	            	}
	            	
	            	String nodeName = root.getNodeName(); 
	                //append the name of the start tag 
	                returnString.append("<" + nodeName + " " + attrs + ">"); 
	                 
	            } 
	            else{
	            	returnString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
	            } 
	            
	            //get all children of the root node 
	            NodeList children = root.getChildNodes();
	            for (int i = 0; i < children.getLength(); i++) {   
	            	//recursively call itself to print the children 
	                Node node = children.item(i); 
	                returnString.append(nodeToString(node));    
	            } 
	             
	            if (root.getNodeType() != Node.DOCUMENT_NODE) {   
	                //append the name of the end tag 
	            	returnString.append("</" + root.getNodeName() + ">");   
	            } 
	        } 
	        //root is a text node 
	        else { 
	            //get the text content of the node and add it to the returnstring 
	        	returnString.append(root.getNodeValue()); 
	        } 
	        
	        return returnString.toString(); 
	    }catch (Exception e) { 
	        e.printStackTrace(); 
	    } 
	    return null; 
	}	
}
