/*
 * Exercises the drawlog and log tools through their dialogs. Extract takes one cell's values over
 * time, Compare lists the cells that differ between two drawlogs, and Count Messages tallies X and
 * Y messages up to a stop time. Each test writes its input into a project, opens the dialog with
 * that file selected, fills text fields by position and presses Proceed. It then compares the
 * written file or the console text exactly. saveAndLoad and the automatic-name test cover the
 * batch files that the dialogs save and reload.
 */
package ZalraVik.tests;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Extract, Compare and Count messages on drawlogs and a log of the test's own.
 */
public class ToolsTest {

	/**
	 * Builds two frames of a 2 by 2 drawlog, at 0 and 100 ms. middle becomes cell (1,1) of the
	 * first frame; the second frame holds 5.0 in that cell whatever middle is.
	 */
	static String drawlog(String middle) {
		return "Line : 1 - Time: 00:00:00:000\n        0    1\n   +----------+\n  0|  1.0     |\n  1|  2.0  " + middle
				+ "|\n   +----------+\nLine : 3 - Time: 00:00:00:100\n        0    1\n   +----------+\n"
				+ "  0|  1.0     |\n  1|  2.0  5.0|\n   +----------+\n";
	}

	/**
	 * Three messages: X at 10 ms, Y at 20 ms and X at two seconds. A one-second stop counts only
	 * the first two.
	 */
	static final String LOG = "Mensaje X / 00:00:00:010 / top(01) / in1 / 1.50000 para q(02)\n"
			+ "Mensaje Y / 00:00:00:020 / q(02) / out / 1.50000 para top(01)\n"
			+ "Mensaje X / 00:00:02:000 / top(01) / in1 / 3.00000 para q(02)\n";

	/** Opens the dialog of the menu item with the file selected. */
	static Shell open(IFile file, String item, String title) throws Exception {
		Ide.select(file);
		Ide.pick(item);
		return Ide.shell(title);
	}

	static void proceed(Shell dialog) throws InterruptedException {
		Ide.press(Ide.button(dialog, "Proceed"));
		Ide.waitClosed(dialog);
	}

	public void testExtractWithAndWithoutTimeStamps() throws Exception {
		IProject project = Ide.project("tools");
		IFile drw = Ide.file(project, "a.drw", drawlog("3.0"));
		Shell dialog = open(drw, "Extract from Drawlog file", "Extract from Drawlog file");
		List<Text> texts = Ide.texts(dialog);
		Ide.setText(texts.get(1), "a.out");
		Ide.setText(texts.get(2), "1");
		Ide.setText(texts.get(3), "1");
		proceed(dialog);
		// Field 2 is the row and field 3 the column; with 1 and 1 and no time stamps, Extract
		// gives cell (1,1) of each frame, 3.0 then 5.0.
		Ide.check(Ide.read(project.getFile("a.out")).equals("3.0\n5.0\n"), Ide.read(project.getFile("a.out")));

		dialog = open(drw, "Extract from Drawlog file", "Extract from Drawlog file");
		texts = Ide.texts(dialog);
		Ide.setText(texts.get(1), "stamped.out");
		Ide.setText(texts.get(2), "1");
		// Row 1, column 0 holds 2.0 in both frames; with the fourth box pressed, each value is
		// preceded by its frame's time.
		Ide.setText(texts.get(3), "0");
		Ide.press(Ide.checkBoxes(dialog).get(3));
		proceed(dialog);
		String out = Ide.read(project.getFile("stamped.out"));
		Ide.check(out.equals("00:00:00:000 2.0\n00:00:00:100 2.0\n"), out);
	}

	public void testCompareReportsTheCellThatDiffers() throws Exception {
		IProject project = Ide.project("tools");
		Ide.file(project, "b.drw", drawlog("3.0"));
		Shell dialog = open(Ide.file(project, "c.drw", drawlog("4.5")), "Compare", "Compare");
		List<Text> texts = Ide.texts(dialog);
		Ide.setText(texts.get(1), "b.drw");
		Ide.setText(texts.get(2), "compared.out");
		proceed(dialog);
		String out = Ide.read(project.getFile("compared.out"));
		// Only the first frame differs: 4.5 in c.drw against 3.0 in b.drw gives -1.5, the second
		// file's value minus the first's.
		Ide.check(out.equals("Time 00:00:00:000 cell (1,1): 4.5 and 3.0, difference -1.5\n1 differences between c.drw and b.drw\n"), out);
	}

	public void testCountStopsAtTheStopTime() throws Exception {
		IProject project = Ide.project("tools");
		Shell dialog = open(Ide.file(project, "q.log", LOG), "Count Messages", "Count Messages");
		Ide.press(Ide.checkBoxes(dialog).get(0));
		List<Text> texts = Ide.texts(dialog);
		for (int i = 1; i <= 4; i++)
			Ide.setText(texts.get(i), i == 3 ? "01" : "00");
		proceed(dialog);
		Ide.waitFor(() -> Ide.console().contains("Total : 2"), "the count in the console");
		Ide.check(Ide.console().contains("X : 1\nY : 1\n"), Ide.console());
	}

	public void testEmptyXIsRefused() throws Exception {
		IProject project = Ide.project("tools");
		Shell dialog = open(Ide.file(project, "a.drw", drawlog("3.0")), "Extract from Drawlog file", "Extract from Drawlog file");
		Ide.setText(Ide.texts(dialog).get(2), "");
		Ide.refused(dialog, "Proceed", "Simulation Stopped", "X value is not entered");
	}

