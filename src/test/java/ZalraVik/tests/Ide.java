package ZalraVik.tests;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.Converter;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.navigator.ResourceNavigator;

import ZalraVik.console.ConsoleDocument;

/**
 * Drives the running IDE from the test thread as a user does: the plug-in's menu, the Navigator
 * selection, message boxes and the Console view.
 */
public class Ide {

	/**
	 * The same view id is used to show the Navigator and to read its selection.
	 */
	static final String NAVIGATOR = "org.eclipse.ui.views.ResourceNavigator";

	/**
	 * Blocks the test thread until r has run on the UI thread; widgets may be touched only there.
	 */
	static void ui(Runnable r) {
		PlatformUI.getWorkbench().getDisplay().syncExec(r);
	}

	static <T> T ui(Supplier<T> s) {
		// A lambda cannot assign a local variable, so the value goes through a holder; it is set
		// once syncExec returns.
		AtomicReference<T> result = new AtomicReference<T>();
		ui(() -> result.set(s.get()));
		return result.get();
	}

	static IWorkbenchPage page() {
		// Only the first workbench window is driven.
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
	}

	static void check(boolean ok, String what) {
		if (!ok)
			throw new AssertionError(what);
	}

	static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
		// Polls every 100 ms for up to 30 s. The condition runs on the UI thread, so it may read
		// widgets.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(100))
			if (ui(() -> condition.getAsBoolean()))
				return;
		throw new AssertionError("timed out waiting for " + what);
	}

	/**
	 * Before each test: no file chooser, message box or dialog that a failed test left open, the
	 * Console view shown and empty, nothing selected.
	 */
	static void reset() throws Exception {
		cancelFileChooser();
		// At most 5 boxes, 200 ms apart; answering one can reveal another beneath it, so the check
		// is repeated.
		for (int i = 0; i < 5 && ui(() -> openMessageBox()) != null; Thread.sleep(200))
			answer(ui(() -> openMessageBox()), GTK.GTK_RESPONSE_OK);
		ui(() -> {
			// Every visible shell except the workbench window is closed.
			for (Shell shell : PlatformUI.getWorkbench().getDisplay().getShells())
				if (shell != page().getWorkbenchWindow().getShell() && shell.isVisible())
					shell.close();
		});
		select(null);
		ui(() -> {
			try {
				page().showView("ConsoleView");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			// The view is shown first, then its document is cleared, so each test reads only its
			// own output.
			ConsoleDocument.getCDOS().clear();
		});
	}

	/** Selects the resource in the Navigator, or nothing, once the Navigator shows it. */
	static void select(Object resource) throws InterruptedException {
		// The selection is retried until the page reports it, because the Navigator may not yet
		// show a resource that was just created.
		StructuredSelection selection = resource == null ? StructuredSelection.EMPTY : new StructuredSelection(resource);
		waitFor(() -> {
			try {
				((ResourceNavigator) page().showView(NAVIGATOR)).getViewer().setSelection(selection, true);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return selection.equals(page().getSelection(NAVIGATOR));
		}, "the Navigator to select " + resource);
	}

	static IProject project(String name) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		// Projects are reused across tests and runs, so files from earlier runs remain. The
		// project is opened every time because an existing one may be closed.
		if (!project.exists())
			project.create(null);
		project.open(null);
		return project;
	}

	static IFile file(IProject project, String name, String text) throws Exception {
		IFile file = project.getFile(name);
		// getBytes uses the platform's default charset.
		java.io.ByteArrayInputStream in = new java.io.ByteArrayInputStream(text.getBytes());
		// An existing file is overwritten, so a test can run again in the same workspace.
		if (file.exists())
			file.setContents(in, true, false, null);
		else
			file.create(in, true, null);
		return file;
	}

	static Menu pluginMenu() {
		// Menu labels are compared without the "&" mnemonic marker.
		for (MenuItem item : page().getWorkbenchWindow().getShell().getMenuBar().getItems())
			if (item.getText().replace("&", "").equals("DEVS")) {
				// Sends SWT.Show as opening the menu would, so listeners that fill the menu on
				// show run before its items are read.
				item.getMenu().notifyListeners(SWT.Show, null);
				return item.getMenu();
			}
		throw new AssertionError("no DEVS menu");
	}

	static List<String> menuLabels() {
		return ui(() -> {
			List<String> labels = new ArrayList<String>();
			for (MenuItem item : pluginMenu().getItems())
				labels.add(item.getText());
			return labels;
		});
	}

	/** Picks the item of the plug-in's menu; the action runs later on the UI thread. */
	static void pick(String label) {
		ui(() -> {
			for (MenuItem item : pluginMenu().getItems())
				if (item.getText().equals(label)) {
					// The action runs later because it may open a modal dialog. Running it inside
					// syncExec would block the test thread.
					PlatformUI.getWorkbench().getDisplay().asyncExec(() -> item.notifyListeners(SWT.Selection, null));
					return;
				}
			throw new AssertionError("no menu item " + label);
		});
	}

	static MessageBox openMessageBox() {
		try {
			// MessageBox is a Dialog, not a Shell, so it is not among getShells(); Display's
			// non-public modal dialog is read instead. Modal dialogs that are not message boxes
			// give null.
			Method modal = Display.class.getDeclaredMethod("getModalDialog");
			modal.setAccessible(true);
			Dialog dialog = (Dialog) modal.invoke(PlatformUI.getWorkbench().getDisplay());
			return dialog instanceof MessageBox ? (MessageBox) dialog : null;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits for the native message box with this title. */
	static MessageBox messageBox(String title) throws InterruptedException {
		waitFor(() -> openMessageBox() != null && title.equals(openMessageBox().getText()), "message box " + title);
		return ui(() -> openMessageBox());
	}

	/** Waits for the message box with this title, checks that its message holds this text, answers OK. */
	static void told(String title, String text) throws InterruptedException {
		MessageBox box = messageBox(title);
		check(box.getMessage().contains(text), box.getMessage());
		answer(box, GTK.GTK_RESPONSE_OK);
	}

	/** Answers the message box as its button with this GTK response would. */
	static void answer(MessageBox box, int response) {
		ui(() -> {
			try {
				// SWT's private handle is the native GTK dialog. Emitting "response" with a
				// response id closes the box as that button would; "\0" ends the C string.
				Field handle = MessageBox.class.getDeclaredField("handle");
				handle.setAccessible(true);
				OS.g_signal_emit_by_name(handle.getLong(box), "response\0".getBytes(), response);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	static String console() {
		return ui(() -> ConsoleDocument.getCDOS().get());
	}

	/** Waits for the dialog shell with this title. */
	static Shell shell(String title) throws InterruptedException {
		waitFor(() -> findShell(title) != null, "dialog " + title);
		return ui(() -> findShell(title));
	}

	static Shell findShell(String title) {
		for (Shell shell : PlatformUI.getWorkbench().getDisplay().getShells())
			if (!shell.isDisposed() && shell.isVisible() && title.equals(shell.getText()))
				return shell;
		return null;
	}

	static void waitClosed(Shell shell) throws InterruptedException {
		waitFor(() -> shell.isDisposed(), "dialog to close");
	}

	/** The shell's widgets of this class, in the order they were made. */
	static <T extends Control> List<T> widgets(Composite parent, Class<T> type) {
		// Depth first, so a composite's children come right after it and before its later
		// siblings. The indices used by the tests depend on this order.
		List<T> found = new ArrayList<T>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Composite)
				found.addAll(widgets((Composite) child, type));
		}
		return found;
	}

	static List<Text> texts(Shell shell) {
		return ui(() -> widgets(shell, Text.class));
	}

	static void setText(Text text, String value) {
		ui(() -> text.setText(value));
	}

	static String text(Text text) {
		return ui(() -> text.getText());
	}

	/** The button whose label, without its mnemonic, is this. */
	static Button button(Shell shell, String label) {
		return ui(() -> {
			// The "&" mnemonic marker is stripped before comparing.
			for (Button button : widgets(shell, Button.class))
				if (button.getText().replace("&", "").equals(label))
					return button;
			throw new AssertionError("no button " + label);
		});
	}

	static List<Button> checkBoxes(Shell shell) {
		return buttons(shell, SWT.CHECK);
	}

	static List<Button> radios(Shell shell) {
		return buttons(shell, SWT.RADIO);
	}

	static List<Button> buttons(Shell shell, int style) {
		return ui(() -> {
			List<Button> boxes = new ArrayList<Button>();
			for (Button button : widgets(shell, Button.class))
				if ((button.getStyle() & style) != 0)
					boxes.add(button);
			return boxes;
		});
	}

	static boolean enabled(Button button) {
		return ui(() -> button.isEnabled());
	}

	/** Presses a button as a click does; what it opens blocks only the UI thread. */
	static void press(Button button) {
		ui(() -> {
			// setSelection sends no Selection event, so the state is changed first. The event is
			// then sent later, so a modal dialog opened by a listener does not block the test
			// thread.
			if ((button.getStyle() & SWT.CHECK) != 0)
				button.setSelection(!button.getSelection());
			if ((button.getStyle() & SWT.RADIO) != 0)
				button.setSelection(true);
			PlatformUI.getWorkbench().getDisplay().asyncExec(() -> button.notifyListeners(SWT.Selection, null));
		});
	}

	/**
	 * Presses the run button of a dialog whose input is refused: the box has this title and
	 * message, and after it the run button and Close are enabled and Kill is not. Closes the dialog.
	 */
	static void refused(Shell dialog, String run, String title, String message) throws InterruptedException {
		press(button(dialog, run));
		MessageBox box = messageBox(title);
		check(box.getMessage().equals(message), box.getMessage());
		answer(box, GTK.GTK_RESPONSE_OK);
		// Button states are checked only once the box is gone.
		waitFor(() -> openMessageBox() == null, "the box to close");
		check(enabled(button(dialog, run)) && enabled(button(dialog, "Close")) && !enabled(button(dialog, "Kill")),
				run + " and Close enabled, Kill disabled");
		press(button(dialog, "Close"));
		waitClosed(dialog);
	}

	/** Answers the open file chooser with this file, as a user who types it does. */
	static void chooseFile(String path, boolean save) throws InterruptedException {
		waitFor(() -> fileChooser() != 0, "a file chooser");
		ui(() -> {
			// The path must be absolute to form the file URI. Save choosers also get the last path
			// segment as the typed name.
			GTK3.gtk_file_chooser_set_uri(fileChooser(), ("file://" + path + "\0").getBytes());
			if (save)
				GTK.gtk_file_chooser_set_current_name(fileChooser(), (path.substring(path.lastIndexOf('/') + 1) + "\0").getBytes());
		});
		waitFor(() -> {
			// The chooser may take the URI only later, so its filename is polled until it matches.
			// Passing true to cCharPtrToJavaString frees the string that
			// gtk_file_chooser_get_filename allocates.
			long chooser = fileChooser(), name = chooser == 0 ? 0 : GTK3.gtk_file_chooser_get_filename(chooser);
			return name != 0 && path.equals(Converter.cCharPtrToJavaString(name, true));
		}, "the file chooser to take " + path);
		ui(() -> OS.g_signal_emit_by_name(fileChooser(), "response\0".getBytes(), GTK.GTK_RESPONSE_ACCEPT));
		waitFor(() -> fileChooser() == 0, "the file chooser to close");
	}

	/** Cancels the open file chooser, if there is one. */
	static void cancelFileChooser() {
		ui(() -> {
			if (fileChooser() != 0)
				OS.g_signal_emit_by_name(fileChooser(), "response\0".getBytes(), GTK.GTK_RESPONSE_CANCEL);
		});
	}

	static long fileChooser() {
		// If several file choosers are visible, the last one in the toplevel list wins.
		// g_list_free frees only the list, not the windows.
		long found = 0, list = GTK.gtk_window_list_toplevels();
		for (long item = list; item != 0; item = OS.g_list_next(item)) {
			long window = OS.g_list_data(item);
			if ("GtkFileChooserDialog".equals(Converter.cCharPtrToJavaString(OS.G_OBJECT_TYPE_NAME(window), false))
					&& GTK.gtk_widget_get_visible(window))
				found = window;
		}
		OS.g_list_free(list);
		return found;
	}

	static String read(IFile file) throws Exception {
		// Files written by outside processes are unknown to the workspace until refreshed; depth 0
		// refreshes the file alone.
		file.refreshLocal(0, null);
		return new String(file.getContents().readAllBytes());
	}
}
