/*
 * Shows feed entries as collapsible form sections in an Eclipse view and renders the open entry in
 * a single embedded browser that moves between sections. Preference changes other than "feed_read"
 * queue a rebuild of the sections on the display thread from the plugin's feed store. Expanding a
 * section collapses the others, marks its entry read, loads its content into the shared browser
 * and grows the browser to the page height once loading completes. Links clicked inside the
 * browser go to the workbench's external browser, and the toolbar opens preferences or calls the
 * store's clear and update methods.
 */
package com.dradalia.treeagepro.ui.feedclient;

import com.colorfulsoftware.atom.Entry;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.ApplicationPreferencesDialog;
import com.dradalia.treeagepro.ui.feedclient.l10n.Messages;

import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.ui.part.ViewPart;

public class NewsFeedView extends ViewPart {

	private FormToolkit toolkit;
	private Composite parent;
	private Form form;
	private ScrolledForm scrolledForm;
	private Browser browser;

	public static final String ID = "com.dradalia.treeagepro.ui.views.NewsFeed"; //$NON-NLS-1$

	private List <ExpandableComposite> news;
	/**
	 * Ignoring "feed_read" means marking an entry read does not rebuild the list; any other
	 * property rebuilds it through asyncExec, so the disposeFeedStore call after asyncExec runs
	 * before the queued runnable does.
	 */
	private final IPropertyChangeListener listener = event -> {
		if (event.getProperty().equals("feed_read")) //$NON-NLS-1$
			return;
		form.getDisplay().asyncExec(() -> {
			updateNewsList();

			Activator.getPlugin().disposeFeedStore();
		});
		Activator.getPlugin().disposeFeedStore();
	};

	public NewsFeedView() {
		// Registered here and removed in dispose, so the listener lives exactly as long as the
		// view.
		Activator.getPlugin().getPreferenceStore().addPropertyChangeListener(listener);
	}

	@Override
	public void createPartControl(Composite parent) {
		news = new ArrayList <ExpandableComposite>();
		toolkit = new FormToolkit(parent.getDisplay());
		form = toolkit.createForm(parent);
		toolkit.decorateFormHeading(form);
		createToolBar(form.getToolBarManager());
		form.setImage(Activator.getPlugin().getImage("icons/rss.png")); //$NON-NLS-1$
		form.getBody().setLayout(new FillLayout());

		scrolledForm = toolkit.createScrolledForm(form.getBody());
		scrolledForm.setAlwaysShowScrollBars(true);
		// A zero-height spacer whose 300-pixel indent gives the single column a minimum width
		// without taking vertical space.
		Label label = toolkit.createLabel(scrolledForm.getBody(), ""); //$NON-NLS-1$
		TableWrapData twd = new TableWrapData(TableWrapData.FILL);
		label.setLayoutData(twd);
		twd.indent = 300;
		twd.heightHint = 0;
		TableWrapLayout layout = new TableWrapLayout();
		layout.numColumns = 1;
		layout.verticalSpacing = 0;
		scrolledForm.getBody().setLayout(layout);
		// Kept for its font, which marks read entries, and as the first parent of the lazily
		// created browser.
		this.parent = parent;
		FeedStore.updateEntryList();
	}

