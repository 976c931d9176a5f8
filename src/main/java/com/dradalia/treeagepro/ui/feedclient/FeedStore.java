/*
 * Keeps the Atom feed and the read state in the plug-in preference store. A background job
 * downloads the feed XML into the "feed" key. Each FeedStore instance parses that stored XML once,
 * into entries keyed by Atom ID in document order, and never sees later downloads. Read IDs are
 * kept as one space-separated string that does not depend on any instance.
 */
package com.dradalia.treeagepro.ui.feedclient;

import com.colorfulsoftware.atom.Entry;
import com.colorfulsoftware.atom.Feed;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;

public class FeedStore {
	static final String FEED_URL = "feedURL"; //$NON-NLS-1$
	private static final String FEED = "feed"; //$NON-NLS-1$
	private static final String READ = "feed_read"; //$NON-NLS-1$
	private final Map<String, Entry> entries = new LinkedHashMap<>();

	/**
	 * Empty stored XML leaves the map empty, and a parse failure is rethrown as an unchecked
	 * exception.
	 */
	FeedStore() {
		String xml = store().getString(FEED);
		try {
			if (!xml.isEmpty())
				for (Entry entry : new Feed(xml).getEntries())
					entries.put(entry.getId().getAtomUri(), entry);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static IPreferenceStore store() {
		return Activator.getPlugin().getPreferenceStore();
	}

	public static void updateEntryList() {
		// The title is parsed before the XML is stored, so a download that does not parse leaves
		// the previous feed in place and ends the job with a warning status.
		Job.create(FEED, monitor -> {
			try (InputStream in = new URL(store().getString(FEED_URL)).openStream()) {
				String xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				store().putValue("feedTitle", new Feed(xml).getTitle().getText()); //$NON-NLS-1$
				store().putValue(FEED, xml);
			} catch (Exception e) {
				return Status.warning(e.toString(), e);
			} finally {
				// IPreferenceStore.putValue fires no change event, so one is fired here by hand,
				// on failure as well as on success.
				store().firePropertyChangeEvent(FEED, null, null);
			}
			return Status.OK_STATUS;
		}).schedule();
	}

	public static void clearFeedStore() {
		store().setToDefault(FEED);
	}

	public static boolean isRead(String id) {
		return Arrays.asList(store().getString(READ).split(" ")).contains(id); //$NON-NLS-1$
	}

	/**
	 * Each ID is appended after a space, so reading "a" then "b" on an empty value gives " a b".
	 * isRead then splits on spaces, so an ID containing a space would never match.
	 */
	public static void addToRead(String id) {
		if (!isRead(id))
			store().setValue(READ, store().getString(READ) + " " + id); //$NON-NLS-1$
	}

	public Iterable<Entry> getIterator() {
		return entries.values();
	}

	public Date getUpdatedFromStore(String id) {
		// An ID not in the parsed feed gives null from the map, and a NullPointerException here.
		return entries.get(id).getUpdated();
	}
}
