package com.telnevex.lib.c2call.util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmlExtra
{
	//returns the text value of a given element
    static public String getElementText(Element e) {
            Node child = e.getFirstChild();
            if (child == null) return "";
            if (child.getNodeType() == Node.TEXT_NODE) {
                    return child.getNodeValue();
            }
            return null;
    }
}
