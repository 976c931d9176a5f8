/*
 * Holds the UI strings; the static block has NLS fill each public static field from the messages
 * bundle key with the same name.
 */
package com.dradalia.treeagepro.ui.feedclient.l10n;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	public static String NewsFeedView_Properties;
	public static String NewsFeedView_Update;
	public static String NewsFeedView_Help;
	public static String FeedClientPreferencePage_Address;

	static {
		NLS.initializeMessages("com.dradalia.treeagepro.ui.feedclient.l10n.messages", Messages.class); //$NON-NLS-1$
	}
}
