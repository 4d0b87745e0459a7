package CALVITRO.buttons;

import ZalraVik.console.ConsoleDocument;

import java.util.ArrayList;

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
 * Opens the GraphcellGUI dialog for the selected folder once it holds a .drw file.
 */
public class GraphcellAction extends Action implements IWorkbenchWindowActionDelegate {
	IContainer container; // selected Container object
	String drwFileName; // filename of the selected drw file, or null
	
	public GraphcellAction() {
		super();
		setText("Simulate");
		setDescription("This is a Simulator");
	}

	public void run() {
		try {
			
			//Properly Shows the Console View
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("ConsoleView");
			ConsoleDocument cdos = ConsoleDocument.getCDOS();
			
			//Getting Root and Project path for future use
			IWorkspaceRoot root = (IWorkspaceRoot) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput();
			IPath projectPath = root.getLocation();
			
			//Getting the Selected String from the Navigator. Takes out unecessary info.
			String selectPath = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection("org.eclipse.ui.views.ResourceNavigator").toString();
			// A selected folder or project is itself the working folder.
			if (root.findMember(selectPath.substring(selectPath.indexOf("/"), selectPath.length()-1)) instanceof IContainer) selectPath = selectPath.replace("]", "/]");
			
			//Setting drwFileName from the Navigator
			drwFileName = selectPath.substring(selectPath.lastIndexOf("/")+1, selectPath.lastIndexOf("]"));
			
			//Setting that string back to a selectPath. ( UNIX PATH Starting from ROOT)
			String selectPath2 = selectPath.substring(selectPath.indexOf("/")+1, selectPath.lastIndexOf("/"));
			
			//Assigning the UNIX PATH to the project path
			projectPath = projectPath.append(selectPath2+"/");
			
			//Path of the CD++ plugin's internal folder
			IPath internalPath = root.getLocation().removeLastSegments(1);
			internalPath = internalPath.append("/plugins/CD++Builder_1.1.0/internal/");
			System.out.println("Internal Path"+internalPath);
			
			//Ignore the selection if it is not a drw file
			if (!drwFileName.endsWith("drw") && !drwFileName.endsWith("DRW"))
				drwFileName = null;
			
			//container refreshed after the dialog closes
			IContainer container = root.getContainerForLocation(projectPath);
			
			//Theses variables are Handling Unix PATH to Windows... NOT USED FOR THIS
			String unixPathProject = projectPath.toString().charAt(0)+projectPath.toString().substring(2);
			// These two strings drop the second path character and are not used below.
			String unixPathInternal = internalPath.toString().charAt(0)+internalPath.toString().substring(2);
			
			//Needed for Message Boxes
			Shell parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(); 
			

			// Any failure in the search, including a non-container path, is reported as a missing
			// drawlog.
			try {
				IFile drwFile= null;
				//List of cell[ij].drw files in selected directory.
				ArrayList <IFile> cellDrws = new ArrayList <IFile>();

				IResource [] projectFiles = root.getContainerForLocation(projectPath).members();

				// Only existence of a .drw or .DRW file matters; the first match ends the loop.
				for (int i=0 ; i<projectFiles.length ; i++)
				{
					if (projectFiles[i] instanceof IFile)
						if (projectFiles[i].getName().endsWith(".drw") || projectFiles[i].getName().endsWith(".DRW")){
							drwFile = (IFile) projectFiles[i];
							break;
						}
				}
				if (drwFile == null)
				{
					// Thrown only to reach the catch below and its message.
					throw new NullPointerException();
				}
			} catch (Exception e)
			{
				MessageBox noSimu = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
				noSimu.setMessage("Can not Graph cells, Drawlog file not found");
				noSimu.setText("Drawlog file Not Found");
				noSimu.open(); 
				return;
			}

			//Clear Console View, then show the dialog
			cdos.clear();
			

				GraphcellGUI dialog = new GraphcellGUI(parent, projectPath, internalPath, drwFileName);
				
				// open() blocks until the dialog closes, so the refresh below sees its output.
				dialog.create();        // Initializes the values and settup of the dialog
				dialog.open();          // Opens the Dialog
				dialog.close();         // Closes the Dialog
				
				// Depth 1 refreshes the folder and its immediate members.
				container.refreshLocal(IResource.DEPTH_ONE, null);
} catch (Exception e) {
	MessageBox npGui = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.OK);
	npGui.setMessage("You must select a file or project folder to start simulations! ");
	npGui.setText("Project Not Selected");
	npGui.open();   
	ConsoleDocument.getCDOS().set("Please select a project or folder from the navigator.");
}		
}
	
	public void run(IAction action) {
		run();
	}
	
	public void init(IWorkbenchWindow window) {
		// Not needed
	}
	
	public void dispose() {
		// Not needed
	}
	
	public void selectionChanged(IAction action, ISelection selection) {
		// Not needed
	}
}