	public void updateNewsList() {
		form.setText(Activator.getPlugin().getPreferenceStore().getString("feedTitle")); //$NON-NLS-1$
		// move the shared browser out of the sections before they are disposed
		if (browser != null)
			browser.setParent(form);
		// The check is needed because a section may already be disposed, and dispose is only
		// called on live widgets.
		for (Control composite : news) {
			if (!composite.isDisposed()) {
				composite.dispose();
			}
		}
		news.clear();

		for (Entry entry : Activator.getPlugin().getFeedStore().getIterator()) {
			Section section = toolkit.createSection(scrolledForm.getBody(), Section.TITLE_BAR
				| Section.TWISTIE);
			// Read entries take the parent's font instead of the section title font, so they look
			// different from unread ones.
			if (FeedStore.isRead(entry.getId().getAtomUri())) {
				section.setFont(parent.getFont());
			}
			section.setText(entry.getTitle().getText());
			// The entry is stored on the section so ExpansionListener can recover it from the
			// event source.
			section.setData(entry);
			section.setLayout(new GridLayout());
			section.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
			Label label = new Label(section, SWT.NONE);
			label.setText(
				DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, Locale.getDefault()).
				format(Activator.getPlugin().getFeedStore().getUpdatedFromStore(entry.getId().getAtomUri())));
			// The text client puts the updated date in the section's title bar beside the title.
			section.setTextClient(label);
			Composite bodyClient = new Composite(section, SWT.NONE);
			bodyClient.setLayout(new GridLayout());
			bodyClient.setBackground(form.getBackground());
			bodyClient.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true));

			section.setClient(bodyClient);
			// Each section gets its own listener instance, so the process flag is per section.
			section.addExpansionListener(new ExpansionListener());
			news.add(section);
		}
		// Reflow recomputes the scrolled body's size after sections were replaced.
		scrolledForm.reflow(true);
		scrolledForm.setFocus();
	}

	@Override
	public void setFocus() {
	}

	@Override
	public void dispose() {
		if (toolkit != null) {
			toolkit.dispose();
		}
		Activator.getPlugin().disposeFeedStore();
		Activator.getPlugin().getPreferenceStore().removePropertyChangeListener(listener);
		super.dispose();
	}

	private void createToolBar(IToolBarManager toolBarManager) {

		toolBarManager.add(new Action() {
			{
				setImageDescriptor(Activator.getImageDescriptor("icons/properties.gif")); //$NON-NLS-1$
				setToolTipText(Messages.NewsFeedView_Properties);
			}

			@Override
			public void run() {
				ApplicationPreferencesDialog.open(getSite().getShell(), "ApplicationPreferences_FeedClient"); //$NON-NLS-1$
			}

		});

		toolBarManager.add(new Action() {
			{
				setImageDescriptor(Activator.getImageDescriptor("icons/refresh.png")); //$NON-NLS-1$
				setToolTipText(Messages.NewsFeedView_Update);
			}

			@Override
			public void run() {
				FeedStore.clearFeedStore();
				FeedStore.updateEntryList();
			}
		});

		toolBarManager.add(new Action() {
			{
				setImageDescriptor(Activator.getPlugin().getWorkbench().getSharedImages().getImageDescriptor("IMG_LCL_LINKTO_HELP")); //$NON-NLS-1$
				setToolTipText(Messages.NewsFeedView_Help);
			}

			@Override
			public boolean isEnabled() {
				// Always disabled, so the help button never runs.
				return false;
			}
		});

		toolBarManager.update(true);
	}

	/**
	 * Handles a section being toggled: closes every open section, marks the entry read when it is
	 * opening, and moves the shared browser into that section with the entry's content. The
	 * process flag makes a re-entrant call on the same listener return at once while it is still
	 * running.
	 */
	class ExpansionListener extends ExpansionAdapter {
		private boolean process = false;

		@Override
		public void expansionStateChanging(ExpansionEvent e) {
			if (process)
				return;
			process = true;

			// The loop also visits the source section, so collapsing an open section sets it
			// collapsed here as well.
			for (ExpandableComposite exp : news) {
				if (exp.isExpanded()) {
					exp.setExpanded(false);
				}
			}

			Section section = (Section)e.getSource();
			Entry entry = (Entry)section.getData();

			// getState is the new state, so only opening a section marks the entry read and
			// restores the plain font.
			if (e.getState()) {
				FeedStore.addToRead(entry.getId().getAtomUri());
				section.setFont(section.getParent().getFont());
			}

			if (browser == null)
				createBrowser();
			browser.setText(
				"<body style=\"overflow:hidden;\">" + entry.getContent().getWellFormedText() + "</body>"); //$NON-NLS-1$ //$NON-NLS-2$
			// Reparenting moves the one browser instance into the opened section's body instead of
			// creating one per entry.
			browser.setParent((Composite)section.getClient());
			process = false;
		}
	}

	void createBrowser() {
		browser = new Browser(parent, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, true);
		// Height starts at zero and is replaced by the page height in the progress listener.
		gridData.heightHint = 0;
		browser.setLayoutData(gridData);
		browser.addLocationListener(new LocationAdapter() {
			@Override
			public void changing(LocationEvent event) {
				// Events another listener already cancelled are left alone.
				if (!event.doit)
					return;
				try {
					PlatformUI
						.getWorkbench()
						.getBrowserSupport()
						.getExternalBrowser()
						.openURL(new URL(event.location));
					// Navigation is cancelled only when the external browser opened the URL; for
					// setText content the location is typically "about:blank", which new URL
					// rejects as an unknown protocol, so doit stays true and the content loads.
					event.doit = false;
				} catch (Exception e) {
				}
			}
		});

		browser.addProgressListener(new ProgressAdapter() {
			@Override
			public void completed(ProgressEvent event) {
				// Browser.evaluate returns JavaScript numbers as a Double, hence the Number cast;
				// a page 420 pixels tall sets heightHint to 420 and reflow makes the section grow
				// to fit.
				int scrollHeight = ((Number)browser.evaluate("return document.body.scrollHeight")).intValue(); //$NON-NLS-1$
				((GridData)browser.getLayoutData()).heightHint = scrollHeight;
				scrolledForm.reflow(true);
			}
		});
	}
}
