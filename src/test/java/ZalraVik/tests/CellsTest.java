/*
 * Drives the cell-model tools of the plug-in's menu through their dialogs in the running IDE. Each
 * test builds the "cells" project with model m.ma and value file v.val, opens a tool, fills its
 * text fields by index, presses Proceed and compares the file the tool writes with the expected
 * text. Field, box and button indexes follow the order in which the dialog makes its widgets, so a
 * change in a dialog's layout changes them. The last tests save each dialog to a .bat file and
 * load it back.
 */
package ZalraVik.tests;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Random initial state, Remove dimension, Convert model, VAL to MAP and Bitmap to values on a
 * model of the test's own with two cell models.
 */
public class CellsTest {

	/**
	 * life is 3 x 4 with initial value 0 and row 1 set to 0110, and heat is 2 x 2; every expected
	 * output below follows from these numbers.
	 */
	static final String MODEL = "[top]\ncomponents : life@Life heat@Heat\n[life]\ntype : cell\ndim : (3,4)\ninitialvalue : 0\n"
			+ "initialrowvalue : 1 0110\nlocaltransition : life-rule\n[heat]\ntype : cell\ndim : (2,2)\n[life-rule]\nrule : 1 100 { t }\n";

	static IProject cells() throws Exception {
		IProject project = Ide.project("cells");
		Ide.file(project, "m.ma", MODEL);
		// Two cells of life are set, at opposite corners: 5 at (0,0) and 7 at (2,3).
		Ide.file(project, "v.val", "(0,0) = 5\n(2,3) = 7\n");
		return project;
	}

	/** Runs the dialog and waits for the file it writes. */
	static String proceed(Shell dialog, IProject project, String output) throws Exception {
		// The old output is deleted so that the wait below sees only the file this run writes; a
		// non-empty file on disk then counts as done.
		project.getFile(output).delete(true, null);
		Ide.press(Ide.button(dialog, "Proceed"));
		Ide.waitFor(() -> project.getFile(output).getLocation().toFile().length() > 0, output);
		// The dialog is expected to close by itself once it has written the file.
		Ide.waitClosed(dialog);
		return Ide.read(project.getFile(output));
	}

	public void testRandomStateFollowsItsRule() throws Exception {
		IProject project = cells();
		Shell dialog = ToolsTest.open(project.getFile("m.ma"), "Create VAL file with random initial state", "Create VAL file with random initial state");
		Ide.press(Ide.radios(dialog).get(2)); // pinball: n cells 9, one cell 6
		Ide.setText(Ide.texts(dialog).get(1), "3");
		String val = proceed(dialog, project, "life.val");
		String[] lines = val.split("\n");
		// life has 3 x 4 = 12 cells, so there are 12 lines from (0,0) to (2,3). The "3" entered
		// gives three cells of 9, pinball adds one of 6, and the other 8 stay 0. split with limit
		// -1 gives the count plus one pieces, hence 4, 2 and 9. The first line is checked only for
		// its eight-character prefix "(0,0) = ".
		Ide.check(lines.length == 12 && lines[0].equals("(0,0) = " + lines[0].substring(8)) && lines[11].startsWith("(2,3) = ")
				&& val.split("= 9\n", -1).length == 4 && val.split("= 6\n", -1).length == 2 && val.split("= 0\n", -1).length == 9, val);
	}

	public void testRemoveDimensionGivesALogPerIndex() throws Exception {
		IProject project = cells();
		// Two messages whose cells have four coordinates; the first coordinate is 1 in the first
		// message and 0 in the second.
		IFile log = Ide.file(project, "d.log", "Mensaje Y / 00:00:00:000 / c(1,2,3,4)(03) / out / 1.00000 para top(01)\n"
				+ "Mensaje X / 00:00:00:010 / top(01) / in / 1.00000 para c(0,1,1,1)(02)\n");
		Shell dialog = ToolsTest.open(log, "Remove Dimension", "Remove Dimension");
		Ide.setText(Ide.texts(dialog).get(1), "2");
		Ide.press(Ide.checkBoxes(dialog).get(0));
		String second = proceed(dialog, project, "d-1.log");
		// Each message lands in the log named after its cell's first coordinate, with that
		// coordinate dropped: c(1,2,3,4) goes to d-1.log as c(2,3,4), and c(0,1,1,1) goes to
		// d-0.log as c(1,1,1), while top(01) is left as it was.
		Ide.check(second.equals("Mensaje Y / 00:00:00:000 / c(2,3,4)(03) / out / 1.00000 para top(01)\n")
				&& Ide.read(project.getFile("d-0.log")).equals("Mensaje X / 00:00:00:010 / top(01) / in / 1.00000 para c(1,1,1)(02)\n"), second);
	}

