/*
 * Drives the plug-in's launch menu items through the running workbench and checks what each leaves
 * behind: files in a project folder, text in the console, a running process, or changed preference
 * values. Each test picks a menu item by its label. The launched tools run on their own, so each
 * test then polls with a labelled wait until the effect shows. The shared preference store is read
 * and written only inside Ide.ui. The Blender test sets the path back to empty at its end, so
 * later picks see it unset.
 */
package ZalraVik.tests;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

import ZalraVik.ZalraVikPlugin;

/**
 * DEVS view, GGAD, the simulation service client, the modeller, Blender with its preference page,
 * Reset preferences and the Modelica simulation.
 */
public class LaunchTest {

	/**
	 * The plug-in's preference store, shared by the Blender and reset tests and looked up once
	 * when the class loads.
	 */
	static final IPreferenceStore STORE = ZalraVikPlugin.getDefault().getPreferenceStore();

	/**
	 * Project location plus a trailing slash, so callers can append a bare file name; a project at
	 * /ws/view gives "/ws/view/DEVSview.txt".
	 */
	static String folder(IProject project) {
		return project.getLocation() + "/";
	}

	public void testDevsViewStartsInAFolderWithALog() throws Exception {
		IProject project = Ide.project("view");
		Ide.select(Ide.file(project, "a.log", ToolsTest.LOG));
		Ide.pick("DEVS View");
		File report = new File(folder(project) + "DEVSview.txt");
		// The report is written while the tool runs, so the test polls until the file is non-empty
		// instead of checking once.
		Ide.waitFor(() -> report.length() > 0, "the viewer's report");
		Ide.check(Ide.read(project.getFile("DEVSview.txt")).contains("a.log: 3 messages")
				&& new File(folder(project) + "GLUT32.dll").exists(), "viewer and its library in the folder");
		// Deleting the report means the second wait passes only if the run with the project itself
		// selected writes a fresh one.
		report.delete();
		Ide.select(project);
		Ide.pick("DEVS View");
		Ide.waitFor(() -> report.length() > 0, "the viewer's report with the project selected");
	}

	public void testDevsViewWithoutALogSaysSo() throws Exception {
		IProject project = Ide.project("noview");
		Ide.select(Ide.file(project, "m.ma", "[top]\n"));
		Ide.pick("DEVS View");
		Ide.told("ERROR", "Missing *.log file in project folder.");
		// Checks that the refusal comes before any copying: no viewer executable appears in the
		// folder.
		Ide.check(!new File(folder(project) + "DEVSview.exe").exists(), "no viewer copied");
	}

	public void testGgadOutputReachesTheConsole() throws Exception {
		Ide.pick("GGAD Tool");
		Ide.waitFor(() -> Ide.console().contains("GGAD tool stand-in started in " + RegressionTest.WORKSPACE.getParent()
				+ "/plugins/CD++Builder_1.1.0/GGAD"), "the tool's output");
	}

	public void testSimulationClientErrorsReachTheConsole() throws Exception {
		Ide.pick("Simulation Service");
		Ide.waitFor(() -> Ide.console().contains("the remote simulation service cannot be reached from here"), "the client's stderr");
	}

	public void testModellerStarts() throws Exception {
		Ide.pick("Modeler");
		// Matches any process whose command line names the modeller's main class; a process whose
		// command line cannot be read counts as an empty string and never matches.
		Ide.waitFor(() -> ProcessHandle.allProcesses().anyMatch(p -> p.info().commandLine().orElse("").contains("gui.MainDEVS")), "the modeller");
		// Ends every matching process so the modeller's window does not outlive the test.
		ProcessHandle.allProcesses().filter(p -> p.info().commandLine().orElse("").contains("gui.MainDEVS")).forEach(ProcessHandle::destroy);
	}

