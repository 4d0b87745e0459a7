/*
 * Runs Simulate Project end to end. A cell model coupled with a queue, plus an event file, is
 * written into a project; the dialog is filled and run, and the out and log files are compared
 * with exact text. Further tests cover refusing an empty model field, a model naming an unknown
 * type, saving and reloading the dialog as a batch file, and stopping a long run with Kill. Text
 * fields are addressed by position: 0 model, 1 events, 2 output, 3 log, 6 seconds.
 */
package ZalraVik.tests;

import java.io.File;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Simulate: SimuAction, SimuGui and the simulator stand-in.
 */
public class SimulateTest {

	/**
	 * The top model couples a 2 by 3 cell space "life" with a queue q and links input in1 to the
	 * queue. Row 1 of life starts as 0 1 0 and every other cell as 0, which is why the log shows
	 * cell (1,1) sending 1.
	 */
	static final String MODEL = "[top]\ncomponents : life q@Queue\nout : out1\nin : in1\nLink : in1 in@q\n\n"
			+ "[life]\ntype : cell\ndim : (2,3)\ninitialvalue : 0\ninitialrowvalue : 1 010\n";

	/** Opens the Simulate dialog on a project holding the model and its events. */
	static Shell open(IProject project) throws Exception {
		IFile ma = Ide.file(project, "life.ma", MODEL);
		// Two events: 1.5 at 10 ms and 4 at two seconds. With a one-second run only the first
		// appears, as the expected life.out shows.
		Ide.file(project, "life.ev", "00:00:00:010 in1 1.5\n00:00:02:000 in1 4\n");
		Ide.select(ma);
		Ide.pick("Simulate Project");
		return Ide.shell("Simulate Project");
	}

	/** Simulates x.ma of the open dialog into x.out and x.log up to one second. */
	static void simulate(Shell dialog, String name) throws Exception {
		List<Text> texts = Ide.texts(dialog);
		Ide.setText(texts.get(0), name + ".ma");
		Ide.setText(texts.get(2), name + ".out");
		Ide.setText(texts.get(3), name + ".log");
		// "01" sets the run length to one second.
		Ide.setText(texts.get(6), "01");
		Ide.press(Ide.button(dialog, "Proceed"));
		Ide.waitClosed(dialog);
	}

	public void testModelWithEventsGivesOutAndLog() throws Exception {
		IProject project = Ide.project("life");
		simulate(open(project), "life");
		Ide.check(Ide.read(project.getFile("life.out")).equals("00:00:00:010 out1 1.5\n"), "life.out");
		String log = Ide.read(project.getFile("life.log"));
		// The expected lines follow the simulator's own wording and number format, down to five
		// decimals.
		Ide.check(log.startsWith("Mensaje Y / 00:00:00:000 / life(0,0)(04) / out / 0.00000 para top(01)\n"), log);
		Ide.check(log.contains("life(1,1)(08) / out / 1.00000"), log);
		Ide.check(log.endsWith("Mensaje X / 00:00:00:010 / top(01) / in1 / 1.50000 para q(03)\n"), log);
		Ide.waitFor(() -> Ide.console().contains("Simulation ended"), "the simulator's output in the console");
	}

	public void testEmptyModelFieldIsRefused() throws Exception {
		Shell dialog = open(Ide.project("life"));
		Ide.setText(Ide.texts(dialog).get(0), "");
		Ide.refused(dialog, "Proceed", "Error", "Model file is not entered");
	}

	public void testUnregisteredTypeAsksForCompile() throws Exception {
		IProject project = Ide.project("unknowntype");
		// a@Unknown names a type the simulator does not have, so the action asks for a compile
		// instead of opening the dialog.
		Ide.select(Ide.file(project, "m.ma", "[top]\ncomponents : a@Unknown\n"));
		Ide.pick("Simulate Project");
		Ide.told("simu.exe Not Found", "please compile the project");
	}

	/** The project's path holds "simu", as the saved batch file's "cd" line does. */
	public void testSaveThenLoadBatRestoresFields() throws Exception {
		IProject project = Ide.project("simurun");
		Shell dialog = open(project);
		List<Text> texts = Ide.texts(dialog);
		Ide.setText(texts.get(0), "life.ma");
		Ide.setText(texts.get(2), "saved.out");
		Ide.setText(texts.get(3), "saved.log");
		Ide.setText(texts.get(6), "07");
		ToolsTest.saveAndLoad(dialog, project, "run.bat");
		// Loading fills the fields asynchronously, so the test waits for the model field before
		// checking the rest.
		Ide.waitFor(() -> Ide.text(texts.get(0)).equals("life.ma"), "the model field");
		Ide.check(Ide.text(texts.get(2)).equals("saved.out") && Ide.text(texts.get(3)).equals("saved.log")
				&& Ide.text(texts.get(6)).equals("07"), "out, log and seconds fields");
		Ide.press(Ide.button(dialog, "Close"));
		Ide.waitClosed(dialog);
	}

	public void testKillEndsTheSimulator() throws Exception {
		IProject project = Ide.project("kill");
		// Three million identical events make the run long enough to be killed partway through.
		Ide.file(project, "long.ev", "00:00:00:010 in1 1\n".repeat(3000000));
		Shell dialog = open(project);
		List<Text> texts = Ide.texts(dialog);
		Ide.setText(texts.get(0), "life.ma");
		Ide.setText(texts.get(1), "long.ev");
		Ide.setText(texts.get(2), "long.out");
		Ide.setText(texts.get(6), "01");
		Ide.press(Ide.button(dialog, "Proceed"));
		File out = project.getLocation().append("long.out").toFile();
		// Waits until output has started before pressing Kill, so the kill reaches a running
		// simulator.
		Ide.waitFor(() -> out.length() > 0, "the run writing long.out");
		Ide.press(Ide.button(dialog, "Kill"));
		// Polls until no process command line mentions long.out, meaning the simulator process has
		// ended.
		Ide.waitFor(() -> ProcessHandle.allProcesses().noneMatch(p -> p.info().commandLine().orElse("").contains("long.out")),
				"the simulator ended");
		// The bound allows 19 bytes for each of the three million events; a smaller file shows the
		// run ended before it was done.
		Ide.check(out.length() < 3000000L * 19, "long.out short of the full run");
		Ide.press(Ide.button(dialog, "Close"));
		Ide.waitClosed(dialog);
	}
}
