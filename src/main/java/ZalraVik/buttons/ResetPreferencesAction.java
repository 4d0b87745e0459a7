/*
 * Asks the user for confirmation and, on YES, writes the value 3 to the preference keys
 * vModeChoice, setChoice and batchChoice in the plugin's preference store.
 */
package ZalraVik.buttons;

import ZalraVik.ZalraVikPlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class ResetPreferencesAction extends Action implements
		IWorkbenchWindowActionDelegate {

	public ResetPreferencesAction() {
		super("Reset Preferences");
		this.setDescription("Load default preference options");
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
		
		MessageBox npGui = new MessageBox(new Shell(),SWT.ICON_QUESTION | SWT.YES | SWT.NO);
		npGui.setMessage("Preferences will be reset to default. Do you wish to continue?");
		npGui.setText("Load preference defaults");
		// open() blocks until the box is closed; NO or dismissing the box returns a value other
		// than SWT.YES, leaving every preference untouched.
		int response = npGui
				.open();
		if(response == SWT.YES)
		{
			// The same value 3 goes to all three keys in the plugin-wide store returned by
			// getDefault(), so later reads of these keys from that store return 3.
			ZalraVikPlugin.getDefault().getPreferenceStore()
				.setValue("vModeChoice", 3);
			ZalraVikPlugin.getDefault().getPreferenceStore()
				.setValue("setChoice", 3);
			ZalraVikPlugin.getDefault().getPreferenceStore()
				.setValue("batchChoice", 3);
		}

		}

	/**
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}
    
	
	
	

}
