/*
 * Tests the Drawlog and Drawlog 3D dialogs end to end through the Ide helpers. The simulated
 * method writes a one-component cell model and runs it from the Simulate Project menu, which
 * leaves a .log beside the .ma. The open method then opens a drawlog dialog on that model and
 * fills its fields, and the drawlog method runs it and reads back the .drw it writes. Fields are
 * reached by position in the dialog: 0 is the model, 1 the log, 2 the output name, 7 the width, 8
 * the precision and 9 the slice, so the tests depend on the dialog's field order.
 */
package ZalraVik.tests;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Drawlog and Drawlog 3D on a log of the simulator stand-in.
 */
public class DrawlogTest {

	/** A model simulated from the menu, its log beside it; returns the .ma. */
	static IFile simulated(IProject project, String name, String cell) throws Exception {
		// The model text is a [top] section naming the model as its component, then a section of
		// that name holding the cell lines, so each cell argument must end with its own newline.
		IFile ma = Ide.file(project, name + ".ma", "[top]\ncomponents : " + name + "\n\n[" + name + "]\n" + cell);
		Ide.select(ma);
		Ide.pick("Simulate Project");
		// The simulation must finish before open is called, because open types in the log name and
		// the drawlog reads that log.
		SimulateTest.simulate(Ide.shell("Simulate Project"), name);
		return ma;
	}

	/** Opens the dialog of the menu item on the model and its log, width 5 and one digit. */
	static Shell open(IFile ma, String item) throws Exception {
		Ide.select(ma);
		Ide.pick(item);
		Shell dialog = Ide.shell("Drawlog");
		List<Text> texts = Ide.texts(dialog);
		Ide.setText(texts.get(0), ma.getName());
		// The log name is built from the model name, so "life.ma" becomes "life.log".
		Ide.setText(texts.get(1), ma.getName().replace(".ma", ".log"));
		Ide.setText(texts.get(7), "5");
		Ide.setText(texts.get(8), "1");
		return dialog;
	}

	static String drawlog(Shell dialog, IFile drw) throws Exception {
		Ide.press(Ide.button(dialog, "Drawlog"));
		Ide.waitClosed(dialog);
		// The test reads the file only after an editor on the .drw has opened, so it never reads a
		// file that is still being written.
		Ide.waitFor(() -> Ide.page().findEditor(new FileEditorInput(drw)) != null, "the drawlog in an editor");
		return Ide.read(drw);
	}

	public void testDrawlogShowsTheInitialValues() throws Exception {
		IProject project = Ide.project("draw");
		// dim (2,3) gives 2 rows of 3 columns, and initialrowvalue sets row 1 to 0, 1, 1. With
		// width 5 each cell takes five characters, so the border is 15 dashes. With precision 1
		// each one prints as "1.0". The expected output shows zeros as blanks, so row 0 is empty.
		IFile ma = simulated(project, "life", "type : cell\ndim : (2,3)\ninitialvalue : 0\ninitialrowvalue : 1 011\n");
		Shell dialog = open(ma, "Drawlog");
		Ide.setText(Ide.texts(dialog).get(2), "life.drw");
		String drw = drawlog(dialog, project.getFile("life.drw"));
		Ide.check(drw.equals("Line : 1 - Time: 00:00:00:000\n"
				+ "        0    1    2\n"
				+ "   +---------------+\n"
				+ "  0|               |\n"
				+ "  1|       1.0  1.0|\n"
				+ "   +---------------+\n"), drw);
	}

	public void testDrawlog3DGivesAGridPerPlane() throws Exception {
		IProject project = Ide.project("draw");
		// dim (2,1,2) is drawn as 2 planes, each a grid of one row and two columns. With width 5
		// that gives a 10-dash border, and every cell shows the initial value 3.0.
		IFile ma = simulated(project, "cube", "type : cell\ndim : (2,1,2)\ninitialvalue : 3\n");
		Shell dialog = open(ma, "Drawlog 3D");
		// The .bat is deleted first so that the check after the cancel can tell whether the
		// cancelled save still wrote it.
		project.getLocation().append("Untitled.bat").toFile().delete();
		Ide.press(Ide.button(dialog, "Save as .bat"));
		Ide.waitFor(() -> Ide.fileChooser() != 0, "a file chooser");
		Ide.cancelFileChooser();
		Ide.waitFor(() -> Ide.fileChooser() == 0, "the file chooser to close");
		Ide.check(!project.getLocation().append("Untitled.bat").toFile().exists(), "no .bat written when the save is cancelled");
		String drw = drawlog(dialog, project.getFile("cube.drw"));
		Ide.check(drw.equals("Line : 1 - Time: 00:00:00:000\n"
				+ "Plane 0\n        0    1\n   +----------+\n  0|  3.0  3.0|\n   +----------+\n"
				+ "Plane 1\n        0    1\n   +----------+\n  0|  3.0  3.0|\n   +----------+\n"), drw);
	}

