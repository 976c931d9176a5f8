// Stand-in for the Atom library, which no registry serves.
package com.colorfulsoftware.atom;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Feed extends Entry {
	public Feed(String xml) throws Exception {
		super(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement());
	}

	public List<Entry> getEntries() {
		List<Entry> entries = new ArrayList<>();
		NodeList list = element.getElementsByTagName("entry");
		for (int i = 0; i < list.getLength(); i++)
			entries.add(new Entry((Element)list.item(i)));
		return entries;
	}
}
