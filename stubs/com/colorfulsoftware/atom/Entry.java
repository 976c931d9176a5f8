// Stand-in for the Atom library, which no registry serves.
package com.colorfulsoftware.atom;

import java.time.Instant;
import java.util.Date;

import org.w3c.dom.Element;

public class Entry {
	final Element element;

	Entry(Element element) {
		this.element = element;
	}

	public record Id(String getAtomUri) {
	}

	public record Title(String getText) {
	}

	public record Content(String getWellFormedText) {
	}

	String text(String name) {
		return element.getElementsByTagName(name).item(0).getTextContent();
	}

	public Id getId() {
		return new Id(text("id"));
	}

	public Title getTitle() {
		return new Title(text("title"));
	}

	public Content getContent() {
		return new Content(text("content"));
	}

	public Date getUpdated() {
		return Date.from(Instant.parse(text("updated")));
	}
}