	public void testConvertModelWritesTheValuesAsRows() throws Exception {
		IProject project = cells();
		Shell dialog = ToolsTest.open(project.getFile("m.ma"), "Convert Model", "Convert to CD++");
		Ide.setText(Ide.texts(dialog).get(1), "out.ma");
		Ide.setText(Ide.texts(dialog).get(2), "v.val");
		String out = proceed(dialog, project, "out.ma");
		// The values become one initialrowvalue line per row, four digits wide from dim (3,4),
		// written after localtransition. Row 0 takes 5 from (0,0), row 2 takes 7 from (2,3), and
		// row 1 keeps the model's 0110.
		Ide.check(out.equals(MODEL.replace("initialrowvalue : 1 0110\nlocaltransition : life-rule\n",
				"localtransition : life-rule\ninitialrowvalue : 0 5000\ninitialrowvalue : 1 0110\ninitialrowvalue : 2 0007\n")), out);
	}

	public void testValToMapListsEveryCell() throws Exception {
		IProject project = cells();
		Shell dialog = ToolsTest.open(project.getFile("m.ma"), "VAL to MAP", "VAL to MAP");
		Ide.setText(Ide.texts(dialog).get(1), "v.val");
		String map = proceed(dialog, project, "v.map");
		Ide.check(map.equals("5\n0\n0\n0\n0\n1\n1\n0\n0\n0\n0\n7\n"), map);
	}

	/** A 2 x 2 bitmap: black, white on the top row; grey levels 51, 102 below. */
	static void bitmap(IProject project) throws Exception {
		// A 54-byte header, the BMP standard file and info headers, describes a 2 x 2, 24-bit
		// image followed by 16 bytes of pixels. Each row holds 2 * 3 = 6 bytes padded to 8, for 70
		// bytes in all.
		ByteBuffer bmp = ByteBuffer.allocate(70).order(ByteOrder.LITTLE_ENDIAN);
		bmp.put((byte) 'B').put((byte) 'M').putInt(70).putInt(0).putInt(54).putInt(40).putInt(2).putInt(2).putShort((short) 1)
				.putShort((short) 24).putInt(0).putInt(16);
		bmp.position(54);
		bmp.put(new byte[] { 51, 51, 51, 102, 102, 102, 0, 0, 0, 0, 0, -1, -1, -1, 0, 0 });
		IFile file = project.getFile("g.bmp");
		// An earlier test may have left g.bmp behind, and IFile.create fails on a resource that
		// already exists.
		if (file.exists())
			file.delete(true, null);
		file.create(new ByteArrayInputStream(bmp.array()), true, null);
	}

	public void testBitmapGreyLevelsScaleIntoTheBounds() throws Exception {
		IProject project = cells();
		bitmap(project);
		Shell first = ToolsTest.open(project.getFile("m.ma"), "Convert Bmp to VAL", "Convert Bmp to VAL");
		// This first dialog only ticks the advanced box and closes, so the second opening can show
		// whether the dialog keeps that choice.
		Ide.press(Ide.checkBoxes(first).get(1));
		Ide.press(Ide.button(first, "Close"));
		Ide.waitClosed(first);
		Shell dialog = ToolsTest.open(project.getFile("m.ma"), "Convert Bmp to VAL", "Convert Bmp to VAL");
		Ide.check(Ide.ui(() -> Ide.checkBoxes(dialog).get(1).getSelection() && Ide.texts(dialog).get(6).getEnabled()),
				"the advanced box ticked and its field enabled, as the last dialog left them");
		Ide.press(Ide.checkBoxes(dialog).get(1));
		Ide.ui(() -> Ide.widgets(dialog, Combo.class).get(0).select(1)); // heat, 2 x 2
		List<Text> texts = Ide.texts(dialog);
		Ide.setText(texts.get(1), "g.bmp");
		Ide.setText(texts.get(2), "g.val");
		Ide.setText(texts.get(4), "10");
		String val = proceed(dialog, project, "g.val");
		// Grey levels scale linearly into 0 to 10, the bound entered in field 4. Black gives 0,
		// white (255) gives 10, 51 gives 51 / 255 * 10 = 2 and 102 gives 4. The bitmap's top row
		// is written as row 0.
		Ide.check(val.equals("(0,0) = 0.0000\n(0,1) = 10.0000\n(1,0) = 2.0000\n(1,1) = 4.0000\n"), val);
	}

