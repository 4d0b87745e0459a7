/*
 * Opens a dialog for the folder or file selected in the resource navigator, after showing the
 * console view and clearing its document. run works out two paths from the workspace location. One
 * is an internal folder beside the workspace under the plugin directory. The other is the selected
 * resource's folder, which is refreshed before the dialog opens. Any exception along the way is
 * reported as a missing selection.
 */
package ZalraVik.buttons;

import ZalraVik.console.ConsoleDocument;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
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

public class DrawlogAction extends Action
implements IWorkbenchWindowActionDelegate {

	/**
	 * Constructor for DrawlogAction.
	 */
	public DrawlogAction() {
		super();
	}

	/**
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() {
	}

	/**
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(
	 *    IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) {
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		try {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("ConsoleView");
			ConsoleDocument cdos = ConsoleDocument.getCDOS();

		
		
			IWorkspaceRoot root = (IWorkspaceRoot)
			PlatformUI.getWorkbench().
			getActiveWorkbenchWindow().
			getActivePage().getInput();
			// The internal path sits one level above the workspace: for a workspace at /ws/work it
			// becomes /ws/plugins/CD++Builder_1.1.0/internal/.
			IPath projectPath = root.getLocation(), internalPath = root.getLocation().removeLastSegments(1);
			internalPath = internalPath.append("/plugins/CD++Builder_1.1.0/internal/");

			String selectPath = PlatformUI.getWorkbench().
			getActiveWorkbenchWindow().getSelectionService().getSelection("org.eclipse.ui.views.ResourceNavigator").toString();
			// Keeps the text between the first slash and the last character, so a selection
			// printed as [/proj/model.ma] gives proj/model.ma.
			selectPath = selectPath.substring(selectPath.indexOf("/")+1, selectPath.length()-1);
			projectPath = projectPath.append(selectPath + "/");
			IContainer container = root.getContainerForLocation(projectPath);
			IFile files = root.getFileForLocation(projectPath);
			if(files != null)
			{
				// When the selection names an existing file, its last segment is dropped so
				// projectPath points at the folder that holds it.
				if(files.exists())
				{
					projectPath = projectPath.removeLastSegments(1);
					projectPath = projectPath.append("/");
					
				}
			container = root.getContainerForLocation(projectPath);
			}

			// A null container, as for a location outside the workspace, throws here and the catch
			// turns it into the selection message; DEPTH_ONE refreshes the folder and its direct
			// children.
			container.refreshLocal(IResource.DEPTH_ONE, null);

			cdos.clear();
			

			Shell parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			DrawlogGui dlgDialog = new DrawlogGui(parent, internalPath, projectPath);
			dlgDialog.create();
			// open() blocks until the dialog is dismissed, so the console is already cleared and
			// the folder refreshed while it is shown.
			dlgDialog.open();
			dlgDialog.close();
		}

		catch(Exception e) {
			MessageBox npGui = new MessageBox(new Shell(),SWT.ICON_ERROR | SWT.OK);
			npGui.setMessage("You must select a file or project folder to start simulations! ");
			npGui.setText("Project Not Selected");
			npGui.open();
			ConsoleDocument.getCDOS().set("Please select a project or folder from the navigator.");
			}

	 }

	
	
	/**
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(
	 *    IAction, 
	 *    ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}


}
