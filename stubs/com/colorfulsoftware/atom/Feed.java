// Stand-in for the Atom library, which no registry serves: reads a feed with the JDK XML parser.
package com.colorfulsoftware.atom;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Feed {
	private final Element feed;

	public Feed(String xml) {
		try {
			feed = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	static String text(Element element, String name) {
		return element.getElementsByTagName(name).item(0).getTextContent();
	}

	public Entry.Title getTitle() {
		return new Entry.Title(text(feed, "title"));
	}

	public List<Entry> getEntries() {
		List<Entry> entries = new ArrayList<>();
		NodeList list = feed.getElementsByTagName("entry");
		for (int i = 0; i < list.getLength(); i++)
			entries.add(new Entry((Element)list.item(i)));
		return entries;
	}
}
