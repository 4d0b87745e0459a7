/*
 * Opens model files in the plug-in's model editor and checks the colours of comment, section and
 * keyword text. It checks that saving writes an XML copy with the .maml extension beside the file,
 * and that the Navigator's "Convert to .ma" pop-up item writes the model back from that copy. The
 * last test runs the container collector directly on strings, on a thread of its own. Editor and
 * widget calls go through Ide.ui because SWT requires them on the UI thread.
 */
package ZalraVik.tests;

import java.io.CharArrayReader;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.views.navigator.ResourceNavigator;

import ZalraVik.couplingSyntaxEditor.ICDColorConstants;
import ZalraVik.couplingSyntaxEditor.cseEditor;
import ZalraVik.couplingSyntaxEditor.convertToXML.Container;
import ZalraVik.couplingSyntaxEditor.convertToXML.containerCollect;

/**
 * The model editor, its .maml copy and the pop-up item that turns a .maml back into a .ma.
 */
public class EditorTest {

	/**
	 * "% a model" plus its newline is 10 characters, so "[top]" begins at offset 10.
	 */
	static final String MODEL = "% a model\n[top]\ncomponents : q@Queue\nout : out1\n\n[q]\npreparation : 00:00:00:010\n";

	static final String RULE = "rule : 1 100 { (0,0) = 1 and (truecount = 3 or truecount = 4) } or { (0,0) = 0 and truecount = 3 } or { (0,0) = 1 and truecount = 5 }";

	/** A comment inside [top], and a rule line longer than 100 characters followed by another section. */
	static final String SAVED = MODEL.replace("[top]\n", "[top]\n% the queue's settings follow\n") + "\n[life-rule]\n" + RULE + "\n\n[life]\ndim : (10,10)\n";

	static IEditorPart open(IFile ma) throws Exception {
		Ide.select(ma);
		// openEditor throws a checked exception, which a Supplier cannot, so it is wrapped in a
		// RuntimeException.
		return Ide.ui(() -> {
			try {
				return IDE.openEditor(Ide.page(), ma);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	static RGB colour(IEditorPart editor, int offset) {
		// The editor adapts to its StyledText, and the style range at the offset carries the
		// foreground colour the editor set.
		return Ide.ui(() -> ((StyledText) editor.getAdapter(Control.class)).getStyleRangeAtOffset(offset).foreground.getRGB());
	}

	public void testModelOpensWithItsColours() throws Exception {
		IEditorPart editor = open(Ide.file(Ide.project("edit"), "colours.ma", MODEL));
		Ide.check(editor instanceof cseEditor, "" + editor);
		// Offset 0 is the "%" of the comment line, 11 is the "t" of "top" inside "[top]", and 17
		// is the "o" of "components", the first word of [top]'s body.
		Ide.check(colour(editor, 0).equals(ICDColorConstants.COMMENT), "comment colour");
		Ide.check(colour(editor, 11).equals(ICDColorConstants.CONTAINER), "container colour");
		Ide.check(colour(editor, 17).equals(ICDColorConstants.KEYWORD), "keyword colour");
		Ide.ui(() -> Ide.page().closeAllEditors(false));
	}

	public void testSaveWritesMamlThatConvertsBack() throws Exception {
		IProject project = Ide.project("edit");
		IFile ma = Ide.file(project, "m.ma", MODEL);
		IEditorPart editor = open(ma);
		Ide.ui(() -> {
			((cseEditor) editor).getDocumentProvider().getDocument(editor.getEditorInput()).set(SAVED);
			editor.doSave(null);
			Ide.page().closeAllEditors(false);
		});
		IFile maml = project.getFile("m.maml");
		Ide.check(maml.exists(), "the .maml is a resource right after the save");
		String xml = Ide.read(maml);
		// Each element's text keeps the space that follows the colon in the .ma line.
		Ide.check(xml.contains("<top>") && xml.contains("<components> q@Queue</components>")
				&& xml.contains("<preparation> 00:00:00:010</preparation>"), xml);

		IFile cdd = Ide.file(project, "n.cdd", MODEL);
		Ide.ui(() -> {
			try {
				// A .cdd file opened with the editor's id must also give a .maml with the same
				// base name.
				IEditorPart other = IDE.openEditor(Ide.page(), cdd, "ZalraVik.couplingSyntaxEditor.cseEditor");
				((cseEditor) other).getDocumentProvider().getDocument(other.getEditorInput()).set(SAVED);
				other.doSave(null);
				Ide.page().closeAllEditors(false);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		Ide.check(project.getFile("n.maml").exists(), "n.maml beside n.cdd");

		// m.ma is deleted so that its reappearance shows the conversion ran.
		ma.delete(true, null);
		Ide.select(maml);
		popUp(false);
		// Only showing the menu must not convert anything; the half-second wait gives a conversion
		// started by mistake time to write the file.
		Thread.sleep(500);
		Ide.check(!ma.getLocation().toFile().exists(), "no conversion before the item is picked");
		popUp(true);
		Ide.waitFor(() -> ma.getLocation().toFile().exists(), "m.ma written again");
		String text = Ide.read(ma);
		// The round trip must keep the comments as "%" lines rather than "comment :" entries, keep
		// the long rule whole, and keep the section that follows it.
		Ide.check(text.contains("[top]") && text.contains("components : q@Queue") && text.contains("[q]")
				&& text.contains("preparation : 00:00:00:010") && text.contains("% a model")
				&& text.contains("% the queue's settings follow") && !text.contains("comment :")
				&& text.contains(RULE) && text.contains("[life]") && text.contains("dim : (10,10)"), text);
	}

	/** Shows the Navigator's pop-up menu and picks Convert to .ma, or only shows it. */
	static void popUp(boolean pick) {
		Ide.ui(() -> {
			Menu menu = ((ResourceNavigator) Ide.page().findView(Ide.NAVIGATOR)).getViewer().getControl().getMenu();
			// Show lets the menu's items be filled before they are read, and Hide puts the menu
			// back.
			menu.notifyListeners(SWT.Show, null);
			for (MenuItem item : menu.getItems())
				if (pick && item.getText().replace("&", "").equals("Convert to .ma"))
					PlatformUI.getWorkbench().getDisplay().asyncExec(() -> item.notifyListeners(SWT.Selection, null));
			menu.notifyListeners(SWT.Hide, null);
		});
	}

	/** The containers of the text, collected on a thread of its own that must end. */
	static LinkedList collect(String text) throws InterruptedException {
		AtomicReference<LinkedList> list = new AtomicReference<LinkedList>();
		// The collector runs on its own thread so that a loop that never ends fails the check
		// after 10 seconds instead of hanging the test. As a daemon thread it does not keep the
		// JVM alive.
		Thread collector = new Thread(() -> list.set(new containerCollect().collect(new CharArrayReader(text.toCharArray()))));
		collector.setDaemon(true);
		collector.start();
		collector.join(10000);
		Ide.check(list.get() != null, "collect ends");
		return list.get();
	}

	public void testLastContainerWithoutFinalNewlineIsKept() throws Exception {
		LinkedList list = collect("[top]\ncomponents : q@Queue\n[q]\npreparation : 00:00:00:010");
		Container last = (Container) list.getLast();
		// The text ends without a newline after its last line, and that line must still be kept as
		// an item of container q.
		Ide.check(last.getName().equals("q") && last.getListOfItems().hasNext(), "the last container and its line");
		list = collect("[top]\ncomponents : q@Queue\n[q]");
		// A header with no body at the very end of the text must still give a container.
		Ide.check(((Container) list.getLast()).getName().equals("q"), "a header at the end of the file");
	}
}
