/*
 * Compiles C++ model sources in a workspace project through the "Compile Project" menu item. It
 * checks the console's final message, the generated Makefile, the object files and the problem
 * markers. compile stores the verbose-mode answer before picking the item, and waitCompiled blocks
 * until the console reports a result and the progress dialog is gone; the tests call them in that
 * order. One test then runs the built program through the Simulate Project dialog.
 */
package ZalraVik.tests;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.widgets.Shell;

import ZalraVik.ZalraVikPlugin;

/**
 * Compile project: RunMakeFileAction with make, g++ and the stand-in kernel.
 */
public class CompileTest {

	/**
	 * The coupled model has one Gen component g, and in1 feeds g's port in.
	 */
	static final String MODEL = "[top]\ncomponents : g@Gen\nout : out1\nin : in1\nLink : in1 in@g\n";

	/** Compiles the project from the menu, the verbose question answered by vModeChoice. */
	static void compile(IProject project, int vModeChoice) throws Exception {
		// 1 answers yes, 2 answers no and 3 asks. The value is stored before the pick so that the
		// action reads it when it runs.
		ZalraVikPlugin.getDefault().getPreferenceStore().setValue("vModeChoice", vModeChoice);
		Ide.select(project.getFile("gen.cpp"));
		Ide.pick("Compile Project");
	}

	static void waitCompiled() throws InterruptedException {
		// Either message ends the build, so a failed compile also stops the wait instead of
		// running into the 30-second timeout.
		Ide.waitFor(() -> Ide.console().contains("Simu was created") || Ide.console().contains("Simu was not created"),
				"the end of the compilation");
		// The step that follows must not start while the compile's progress dialog is still up.
		Ide.waitFor(() -> Ide.findShell("Progress Information") == null, "the progress dialog to close");
	}

	public void testTwoSourcesCompileIntoSimuThatSimulates() throws Exception {
		IProject project = Ide.project("compiled");
		Ide.file(project, "gen.h", "#include \"atomic.h\"\nclass Gen : public Atomic { public: const char *type() const; };\n");
		Ide.file(project, "gen.cpp", "#include \"gen.h\"\nconst char *Gen::type() const { return \"Gen\"; }\n");
		Ide.file(project, "proc.cpp", "#include \"atomic.h\"\nclass Proc : public Atomic { public: const char *type() const { return \"Proc\"; } };\n"
				+ "Proc proc;\n");
		Ide.file(project, "m.ma", MODEL);
		Ide.file(project, "m.ev", "00:00:00:005 in1 2\n");
		compile(project, 2);
		waitCompiled();
		Ide.check(Ide.console().contains("Simu was created"), Ide.console());
		// make writes files outside the workspace API, so they are only seen as resources after a
		// refresh.
		project.refreshLocal(IResource.DEPTH_ONE, null);
		for (String name : new String[] { "simu.exe", "Makefile", "gen.o", "proc.o" })
			Ide.check(project.getFile(name).exists(), name + " in the project");
		String makefile = Ide.read(project.getFile("Makefile"));
		// The object list names the project's two sources first, then queue.o and main.o.
		Ide.check(makefile.contains("EXAMPLESOBJS=  gen.o proc.o queue.o main.o"), makefile);
		// Each rule names its source by absolute path under the project location, and the header
		// that the source includes appears as a dependency.
		Ide.check(makefile.contains("gen.o: " + project.getLocation() + "/gen.cpp"), makefile);
		Ide.check(makefile.contains(" " + project.getLocation() + "/gen.h"), makefile);
		// No dependency (.d) file may be left in the simulator's directory after the build.
		String[] left = new java.io.File(RegressionTest.SIMULATOR).getParentFile().list((dir, name) -> name.endsWith(".d"));
		Ide.check(left.length == 0, "the .d files removed: " + String.join(" ", left));

		Ide.select(project.getFile("m.ma"));
		Ide.pick("Simulate Project");
		SimulateTest.simulate(Ide.shell("Simulate Project"), "m");
		// The event 2 on in1 at 00:00:00:005 must come out on out1 at the same time.
		Ide.check(Ide.read(project.getFile("m.out")).equals("00:00:00:005 out1 2\n"), "m.out");
	}

	public void testFolderOfSourcesOnlyListsEveryObject() throws Exception {
		IProject project = Ide.project("compiled");
		IFolder folder = project.getFolder("only");
		if (!folder.exists())
			folder.create(true, true, null);
		for (String name : new String[] { "a", "b" })
			Ide.file(project, "only/" + name + ".cpp", "#include \"atomic.h\"\nclass " + name.toUpperCase() + " : public Atomic { public: const char *type() const { return \""
					+ name + "\"; } };\n");
		// Verbose mode is set to no directly, as compile does, so no question appears.
		ZalraVikPlugin.getDefault().getPreferenceStore().setValue("vModeChoice", 2);
		Ide.select(folder.getFile("a.cpp"));
		Ide.pick("Compile Project");
		waitCompiled();
		// The Makefile is written in the selected file's folder, and it must list both a.o and
		// b.o.
		String makefile = Ide.read(folder.getFile("Makefile"));
		Ide.check(makefile.contains("a.o b.o"), makefile);
	}

	/** A project whose gen.cpp does not compile. */
	static IProject broken() throws Exception {
		IProject project = Ide.project("broken");
		Ide.file(project, "gen.cpp", "#include \"atomic.h\"\n\nint broken( {\n");
		return project;
	}

	public void testSyntaxErrorMarksTheSource() throws Exception {
		IProject project = broken();
		compile(project, 2);
		waitCompiled();
		Ide.check(Ide.console().contains("gen.cpp:3:") && Ide.console().contains("error"), Ide.console());
		Ide.check(!project.getFile("simu.exe").exists(), "no simu.exe");
		// Depth 0 reads only the markers on gen.cpp itself. Error-stream lines of the form
		// "file:line:... error" become such markers.
		IMarker[] markers = project.getFile("gen.cpp").findMarkers(IMarker.PROBLEM, false, 0);
		Ide.check(markers.length > 0 && markers[0].getAttribute(IMarker.LINE_NUMBER, 0) == 3
				&& markers[0].getAttribute(IMarker.SEVERITY, 0) == IMarker.SEVERITY_ERROR, "an error marker on line 3");
	}

	public void testVerboseQuestionStoresDontAskAgain() throws Exception {
		// The value 3 makes the action ask, so the question dialog is answered here.
		compile(broken(), 3);
		Shell question = Ide.shell("Verbose Mode?");
		Ide.press(Ide.button(question, "Don't ask me again"));
		// "Don't ask me again" together with Yes must store 1, so later compiles skip the
		// question.
		Ide.press(Ide.button(question, "Yes"));
		waitCompiled();
		Ide.check(ZalraVikPlugin.getDefault().getPreferenceStore().getInt("vModeChoice") == 1, "vModeChoice 1");
	}
}
