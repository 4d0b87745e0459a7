/*
 * Checks the workbench as the plug-in leaves it at start: every expected menu label is present,
 * and the Navigator and Console views are open. Further tests check that an action with nothing
 * selected asks for a project. They also check that each dialog action opens both on a selected
 * project and on a subfolder. The last one checks that the Console view, reopened after being
 * hidden, shows its newest line.
 */
package ZalraVik.tests;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.custom.StyledText;

import ZalraVik.console.ConsoleDocument;


/**
 * The IDE starts with the plug-in's menu, the Navigator and the Console view.
 */
public class StartTest {

	public void testMenuHoldsEveryAction() {
		List<String> labels = Ide.menuLabels();
		for (String label : Arrays.asList("Compile Project", "Simulate Project", "Drawlog", "Drawlog 3D",
				"Extract from Drawlog file", "Compare", "Count Messages", "GrafLog3D", "Graph cell",
				"Lattice Translator", "Create VAL file with random initial state", "Remove Dimension",
				"Convert Model", "VAL to MAP", "Convert Bmp to VAL", "DEVS View", "GGAD Tool",
				"Simulation Service", "Modeler", "Blender", "Load preference defaults", "Regression Test",
				"Simulate Modelica File"))
			Ide.check(labels.contains(label), "menu item " + label + " in " + labels);
		// View lookups run inside Ide.ui because workbench page calls must be made on the UI
		// thread.
		Ide.check(Ide.ui(() -> Ide.page().findViewReference(Ide.NAVIGATOR) != null
				&& Ide.page().findViewReference("ConsoleView") != null), "Navigator and Console view open");
	}

	public void testActionWithoutSelectionAsksForAProject() throws Exception {
		Ide.pick("Simulate Project");
		Ide.told("Project Not Selected", "You must select a file or project folder");
		Ide.waitFor(() -> Ide.console().contains("Please select a project or folder from the navigator."),
				"the console message");
	}

	/** A dialog opens on the project, and on a folder, selected in the Navigator, not only on a file. */
	public void testActionsWorkInTheSelectedProjectOrFolder() throws Exception {
		IProject project = Ide.project("chosen");
		IProject nested = Ide.project("nested");
		// Creating a folder that already exists throws, so the folder is created only when absent.
		if (!nested.getFolder("sub").exists())
			nested.getFolder("sub").create(true, true, null);
		// Each pair is a file name and its contents; the same files go into the project root and
		// into sub, so each action finds its input in either place.
		for (String[] file : new String[][] { { "m.ma", "[top]\n" }, { "a.drw", ToolsTest.drawlog("3.0") }, { "a.log", ToolsTest.LOG }, { "p.col", "0 2 0 0 255\n" } }) {
			Ide.file(project, file[0], file[1]);
			Ide.file(nested, "sub/" + file[0], file[1]);
		}
		for (IResource selected : Arrays.asList(project, nested.getFolder("sub")))
			for (String label : Arrays.asList("Simulate Project", "Extract from Drawlog file", "Compare", "Count Messages", "GrafLog3D",
					"Graph cell", "Lattice Translator", "Create VAL file with random initial state", "Remove Dimension", "Convert Model",
					"VAL to MAP", "Convert Bmp to VAL")) {
				Ide.select(selected);
				Ide.pick(label);
				// Every dialog is titled with its menu label except Convert Model, whose dialog is
				// titled "Convert to CD++".
				Ide.shell(label.equals("Convert Model") ? "Convert to CD++" : label);
				Ide.reset();
			}
	}

	public void testReopenedConsoleScrollsToTheNewLine() throws Exception {
		Ide.ui(() -> {
			// Two hundred lines make the document taller than the view, so a top index above 0
			// afterwards shows the view has scrolled.
			ConsoleDocument.getCDOS().set("earlier line\n".repeat(200));
			Ide.page().hideView(Ide.page().findView("ConsoleView"));
		});
		// Reuses the no-selection test to add its console message while the view is hidden.
		testActionWithoutSelectionAsksForAProject();
		Ide.check(Ide.ui(() -> Ide.widgets(Ide.page().getWorkbenchWindow().getShell(), StyledText.class).stream()
				.anyMatch(text -> text.getText().endsWith("navigator.") && text.getTopIndex() > 0)), "the reopened view at its last line");
	}
}
