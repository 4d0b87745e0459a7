package CALVITRO.buttons;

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

/**
 * Opens the Drawlog3DGUI dialog on the selected folder, or on the parent folder when a file is
 * selected.
 */
public class Drawlog3DAction extends Action implements IWorkbenchWindowActionDelegate {


	public Drawlog3DAction() { }
	public void dispose() { }
	public void init(IWorkbenchWindow window) { }

	@Override
	public void run(IAction action) {		
		try
		{
			//Properly Shows the Console View
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("ConsoleView");
			ConsoleDocument cdos = ConsoleDocument.getCDOS();

			//Getting Root and Project path for future use
			IWorkspaceRoot root = (IWorkspaceRoot) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput();
			IPath projectPath = root.getLocation();
			IPath internalPath = root.getLocation().removeLastSegments(1);
			internalPath = internalPath.append("/plugins/CD++Builder_1.1.0/internal/");

			//strings used to get path and file name
			String selectPath = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().
			getSelection("org.eclipse.ui.views.ResourceNavigator").toString();

			//Strips the leading part and the trailing bracket of the selection
			selectPath = selectPath.substring(selectPath.indexOf("/")+1, selectPath.length()-1);

			//Assigning the UNIX PATH to the project path
			projectPath = projectPath.append(selectPath+"/");

			//container of the selected path
			IContainer container = root.getContainerForLocation(projectPath);

			// Asks for a file at the same location to tell a selected file apart from a folder.
			IFile files = root.getFileForLocation(projectPath);

			//If a file is selected, use its parent folder
			if (files != null)
			{
				// Only an existing file drops its last segment; the container is looked up again
				// either way.
				if (files.exists())
				{
					projectPath = projectPath.removeLastSegments(1);
					projectPath = projectPath.append("/");
				}
				container = root.getContainerForLocation(projectPath);
			}

			//Refresh the selected folder
			container.refreshLocal(IResource.DEPTH_ONE, null);

			//removes any pre-existing contents in Console View
			cdos.clear();

			Shell parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(); 

			Drawlog3DGUI dlgDialog = new Drawlog3DGUI(parent, internalPath, projectPath);
			dlgDialog.create();
			dlgDialog.open();
			dlgDialog.close();


		}
		catch (Exception e) {
			// Any failure, including a null container, shows the no-selection message.
			MessageBox npGui = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.OK);
			npGui.setMessage("You must select a file or project folder to start simulations! ");
			npGui.setText("Project Not Selected");
			npGui.open();   
			ConsoleDocument.getCDOS().set("Please select a project or folder from the navigator.");
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}
}
