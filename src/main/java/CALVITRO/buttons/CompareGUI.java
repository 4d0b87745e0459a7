/*
 * Shows a dialog that takes two .drw draw log files, an optional output file, optional extra
 * parameters and a comment, and either runs them as one command line in the background or saves
 * and reloads them as a .bat file. collectParameters checks the fields, showing a message box on
 * the first problem, and builds the argument string. buttonPressed hands that string to a RunSimu
 * thread. The thread wraps it in a temporary batch file under path, runs it with cmd, waits for
 * it, and switches the buttons back through Display.syncExec. The Kill button, the file browsers
 * and the save flow share simuProcess, simuKilled, OK2Close and the button fields with that
 * thread. The static field values and checkbox flags outlive a single dialog instance.
 */
package CALVITRO.buttons;

import ZalraVik.ZalraVikPlugin;
import ZalraVik.buttons.OverwriteGui;
import ZalraVik.console.ConsoleDocument;
import ZalraVik.console.StreamHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class CompareGUI extends Dialog {

  
  /**
   * Runs one simulation off the UI thread, so every widget and console update goes through
   * Display.syncExec. buttonPressed passes the same CompareGUI as both gui and d, so the dialog
   * closed at the end is this dialog, subject to its close() override.
   */
  static class RunSimu extends Thread {
  	Dialog d;
  	String command;
  	final CompareGUI gui;  	
  	
  	public RunSimu(CompareGUI gui, String command, Dialog d) {
  		this.gui = gui;
  	  this.command = command;
  	  this.d = d;
  	  }
  	
  	/**
  	 * The steps run in order: write tempSimu.bat, start it, start both stream handlers, wait for
  	 * exit, report, refresh, delete the batch, reset the buttons. Any exception or error in any
  	 * step skips the rest and lands in the Throwable handler below.
  	 */
  	public void run() {
  		
  	  try { 
	  	  ConsoleDocument.getCDOS();	
	  	  IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
	  	  // getContainerForLocation maps the file-system directory to a workspace folder and
	  	  // yields null when the directory is outside the workspace. In that case refreshLocal
	  	  // below throws and the run ends in the catch block.
	  	  IContainer container = root.getContainerForLocation(gui.path);	
		    
		    FileWriter tempFile = null;
		    
		    	// The batch is written through path.append, which inserts a separator, but it is
		    	// run and later looked up through path.toString() + "tempSimu.bat". Both name the
		    	// same file only when path's string form ends with a separator; internalPath is
		    	// concatenated the same way.
		    	tempFile = new FileWriter(gui.path.append("tempSimu.bat").toString());
		    	// The file holds a single line: the quoted tool path followed by the command,
		    	// which starts with a space. For example, internalPath "C:/tools/" and command `
		    	// "a.drw" "b.drw" > "r.out"` give `"C:/tools/errorq" "a.drw" "b.drw" > "r.out"`.
		    	tempFile.write(new StringBuffer("\"").append(gui.internalPath).append("errorq\"").append(command).toString());
		    	tempFile.close();
		    	
		    	// cmd /c interprets the batch line, so the "> file" part of the command redirects
		    	// the tool's output there. The working directory is path, so the bare .drw and
		    	// .out names resolve inside it.
		    	gui.simuProcess = Runtime.getRuntime().exec(new StringBuffer("cmd /c \"").append(gui.path.toString()).append("tempSimu.bat\"").toString()
		    	, null, new File(gui.path.toString()));
		    
		    // Both handlers are started before waitFor, so the process streams are attended to
		    // while the process runs, not only after it exits.
		    StreamHandler outputHandler = new StreamHandler(gui.simuProcess.getInputStream(), "OUTPUT", true);
		    StreamHandler errorHandler = new StreamHandler(gui.simuProcess.getErrorStream(), "ERROR", true);
		    
		    outputHandler.start();
		    errorHandler.start();
		    
		    // Blocks only this worker thread; the dialog stays responsive so the Kill button can
		    // be pressed meanwhile.
		    gui.simuProcess.waitFor();
		   
	  	  // syncExec waits until the console update has run on the display thread before the
	  	  // refresh starts.
	  	  Display.getDefault().syncExec(gui.new conWrite("Simulation complete\n"));
		    
  	    container.refreshLocal(IResource.DEPTH_ONE, null); //Repopulate File Manager after command is done
		 		// The refresh above brings the batch file, created with java.io, into the
		 		// workspace first. That lets this workspace delete find it; delete(true, ...)
		 		// forces removal even if the resource is out of sync.
		 		ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(gui.path.append("tempSimu.bat")).delete(true, null);
		    
		    //Re-enable the buttons and close the dialog
		    Display.getDefault().syncExec(new Runnable() {
		      public void run() {
		
		        gui.doneButton.setEnabled(true);
		        gui.killButton.setEnabled(false);
		        gui.simuButton.setEnabled(true);
		        d.close();
		      }
		    });
         
		    //Simulation Finished
		    if(gui.simuKilled) {
		      Display.getDefault().syncExec(gui.new conWrite("***User has killed the simulation***\n"));
		      gui.simuKilled = false;
		    }         
		    
		 } catch (Throwable T) {
		 	
   		 T.printStackTrace();		   
			// A failed run gives the buttons back, so that the dialog can be used or closed.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					// T is effectively final, so the anonymous Runnable can use it; its toString,
					// class and message, goes to the console.
					ConsoleDocument.getCDOS().set(new StringBuffer("***Simulation stopped: ").append(T).append("***\n").toString());
					gui.doneButton.setEnabled(true);
					gui.killButton.setEnabled(false);
					gui.simuButton.setEnabled(true);
				}
			});
		  }
	}
  }
  
  // Parent to main window
  private Shell          parent;
  /**
   * message1, message2, message4 and message5 become the section labels built in createDialogArea.
   */
  private String message2, message4, message5, message1, message3;
  private String title;
  /**
   * The last values collected by collectParameters, kept static so that every CompareGUI instance
   * shares them.
   */
  private static String drwValue;
  private static String drwValue2;
  private static String outValue;
  private static String advValue;
  
  Button checkBoxOut;
  Button checkBoxAdv;
  private Button fileButtonDRW;
  Button fileButtonOut;
  Button checkBoxComment;
  
  Text textDRW;
  Text textDRW2;
  Text textOut;
  private Text textX;
  private Text textY;
  Text textAdv;
  Text textComment;
  
  /**
   * Static checkbox states that survive between dialog openings. With checkedOut starting true,
   * the output field starts enabled; the comment box is forced unchecked in createDialogArea
   * whatever checkedComment holds.
   */
  static boolean checkedOut = true;
  static boolean checkedAdv = false;
  static boolean checkedComment = false;
  /**
   * Written by the Kill listener and read and cleared by RunSimu after the process exits.
   */
  boolean simuKilled = false;
  private RunSimu rsimu;
  
  Button simuButton;
  Button doneButton;
  Button killButton;
   
  private Button saveSetButton;
  private Button loadSetButton;
  private Button saveBatButton;
  private Button loadBatButton;
 
  private Label colon1;
  private Label colon2;
  private Label colon3;
  
  // Text Message
  private Label errorMessageLabel;
  
  private IInputValidator validator;
  
  private String drwFileName;
  private String drwFileName2;
  
  /**
   * Working directory, read by RunSimu. Its string form is joined directly with bare file names in
   * several places, without a separator in between.
   */
  IPath path;
  private IPath internalPath;
  private Composite composite;
  
  private int n;
   
  /**
   * While false, close() returns true without closing. It is set false around file dialogs and
   * batch writing.
   */
  private boolean OK2Close = true;   
  
	/**
	 * Carries one line of text to the display thread and passes it to the console document's set
	 * method.
	 */
	class conWrite implements Runnable  {

		String line;
		public conWrite(String line ) {
		this.line = line;

		}	
		public void run(){
			ConsoleDocument CDOS = ConsoleDocument.getCDOS();
			CDOS.set(line);
			return;
		}
	}  

  /**
   * Assigned on the RunSimu thread and destroyed by the Kill listener; it stays null until the
   * first run starts.
   */
  Process simuProcess;

	/**
	 * CompareGUI constructor
	 * 
	 * @param parentShell
	 *            the parent shell
	 * @param path
	 *            the working directory
	 * @param internalPath
	 *            the directory of the internal tools
	 * @param drwFileName1
	 *            the initial first draw log file, or <code>null</code> if none
	 * @param drwFileName2
	 *            the initial second draw log file, or <code>null</code> if none
	 */
	public CompareGUI(Shell parentShell, IPath path, IPath internalPath, String drwFileName1, String drwFileName2) {
	  super(parentShell);
	  parent = parentShell;
	  title = "Compare";
	  message1 = "Draw log file (.drw)";
	  message2 = "Output file name";
	  message3 = "Draw log file (.drw)";
	  message4 = "Advanced users Only. Enter desired paramters";
	  message5 = "Comments";
	  drwFileName = drwFileName1;
	  this.drwFileName2 = drwFileName2;
	  this.internalPath = internalPath;
	  this.path = path;
	}
	
	/**
	 * Method to check whether given parameter is empty and will display a error message 
	 * when the parameter is empty.
	 * 
	 * @param parameter name.
	 * @return returns <code>true</code> if the parameter is empty, <code>false</code> otherwise.
	 */
	private boolean isEmpty(String parameter, Text textBox) {
		// The text is trimmed, so a field holding only spaces counts as empty. On failure the
		// buttons go back to their idle state, Proceed and Close enabled and Kill disabled, for
		// whichever caller is validating.
		String value = textBox.getText().trim();
		if (value.length() == 0) {
			MessageBox mbox = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.OK);
		  mbox.setText("Simulation Stopped");
		  mbox.setMessage( parameter + " is not entered");
		  mbox.open();
		  
		  doneButton.setEnabled(true);
		  killButton.setEnabled(false);
		  simuButton.setEnabled(true);
		  
			return true;
		}
	  return false;
	}
	
	/**
	 * Method to check if the file with given fileName exists. If the file
	 * does not exist the method will return a <code>false</code> value 
	 * and display an error message to the user.
	 * 
	 * @param file - file to be checked.
	 * @param errMsg - error message to be displayed.
	 * @return returns <code>true</code> if the file exists, <code>false</code> otherwise.
	 */
	private boolean checkFileExistence(String file, String errMsg) {
		// The active page's input is cast to IWorkspaceRoot, so the page must have the workspace
		// root as input. A different input throws ClassCastException, which is not caught here.
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		
		IWorkspaceRoot root = (IWorkspaceRoot) page.getInput();
		
		IFile fileHandle = null;
		
		try {
			//obtain an array of resource files
			IResource[] files = root.getContainerForLocation(path).members();
		
		  for (int i=0; i < files.length; i++) {
			  if (files[i] instanceof IFile) {
			  	// The match ignores case, so "A.DRW" on disk satisfies a request for "a.drw".
			  	if (files[i].getName().equalsIgnoreCase(file)) {
			  		fileHandle = (IFile)files[i];
			  		break;
			  	}
			  }
		  }
		    
		  //if fileHandle is still null, the file does not exist
		  if (fileHandle == null) {
			MessageBox mbox = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.OK);
			mbox.setText("Simulation Stopped");
			mbox.setMessage(errMsg + ": " + file);
			mbox.open();		
				
			return false;
		  } else {
		  	//file exist
		  	return true;
		  }
		//errors while accessing files  
		} catch (CoreException e) {
			MessageBox mbox = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.OK);
			mbox.setText("Simulation Stopped");
			mbox.setMessage("Error occured while accessing file");
			mbox.open();		
			//get a stack trace of error and return false
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Method to check whether the file name has the correct extentsion.
	 * If a file does not end with correct extention, the method will add
	 * the given extention to that file.
	 * 
	 * @param name
	 *           Text object that stores the file name.
	 * 
	 * @param   extention
	 *           String object that contains the extension to check for.
	 * 
	 * @return  returns a <code>String</code> representing file name with correct
	 *          file extension.
	 */
	public String checkExtention(Text name, String extention) {
		// Only the exact or all-upper-case extension is accepted. For example, "run" becomes
		// "run.drw", "run.DRW" stays as it is, and "run.Drw" becomes "run.Drw.drw". An empty field
		// becomes ".drw", which is why callers test emptiness on the text box itself.
		String fileName = name.getText().trim();
		if ((fileName.endsWith(extention) || fileName.endsWith(extention.toUpperCase()))) {
			return fileName;
		} else {
			return fileName.concat(extention);
		}
	}

	/**
	 * Slots are 0 and 1 for the draw logs, 2 for the advanced parameters and 3 for the output
	 * redirect. They are joined in index order, so the advanced text comes before "> out". For
	 * example, "a", "b.DRW", output "res" and advanced disabled give ` "a.drw" "b.DRW" >
	 * "res.out"`. Returns null after a message box on the first failed check.
	 */
	private String collectParameters() { 
		 String[] param = new String[5];
		 
		 //file name parameters... must be used in a user specific order
		 drwValue = checkExtention(textDRW, ".drw");
		 drwValue2 = checkExtention(textDRW2, ".drw"); 
		 
		 //check file for errors
		 if ((isEmpty("Drawlog file", textDRW) || (isEmpty("Drawlog", textDRW2)))) {
			return null;
		 } else {
			if (checkFileExistence(drwValue, "Drawlog file does not exist") 
					&& checkFileExistence(drwValue2, "Drawlog file does not exist")) {
					  param[0] = new StringBuffer("\"").append(drwValue).append("\"").toString();
					  param[1] = new StringBuffer("\"").append(drwValue2).append("\"").toString();
					  if (textOut.getEnabled()) {
				 		  outValue = textOut.getText().trim();
				 		  // The .out check is case-sensitive, unlike the .drw one: "res.OUT"
				 		  // becomes "res.OUT.out". The corrected name is written back into the
				 		  // field.
				 		  if (isEmpty("Output file", textOut)) return null;
				 		  else if (!outValue.endsWith(".out")) //check for extension
				 		     {
				 		      outValue = outValue.concat(".out");
				 		      textOut.setText(outValue);
				 		     }
				 		  param[3] = new StringBuffer("> \"").append(outValue).append("\"").toString();
				 	  }
				 	  
				 	  if (textAdv.getEnabled()) {
				 		  advValue = textAdv.getText().trim();
				 		  if (isEmpty("Advance parameter", textAdv)) return null;
				 	   param[2] = advValue;
				 	  }
				 	  
				 	 // Assembly the command
				 	  String combine = "";
				 	  // Only slots 0 to 3 are visited. Slots left null because their field is
				 	  // disabled are skipped, and each used slot is preceded by one space.
				 	  for (int n = 0; n < (5-1); n++) {
				 			if (param[n] != null) {
				 				combine = new StringBuffer(combine).append(" ").append(param[n]).toString();
				 			}
					 	}
				 	  combine.concat(" ");
				 	 System.out.println(new StringBuffer("combine").append(combine).toString());

					return combine;
			} else  {  
			  return null;
			}
		}
	}

	/**
	 * JFace's Dialog.buttonPressed acts only on the OK and Cancel ids, so for Proceed and Close
	 * the super call at the end adds nothing.
	 */
	protected void buttonPressed(int buttonId) {
		
		// Close forces OK2Close true so that the close() override really closes.
		if (buttonId == IDialogConstants.CLOSE_ID) {
			OK2Close = true;
  		close();
  	}
  	
  	//Run simulation!!!
  	if (buttonId == IDialogConstants.PROCEED_ID) {
  		String command = collectParameters();
  		// A failed validation returns before any button changes, leaving the dialog idle.
  		if(command == null) return;
  		System.out.println(command);
  		
      // The buttons are switched before the thread starts, so Proceed cannot be pressed again
      // while the run is in flight. RunSimu switches them back when it finishes.
      killButton.setEnabled(true);
      simuButton.setEnabled(false);
      doneButton.setEnabled(false);
      rsimu = new RunSimu(this, command, this);
      
      rsimu.start();
 		 System.out.println("AFTER rsimu.start();");
  	}
	  
	  super.buttonPressed(buttonId);
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// From here on, parent is the dialog's own shell, so file dialogs open as children of this
		// dialog.
		parent = shell;
		if (title != null) {
			shell.setText(title);
		}
	}

	protected void createButtonsForButtonBar(Composite parent) {
		 
		// buttonPressed disables Proceed and Close and enables Kill when the run starts.
		simuButton = createButton(parent, IDialogConstants.PROCEED_ID, IDialogConstants.PROCEED_LABEL, true);
		
    doneButton = createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
	  killButton = createButton(parent, IDialogConstants.STOP_ID, "Kill", true);
	  killButton.addSelectionListener(new SelectionAdapter() {
	    public void widgetSelected(SelectionEvent e) {
	      // After destroying the cmd process, the listener runs ps and kills with -9 every listed
	      // process whose line contains path's string minus its first two characters. For each
	      // such line, the first two characters are dropped, the rest is trimmed, and the text
	      // before the first space is used as the id.
	      if (simuProcess != null) simuProcess.destroy();
				try {
					Process lookProcess = Runtime.getRuntime().exec("ps");
					BufferedReader bf = new BufferedReader(new InputStreamReader(lookProcess.getInputStream()));
					String msg = null;
	      	while ((msg = bf.readLine()) != null) {
	      		if(msg.indexOf(path.toString().substring(2)) != -1) {
	      			msg = msg.substring(2).trim();
	      			Runtime.getRuntime().exec(new StringBuffer("kill -9 ").append(msg.substring(0, msg.indexOf(" "))).toString());
	      		}
	      	}
				} catch (IOException e1) { 
					// Only IOException is caught, so the button reset and the simuKilled flag
					// below still run when ps cannot be started.
					e1.printStackTrace();
				}
	      doneButton.setEnabled(true);
	      killButton.setEnabled(false);
	      simuButton.setEnabled(true);
	      // RunSimu, released from waitFor by the killed process, reads this flag and reports the
	      // kill.
	      simuKilled = true;
	    }
	  });
	  killButton.setEnabled(false);
	  
	  // createDialogArea has already run, since JFace builds the dialog area before the button
	  // bar, so textDRW exists here.
	  textDRW.setFocus();
	}

	protected Control createDialogArea(Composite parent) {
		
		// create composite
		composite = (Composite) super.createDialogArea(parent);
		// create layout
	  GridLayout gridLayout = new GridLayout();
		// Each section is one full-width label and then a row filling 10 columns. The draw log
		// rows are text(9) + Browse(1), the output row is checkbox(1) + text(8) + Browse(1), and
		// the advanced and comment rows are checkbox(1) + text(9).
		gridLayout.numColumns = 10;
		composite.setLayout(gridLayout);
		
		//Stuff for first line
		Label label1 = new Label(composite, SWT.NONE);
		label1.setText(message1);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan = 10;
		label1.setLayoutData(gridData);
		label1.setFont(parent.getFont());
		
		textDRW = new Text(composite, SWT.SINGLE | SWT.BORDER);
		// One white Color is shared by both draw log fields.
		Color c = new Color(null,255,255,255);
		textDRW.setBackground(c); 
		// Define data for input text box.
		GridData gridData3 = new GridData();
		gridData3.horizontalSpan = 9;
		gridData3.horizontalAlignment = GridData.CENTER;
		gridData3.grabExcessHorizontalSpace = true;
		gridData3.widthHint = convertHorizontalDLUsToPixels(300);
		textDRW.setLayoutData(gridData3);
		if (drwFileName != null) {
			 textDRW.setText(drwFileName);
		}
    Button fileButtonDRW = new Button(composite, SWT.PUSH);
    fileButtonDRW.setText("Browse");
    fileButtonDRW.setToolTipText("Select DRW File");
    GridData gridDataFBMa = new GridData();
    gridDataFBMa.horizontalAlignment = GridData.BEGINNING;
    fileButtonDRW.setLayoutData(gridDataFBMa);
    fileButtonDRW.addSelectionListener(
  		  new SelectionAdapter() {
  		  	public void widgetSelected(SelectionEvent e) {
    		  // Only the bare file name comes back, without its directory, and later checks look
    		  // for it inside path.
    		  String fileName = NewFileGui("*.drw");
    		  if (!fileName.equals("")) { //checks if window was canceled
    			  textDRW.setText(fileName);
    		  }
  		  	}
  		  }
    );	
    
    //sec drawlog
    textDRW2 = new Text(composite, SWT.SINGLE | SWT.BORDER);
		textDRW2.setBackground(c); 
		// Define data for input text box.
		GridData gridData4 = new GridData();
		gridData4.horizontalSpan = 9;
		gridData4.horizontalAlignment = GridData.CENTER;
		gridData4.grabExcessHorizontalSpace = true;
		gridData4.widthHint = convertHorizontalDLUsToPixels(300);
		textDRW2.setLayoutData(gridData4);
		 Button fileButtonDRW2 = new Button(composite, SWT.PUSH);
    fileButtonDRW2.setText("Browse");
    fileButtonDRW2.setToolTipText("Select DRW File");
		if (drwFileName2 != null) {
			 textDRW2.setText(drwFileName2);
		}
    GridData gridDataFBDrw2 = new GridData();
    gridDataFBDrw2.horizontalAlignment = GridData.BEGINNING;
    fileButtonDRW2.setLayoutData(gridDataFBDrw2);
    fileButtonDRW2.addSelectionListener(
  		  new SelectionAdapter() {
  		  	public void widgetSelected(SelectionEvent e) {
    		  String fileName = NewFileGui("*.drw");
    		  if (!fileName.equals("")) { //checks if window was canceled
    			  textDRW2.setText(fileName);
    		  }
  		  	}
  		  }
    );	
      
     Label label3 = new Label(composite, SWT.WRAP);
		label3.setText(message2);
		GridData gridData7 = new GridData();
		gridData7.horizontalAlignment = GridData.BEGINNING;
		gridData7.horizontalSpan = 10;
		label3.setLayoutData(gridData7);
		label3.setFont(parent.getFont());

	  checkBoxOut = new Button(composite, SWT.CHECK);
	  GridData gridData8 = new GridData();
	  gridData8.horizontalAlignment = GridData.BEGINNING;
	  checkBoxOut.setLayoutData(gridData8);
	  checkBoxOut.setSelection(checkedOut);
	  // The toggle is driven by the text field's enabled state rather than the checkbox selection,
	  // and it keeps the static checkedOut in step for the next dialog instance.
	  checkBoxOut.addSelectionListener(new SelectionAdapter() {
	    public void widgetSelected(SelectionEvent e) {
	      if (textOut.getEnabled()) {
		    textOut.setEnabled(false);
		    fileButtonOut.setEnabled(false);
		    checkedOut = false;
	      } else { 
	    	  textOut.setEnabled(true);
	    	  fileButtonOut.setEnabled(true);
	    	  checkedOut = true;
	      }
	    }
	  });

	  textOut = new Text(composite, SWT.SINGLE | SWT.BORDER);
		GridData gridData9 = new GridData();
		gridData9.horizontalAlignment = GridData.FILL;
		gridData9.horizontalSpan = 8;
		textOut.setLayoutData(gridData9);
		textOut.setEnabled(checkedOut);
		
		 fileButtonOut = new Button(composite, SWT.PUSH);
		    fileButtonOut.setText("Browse");
		    fileButtonOut.setToolTipText("Select Out File");
		 GridData gridDataFBOut = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		    gridDataFBOut.horizontalAlignment = GridData.BEGINNING;
		    fileButtonOut.setLayoutData(gridDataFBOut);
		    fileButtonOut.addSelectionListener(
		  		  new SelectionAdapter() {
		  		  	public void widgetSelected(SelectionEvent e) {
		    		  String fileName = NewFileGui("*.out");
		    		  if (!fileName.equals("")) { //checks if window was canceled
		    			  textOut.setText(fileName);
		    		  }
		    		}
		    		}
		    );	    
		    fileButtonOut.setEnabled(checkedOut);
		 /////////// Advance
		 Label label6 = new Label(composite, SWT.WRAP);
		label6.setText(message4);
		GridData gridData16 = new GridData();
		gridData16.horizontalAlignment = GridData.BEGINNING;
		gridData16.horizontalSpan = 10;
		label6.setLayoutData(gridData16);
		label6.setFont(parent.getFont());

		 checkBoxAdv = new Button(composite, SWT.CHECK);
		  GridData gridData17 = new GridData();
		  gridData17.horizontalAlignment = GridData.BEGINNING;
		  checkBoxAdv.setLayoutData(gridData17);
		  checkBoxAdv.setSelection(checkedAdv);
		  checkBoxAdv.addSelectionListener(new SelectionAdapter() {
		    public void widgetSelected(SelectionEvent e) {
		      if (textAdv.getEnabled()) {
			    textAdv.setEnabled(false);
			    checkedAdv = false;
		      } else { 
		    	  textAdv.setEnabled(true);
		    	  checkedAdv = true;
		      }
		    }
		  });

		  textAdv = new Text(composite, SWT.SINGLE | SWT.BORDER);
			GridData gridData18 = new GridData();
			gridData18.horizontalAlignment = GridData.FILL;
			gridData18.grabExcessHorizontalSpace = true;
			gridData18.horizontalSpan = 9;
			textAdv.setLayoutData(gridData18);
			textAdv.setEnabled(checkedAdv);
			
			/// comment
			Label label8 = new Label(composite, SWT.WRAP);
			label8.setText(message5);
			GridData gridData19 = new GridData();
			gridData19.horizontalAlignment = GridData.BEGINNING;
			gridData19.horizontalSpan = 10;
			label8.setLayoutData(gridData19);
			label8.setFont(parent.getFont());

			 checkBoxComment = new Button(composite, SWT.CHECK);
			  GridData gridData20 = new GridData();
			  gridData20.horizontalAlignment = GridData.BEGINNING;
			  checkBoxComment.setLayoutData(gridData20);
			  // Unlike the output and advanced boxes, the comment box starts unchecked and
			  // disabled on every opening.
			  checkBoxComment.setSelection(false);
			  checkBoxComment.addSelectionListener(new SelectionAdapter() {
			    public void widgetSelected(SelectionEvent e) {
			      if (textComment.getEnabled()) {
				    textComment.setEnabled(false);
				    checkedComment = false;
			      } else { 
			    	  textComment.setEnabled(true);
			    	  checkedComment = true;
			      }
			    }
			  });

			  textComment = new Text(composite, SWT.SINGLE | SWT.BORDER);
				GridData gridData21 = new GridData();
				gridData21.horizontalSpan = 9;
				gridData21.horizontalAlignment = GridData.FILL;
				gridData21.grabExcessHorizontalSpace = true;
				textComment.setLayoutData(gridData21);
				textComment.setEnabled(false);
		 
				//save button
				saveBatButton = new Button(composite, SWT.PUSH);
		      saveBatButton.setText("Save as .bat");
		      saveBatButton.setToolTipText("Save Settings to batch file");
		      GridData gridDataSBB = new GridData();
		      gridDataSBB.horizontalAlignment = GridData.END;
		      gridDataSBB.horizontalSpan = 9;
		      saveBatButton.setLayoutData(gridDataSBB); 
		      saveBatButton.addSelectionListener(
		    		  new SelectionAdapter() {
		    		  	public void widgetSelected(SelectionEvent e) {
		      		    // The save flow validates the fields through collectParameters before
		      		    // asking for a file name.
		      		    SaveBatchFileGui("*.bat");
		    		  	}
		    		  }
		      );
		      //load button
		      loadBatButton = new Button(composite, SWT.PUSH);
		      loadBatButton.setText("Load .bat");
		      loadBatButton.setToolTipText("Load Batch from file");
		      GridData gridDataLBB = new GridData();
		      gridDataLBB.horizontalAlignment = GridData.BEGINNING;
		      loadBatButton.setLayoutData(gridDataLBB); 
		      loadBatButton.addSelectionListener(
		    		  new SelectionAdapter() {
		    		  	public void widgetSelected(SelectionEvent e) {
		    		  	
		    		  try {
		    		  	// The chosen bare name is appended to path's string form. Cancelling gives
		    		  	// an empty name, so the reader is opened on the directory path itself and
		    		  	// the outer catch reports the failure.
		    		  	BufferedReader batchReader = new BufferedReader(new FileReader(new StringBuffer(path.toString()).append(NewFileGui("*.bat")).toString()));
									
		    		    //read pertinent info
		    		    String command = null;
		    		    command = batchReader.readLine();	
		    		    System.out.println(new StringBuffer("\nloading: ").append(command).toString());
		    		    
		    		    try {
		    		      String comments;
		    			    comments = batchReader.readLine();  
		    			    // Lines are skipped until one whose trimmed text starts with "rem".
		    			    // Running out of lines makes readLine return null, and the
		    			    // NullPointerException below leaves the comment field untouched.
		    			    while(!(comments.trim().startsWith("rem"))) {
		    			      comments = batchReader.readLine();
		    			    }	  
		    			   // The first four characters of the untrimmed line are dropped, so "rem
		    			   // hello" gives "hello".
		    			   textComment.setText(comments.substring(4));
	   			        checkedComment = true;
	   			        checkBoxComment.setSelection(checkedComment);
	   			        textComment.setEnabled(checkedComment);	
		    			    } catch (NullPointerException e1) // No comments
		    			    {		    
		    			      e1.printStackTrace();			      			    
		    			    }		    		    
									 
									 // parse out command
									int indexStartdrw = command.indexOf(" ");
									int indexEnddrw = command.indexOf(".DRW");
									// The first ".DRW" is used, unless none exists or a lower-case
									// ".drw" appears earlier.
									if ((indexEnddrw == -1) || (((command.indexOf(".drw"))) < indexEnddrw) && ((command.indexOf(".drw")) != -1))	{
							      indexEnddrw = command.indexOf(".drw");
					       }								 
									int indexStartdrw2 = command.indexOf(" " , indexEnddrw);
									int indexEnddrw2 = command.indexOf(".DRW", indexStartdrw2);
									// When no ".DRW" follows the second start, the lower-case
									// ".drw" after it is used instead.
									if ((indexEnddrw2 == -1) || ((command.indexOf(".drw")) > indexEnddrw2) && ((command.indexOf(".drw")) != -1))	{
							      indexEnddrw2 = command.indexOf(".drw", indexStartdrw2);
					       }					
									int indexStartAdv = command.indexOf(" ", indexEnddrw2);	
									int indexStartOut = command.indexOf(">");
									int indexEndOut = command.indexOf(".out");
									
									
									//modify all textfields with necessary info and check all checkboxes with info
									
									
									//DRW 
									if (indexStartdrw != -1) {
										textDRW.setText(command.substring(indexStartdrw+1, indexEnddrw+4).trim().replace("\"", ""));
									} else {
										textDRW.setText("");   
									}
									// drw2
									if (indexStartdrw2 != -1) {
										textDRW2.setText(command.substring(indexStartdrw2+1, indexEnddrw2+4).trim().replace("\"", ""));
										indexEnddrw2++;
									} else {
										textDRW2.setText("");   
									}
									
									//Advanced Parameters
									if ((indexStartOut-indexStartAdv) > 1) {
										textAdv.setText(command.substring(indexStartAdv+1, indexStartOut-1));
										checkBoxAdv.setSelection(true);
										textAdv.setEnabled(true);
									} else if (indexStartOut == -1 && indexStartAdv != -1) {
											textAdv.setText(command.substring(indexStartAdv+1, command.length()).trim());
											checkBoxAdv.setSelection(true);
											textAdv.setEnabled(true);
									} else {				
										  // The else branches only clear the text; checkbox
										  // selection and enabled state stay as they were.
										  textAdv.setText("");
									}
									
									//Output file
									if (indexStartOut != -1) { 									
										// Skips "> " and runs to the end of ".out", so `> "x.out"`
										// yields x.out once the quote is removed.
										textOut.setText(command.substring(indexStartOut+2, indexEndOut+4).replace("\"", ""));
										indexEndOut++;
										checkBoxOut.setSelection(true);
										textOut.setEnabled(true);
										}else{
										  textOut.setText("");
									}
									
								 } catch (Exception error) { 
									error.printStackTrace();
									System.out.println("************EXCEPTION: loading batch file******");
								}
		      					} }
		         );
				errorMessageLabel = new Label(composite, SWT.NONE);
				errorMessageLabel.setFont(parent.getFont());
				return composite;
			}



	public boolean close() {

		// When OK2Close is false, true is returned although the dialog stays open. This covers
		// calls from Close or from RunSimu while a file dialog or save is in progress.
		if (OK2Close) {
			boolean returnValue = super.close();
			return returnValue;
		} else {
			return true;
		}
	}
	
	/**
	 * <code>setDigit</code> replaces the trailing digits of the file name with n
	 * 
	 * @param    fileName is the file's supposed name and n is the replacement number
	 *           for the version.
	 * 
	 * @return   a <code>String</code> representing the new name.
	 */
	private String setDigit(String fileName, int n) {
	 // Trailing digits are replaced by n. For example, ("run12", 13) gives "run13", ("run", 1)
	 // gives "run1", and an all-digit or empty name gives just "13" or "1", because the scan ends
	 // with i at -1.
	 String tempFileName = new String(fileName);
	 
	 int i = 1;
	 for (i = fileName.length() - 1; i >=0 ; i--){
				 char c = tempFileName.charAt(i);
					if (c<'0' || c >'9') { //when it runs into a character that is not a digit, then the ends
						//when there is no character, then the filename is just a number
						break;
					}
			}

			tempFileName = tempFileName.trim();
			String tempString = new String(Integer.toString(n));
			
			if (i<0) {
			 	  return tempString;
		  }
								
			tempFileName = tempFileName.substring(0,i+1);
			return tempFileName.concat(tempString);
	}
	
	/**
	 * Returns the trailing digits of fileName, or "0" when there are none. For example, "run12"
	 * gives "12", "run" gives "0" because the scan stops at the last index, "42" gives "42", and
	 * "" gives "0", since i is -1, which equals length - 1.
	 */
	private String testString(String fileName){
	  String tempString = new String(fileName);
	  String number = new String("");
	  
	   int i = 0;
	   
	   for (i = fileName.length() - 1; i >=0 ; i--){
				 char c = tempString.charAt(i);
					if (c<'0' || c >'9') { //when it runs into a character that is not a digit, then the ends
						//when there is no character, then the filename is just a number

						break;
					}
		}
	 
	   if (i == (fileName.length()-1)) {
	     number = "0";
	   } else if (i == -1) {
	   	number = new String(fileName);
	   } else {
	     number = tempString.substring(i+1);
	   }
	   number = number.trim();
	  
		return number;
	}
	
