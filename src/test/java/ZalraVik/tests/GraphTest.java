/*
 * Tests the GrafLog3D, Graph cell and Lattice Translator dialogs. The graphs method builds a
 * project holding a drawlog, a two-line palette and a model with two rule sections. The graflog
 * and lattice methods open their dialogs and fill the fields each test shares. Several tests add a
 * dispose listener that records the console or file state at the moment the dialog closes, which
 * shows the dialog stays open until its work is done. The others check the console report, the
 * refusal of an empty drawlog, the buttons coming back after a failed run, and the round trip of
 * fields through saved .bat files.
 */
package ZalraVik.tests;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Graph log, Graph cells and Lattice translate on a drawlog and a model of the test's own.
 */
public class GraphTest {

	/**
	 * The expected translation keeps both rule sections and the section between them. It drops the
	 * line starting with % and ends each rule section with a blank line.
	 */
	static final String MODEL = "[top]\ncomponents : life@Life\n[life-rule]\n% to the first rule file\nrule : 1 100 { (0,0) = 1 }\n"
			+ "rule : 0 100 { t }\n[life]\ntype : cell\ndim : (3,3)\n[other-rule]\nrule : 2 100 { t }\n";

	static IProject graphs() throws Exception {
		IProject project = Ide.project("graphs");
		Ide.file(project, "a.drw", ToolsTest.drawlog("3.0"));
		// The two palette lines are the ones the GrafLog3D report counts as 2 colour ranges.
		Ide.file(project, "p.col", "0 2 0 0 255\n2 10 255 0 0\n");
		Ide.file(project, "m.ma", MODEL);
		return project;
	}

	static Shell graflog(IProject project) throws Exception {
		Shell dialog = ToolsTest.open(project.getFile("p.col"), "GrafLog3D", "GrafLog3D");
		Ide.setText(Ide.texts(dialog).get(1), "a.drw");
		Ide.press(Ide.checkBoxes(dialog).get(1));
		return dialog;
	}

	static Shell lattice(IProject project) throws Exception {
		Shell dialog = ToolsTest.open(project.getFile("m.ma"), "Lattice Translator", "Lattice Translator");
		Ide.setText(Ide.texts(dialog).get(0), "m.ma");
		Ide.setText(Ide.texts(dialog).get(1), "out.ma");
		Ide.press(Ide.radios(dialog).get(1)); // hexagonal to square
		return dialog;
	}

	public void testGraphLogReportsTheDrawlogAndPalette() throws Exception {
		Shell dialog = graflog(graphs());
		AtomicBoolean reportFirst = new AtomicBoolean();
		// The listener runs when the dialog is disposed. It records whether the renderer's report
		// was already in the console at that point.
		Ide.ui(() -> dialog.addDisposeListener(e -> reportFirst.set(Ide.console().contains("frames"))));
		Ide.press(Ide.button(dialog, "Proceed"));
		Ide.waitClosed(dialog);
		Ide.check(reportFirst.get(), "the dialog open until the renderer ends");
		Ide.check(Ide.console().contains("Would draw a.drw in 2-D, 0 advances over time, scale 0 with palette p.col (2 colour ranges):\n"
				+ "2 frames from 00:00:00:000 to 00:00:00:100, 6 cell values from 1 to 5"), Ide.console());
	}

	public void testGraphCellsKeepsToTheBounds() throws Exception {
		IProject project = graphs();
		Shell dialog = ToolsTest.open(project.getFile("a.drw"), "Graph cell", "Graph cell");
		// Fields 1 to 4 are the cell bounds. Setting them all to 1 narrows the graph to the single
		// cell (1,1), as the expected report states.
		for (int i = 1; i <= 4; i++)
			Ide.setText(Ide.texts(dialog).get(i), "1");
		Ide.press(Ide.button(dialog, "Proceed"));
		Ide.waitFor(() -> Ide.console().contains("frames"), "the renderer's report");
		Ide.check(Ide.console().contains("cells (1,1) to (1,1) of a.drw:\n2 frames from 00:00:00:000 to 00:00:00:100, 2 cell values from 3 to 5"),
				Ide.console());
		Ide.waitClosed(dialog);
	}

