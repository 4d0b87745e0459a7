package ZalraVik.buttons;

import java.io.File;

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
 * Toolbar action that starts the CD++ Modeler in a separate JVM from the jars in the plugin
 * folder.
 */
public class BubbleEditorAction extends Action
implements IWorkbenchWindowActionDelegate {


	/**
	 * Constructor for BubbleEditorAction.
	 */
	public BubbleEditorAction() 
	{
		super();
	}
	
	/**
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() {
		}

	/**
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) {
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#run(IAction)
	 */
	public void run(IAction action) 
	{
		try {
			// Assumes the active page's input is the workspace root; any other input fails the
			// cast and ends in the error dialog below.
			IWorkspaceRoot root = (IWorkspaceRoot)
			PlatformUI.getWorkbench().
			getActiveWorkbenchWindow().
			getActivePage().getInput();

			System.out.println("root.getLocaition: "+root.getLocation());
			// The modeler is looked up beside the workspace, e.g. workspace /opt/eclipse/workspace
			// gives /opt/eclipse/plugins/CD++Builder_1.1.0/cdmodelerFull/.
			IPath bubblePath = root.getLocation().removeLastSegments(1);
			System.out.println("bubblepath "+bubblePath);
			bubblePath = bubblePath.append("/plugins/CD++Builder_1.1.0/cdmodelerFull/");
			System.out.println(bubblePath);
			System.out.println("java -classpath \""+bubblePath+"jhall.jar\";\""+bubblePath+
								"CDModeler.jar\";\""+bubblePath+"CDModelerResources.jar\" gui.MainDEVS");
			// The jar names are glued straight onto the path text, so it must end with a
			// separator; the platform's separator joins the classpath entries, and the working
			// directory is the modeler folder.
			Runtime.getRuntime ().exec (new String[] {"java", "-classpath", bubblePath+"jhall.jar"+File.pathSeparator+bubblePath+
								 "CDModeler.jar"+File.pathSeparator+bubblePath+"CDModelerResources.jar", "gui.MainDEVS"},
								 null, new File(bubblePath.toString()));
		}
		catch (Exception e) {
			// Only failures up to starting the JVM reach here; a missing jar does not throw,
			// because exec returns once java has started.
			e.printStackTrace();
			MessageBox mb = new MessageBox(new Shell(),
					SWT.ICON_ERROR | SWT.RETRY | SWT.APPLICATION_MODAL);
			mb.setText("CD++ Modeler Program Not Found");
			mb.setMessage("CD++ Modeler  must be placed in CD++Builder_1.1.0 plugin folder");
			mb.open(); // blocks until the box is closed

		}
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}
}
