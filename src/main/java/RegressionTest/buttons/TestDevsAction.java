/*
 * Runs as a workbench action that resets the regression projects and opens the regression dialog.
 * It shows the console view and derives paths from the folder that holds the workspace. It then
 * deletes and copies the projects through ResetFolders and runs doCheck on each project. Finally
 * it refreshes the workspace, clears the console and opens TestDevsGUI on the copied Models
 * folder. Any exception in these steps shows one generic error box.
 */
package RegressionTest.buttons;

import ZalraVik.console.ConsoleDocument;

import java.io.File;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/*
 * This action class will run the regression test for the prebuilt devs projects.
 * It sets up fresh copies of the projects in the workspace and opens the test dialog.
 */
public class TestDevsAction extends Action implements IWorkbenchWindowActionDelegate {

	/**
	 * Set on each run to the internal plugin folder, which is derived from the parent of the
	 * workspace location.
	 */
	IPath internalPath;

	public TestDevsAction() {
		super();
		setText("Simulate");
		setDescription("This is a Simulator");
	}
	

	public void run() {
		Shell parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

		// create console window
		try {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("ConsoleView");
			ConsoleDocument cdos = ConsoleDocument.getCDOS();
			// The active page's input is cast to the workspace root, and every later path is built
			// from its location.
			IWorkspaceRoot root = (IWorkspaceRoot) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
							.getInput();

			// set the internal path
			internalPath = (root.getLocation().removeLastSegments(1))
							.append("/plugins/CD++Builder_1.1.0/internal/");

			// The source tree lives under the plugins folder next to the workspace, while
			// projectPath points to the copy inside the workspace.
			IPath DevsRegression = root.getLocation().removeLastSegments(1).append("/plugins/CD++Builder_1.1.0/DevsRegression");

			IPath projectPath = root.getLocation().append("DevsRegression/Models/");

			// remove any previous copy, then copy the regression projects into the workspace
			ResetFolders.deleteProject(root, "DevsRegression");
			// The result of deleteProject is ignored, but a failed setup shows the target path and
			// stops the action.
			if (ResetFolders.setupTestfolders(root, DevsRegression.toString()) == false) {

				MessageBox box = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.OK);
				box.setMessage(new StringBuffer().append("Error occured during setup. Make sure projects are copied to: \n").append(projectPath).toString());
				box.setText("ERROR");
				box.open();
					return;
			}
			File DevsProjects = new File(projectPath.toString());
			File[] projects = DevsProjects.listFiles();
			if (projects != null) {
				for (int i = 0; i < projects.length; i++) {
					// The boolean from doCheck is discarded; the call still deletes any simu.exe
					// it finds.
					ResetFolders.doCheck(root, projects[i].toString());
				}

			}
			IContainer container = root.getContainerForLocation(root.getLocation());
			// DEPTH_ONE refreshes the root and its direct children, so the copied top-level folder
			// becomes visible to the workspace.
			container.refreshLocal(IResource.DEPTH_ONE, null);
			
			// change from windows to linux format
			String s = new StringBuffer().append(projectPath.toString().charAt(0)).append(projectPath.toString().substring(2)).toString();
			// This joins the first character of internalPath with projectPath from index 2 onward.
			String s2 = new StringBuffer().append(internalPath.toString().charAt(0)).append(projectPath.toString().substring(2)).toString();
			
			cdos.clear();
			TestDevsGUI dialog = new TestDevsGUI(parent, projectPath);
			dialog.create();
			dialog.open();
			dialog.close();		
		}

		// catch any exceptions
		catch (Exception e) {
			e.printStackTrace();
			MessageBox messageBox = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.OK);
			messageBox.setMessage("Error occured during simulation. Aborting");
			messageBox.setText("ERROR");
			messageBox.open();
			
		}
	}

	// Called when the action is executed
	public void run(IAction action) {
		run();
	}

	public void dispose(){
		
	}

	public void init(IWorkbenchWindow window) {
		
	}

	public void selectionChanged(IAction action, ISelection selection) {
	
	}
}