	/** A run whose batch file cannot be written says so and gives the buttons back. */
	public void testFailedRunGivesTheButtonsBack() throws Exception {
		IProject project = graphs();
		// A folder in place of tempSimu.bat makes writing that batch file fail with
		// FileNotFoundException. The finally block deletes the folder so other tests on the
		// project are not affected.
		project.getFolder("tempSimu.bat").create(true, true, null);
		try {
			Shell dialog = ToolsTest.open(project.getFile("a.drw"), "Graph cell", "Graph cell");
			for (int i = 1; i <= 4; i++)
				Ide.setText(Ide.texts(dialog).get(i), "1");
			Ide.press(Ide.button(dialog, "Proceed"));
			Ide.waitFor(() -> Ide.console().contains("***Simulation stopped: java.io.FileNotFoundException"), "the failure in the console");
			Ide.waitFor(() -> Ide.enabled(Ide.button(dialog, "Proceed")) && Ide.enabled(Ide.button(dialog, "Close"))
					&& !Ide.enabled(Ide.button(dialog, "Kill")), "Proceed and Close enabled, Kill disabled");
		} finally {
			project.getFolder("tempSimu.bat").delete(true, null);
		}
	}

	public void testLatticeTranslateJoinsTheTranslatedRules() throws Exception {
		IProject project = graphs();
		Shell dialog = lattice(project);
		Ide.press(Ide.checkBoxes(dialog).get(0));
		String folder = project.getLocation() + "/";
		// Deleting out.ma first means a non-empty out.ma at dispose time can only come from this
		// run.
		new File(folder + "out.ma").delete();
		AtomicBoolean joinedFirst = new AtomicBoolean();
		Ide.ui(() -> dialog.addDisposeListener(e -> joinedFirst.set(new File(folder + "out.ma").length() > 0)));
		Ide.press(Ide.button(dialog, "Proceed"));
		Ide.waitClosed(dialog);
		// At close, out.ma must already be joined and the intermediate rule2.ma already removed.
		Ide.check(joinedFirst.get() && !new File(folder + "rule2.ma").exists(), "the dialog open until the model is joined");
		String out = Ide.read(project.getFile("out.ma"));
		Ide.check(out.equals("[top]\ncomponents : life@Life\n[life-rule]\nrule : 1 100 { (0,0) = 1 }\nrule : 0 100 { t }\n\n"
				+ "[life]\ntype : cell\ndim : (3,3)\n[other-rule]\nrule : 2 100 { t }\n\n"), out);
		// After the run only the parsing details file is left. The trans and rule files made for
		// each rule section are deleted.
		Ide.check(!new File(folder + "trans1.ma").exists() && !new File(folder + "rule1.ma").exists() && !new File(folder + "trans2.ma").exists()
				&& new File(folder + "2parsingDetails.txt").exists(), "rule and trans files gone, parsing details kept");
	}

	public void testEmptyDrawlogIsRefused() throws Exception {
		Shell dialog = graflog(graphs());
		Ide.setText(Ide.texts(dialog).get(1), "");
		Ide.refused(dialog, "Proceed", "Simulation Stopped", "DrawLog file is not entered");
	}

	public void testSaveThenLoadBatRestoresTheFields() throws Exception {
		IProject project = graphs();
		Shell dialog = graflog(project);
		// The fourth check box enables field 4, where "-q" is typed. It is unticked again before
		// the dialog closes.
		Button advanced = Ide.checkBoxes(dialog).get(3);
		Ide.press(advanced);
		Ide.setText(Ide.texts(dialog).get(4), "-q");
		// saveAndLoad saves the dialog to the named .bat and loads it back. It returns the text
		// fields so their restored values can be checked.
		List<Text> texts = ToolsTest.saveAndLoad(dialog, project, "graflog.bat");
		Ide.check(Ide.text(texts.get(0)).equals("p.col") && Ide.text(texts.get(1)).equals("a.drw") && Ide.text(texts.get(4)).equals("-q"),
				"graph log fields");
		Ide.press(advanced);
		Ide.press(Ide.button(dialog, "Close"));
		Ide.waitClosed(dialog);

		Shell cells = ToolsTest.open(project.getFile("a.drw"), "Graph cell", "Graph cell");
		Ide.setText(Ide.texts(cells).get(2), "2");
		List<Text> fields = ToolsTest.saveAndLoad(cells, project, "graphcell.bat");
		Ide.check(Ide.text(fields.get(0)).equals("a.drw") && Ide.text(fields.get(2)).equals("2")
				&& !Ide.ui(() -> Ide.checkBoxes(cells).get(0).getSelection() || fields.get(5).getEnabled()), "graph cell fields, no advanced");
		Ide.press(Ide.button(cells, "Close"));
		Ide.waitClosed(cells);

		Shell translate = lattice(project);
		texts = ToolsTest.saveAndLoad(translate, project, "ltrans.bat");
		Ide.check(Ide.text(texts.get(0)).equals("m.ma") && Ide.text(texts.get(1)).equals("out.ma"), "lattice fields");
		Ide.press(Ide.button(translate, "Close"));
		Ide.waitClosed(translate);
	}
}
