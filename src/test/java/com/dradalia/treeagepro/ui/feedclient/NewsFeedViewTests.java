package com.dradalia.treeagepro.ui.feedclient;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.Section;

public class NewsFeedViewTests implements IStartup {
	private IWorkbenchPage page;
	private List<Section> news;
	private Form form;

	@Override
	public void earlyStartup() {
		Display display = PlatformUI.getWorkbench().getDisplay();
		display.asyncExec(() -> {
			display.setRuntimeExceptionHandler(e -> {
				throw e;
			});
			page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			int tests = 0, failed = 0;
			for (Method test : getClass().getDeclaredMethods())
				if (test.getName().startsWith("test") && ++tests > 0)
					try {
						test.invoke(this);
					} catch (Exception e) {
						failed++;
						e.printStackTrace();
					}
			System.out.println(tests - failed + " passed, " + failed + " failed");
			PlatformUI.getWorkbench().close();
		});
	}

	static void check(boolean condition) {
		if (!condition)
			throw new AssertionError();
	}

	static void waitFor(BooleanSupplier condition) {
		for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Display.getCurrent().readAndDispatch())
			check(System.currentTimeMillis() < end);
	}

	@SuppressWarnings("unchecked")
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

	void show(String address) throws Exception {
		long end = System.currentTimeMillis() + 2000;
		waitFor(() -> System.currentTimeMillis() > end);
		page.hideView(page.findView(NewsFeedView.ID));
		Activator.getPlugin().getPreferenceStore().setValue(FeedStore.FEED_URL, address);
		page.showView(NewsFeedView.ID);
		news = get("news");
		form = get("form");
		waitFor(() -> news.size() == 3);
	}

	Browser expand(int index, String content) throws Exception {
		news.get(index).setExpanded(true, true);
		Browser browser = get("browser");
		waitFor(() -> browser.getText().contains(content) && browser.getSize().y > 20);
		return browser;
	}

	public void testOpenAndClose() throws Exception {
		show("file:stubs/feed.xml");
		check(form.getText().equals("News") && !action(2).isEnabled() && action(1).getToolTipText().equals("Update"));
		check(news.get(2).getText().equals("Welcome") && ((Label)news.get(2).getTextClient()).getText().contains("2026") && bold(2));
		page.hideView(page.findView(NewsFeedView.ID));
		FeedStore.clearFeedStore();
		show("file:stubs/feed.xml");
	}

	public void testRead() throws Exception {
		show("file:stubs/feed.xml");
		news.get(0).setExpanded(true, true);
		Browser browser = expand(1, "decision trees");
		check(!news.get(0).isExpanded() && browser.getParent() == news.get(1).getClient());
		Section read = news.get(1);
		action(1).run();
		waitFor(() -> news.size() == 3 && news.get(1) != read);
		check(!bold(1) && bold(2) && browser.getParent() != form.getParent());
	}

	public void testLink() throws Exception {
		show("file:stubs/feed.xml");
		Browser browser = expand(0, "release notes");
		browser.execute("document.links[0].click()");
		Path opened = Path.of("target/opened");
		waitFor(() -> Files.exists(opened));
		check(Files.readString(opened).startsWith("http://example.com/") && browser.getText().contains("release notes"));
	}

	public void testProperties() throws Exception {
		Files.writeString(Path.of("target/changed.xml"), Files.readString(Path.of("stubs/feed.xml")).replace("News<", "Changed<"));
		show("file:stubs/feed.xml");
		Display.getCurrent().asyncExec(() -> {
			for (Shell shell : Display.getCurrent().getShells())
				if (shell.getData() instanceof PreferenceDialog dialog && dialog.getSelectedPage() instanceof FeedClientPreferencePage page) {
					((Text)((Composite)((Composite)page.getControl()).getChildren()[0]).getChildren()[1]).setText("file:target/changed.xml");
					shell.getDefaultButton().notifyListeners(SWT.Selection, null);
				}
		});
		action(0).run();
		action(1).run();
		waitFor(() -> form.getText().equals("Changed"));
		show("file:missing.xml");
	}
}