/**
 * Method displays a dialog prompting user to browse for file with provided ext
 * 
 * @param       ext - file extension
 * @return      returns a <code>string</code> representation of selected file
 *              or an empty string if no file was selected.
 */
  final String NewFileGui(String ext) {		
      // While the file dialog is open, the dialog body and buttons are disabled and OK2Close is
      // false, so nothing can close the dialog underneath it.
      composite.setEnabled(false);
      simuButton.setEnabled(false);
      doneButton.setEnabled(false);
    OK2Close = false;
    FileDialog fd = new FileDialog(parent);
    
		String[] str = new String[1];
		str[0] = ext;
		fd.setFilterPath(path.toString());
		fd.setFilterExtensions(str);
		fd.open();
		 
		  composite.setEnabled(true);
		   simuButton.setEnabled(true);
		   doneButton.setEnabled(true);
		   loadBatButton.setEnabled(true);
		   saveBatButton.setEnabled(true);
		OK2Close = true;
		// The name only, without directory; callers prefix it with path.
		return fd.getFileName();

	}
  
  /**
   * The flow is: validate, ask for a name, strip ".bat", handle an existing file according to the
   * "batchChoice" preference, then write three lines. Every early exit re-enables the controls and
   * sets OK2Close back to true.
   */
  final void SaveBatchFileGui(String ext) {
	String Command = collectParameters(); 
   if(Command == null) {
     composite.setEnabled(true);
    	doneButton.setEnabled(true);
     simuButton.setEnabled(true);
     saveBatButton.setEnabled(true);
     loadBatButton.setEnabled(true);
     OK2Close = true;
    return;
  }
   
   composite.setEnabled(false);
   simuButton.setEnabled(false);
   doneButton.setEnabled(false);  
   
   FileDialog fd = new FileDialog(parent, SWT.SAVE);
	String[] str = new String[1];
	str[0] = ext;
	  fd.setFilterPath(path.toString());
	  fd.setFilterExtensions(str);
	  if (fd.open() == null) fd.setFileName(""); // cancelled: the empty name checked below
	
	  String fileName = fd.getFileName();

	  try {
      
	    // The suffix is stripped so ".bat" can be appended uniformly later: "x.bat" gives "x". The
	    // check is case-sensitive, so "x.BAT" becomes "x.BAT.bat".
	    if (fileName.endsWith(".bat")) {
		  fileName = fileName.substring(0,fileName.length()-4);
	    }
    
	    if (fileName.equals("")) { //checks if window was canceled
	  	  fd.setFilterPath("");
	      fd.setFilterExtensions(null);
	      composite.setEnabled(true);
	      simuButton.setEnabled(true);
	      doneButton.setEnabled(true);
	      saveBatButton.setEnabled(true);
	      loadBatButton.setEnabled(true);
	      OK2Close = true;
	      
	     return;
	    }
    
	    // Check whether the batch file already exists
	    File existFile = new File(new StringBuffer(path.toString()).append(fileName).append(".bat").toString());
	    boolean cancelled = false;
	    if (existFile.exists()) {
		  IPreferenceStore store = ZalraVikPlugin.getDefault().getPreferenceStore();    
	      // The stored choice is 3 for ask, 2 for automatic increment and 1 for overwrite.
	      // IPreferenceStore.getInt returns 0 for an unset key, so 0 and any other unlisted value
	      // fall through to a plain overwrite.
	      if(store.getInt("batchChoice") == 3) { // Always Ask
    	    OverwriteGui ovG = new OverwriteGui(new Shell());
    	    ovG.open();
    	 
    	    if(ovG.buttonPressed() == 0) { // Cancel
    	      System.out.print("canceled saving bat");
    	      cancelled = true;
    	      composite.setEnabled(true);
    	      simuButton.setEnabled(true);
    	      doneButton.setEnabled(true);
    	       saveBatButton.setEnabled(true);
    	       loadBatButton.setEnabled(true);
    	      OK2Close = true;
    	    }
    	
    	    // Each pass recomputes the number from the current name. For example, "run" gives 0 +
    	    // 1 and so "run1"; if run1.bat exists, "run1" gives 2 and so "run2". Trailing digits
    	    // beyond int range make Integer.valueOf throw, which the outer catch handles.
    	    if(ovG.buttonPressed() == 2) { // Append #
    	      boolean looking = true;
    	      int n = 0;
    	      while(looking) {    	 
    		    // The digits are read in base 10, so trailing digits like "09" are taken as 9.
    		    n = Integer.valueOf(testString(fileName));    	    
    		    n++;
    		    String temp = setDigit(fileName,n); 
    		  
    		    File existFileCount = new File(new StringBuffer(path.toString()).append(temp).append(".bat").toString());
    		    System.out.println(new StringBuffer(path.toString()).append(temp).append(".bat").toString());
    		    fileName = temp;     		    
    
    		  if(!existFileCount.exists()) {
    			looking = false;
                MessageBox mbox = new MessageBox(new Shell(), SWT.OK | SWT.ICON_INFORMATION);
                mbox.setText("Saving File");
              mbox.setMessage("The file has been saved as " + fileName + ".bat");
        		mbox.open();
    			  composite.setEnabled(true);
    		      simuButton.setEnabled(true);
    		      doneButton.setEnabled(true);
    		       saveBatButton.setEnabled(true);
    		       loadBatButton.setEnabled(true);
    		   }
    	    }
    	    // Ticking the no-ask option stores 2, so later saves use the "-n" suffix style of the
    	    // automatic branch rather than the digit replacement used here.
    	    if(ovG.noAskAgain())
    	      store.setValue("batchChoice", 2);
    	   }
    	  
       
    	  if(ovG.buttonPressed() == 1) { // Overwrite selected
    	    if(ovG.noAskAgain())
    	      store.setValue("batchChoice", 1);
    	  }
    	} else if(store.getInt("batchChoice") == 2) { // Automatic Increment
    	    
    	  // Suffixes "-1", "-2" and so on are tried in turn. For example, with run.bat and
    	  // run-1.bat present, the file is saved as run-2.bat.
    	  boolean looking = true;
          int n = 0;
          
    	  while(looking) {    	 
            n++;
  		    File existFileCount = new File(new StringBuffer(path.toString()).append(fileName).append("-").append(n).append(".bat").toString());
  		    System.out.println(new StringBuffer(path.toString()).append(fileName).append("-").append(n).append(".bat").toString());
  		   
  		    if(!existFileCount.exists()) {
  			  looking = false;
  			  fileName = fileName.concat(new StringBuffer("-").append(Integer.toString(n)).toString());
    		}
  	    }
  	 }   
	  }

	  if(!cancelled) {
    	composite.setEnabled(false);
    	simuButton.setEnabled(false);
    	doneButton.setEnabled(false);
   
	    OK2Close = false;
	    // FileWriter creates or truncates the file at once. The parameters are then collected
	    // again, which repeats every check and message box.
	    FileWriter batchFile = new FileWriter(new StringBuffer(path.toString()).append(fileName).append(".bat").toString());
	    System.out.println(new StringBuffer(path.toString()).append(fileName).append(".bat").toString());
	    String command = collectParameters();
	   System.out.println(command);

	    if(command == null) {
	      batchFile.close();
	    return;
	  }
  
    // The layout, command then "rem " comment then "pause", is what the Load button reads back.
    // The comment text is written even when the comment box is unchecked.
    batchFile.write(new StringBuffer(command).append("\n").toString());
    batchFile.write(new StringBuffer("rem ").append(textComment.getText()).append("\n").toString());	
    batchFile.write("pause");
    batchFile.close();
 
    composite.setEnabled(true);
    simuButton.setEnabled(true);
    doneButton.setEnabled(true);
    saveBatButton.setEnabled(true);
    loadBatButton.setEnabled(true);
    OK2Close = true;
	  }
	 } catch (Exception e) {
	  // Any failure from file writing, preference handling or number parsing ends here and gives
	  // the controls back.
	  e.printStackTrace();
	  // The dialog is usable again after a failed save.
	  composite.setEnabled(true);
	  simuButton.setEnabled(true);
	  doneButton.setEnabled(true);
	  saveBatButton.setEnabled(true);
	  loadBatButton.setEnabled(true);
	  OK2Close = true;
	 }
  }

} // CompareGUI
