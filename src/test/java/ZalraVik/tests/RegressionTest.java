/*
 * Runs the Regression Test dialog on the DevsRegression models copied into the workspace. open
 * ticks the event-file box, and run presses Proceed, waits for the dialog to close, then returns
 * the text of FINALRESULTS.txt, which stays empty when no project fails. Each test changes one
 * input before running: a stray file and a renamed model, an altered reference output, a slow
 * wrapper script that is killed, or an empty simulator field.
 */
package ZalraVik.tests;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;

/**
 * The regression test over the models shipped in the plug-in's DevsRegression folder, with the
 * simulator stand-in.
 */
public class RegressionTest {

	static final File WORKSPACE = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile();
	/**
	 * The simulator executable is looked up in the plug-ins folder beside the workspace, not
	 * inside it.
	 */
	static final String SIMULATOR = WORKSPACE.getParent() + "/plugins/CD++Builder_1.1.0/internal/simuOrig.exe";
	static final File FINAL = new File(WORKSPACE, "DevsRegression/FINALRESULTS.txt");

	/** Opens the dialog on a fresh copy of the models, with the event files used. */
	static Shell open() throws Exception {
		Ide.pick("Regression Test");
		Shell dialog = Ide.shell("Simulate Project");
		Button events = Ide.checkBoxes(dialog).get(0);
		// The box is pressed only when it is unticked, because a press toggles it.
		if (!Ide.ui(() -> events.getSelection()))
			Ide.press(events);
		return dialog;
	}

	static String run(Shell dialog) throws Exception {
		Ide.press(Ide.button(dialog, "Proceed"));
		Ide.waitClosed(dialog);
		return new String(Files.readAllBytes(FINAL.toPath()));
	}

	public void testShippedModelsPass() throws Exception {
		Shell dialog = open();
		// A plain file among the model folders must not count as a project or add an error to the
		// results.
		Files.write(new File(WORKSPACE, "DevsRegression/Models/notes.txt").toPath(), "not a project\n".getBytes());
		// A model name with an extra dot: its extension follows the last dot.
		new File(WORKSPACE, "DevsRegression/Models/queue/queue.ma").renameTo(new File(WORKSPACE, "DevsRegression/Models/queue/queue.v2.ma"));
		Ide.setText(Ide.texts(dialog).get(0), SIMULATOR);
		String results = run(dialog);
		String out = new String(Files.readAllBytes(new File(WORKSPACE, "DevsRegression/Results/queue/new.out").toPath()));
		// An empty result file means no project reported an error, and new.out holds the queue
		// model's outputs.
		Ide.check(results.isEmpty() && out.equals("00:00:00:010 out1 1.5\n00:00:05:000 out1 3\n"), results + out);
	}

	public void testAlteredReferenceIsNamed() throws Exception {
		Shell dialog = open();
		// Changing the reference output makes the queue project fail. The life project must still
		// pass and so stay out of the results.
		Files.write(new File(WORKSPACE, "DevsRegression/Results/queue/orig.out").toPath(), "00:00:00:010 out1 2\n".getBytes());
		Ide.press(Ide.button(dialog, "Browse"));
		Ide.chooseFile(SIMULATOR, false);
		Ide.waitFor(() -> Ide.text(Ide.texts(dialog).get(0)).equals(SIMULATOR), "the chosen simulator");
		String results = run(dialog);
		Ide.check(results.contains("Project [ queue ]: '.out' file contains errors") && !results.contains("life"), results);
	}

	public void testKillStopsTheRun() throws Exception {
		Shell dialog = open();
		File slow = new File(WORKSPACE.getParent(), "slowsimu");
		// The wrapper waits 5 seconds and then runs the real simulator with the same arguments, so
		// Kill lands while the first project is still running.
		Files.write(slow.toPath(), ("#!/bin/sh\nsleep 5\nexec \"" + SIMULATOR + "\" \"$@\"\n").getBytes());
		slow.setExecutable(true);
		Ide.setText(Ide.texts(dialog).get(0), slow.toString());
		Ide.press(Ide.button(dialog, "Proceed"));
		Ide.waitFor(() -> Ide.console().contains("###############>"), "the first project");
		Ide.press(Ide.button(dialog, "Kill"));
		Ide.waitClosed(dialog);
		// Splitting on the marker gives two parts only when the marker was printed once, which
		// means no second project started after the kill.
		Ide.check(Ide.console().split("###############>").length == 2 && Ide.console().contains("***User has killed the simulation***"),
				Ide.console());
	}

	public void testEmptySimulatorIsRefused() throws Exception {
		Ide.refused(open(), "Proceed", "Simulation Stopped", "New simu file is not entered");
	}
}