	/** Saves the dialog as a .bat, empties the fields, loads the .bat and returns the fields. */
	static List<Text> saveAndLoad(Shell dialog, IProject project, String bat) throws Exception {
		// Deleting the old file first means the exists-wait passes only if this save writes it.
		project.getFile(bat).delete(true, null);
		String path = project.getLocation() + "/" + bat;
		Ide.press(Ide.button(dialog, "Save as .bat"));
		Ide.chooseFile(path, true);
		Ide.waitFor(() -> new java.io.File(path).exists(), bat);
		List<Text> texts = Ide.texts(dialog);
		// All fields are emptied, so the wait on field 0 and the caller's checks can pass only
		// with values read back from the file.
		for (Text text : texts)
			Ide.setText(text, "");
		Ide.press(Ide.button(dialog, "Load .bat"));
		Ide.chooseFile(path, false);
		Ide.waitFor(() -> !Ide.text(texts.get(0)).isEmpty(), "the loaded fields");
		return texts;
	}

	public void testAutomaticNameCountsOnInBaseTen() throws Exception {
		IProject project = Ide.project("tools");
		ZalraVik.ZalraVikPlugin.getDefault().getPreferenceStore().setValue("batchChoice", 3);
		// Removes any run9.bat already there, so the final wait passes only if this save writes
		// it.
		project.getFile("run9.bat").delete(true, null);
		Shell dialog = open(Ide.file(project, "q.log", LOG), "Count Messages", "Count Messages");
		String path = project.getLocation() + "/run08.bat";
		// An existing run08.bat makes the save ask what to do. Automatic then saves under the next
		// number: 08 is read in base ten and becomes 9, without the leading zero.
		new java.io.File(path).createNewFile();
		Ide.press(Ide.button(dialog, "Save as .bat"));
		Ide.chooseFile(path, true);
		Ide.press(Ide.button(Ide.shell("File currently exists"), "Automatic"));
		Ide.told("Saving File", "The file has been saved as run9.bat");
		Ide.waitFor(() -> project.getLocation().append("run9.bat").toFile().exists(), "run9.bat after run08.bat");
	}

	public void testSaveThenLoadBatRestoresTheFields() throws Exception {
		IProject project = Ide.project("tools");
		IFile drw = Ide.file(project, "a.drw", drawlog("3.0"));
		Shell dialog = open(drw, "Extract from Drawlog file", "Extract from Drawlog file");
		Ide.setText(Ide.texts(dialog).get(1), "a.out");
		Ide.setText(Ide.texts(dialog).get(2), "1");
		Ide.press(Ide.checkBoxes(dialog).get(3));
		List<Text> texts = saveAndLoad(dialog, project, "extract.bat");
		Ide.check(Ide.text(texts.get(0)).equals("a.drw") && Ide.text(texts.get(1)).equals("a.out")
				&& Ide.text(texts.get(2)).equals("1") && Ide.text(texts.get(4)).isEmpty()
				&& !Ide.ui(() -> Ide.checkBoxes(dialog).get(3).getSelection()), "extract fields and time stamp flag");
		Ide.press(Ide.button(dialog, "Close"));
		Ide.waitClosed(dialog);

		Shell compare = open(drw, "Compare", "Compare");
		Ide.setText(Ide.texts(compare).get(1), "a.drw");
		Ide.setText(Ide.texts(compare).get(2), "same.out");
		texts = saveAndLoad(compare, project, "compare.bat");
		Ide.check(Ide.text(texts.get(0)).equals("a.drw") && Ide.text(texts.get(1)).equals("a.drw")
				&& Ide.text(texts.get(2)).equals("same.out") && Ide.text(texts.get(3)).isEmpty(), "compare fields");
		Ide.press(Ide.button(compare, "Close"));
		Ide.waitClosed(compare);

		Shell count = open(Ide.file(project, "q.log", LOG), "Count Messages", "Count Messages");
		// Removing Untitled.bat first lets the check after cancelling show that the cancelled save
		// wrote nothing.
		project.getLocation().append("Untitled.bat").toFile().delete();
		Ide.press(Ide.button(count, "Save as .bat"));
		// fileChooser() returns 0 while no chooser is open, so these two waits frame the cancel.
		Ide.waitFor(() -> Ide.fileChooser() != 0, "a file chooser");
		Ide.cancelFileChooser();
		Ide.waitFor(() -> Ide.fileChooser() == 0, "the file chooser to close");
		Ide.check(!project.getLocation().append("Untitled.bat").toFile().exists(), "no .bat written when the save is cancelled");
		texts = saveAndLoad(count, project, "count.bat");
		// The count dialog was saved without being filled. Reloaded, it gives 999 in field 4 and
		// the first box selected with field 1 disabled, which the message calls end of file.
		Ide.check(Ide.text(texts.get(0)).equals("q.log") && Ide.text(texts.get(4)).equals("999")
				&& Ide.ui(() -> Ide.checkBoxes(count).get(0).getSelection() && !Ide.texts(count).get(1).isEnabled()),
				"count fields and end of file");
		Ide.press(Ide.button(count, "Close"));
		Ide.waitClosed(count);
	}
}
