/*
 * Workbench action that turns the Resource Navigator selection into a folder location and an
 * optional model file name, then opens BmpTranslatorGUI on them. It parses the string form of the
 * selection and keeps the file name only when it ends in "ma" or "MA". It does not go on unless
 * the folder holds at least one .ma or .MA file. The console view is shown first and is cleared
 * only after that check passes, and the folder is refreshed one level deep after the dialog
 * closes. A failure anywhere in parsing or lookup shows a "Project Not Selected" message and
 * writes a prompt to the console.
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

public class BmpTranslator extends Action implements IWorkbenchWindowActionDelegate
	{  IContainer container;
		String maFileName;

		public BmpTranslator()
		{  setText("BmpTranslator");
			setDescription("convert image data to value");
			 }

		public void run()
		{  try
			  {  PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("ConsoleView");
				  final ConsoleDocument cdos =ConsoleDocument.getCDOS();
				  //Get the handle to the current workspace and get the stuff we need
				  IWorkspaceRoot root=(IWorkspaceRoot)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput();
				  IPath projectPath=root.getLocation();
				  String selectPath = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection("org.eclipse.ui.views.ResourceNavigator").toString();
				  // A selected folder or project is itself the working folder.
				  if (root.findMember(selectPath.substring(selectPath.indexOf("/"), selectPath.length()-1)) instanceof IContainer) selectPath = selectPath.replace("]", "/]");
				  //get the names of the MAFiles from the navigator
				  maFileName = selectPath.substring(selectPath.lastIndexOf("/")+1,selectPath.lastIndexOf("]"));
				  String tempPath = selectPath.substring(selectPath.indexOf("/")+1,selectPath.lastIndexOf("/"));
				  projectPath = projectPath.append(tempPath+"/");
				  // The internal path is the parent of the workspace location plus the plugin's
				  // internal folder, and it is handed to the dialog.
				  IPath internalPath=root.getLocation().removeLastSegments(1);
				  internalPath=internalPath.append("/plugins/CD++Builder_1.1.0/internal/");
				  
				  System.out.println("Internal Path"+internalPath);
				  IContainer container=root.getContainerForLocation(projectPath);

				  String pPath = new StringBuffer(String.valueOf(projectPath.toString().charAt(0))).append(projectPath.toString().substring(2)).toString();
				  String iPath = new StringBuffer(String.valueOf(internalPath.toString().charAt(0))).append(internalPath.toString().substring(2)).toString();

				  // Any other name, including the empty one left by a selected folder, is passed
				  // on as null.
				  if (maFileName.endsWith("ma") || maFileName.endsWith("MA"));
				  else
				  	maFileName = null ;

					Shell parent= PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
					//Check if the ma file exists 
				  try
					{  IFile maFile = null;
						java.util.List<IFile> tmplst = new ArrayList<IFile>();
						// A location with no workspace container makes members() throw, and the
						// catch below treats that the same as finding no model file.
						IResource[] files=root.getContainerForLocation(projectPath).members();
						for (int i=0;i<files.length;i++)
						{  if (files[i] instanceof IFile && (files[i].getName().endsWith(".ma")||files[i].getName().endsWith(".MA")))
							{  maFile=(IFile) files[i];   
								break;}}
						if (maFile==null)
						{  throw new NullPointerException();}}
					catch(Exception e)
					{  MessageBox noSimu = new MessageBox(parent, SWT.ICON_ERROR|SWT.OK);
						noSimu.setMessage("File not found");
						noSimu.setText("Model file Not Found(.ma)");
						noSimu.open();
						return;}
						
        	cdos.clear();
			
			BmpTranslatorGUI dialog = new BmpTranslatorGUI(parent,projectPath,internalPath,maFileName);
			dialog.create();
			dialog.open();
			dialog.close();
			// The refresh uses the container found for the same location, so files added to that
			// folder appear in the workspace.
			container.refreshLocal(IResource.DEPTH_ONE,null);
        	  
			}
			catch (Exception npGui)
  			{  MessageBox npGui2 = new MessageBox(new Shell(), SWT.ICON_ERROR|SWT.OK);
  				npGui2.setMessage("You must select a file or project folder to start simulations! ");
  				npGui2.setText("Project Not Selected");
  				npGui2.open();
  				ConsoleDocument.getCDOS().set("Please select a project or folder from the navigator.");
  				return;
  			}
  			
		}

		public void run(IAction action)
		{  run();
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
