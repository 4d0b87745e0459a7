package ZalraVik.buttons;

import ZalraVik.console.ConsoleDocument;
import ZalraVik.console.StreamHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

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

public class SimServiceAction extends Action implements IWorkbenchWindowActionDelegate{
	
	public SimServiceAction(){
		
	}

	public void dispose() {

	}

	public void init(IWorkbenchWindow window) {

	}

	public void run(IAction action) {
		try{
			//creates the console on the bottom
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("ConsoleView");
			// Any failure here, such as a null window or an input that is not the workspace root,
			// falls to the catch below.
			IWorkspaceRoot root =	(IWorkspaceRoot)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput();
			//initial path
			IPath guiPath = root.getLocation();
			
			guiPath = root.getLocation();
			//removes the workspace directory
			guiPath = guiPath.removeLastSegments(1); 
			//appends the path of the SimServiceGUI plugin directory
			guiPath =  guiPath.append("/plugins/CD++Builder_1.1.0/SimServiceGUI/");
			// The classpath is one argument, so paths with spaces survive, and its entries are
			// joined with the platform's separator. A null environment makes the child inherit
			// this process's environment, and it runs in the GUI directory.
			Process simServiceProcess = Runtime.getRuntime().exec(new String[] {"java", "-classpath", 
					guiPath + "SimServiceGUI.jar" + File.pathSeparator +
					guiPath + "SimulationService.jar" + File.pathSeparator +
					guiPath + "activation.jar" + File.pathSeparator +
					guiPath + "com.jar" + File.pathSeparator +
					guiPath + "org.jar" + File.pathSeparator +
					guiPath + "javax.jar" + File.pathSeparator +
					guiPath + "images.jar" + File.pathSeparator +
					guiPath + "axis-ant.jar" + File.pathSeparator + 
					guiPath + "axis-schema.jar" + File.pathSeparator + 
					guiPath + "axis.jar" + File.pathSeparator + 
					guiPath + "commons-discovery-0.2.jar" + File.pathSeparator + 
					guiPath + "commons-logging-1.0.4.jar" + File.pathSeparator + 
					guiPath + "jaxrpc.jar" + File.pathSeparator + 
					guiPath + "log4j-1.2.8.jar" + File.pathSeparator + 
					guiPath + "mail.jar" + File.pathSeparator + 
					guiPath + "saaj.jar" + File.pathSeparator + 
					guiPath + "wsdl4j-1.5.1.jar",
					"ca.gc.nrc.iit.pds.appgui.simulation.Client"}, 
					null, new File(guiPath.toString()) );
				// Standard output is drained on its own thread, so a child that writes much there
				// does not block while its error stream is read here.
				new StreamHandler(simServiceProcess.getInputStream(), "OUTPUT", true).start();
				final BufferedReader run_error = new BufferedReader( 
							new InputStreamReader(simServiceProcess.getErrorStream()));
				StringBuilder strB = new StringBuilder("");
				int c1 = -1;
				// Blocks until the child closes its error stream, normally at exit, so run() does
				// not return while the service GUI is open.
				while ( (c1 = run_error.read()) != -1){
					strB.append((char)c1);
				}
				run_error.close();
				// The console is only overwritten when the child wrote something to stderr.
				if (strB.length()>0)
					ConsoleDocument.getCDOS().set(strB.toString());
				
				run_error.close();
		//error if workspace directory not properly defined
		}catch(Exception e){
			e.printStackTrace();
			MessageBox mb = new MessageBox(new Shell(), 
					SWT.APPLICATION_MODAL | SWT.RETRY | SWT.ICON_ERROR);
			mb.setText("Simulation Service GUI Program Not Found");
			mb.setMessage("Workspace directory must be place in eclipse directory (like C:\\eclipse\\workspace)!!!");
			mb.open(); // blocks until the box is closed
		}
	}
	public void selectionChanged(IAction action, ISelection selection) {

	}
	
}
