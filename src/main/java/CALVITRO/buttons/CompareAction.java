/*
 * Workbench action that reads one or two .drw files from the Resource Navigator selection and
 * opens CompareGUI on them. It parses the string form of the selection. With no comma it takes one
 * file and its folder, with one comma it takes two files whose folders must match, and with more
 * commas it stops with an error. Names that do not end in ".drw", in any case, become null, and
 * each folder in use must contain at least one .drw file. The console is shown at the start and
 * cleared just before the dialog, and any exception prints its stack trace and shows a "Project
 * Not Selected" message.
 */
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

public class CompareAction extends Action implements IWorkbenchWindowActionDelegate
	{  private IContainer container;
		/**
		 * Slot 0 holds the first selected file name and slot 1 the second; null marks a name that
		 * is missing or does not end in .drw.
		 */
		private String[] drwFileName= new String[2];
		/**
		 * Holds the folder of each selected file; slot 1 stays null for a single selection, so the
		 * existence check below skips it.
		 */
		private IPath[] projectPath = new IPath[2];
	
		public CompareAction()
		{  setText("Extract");
			setDescription("This is a Extracter");
			drwFileName[0] = null;
			drwFileName[1] = null;
			 }
	
		public void run()
		{ 
		  try
		{  Shell parent= PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("ConsoleView");
			final ConsoleDocument cdos =ConsoleDocument.getCDOS();
			//Get the handle to the current workspace and get the stuff we need
			IWorkspaceRoot root=(IWorkspaceRoot)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput();
			IPath internalPath=root.getLocation().removeLastSegments(1);
			String iPath= new StringBuffer(String.valueOf(internalPath.toString().charAt(0))).append(internalPath.toString().substring(2)).toString();

			projectPath[0] =root.getLocation();
			projectPath[1] = root.getLocation();
			String selectPath = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection("org.eclipse.ui.views.ResourceNavigator").toString();
			// A selected folder or project is itself the working folder.
			if (root.findMember(selectPath.substring(selectPath.indexOf("/"), selectPath.length()-1)) instanceof IContainer) selectPath = selectPath.replace("]", "/]");
			
			//  selectPath= [/<Profiler DrawLogExtractor>/Draw Logs/testlogs.drw] 
			//--------> case when ',' isn't found (single file selected)
			if (selectPath.indexOf(",") == -1)
			{
				// For "[/proj/Draw Logs/a.drw]" this gives "a.drw", and the next line leaves
				// "proj/Draw Logs" as the folder appended to the workspace location.
				drwFileName[0] = selectPath.substring(selectPath.lastIndexOf("/")+1,selectPath.lastIndexOf("]"));
				selectPath = selectPath.substring(selectPath.indexOf("/")+1,selectPath.lastIndexOf("/"));
				projectPath[0] =projectPath[0].append(selectPath+"/");
				drwFileName[1] = null ;
				projectPath[1] = null;
			}
			else if (selectPath.indexOf(",") != selectPath.lastIndexOf(",")){
				//Too many files selected. Only 2 files permited.
				MessageBox errorMsg = new MessageBox(new Shell(), SWT.ICON_ERROR|SWT.OK);
				errorMsg.setMessage("Too many files selected for comparison.\nYou can only select two *.drw files.");
				errorMsg.setText("ERROR");
				errorMsg.open();
				return;
			}
			else{
					// For "[/p/d/a.drw, /p/d/b.drw]" the first part is "[/p/d/a.drw," with folder
					// "p/d", and the second part is " /p/d/b.drw]", also with folder "p/d".
					String tempString1 = selectPath.substring(0,selectPath.lastIndexOf(",")+1) ;
					String tempString2 = tempString1.substring(tempString1.indexOf("/")+1,tempString1.lastIndexOf("/")); 

					String tempString3 = selectPath.substring(selectPath.lastIndexOf(",")+1,selectPath.lastIndexOf("]")+1);
					String tempString4 = tempString3.substring(tempString3.indexOf("/")+1,tempString3.lastIndexOf("/")); 
						
					// For that example this line and the next give "a.drw" and "b.drw".
					drwFileName[0] = tempString1.substring(tempString1.lastIndexOf("/")+1,tempString1.lastIndexOf(",")) ;
					drwFileName[1] = selectPath.substring(selectPath.lastIndexOf("/")+1,selectPath.lastIndexOf("]")) ;			

					projectPath[0] =projectPath[0].append(tempString2+"/");
					projectPath[1] =projectPath[1].append(tempString4+"/");

					// Both files must sit in the same folder, because the dialog receives only the
					// first folder.
					if (!projectPath[0].equals(projectPath[1])){
						//Paths where both files are not from same project.
						MessageBox samePathMsg = new MessageBox(new Shell(), SWT.ICON_ERROR|SWT.OK);
						samePathMsg.setMessage("The path for the two *.drw files must be the same!");
						samePathMsg.setText("ERROR");
						samePathMsg.open();
						return;
					}

			}			

			internalPath=internalPath.append("/plugins/CD++Builder_1.1.0/internal/");
			// Setting a name to null does not skip the folder check below; it changes only the
			// name passed to the dialog.
			if ((drwFileName[0] != null) && !(drwFileName[0].toLowerCase().endsWith(".drw")))
				drwFileName[0] = null;
			if ((drwFileName[1] != null) && !(drwFileName[1].toLowerCase().endsWith(".drw")))
				drwFileName[1] = null;
		 //Check if the drw file exists 
		 for (int x = 0; x< 2 ; x++){
		if (projectPath[x] != null){
		  try
			{  IFile drwFile = null;
				java.util.List<IFile> tmplst = new ArrayList<IFile>();
				IResource[] files=root.getContainerForLocation(projectPath[x]).members();
				for (int i=0;i<files.length;i++)
				{  if (files[i] instanceof IFile && (files[i].getName().toLowerCase().endsWith(".drw")))
					{  drwFile=(IFile) files[i];   
						break;}}
				if (drwFile==null)
				{  throw new NullPointerException();}}
			catch(Exception e)
			{  
				e.printStackTrace();
				MessageBox noSimu = new MessageBox(parent, SWT.ICON_ERROR|SWT.OK);
				noSimu.setMessage("Can not extract, Drawlog file not found");
				noSimu.setText("Drawlog file Not Found");
				noSimu.open();
				return;}
		}}				
			
        	// The console is cleared only after every check has passed.
        	cdos.clear();
			CompareGUI dialog = new CompareGUI(parent,projectPath[0],internalPath,drwFileName[0],drwFileName[1]);
			dialog.create();
			dialog.open();
			dialog.close();
        	
			}
			catch (Exception np)
  			{  np.printStackTrace();
				MessageBox npGui2 = new MessageBox(new Shell(), SWT.ICON_ERROR|SWT.OK);
  				npGui2.setMessage("You must select a file or project folder to start simulations! ");
  				npGui2.setText("Project Not Selected");
  				npGui2.open();
  				ConsoleDocument.getCDOS().set("Please select a project or folder from the navigator.");
 
  			}
		
			}

	public void run(IAction action)
	{  	run();

       
		}
	
	public void dispose()
	{

		}
	
	public void init(IWorkbenchWindow window)
	{

		}
	
	public void selectionChanged(IAction action, ISelection selection)
	{

		}
	
	}