	public void testEmptyLogFieldIsRefused() throws Exception {
		IProject project = Ide.project("draw");
		// A model with only a [top] section has no cell model. The cleared log field must make
		// Drawlog show the "Simulation Stopped" message.
		Shell dialog = open(Ide.file(project, "empty.ma", "[top]\n"), "Drawlog");
		Ide.setText(Ide.texts(dialog).get(1), "");
		Ide.refused(dialog, "Drawlog", "Simulation Stopped", "Enter log file");
	}

	/** With no model the automatic name is empty; an output name typed then unticks it. */
	public void testTypedOutputNameUnticksTheAutomaticName() throws Exception {
		IProject project = Ide.project("draw");
		Shell dialog = open(Ide.file(project, "empty.ma", "[top]\n"), "Drawlog");
		Ide.setText(Ide.texts(dialog).get(0), "");
		Button automatic = Ide.checkBoxes(dialog).get(0);
		Ide.ui(() -> { // ticked at once, before the name is typed
			automatic.setSelection(true);
			automatic.notifyListeners(SWT.Selection, null);
		});
		Ide.setText(Ide.texts(dialog).get(2), "mine.drw");
		Ide.check(!Ide.ui(() -> automatic.getSelection()), "the automatic name unticked");
	}

	public void testSaveThenLoadBatRestoresTheOptions() throws Exception {
		IProject project = Ide.project("draw");
		IFile ma = simulated(project, "flat", "type : cell\ndim : (2,2)\n");
		// Removing any earlier flat.bat lets the wait below see a file written by this save.
		project.getFile("flat.bat").delete(true, null);
		Shell dialog = open(ma, "Drawlog");
		List<Text> texts = Ide.texts(dialog);
		Ide.setText(texts.get(2), "flat.drw");
		// The fifth check box is ticked before field 9 is given the value 2, which is then saved
		// and expected back after the load.
		Button slice = Ide.checkBoxes(dialog).get(4);
		Ide.press(slice);
		Ide.setText(texts.get(9), "2");
		Ide.press(Ide.button(dialog, "Save as .bat"));
		Ide.chooseFile(project.getLocation() + "/flat.bat", true);
		Ide.waitFor(() -> project.getLocation().append("flat.bat").toFile().exists(), "flat.bat");
		// The output, width, precision and slice fields are cleared so that only the load can
		// refill them. Field 9 turning back to "2" is the sign that the load has finished.
		for (int i : new int[] { 2, 7, 8, 9 })
			Ide.setText(texts.get(i), "");
		Ide.press(Ide.button(dialog, "Load .bat"));
		Ide.chooseFile(project.getLocation() + "/flat.bat", false);
		Ide.waitFor(() -> Ide.text(texts.get(9)).equals("2"), "the slice field");
		Ide.check(Ide.text(texts.get(1)).equals("flat.log") && Ide.text(texts.get(2)).equals("flat.drw")
				&& Ide.text(texts.get(7)).equals("5") && Ide.text(texts.get(8)).equals("1"), "log, output, width, precision");
		Ide.press(slice);
		Ide.press(Ide.button(dialog, "Close"));
		Ide.waitClosed(dialog);
	}

	public void testLoadBatSelectsTheSavedCellModel() throws Exception {
		IProject project = Ide.project("draw");
		// The file holds two cell models, "two" (2 by 2) and "heat" (1 by 1). Picking the second
		// one checks that the load restores a choice that is not the default.
		IFile ma = simulated(project, "two", "type : cell\ndim : (2,2)\n\n[heat]\ntype : cell\ndim : (1,1)\n");
		for (String item : new String[] { "Drawlog", "Drawlog 3D" }) {
			// Each menu item saves to its own batch file, named by the item with its spaces
			// removed, so "Drawlog 3D" gives "Drawlog3D.bat".
			String bat = project.getLocation() + "/" + item.replace(" ", "") + ".bat";
			Shell dialog = open(ma, item);
			Combo models = Ide.ui(() -> Ide.widgets(dialog, Combo.class).get(0));
			Ide.ui(() -> models.setText("heat"));
			Ide.setText(Ide.texts(dialog).get(2), "two.drw");
			Ide.press(Ide.button(dialog, "Save as .bat"));
			Ide.chooseFile(bat, true);
			Ide.waitFor(() -> new java.io.File(bat).exists(), bat);
			// The model field is emptied so that seeing "two.ma" again shows the load has run
			// before the combo is checked.
			Ide.setText(Ide.texts(dialog).get(0), "");
			Ide.press(Ide.button(dialog, "Load .bat"));
			Ide.chooseFile(bat, false);
			Ide.waitFor(() -> Ide.text(Ide.texts(dialog).get(0)).equals("two.ma"), "the model field");
			Ide.check(Ide.ui(() -> models.getText()).equals("heat"), item + ": the saved cell model");
			Ide.press(Ide.button(dialog, "Close"));
			Ide.waitClosed(dialog);
		}
	}
}
