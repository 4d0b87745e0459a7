/*
 * Runs from the workbench window's menu: it brings the Console view forward, then builds and opens
 * the Modelica simulation dialog on the active window's shell. The delegate keeps no state, so
 * init, dispose and selectionChanged do nothing.
 */
package ZalraVik.buttons;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * Action that shows the Console view and opens the Modelica simulation dialog.
 */
public class SimuModelicaAction extends Action implements
		IWorkbenchWindowActionDelegate {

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
		// Any failure, such as no active window or page, is only printed to standard error, and
		// the dialog is then not opened.
		try {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("ConsoleView");
			SimuModelicaGUI dialog = new SimuModelicaGUI(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
			dialog.create();
			dialog.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}
}
