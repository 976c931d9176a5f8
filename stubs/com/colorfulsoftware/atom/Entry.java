// Stand-in for the Atom library, which no registry serves.
package com.colorfulsoftware.atom;

import java.time.OffsetDateTime;
import java.util.Date;

import org.w3c.dom.Element;

public class Entry {
	private final Element entry;

	Entry(Element entry) {
		this.entry = entry;
	}

	public record Id(String getAtomUri) {
	}

	public record Title(String getText) {
	}

	public record Content(String getWellFormedText) {
	}

	public Id getId() {
		return new Id(Feed.text(entry, "id"));
	}

	public Title getTitle() {
		return new Title(Feed.text(entry, "title"));
	}

	public Content getContent() {
		return new Content(Feed.text(entry, "content"));
	}

	public Date getUpdated() {
		return Date.from(OffsetDateTime.parse(Feed.text(entry, "updated")).toInstant());
	}
}
