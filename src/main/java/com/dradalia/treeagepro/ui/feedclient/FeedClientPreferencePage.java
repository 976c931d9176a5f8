/*
 * Preference page with one text field that edits the feed address, the URL that
 * FeedStore.updateEntryList downloads.
 */
package com.dradalia.treeagepro.ui.feedclient;

import com.dradalia.treeagepro.ui.feedclient.l10n.Messages;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class FeedClientPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	@Override
	protected void createFieldEditors() {
		addField(new StringFieldEditor(FeedStore.FEED_URL, Messages.FeedClientPreferencePage_Address, getFieldEditorParent()));
	}

	@Override
	public void init(IWorkbench workbench) {
		// The workbench calls init before the field editors are created, so the field loads and
		// saves values in the plug-in's own store.
		setPreferenceStore(Activator.getPlugin().getPreferenceStore());
	}
}
