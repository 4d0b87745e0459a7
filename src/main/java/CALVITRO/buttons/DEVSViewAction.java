package CALVITRO.buttons;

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

/**
 * Class that will open the DEVS viewer
 */
public class DEVSViewAction extends Action implements IWorkbenchWindowActionDelegate
{
	/**
	 * Initialised at construction, so the class must be created on the UI thread while a workbench
	 * window is active.
	 */
	private Shell parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(); 

	@Override
	public void run(IAction action) {
		try {
			//Gets PATH
			IWorkspaceRoot root = (IWorkspaceRoot) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput();
			IPath projectPath = root.getLocation();

			//Gets FILE PATH
			String selectPath = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection("org.eclipse.ui.views.ResourceNavigator").toString();
			// A selected folder or project is itself the working folder.
			if (root.findMember(selectPath.substring(selectPath.indexOf("/"), selectPath.length()-1)) instanceof IContainer) selectPath = selectPath.replace("]", "/]");

			// Keeps the text between the first and last '/', so selecting a file gives its folder;
			// an empty selection throws StringIndexOutOfBoundsException, reported below as no selection.
			selectPath = selectPath.substring(selectPath.indexOf("/")+1, selectPath.lastIndexOf("/"));
			projectPath = projectPath.append(selectPath+"/");

			IPath devsViewPath = root.getLocation().removeLastSegments(1);
			devsViewPath = devsViewPath.append("/plugins/CD++Builder_1.1.0/DEVSview/");

			//Runs DEVS Viewer if the log file exist.
			if (logFileExist(projectPath, root))
			{
				// Copies the viewer and its DLL into the project folder; -u skips the copy when
				// the target is not older.
				String unixCMD =  "cp -u \""+ devsViewPath + "DEVSview.exe\" \"" + devsViewPath +"GLUT32.dll\" \""+ projectPath +"\"";
				System.out.println("UnixCMD: "+unixCMD);
				// The arguments go to cp one by one, so paths with spaces need no quotes; the copy
				// ends before the viewer is started.
				Runtime.getRuntime().exec(new String[] {"cp", "-u", devsViewPath + "DEVSview.exe", devsViewPath + "GLUT32.dll", projectPath.toString()}).waitFor();
				// The first quoted argument after /D is the window title for start, the second the
				// program to run.
				unixCMD = "cmd /c start /D\""+projectPath+"\" "+"\""+projectPath+"\" "+"\""+projectPath+"DEVSview.exe\"";
				Runtime.getRuntime().exec(unixCMD);
			}

		} catch (Exception e) 
		{
			e.printStackTrace();

			//Opens a message box
			MessageBox mb;
			mb = new MessageBox(parent, SWT.APPLICATION_MODAL | SWT.RETRY | SWT.ICON_ERROR);
			mb.setText("ERROR");
			// Only an index error is treated as a missing selection; any other failure is blamed
			// on the viewer files.
			if (e instanceof StringIndexOutOfBoundsException)
				mb.setMessage("\nYou must select a project file or folder to begin.");
			else
				mb.setMessage("Check that DEVSView and GLUT32.dll are placed in CD++Builder_1.1.0/DEVSview/ folder.");
			mb.open();
		}
	}


	@Override
	public void dispose() {
		// Not Needed
	}

	@Override
	public void init(IWorkbenchWindow window) {
		// Not Needed

	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// Not Needed

	}

	/**
	 * Checks if there is atleast 1 file with the ending of .log
	 * @param path project folder to search
	 * @param root workspace root
	 * @return true if a log file exists, otherwise shows an error and returns false
	 * @throws Exception
	 */
	private boolean logFileExist(IPath path, IWorkspaceRoot root) throws Exception {

		// Case-insensitive match, and unlike the other actions, folders ending in .log also count.
		IResource [] projectFiles = root.getContainerForLocation(path).members();
		for (int i=0; i< projectFiles.length; i++)
		{	
			if  (projectFiles[i].getName().toUpperCase().endsWith(".LOG"))
			{
				return true;
			}
		}

		MessageBox mb;
		mb = new MessageBox(parent, SWT.APPLICATION_MODAL | SWT.RETRY | SWT.ICON_ERROR);
		mb.setText("ERROR");
		mb.setMessage("Missing *.log file in project folder. \nPlease run Simu and try again.");
		mb.open();
		return false;
	}
}
