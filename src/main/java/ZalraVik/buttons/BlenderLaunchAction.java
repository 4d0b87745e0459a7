/*
 * Launches an external program whose path is read from the plugin's preference store under the key
 * blenderPath, as an action of the workbench window. Only run does any work. It reads the path and
 * shows an error box when the value is empty. Otherwise it starts the process, and shows a second
 * error box if starting it throws.
 */
package ZalraVik.buttons;

import ZalraVik.ZalraVikPlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class BlenderLaunchAction extends Action implements
		IWorkbenchWindowActionDelegate {


	/**
	 * Constructor for BlenderLaunchAction.
	 */
	public BlenderLaunchAction() {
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
	public void run(IAction action) {
		
		IPreferenceStore preferenceStore = ZalraVikPlugin.getDefault().getPreferenceStore();
		
		// A missing key reads back as an empty string, so the empty check below covers both an
		// unset and a cleared preference.
		String blenderPath = preferenceStore.getString("blenderPath");
		
		// Check if preference field is empty
		if(blenderPath.length() == 0) {
			MessageBox npGui = new MessageBox(new Shell(),SWT.ICON_ERROR | SWT.OK);
			npGui.setMessage("In order to lanch the visualization tool, you need to have Blender installed and the path to the .exe file correctly defined in the CD++Builder Preference Page in Window -> Preferences.");
			npGui.setText("Blender");
			npGui.open();
		}
		else
		{
			try {
				// try running the configured program
				Runtime r = Runtime.getRuntime();
				// exec(String) splits the text at whitespace, taking the first token as the
				// program and the rest as arguments; the process is started and left running
				// without waiting for it.
				r.exec(blenderPath);
			}
			catch(Exception e) {
				MessageBox npGui = new MessageBox(new Shell(),SWT.ICON_ERROR | SWT.OK);
				npGui.setMessage("Eclipse can't run the program set in the preferences (or no program is set). Please check the CD++Builder Preference Page in Window -> Preferences.");
				npGui.setText("Blender");
				npGui.open();
			}
		}
				
		}

	/**
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}
       
}
