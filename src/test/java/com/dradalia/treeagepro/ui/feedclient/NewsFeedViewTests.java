/*
 * Runs UI tests of the news feed view inside a started workbench. On the UI thread it runs five
 * steps in order, prints a pass/fail count and closes the workbench. The steps share state,
 * because later ones reuse the sections, form and browser that open reads from the view's private
 * fields by reflection.
 */
package com.dradalia.treeagepro.ui.feedclient;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.runtime.*;
import org.eclipse.jface.action.*;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.*;
import org.eclipse.ui.forms.widgets.*;

public class NewsFeedViewTests implements IStartup {
	private IWorkbenchPage page;
	private List<Section> news;
	private Form form;
	private Browser browser;
	private int errors;

	interface Test {
		void run() throws Exception;
	}

	@Override
	public void earlyStartup() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		workbench.getDisplay().asyncExec(() -> {
			// Counts every ERROR status the platform logs. The count is never reset, so one logged
			// error makes the check after that step and every later step fail.
			Platform.addLogListener((status, plugin) -> errors += status.matches(IStatus.ERROR) ? 1 : 0);
			page = workbench.getActiveWorkbenchWindow().getActivePage();
			Test[] tests = {this::open, this::read, this::link, this::properties, this::close};
			int failed = 0;
			for (Test test : tests)
				try {
					test.run();
					// Asserts take effect only when the JVM runs with assertions enabled.
					assert errors == 0;
				} catch (Throwable e) {
					failed++;
					e.printStackTrace();
				}
			System.out.println(tests.length - failed + " passed, " + failed + " failed");
			workbench.close();
		});
	}

	static void waitFor(BooleanSupplier condition) {
		// Spins the event loop for at least one second, because the || skips the condition until
		// then, and afterwards until the condition holds; after 20 seconds the assert fails.
		// Example: a condition that is true at 300 ms still waits until 1000 ms.
		for (long start = System.currentTimeMillis(); System.currentTimeMillis() < start + 1000 || !condition.getAsBoolean(); Display.getCurrent().readAndDispatch())
			assert System.currentTimeMillis() < start + 20000;
	}

	<T> T get(String name) throws Exception {
		Field field = NewsFeedView.class.getDeclaredField(name);
		field.setAccessible(true);
		return (T)field.get(page.findView(NewsFeedView.ID));
	}

	boolean bold(int index) {
		return (news.get(index).getFont().getFontData()[0].getStyle() & SWT.BOLD) != 0;
	}

	IAction action(int index) {
		return ((ActionContributionItem)form.getToolBarManager().getItems()[index]).getAction();
	}

	void expand(int index, String content) throws Exception {
		news.get(index).setExpanded(true, true);
		browser = get("browser");
		waitFor(() -> browser.getText().contains(content) && browser.getSize().y > 20);
	}

	void open() throws Exception {
		news = get("news");
		form = get("form");
		waitFor(() -> news.size() == 3);
		assert form.getText().equals("News") && !action(2).isEnabled();
		assert news.get(2).getText().equals("Welcome") && bold(2);
	}

	void read() throws Exception {
		news.get(0).setExpanded(true, true);
		expand(1, "trees");
		assert !news.get(0).isExpanded() && browser.getParent() == news.get(1).getClient();
		Section read = news.get(1);
		action(1).run();
		// Requires that the old Section object is gone while three sections remain, so the list
		// must have been rebuilt rather than updated in place.
		waitFor(() -> news.size() == 3 && news.get(1) != read);
		assert !bold(1) && bold(2) && browser.getParent() != form.getParent();
	}

	void link() throws Exception {
		expand(0, "Read");
		browser.execute("document.links[0].click()");
		Path opened = Path.of("target/opened");
		waitFor(() -> Files.exists(opened));
		assert Files.readString(opened).contains("example.com") && browser.getText().contains("Read");
	}

	void properties() throws Exception {
		// Queued before action(0) runs, so it executes on a later event dispatch. It finds any
		// preference dialog then showing the feed page, types a missing file URL into the focused
		// text field and presses the default button.
		Display.getCurrent().asyncExec(() -> {
			for (Shell shell : Display.getCurrent().getShells())
				if (shell.getData() instanceof PreferenceDialog dialog && dialog.getSelectedPage() instanceof FeedClientPreferencePage) {
					((Text)shell.getDisplay().getFocusControl()).setText("file:missing.xml");
					shell.getDefaultButton().notifyListeners(SWT.Selection, null);
				}
		});
		action(0).run();
		action(1).run();
		waitFor(() -> news.isEmpty());
	}

	void close() throws Exception {
		page.hideView(page.findView(NewsFeedView.ID));
		// Points the feed back at the sample file before the view reopens, so open can check the
		// same three entries again.
		Activator.getPlugin().getPreferenceStore().setValue(FeedStore.FEED_URL, "file:stubs/feed.xml");
		page.showView(NewsFeedView.ID);
		open();
	}
}
