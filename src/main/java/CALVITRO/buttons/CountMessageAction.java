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
 * Workbench action that opens the CountMessageGUI dialog for the folder selected in the Resource
 * Navigator, after checking that the folder holds a .log file.
 */
public class CountMessageAction extends Action implements IWorkbenchWindowActionDelegate {

	IContainer container; // selected Container object
	String logFileName; // filename of the selected log file, or null

	public CountMessageAction() {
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

			//Setting logFileName from the Navigator
			logFileName = selectPath.substring(selectPath.lastIndexOf("/")+1, selectPath.lastIndexOf("]"));

			//Setting that string back to a selectPath. ( UNIX PATH Starting from ROOT)
			String selectPath2 = selectPath.substring(selectPath.indexOf("/")+1, selectPath.lastIndexOf("/"));

			//Ignore the selection if it is not a log file
			if (!logFileName.endsWith("log") && !logFileName.endsWith("LOG"))
				logFileName = null;

			//Assigning the UNIX PATH to the project path
			projectPath = projectPath.append(selectPath2+"/");

			//Path of the CD++ plugin's internal folder
			IPath internalPath = root.getLocation().removeLastSegments(1);
			// The plugin folder is found as a sibling of the workspace, one segment up from its
			// location.
			internalPath = internalPath.append("/plugins/CD++Builder_1.1.0/internal/");
			System.out.println("Internal Path"+internalPath);

			//container refreshed after the dialog closes
			IContainer container = root.getContainerForLocation(projectPath);

			//Theses variables are Handling Unix PATH to Windows... NOT USED FOR THIS
			String unixPathProject = projectPath.toString().charAt(0)+projectPath.toString().substring(2);
			String unixPathInternal = internalPath.toString().charAt(0)+internalPath.toString().substring(2);

			//Needed for Message Boxes
			Shell parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(); 

			IFile logFile=null;;
			//List of cell[ij].log files in selected directory.
			ArrayList <IFile> cellLogs = new ArrayList <IFile>();
			
			
			
			// Throws NullPointerException if the path is not a workspace container, landing in the
			// outer catch.
			IResource [] projectFiles = root.getContainerForLocation(projectPath).members();

			// Stops at the first .log or .LOG file; only its presence matters, not which file it
			// is.
			for (int i=0 ; i<projectFiles.length ; i++)
			{
				if (projectFiles[i] instanceof IFile)
					if (projectFiles[i].getName().endsWith(".log") || projectFiles[i].getName().endsWith(".LOG")){
						logFile = (IFile) projectFiles[i];
						break;
					}
			}

			if (logFile == null)
			{
				MessageBox noLog = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
				noLog.setMessage("Log file Not found in project");
				noLog.setText("File not found");
				noLog.open(); 
				return;
			}
			// Clear Console View, then show the dialog
			cdos.clear();				

			CountMessageGUI dialog = new CountMessageGUI(parent, projectPath, internalPath, logFileName);

			// open() blocks until the user closes the dialog, so the refresh below sees files the
			// dialog produced.
			dialog.create();        // Initializes the values and settup of the dialog
			dialog.open();          // Opens the Dialog
			dialog.close();         // Closes the Dialog

			// Depth 1 refreshes the folder and its direct children only.
			container.refreshLocal(IResource.DEPTH_ONE, null);
		} catch (Exception np) {
			np.printStackTrace();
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
