/*
 * Opens the workbench preferences dialog on the given shell with the page of that ID selected.
 */
package com.dradalia.treeagepro.ui.dialogs.utils.preferences;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class ApplicationPreferencesDialog {
	public static void open(Shell shell, String pageId) {
		PreferencesUtil.createPreferenceDialogOn(shell, pageId, null, null).open();
	}
}
