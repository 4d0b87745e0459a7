package ZalraVik.couplingSyntaxEditor.convertToXML;

import org.eclipse.core.internal.resources.WorkspaceRoot;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IInputSelectionProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.actions.ActionDelegate;

public class convertToXMLActionDelegate extends ActionDelegate implements IObjectActionDelegate
	{  private IWorkbenchPart targetPart;

		/**
		 * Called when the menu is prepared; the conversion waits until the item is picked.
		 */
		public void setActivePart(IAction action,IWorkbenchPart targetPart)
		{  this.targetPart=targetPart;
		 		}

		public void run(IAction action)
		{  IWorkbenchPartSite site= targetPart.getSite();
			ISelectionProvider newProvider= site.getSelectionProvider();
			// Assumes the selection provider has an input and that this input is the workspace
			// root; otherwise these casts throw.
			IInputSelectionProvider provider= (IInputSelectionProvider)newProvider;
			Object input=provider.getInput();
			WorkspaceRoot root=(org.eclipse.core.internal.resources.WorkspaceRoot)input;
	   	IPath path=root.getLocation();
			ISelection selection=provider.getSelection();
			String string=selection.toString();
			int num=string.length();
			int number=string.lastIndexOf("/");
			// A selection that prints as "[L/proj/a.maml]" gives "/proj/a.maml" once the first two
			// characters and the last one are dropped.
			XMLReader read=new XMLReader(path+string.substring(2,num-1));//strip the brackets around the selected path
			// Keeps only the folder part and its trailing slash, so "[L/proj/a.maml]" gives "/proj/".
			IContainer container=root.getContainerForLocation(path.append(string.substring(2,number+1)));
			//refresh the explorer so that the newly created ma file shows up
			IProject project=container.getProject();
			try
			{  project.refreshLocal(IResource.DEPTH_ONE,null);
               	}
			catch(Exception e)
			{  System.out.println(e);}
			}
		}
