/*
 * Plug-in activator that records itself in a static field, so other classes reach the preference
 * store and bundle images through it. It also caches one FeedStore, built on first request, until
 * disposeFeedStore clears it; the next request then parses the stored feed again.
 */
package com.dradalia.treeagepro.ui.feedclient;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class Activator extends AbstractUIPlugin {
	private static Activator plugin;
	private FeedStore feedStore;

	public Activator() {
		plugin = this;
	}

	public static Activator getPlugin() {
		return plugin;
	}

	public static ImageDescriptor getImageDescriptor(String path) {
		return ImageDescriptor.createFromURL(plugin.getBundle().getEntry(path));
	}

	public Image getImage(String path) {
		return JFaceResources.getResources().create(getImageDescriptor(path));
	}

	public FeedStore getFeedStore() {
		if (feedStore == null)
			feedStore = new FeedStore();
		return feedStore;
	}

	public void disposeFeedStore() {
		feedStore = null;
	}
}