	public void testBlenderRunsTheProgramSetOnThePreferencePage() throws Exception {
		// Clearing the path first makes the first pick take the branch that asks for a program.
		Ide.ui(() -> STORE.setValue("blenderPath", ""));
		Ide.pick("Blender");
		Ide.told("Blender", "In order to lanch the visualization tool");

		File program = new File(RegressionTest.WORKSPACE.getParent(), "blender-test.sh");
		File ran = new File(RegressionTest.WORKSPACE.getParent(), "blender-ran");
		ran.delete();
		// The script only touches a marker file, so the marker's existence after the second pick
		// shows the stored program was run.
		Files.write(program.toPath(), ("#!/bin/sh\ntouch " + ran + "\n").getBytes());
		program.setExecutable(true);
		// asyncExec is used because open() blocks until the dialog closes; the test then finds the
		// dialog's shell by its title.
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> PreferencesUtil
				.createPreferenceDialogOn(Ide.page().getWorkbenchWindow().getShell(), "ZalraVik.preferencePage", null, null).open());
		Shell preferences = Ide.shell("Preferences");
		List<Text> texts = Ide.texts(preferences);
		// The last text field on the page is taken to be the Blender path.
		Ide.setText(texts.get(texts.size() - 1), program.toString());
		Ide.press(Ide.button(preferences, "Apply and Close"));
		Ide.waitClosed(preferences);
		Ide.check(Ide.ui(() -> STORE.getString("blenderPath")).equals(program.toString()), "the stored path");
		Ide.pick("Blender");
		Ide.waitFor(() -> ran.exists(), "the program to run");
		// Restores the empty path so later tests see it unset.
		Ide.ui(() -> STORE.setValue("blenderPath", ""));
	}

	/**
	 * Sets the three choice keys to 1, then picks the menu item and answers its question with the
	 * given button. It waits for the box to close and returns the three values read back. The
	 * caller expects 1 1 1 after No and 3 3 3 after Yes.
	 */
	static int[] reset(int answer) throws Exception {
		Ide.ui(() -> {
			for (String key : new String[] { "vModeChoice", "setChoice", "batchChoice" })
				STORE.setValue(key, 1);
		});
		Ide.pick("Load preference defaults");
		Ide.answer(Ide.messageBox("Load preference defaults"), answer);
		Ide.waitFor(() -> Ide.openMessageBox() == null, "the question to close");
		return Ide.ui(() -> new int[] { STORE.getInt("vModeChoice"), STORE.getInt("setChoice"), STORE.getInt("batchChoice") });
	}

	public void testResetPreferencesOnlyAfterYes() throws Exception {
		int[] no = reset(SWT.NO), yes = reset(SWT.YES);
		Ide.check(no[0] + no[1] + no[2] == 3 && yes[0] == 3 && yes[1] == 3 && yes[2] == 3, "1 1 1 after No, 3 3 3 after Yes");
	}

	/**
	 * Opens the Modelica dialog, puts the workspace's parent folder in its first field, and
	 * returns the dialog for the caller to fill the rest.
	 */
	static Shell modelica() throws Exception {
		Ide.pick("Simulate Modelica File");
		Shell dialog = Ide.shell("Simulate Modelica *.mo file");
		Ide.setText(Ide.texts(dialog).get(0), RegressionTest.WORKSPACE.getParent());
		return dialog;
	}

	public void testModelicaRunWritesTheLog() throws Exception {
		IProject project = Ide.project("modelica");
		// The space in "my d.mo" checks that the path reaches the tool whole, as the expected
		// first line of the log shows.
		Ide.file(project, "my d.mo", "model Decay\n  Real x(start=1.5);\nequation\n  der(x) = -x;\nend Decay;\n");
		File log = new File(folder(project) + "d.log");
		log.delete();
		Shell dialog = modelica();
		Ide.setText(Ide.texts(dialog).get(1), folder(project) + "my d.mo");
		Ide.setText(Ide.texts(dialog).get(2), log.toString());
		Ide.press(Ide.button(dialog, "Proceed"));
		// Proceed brings up a "Missing information" box; answering it with OK lets the run go on
		// and write the log.
		Ide.answer(Ide.messageBox("Missing information"), GTK.GTK_RESPONSE_OK);
		Ide.waitFor(() -> log.length() > 0, "the log");
		Ide.waitClosed(dialog);
		// The console text serves as the failure message, so the tool's output is shown when the
		// log does not match.
		Ide.check(Ide.read(project.getFile("d.log")).startsWith("Stand-in for mcd++: model Decay of " + folder(project) + "my d.mo"),
				Ide.console());
	}

	public void testModelicaWithoutModelIsRefused() throws Exception {
		// Nothing is entered for the model, so Proceed must be refused with this error box.
		Ide.refused(modelica(), "Proceed", "Error", "Modelica (*.mo) not selected");
	}
}