	public void testNoStateTypeIsRefused() throws Exception {
		Shell dialog = ToolsTest.open(cells().getFile("m.ma"), "Create VAL file with random initial state", "Create VAL file with random initial state");
		// Proceeding with no radio button chosen must bring up the error box and leave the dialog
		// usable.
		Ide.refused(dialog, "Proceed", "Error", "You MUST select a state type");
	}

	/** Saves and loads the dialog with the second cell model (and state type) chosen. */
	static void saveAndLoad(IProject project, String item, String title, int[] fields, String[] values) throws Exception {
		Shell dialog = ToolsTest.open(project.getFile("m.ma"), item, title);
		// Index 1 of the combo is heat, the second cell model, so a reload that fell back to the
		// first model would show up.
		Ide.ui(() -> Ide.widgets(dialog, Combo.class).get(0).select(1));
		// Dialogs without radio buttons have no state type to set.
		if (!Ide.radios(dialog).isEmpty())
			Ide.press(Ide.radios(dialog).get(1));
		for (int i = 0; i < fields.length; i++)
			Ide.setText(Ide.texts(dialog).get(fields[i]), values[i]);
		List<Text> texts = ToolsTest.saveAndLoad(dialog, project, "cells.bat");
		Ide.check(Ide.ui(() -> Ide.widgets(dialog, Combo.class).get(0).getText()).equals("heat"), title + ": the cell model");
		for (int i = 0; i < fields.length; i++)
			Ide.check(Ide.text(texts.get(fields[i])).equals(values[i]), title + ": " + Ide.text(texts.get(fields[i])));
		// After the load, field 0 must show the model name m.ma, and the advanced box (index 1 in
		// the bitmap dialog, 0 elsewhere) must come back unticked.
		Ide.check(Ide.text(texts.get(0)).equals("m.ma") && !Ide.ui(() -> Ide.checkBoxes(dialog).get(title.equals("Convert Bmp to VAL") ? 1 : 0)
				.getSelection()), title + ": the model, no advanced");
		Ide.press(Ide.button(dialog, "Close"));
		Ide.waitClosed(dialog);
	}

	public void testSaveThenLoadBatRestoresTheFields() throws Exception {
		IProject project = cells();
		saveAndLoad(project, "Create VAL file with random initial state", "Create VAL file with random initial state", new int[] { 1 },
				new String[] { "3" });
		saveAndLoad(project, "Convert Model", "Convert to CD++", new int[] { 1, 2 }, new String[] { "out.ma", "v.val" });
		saveAndLoad(project, "VAL to MAP", "VAL to MAP", new int[] { 1 }, new String[] { "v.val" });
		bitmap(project);
		saveAndLoad(project, "Convert Bmp to VAL", "Convert Bmp to VAL", new int[] { 1, 2, 4 }, new String[] { "g.bmp", "g.val", "10" });

		// Remove Dimension works on a log rather than on the model, so it is checked on its own,
		// with an empty d.log and its own .bat file.
		Shell remdim = ToolsTest.open(Ide.file(project, "d.log", ""), "Remove Dimension", "Remove Dimension");
		Ide.setText(Ide.texts(remdim).get(1), "3");
		List<Text> texts = ToolsTest.saveAndLoad(remdim, project, "remdim.bat");
		Ide.check(Ide.text(texts.get(0)).equals("d.log") && Ide.text(texts.get(1)).equals("3"), "remove dimension fields");
		Ide.press(Ide.button(remdim, "Close"));
		Ide.waitClosed(remdim);
	}
}
