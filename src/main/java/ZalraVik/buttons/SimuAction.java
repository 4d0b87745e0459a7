package ZalraVik.buttons;

import ZalraVik.console.ConsoleDocument;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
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

/**
* This class represents the simulator in CD++Builder.
* SimuAction class is called when the operator selects the
* "Simulate" menu item. Displays a GUI to allow the user to specify parameters of the simulation
* and writes messages to the CD++ Console through ConsoleDocument.
*/

public class SimuAction extends Action implements IWorkbenchWindowActionDelegate {
	IContainer container;
	boolean isCalviTro;
	/**
	* Constructor setting text properties for the menu item.
	*/
	public SimuAction() {
	    super();
	    this.setText("Simulate");
	    this.setDescription("This is a Simulator");

	}
	
	/**
	* Method called when user selects "Simulate" from the menu item; checks that the selected
	* project can be simulated and then launches the GUI to gather simulation parameters from the user.
	*/
	public void run(){
		// Reset on every run because the file scan below can only clear it.
		isCalviTro = true;
		try{
		    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("ConsoleView");
		    ConsoleDocument.getCDOS();
		    IWorkspaceRoot root =  (IWorkspaceRoot)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput();
		    IPath projectPath = root.getLocation();
		    String selectPath = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection("org.eclipse.ui.views.ResourceNavigator").toString();
		    // A selected folder or project is itself the working folder.
		    if (root.findMember(selectPath.substring(selectPath.indexOf("/"), selectPath.length()-1)) instanceof IContainer) selectPath = selectPath.replace("]", "/]");

		    // Keeps the text between the first and last '/'. For a selection string such as
		    // "[L/demo/model.ma]" this is "demo". An empty selection makes substring
		    // throw, and the outer catch reports that no project is selected.
		    selectPath = selectPath.substring(selectPath.indexOf("/")+1, selectPath.lastIndexOf("/"));
		    projectPath =  projectPath.append(selectPath + "/");
		    
		    System.out.println("Project Path:" + projectPath);
		    IPath internalPath = root.getLocation();
		    internalPath = internalPath.removeLastSegments(1);
	
		    internalPath =  internalPath.append("/plugins/CD++Builder_1.1.0/internal/"); //Plugin directory
		    System.out.println("Internal Path: " + internalPath);

		    IContainer container = (IContainer)root.getContainerForLocation(projectPath);

		    String projectPathStr = 
		    	projectPath.toString().charAt(0) + projectPath.toString().substring(2);
		    String internalPathStr = 
		    	internalPath.toString().charAt(0) + internalPath.toString().substring(2);
		    Shell parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		    File simuFileCheck = new File(projectPath + "simu.exe");
	
		    // Refreshes so that members() reflects files created outside Eclipse, such as a
		    // freshly compiled simu.exe.
		    container.refreshLocal(IResource.DEPTH_ONE,null);
	
		    IFile maFile = null;
		    try{
		    	//iterates through files in project to see if there is a MA and files to process
		    	IResource[] projectFiles = root.getContainerForLocation(projectPath).members();
		    	// If several .MA files exist, the last one listed wins. Only ".CPP" or ".cpp" mark
		    	// the project as non cell-DEVS; mixed case such as ".Cpp" does not.
		    	for (int i=0; i < projectFiles.length; i++){
		    		if (projectFiles[i] instanceof IFile){
		    			if  (projectFiles[i].getName().toUpperCase().endsWith(".MA")){
		    				maFile = (IFile)projectFiles[i];
		    			}
		    			else if (projectFiles[i].getName().endsWith(".CPP") || projectFiles[i].getName().endsWith(".cpp")) {
		    				isCalviTro = false;
		    			}
		    		}
		    	}
		    	
		    	// The component type check runs only when simu.exe is absent. An existing
		    	// executable goes straight to the GUI.
		    	if (!simuFileCheck.exists()){
			    	// A missing register.cpp throws here and is reported as "please compile the
			    	// project".
			    	FileReader register = new FileReader((internalPath.append("register.cpp")).toFile());
			    
			    	root.getFileForLocation(internalPath.append("register.cpp"));
			    	ArrayList typeFiles = new ArrayList();
			    	
			    	if (maFile == null){
			    		MessageBox noMA = new MessageBox(
				    			parent,
				    			SWT.OK
					    		| SWT.ICON_ERROR);
		
				    		noMA.setMessage("Ma file not found in project");
				    		noMA.setText("File Not Found");
				    		noMA.open();
			    		return;
			    	}
			    	
			    	
			    	BufferedReader br = new BufferedReader(register);
			    	String line;
			    	//Add component types currently supported by CD++Builder
			    	while ((line = br.readLine())!= null ){
			    		// Takes the text between the first and last double quote. For example,
			    		// NewAtomicFunction<Queue>(admin, "Queue") gives "Queue". A matching line
			    		// with no quote makes substring throw.
			    		if (line.indexOf("NewAtomicFunction") != -1) {
			    			typeFiles.add(line.substring(line.indexOf('"') +1, line.lastIndexOf('"')));
			    		}
			  
			    	}
			    	// "ggad" is always accepted in addition to the registered types.
			    	typeFiles.add("ggad");
			    	InputStream is;
			    	try {
						
					    is = maFile.getContents();
						br = new BufferedReader(new InputStreamReader(is));
				    	while ((line = br.readLine())!= null ){
				    		if (line.trim().startsWith("components")){
				    			int currentIndex = 0;
				    			int lastIndex = line.lastIndexOf("@");
				    			if (lastIndex == -1)
				    				continue;
				    			// The trailing space lets the last type be cut off at a space like
				    			// the others. "components : q@Queue g@Gen" yields "Queue" and then
				    			// "Gen".
				    			line = line.concat(" ");
				  			
				    			// Stops after the type following the last '@' has been checked.
				    			while(currentIndex != lastIndex){
				    				boolean needCompile = true;
				    				currentIndex = line.indexOf("@", currentIndex + 1);
					    			String type = line.substring(currentIndex + 1, line.indexOf(" ", currentIndex));
					    			for (int i=0; i< typeFiles.size(); i++){
					    				// Type names are compared case-insensitively.
					    				if (type.equalsIgnoreCase((String)typeFiles.get(i))){
					    					System.out.println(type);
					    					System.out.println(typeFiles.get(i));
					    					needCompile = false;
					    					break;
					    				}					    					
					    			}
					    			
								    // an unknown component type means the project must be compiled first
								    if (needCompile){  
								    	throw new Exception();
								    }
					    		}
				    		}
				    	}
			    	}
	
			    	catch (Exception e1){
			    		// Rethrown so the outer handler shows the compile message.
			    		throw e1;
			    	}
		    	
		    	}
		    }
			catch(Exception e1){
				e1.printStackTrace();
				MessageBox noSimu = new MessageBox(
		    			parent, 
		    			SWT.OK
			    		| SWT.ICON_ERROR);
					noSimu.setMessage("The Simulation executable was not found, please compile the project");
					noSimu.setText("simu.exe Not Found");
					noSimu.open();
					return;
			}
	
		    SimuGui dialog = new SimuGui(parent, projectPath, this.isCalviTro,internalPath);
		    dialog.create();
		    dialog.open();
		    dialog.close();
	
		    // Refreshes so that files written by the simulation appear in the navigator.
		    container.refreshLocal(IResource.DEPTH_ONE,null);
		    
		}
		catch(Exception e){
		    // Any exception in run(), including a null selection or page, is reported as "no
		    // project selected".
		    MessageBox npGui = new MessageBox( new Shell(),
			    SWT.OK| SWT.ICON_ERROR);
		    npGui.setMessage("You must select a file or project folder to start simulations! ");
		    npGui.setText("Project Not Selected");
		    npGui.open();
		    ConsoleDocument.getCDOS().set("Please select a project or folder from the navigator.");
		}
		
	}
	
	public void run(IAction action) {
		this.run();
	}
	
	public void dispose() {
		
	}
	
	public void init(IWorkbenchWindow window) {
		
	}
	
	public void selectionChanged(IAction action, ISelection selection) {
	}
	    	
}
