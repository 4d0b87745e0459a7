/*
 * Runs as a workbench action that starts an external Windows executable on a background thread.
 * run derives the internal plugin folder from the workspace location, clears the console and
 * starts RunSimu. That thread writes a one-line batch file into the workspace folder and runs it
 * through cmd /c, using the GGAD folder as the working directory. It then drains the process's
 * output, waits for it to end and deletes the batch file.
 */
package ggad.buttons;

import ZalraVik.console.ConsoleDocument;
import ZalraVik.console.StreamHandler;

import java.io.File;
import java.io.FileWriter;

import org.eclipse.core.resources.IContainer;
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

// This class will run the ggadTool.exe file
public class GGADEXE extends Action implements IWorkbenchWindowActionDelegate {

	IContainer container;

	IPath internalPath;

	/**
	 * The constructor.
	 */
	public GGADEXE() {
		super();
		setText("Simulate");
		setDescription("This is a Simulator");
	}

	/**
	 * Runs the executable off the UI thread, so the action returns while the tool is still
	 * running.
	 */
	static class RunSimu extends Thread {
		private IPath internalPath;

		public RunSimu(GGADEXE action, IPath inputPath) {
			this.internalPath = inputPath;
		}

		public void run() {
			try {
				ConsoleDocument cdos = ConsoleDocument.getCDOS();

				// Dropping "internal" leaves the plugin folder, so the executable is expected in
				// its GGAD subfolder.
				IPath GGADpath = this.internalPath.removeLastSegments(1).append("/GGAD/");
				// Three segments (internal, the plugin folder and plugins) are removed, so
				// "/e/plugins/B/internal/" gives "/e/workspace/".
				IPath path = this.internalPath.removeLastSegments(3).append("/workspace/");

				FileWriter tempFile = new FileWriter(path.append("tempSimu.bat").toString());
				// The batch file holds only the executable's name, which cmd resolves in the
				// working directory passed to exec.
				tempFile.write("GGadTool.exe");

				tempFile.close();
				Process simuProcess = Runtime.getRuntime().exec(
								new StringBuffer().append("cmd /c \"").append(path.toString()).append(
												"tempSimu.bat\"").toString(), null, new File(GGADpath
												.toString()));

				StreamHandler outputHandler = new StreamHandler(simuProcess.getInputStream(), "OUTPUT", true);
				StreamHandler errorHandler = new StreamHandler(simuProcess.getErrorStream(), "ERROR", true);
				outputHandler.start();
				errorHandler.start();
				// The batch file is deleted only after this wait, so cmd has finished with it.
				simuProcess.waitFor();

				new File(new StringBuffer().append(path.toString()).append("tempSimu.bat").toString()).delete();

				simuProcess.waitFor();

			}
			catch (Throwable t) {

				// Failures on this thread are only printed; no message box is shown from here.
				t.printStackTrace();
			}
		}
	}

	/**
	 * The action has been activated.
	 */
	public void run() {
		try {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("ConsoleView");
			ConsoleDocument cdos = ConsoleDocument.getCDOS();
			// get the workspace path
			IWorkspaceRoot root = (IWorkspaceRoot) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
							.getInput();

			// get plugins path and append the internal location
			IPath internalPath = (root.getLocation().removeLastSegments(1));
			internalPath = internalPath.append("/plugins/CD++Builder_1.1.0/internal/");
			System.out.println(new StringBuffer().append("Internal Path: ").append(internalPath).toString());
			cdos.clear();

			// run simulation in new thread
			RunSimu rsimu = new RunSimu(this, internalPath);
			// start returns at once, so any error the tool raises later reaches only the console
			// and the printed stack trace.
			rsimu.start();
		}
		catch (Exception e) {
			// Setup failures before the thread starts are shown both in a message box and as the
			// console text.
			e.printStackTrace();
			
			MessageBox messageBox = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.OK);
			messageBox.setMessage("could dnot start GGAD");
			messageBox.setText("ERROR!");
			messageBox.open();
			ConsoleDocument.getCDOS().set("could not start GGAD");
		}
	}

	public void run(IAction action) {
		run();
	}

	public void dispose(){

	}

	public void init(IWorkbenchWindow window) {

	}

	public void selectionChanged(IAction action, ISelection selection) {
	}
}
