/*
 * Builds a dialog that collects a log file name, an optional stop time, optional advanced
 * parameters and a comment, and turns them into one command-line argument string. That string is
 * either run in a background thread through a temporary batch file, or saved to a .bat file in the
 * folder `path`, from where it can also be loaded back into the fields. collectParameters is the
 * one place that checks the fields and builds the string; Proceed and Save both go through it.
 * While a run, a file dialog or a save is in progress, the Proceed, Close and Kill buttons and the
 * OK2Close flag are switched, and close() does nothing until OK2Close is true again. The static
 * checkedAdv flag carries the advanced box's state into the next dialog that is opened.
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
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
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
import org.eclipse.ui.PlatformUI;

public class CountMessageGUI extends Dialog {


  private Shell parent;

  private String title;

  private String  message1;
  
  private String  message2;
  
  private String  message3;
  
  private String  message4;
  
  private String  message5;

  /**
   * Scratch copies of field values. They are static, so every dialog instance shares them.
   */
  private static String logValue;
  
  private static String  outValue;
  
  /**
   * Set by collectParameters to the hour:min:sec:ms text before the four boxes are checked.
   */
  private static String timeValue;
  
  private static String advValue;

  /**
   * Package-visible so that RunSimu can switch it back on from its own thread.
   */
  Button simuButton;

  Button doneButton;

  Button killButton;

  private Button saveSetButton;

  private Button loadSetButton;

  Button saveBatButton;

  Button loadBatButton;

  private Label lable;

  private Button checkBoxOut;

  private Button checkBoxAdv;

  private Button fileButtonlog;

  private Button fileButtonOut;

  Button checkBoxComment;

  Button checkBoxEOF;

  Text textlog;

  Text textHour;
  
  Text textMin;
  
  Text textSec;
  
  Text textmilliS;
  
  Text textAdv;
  
  Text textComment;


  /**
   * Static, so a new dialog opens with the advanced box and text field in the state the last
   * dialog left them.
   */
  static boolean checkedAdv = false;

  /**
   * Set by the Kill listener on the UI thread. RunSimu reads and clears it after the process ends,
   * so the kill notice is printed once per kill.
   */
  boolean simuKilled = false;

  static boolean checkedComment = false;

  /**
   * Runnable handed to Display.syncExec, so that the console call runs on the UI thread.
   */
  class conWrite implements Runnable {
    String line;

    public conWrite(String line) {
      this.line = line;
    }

    public void run() {
      ConsoleDocument.getCDOS().set(line);
    }
  }

  /**
   * Runs the simulation on its own thread, so the dialog stays responsive while waitFor blocks.
   */
  static class RunSimu extends Thread {

    Dialog d;
    
    String command;
    
    final CountMessageGUI gui;

    /**
     * gui supplies the paths, buttons and process field. d is the dialog closed when the run ends;
     * buttonPressed passes the same object for both.
     */
    public RunSimu(CountMessageGUI gui, String command, Dialog d) {
      this.gui = gui;
      this.command = command;
      this.d = d;
    }

    public void run() {
      try {
        ConsoleDocument.getCDOS();
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        // Looked up before the run, so that the folder can be refreshed afterwards and files
        // written by the process show up in the workspace.
        IContainer container = root.getContainerForLocation(gui.path);
        FileWriter tempFile = new FileWriter(gui.path.append("tempSimu.bat")
            .toString());
        // The batch file holds a single line: the quoted program path, internalPath followed by
        // "contart", then the command. The command already begins with a space, for example
        // `"<internalPath>contart" "a.log" 99:99:99:999`.
        tempFile.write("\"" + gui.internalPath + "contart\"" + command);
        tempFile.close();
        // The batch file is run through cmd /c, with path as the working directory, so relative
        // file names in the command resolve inside path.
        gui.simuProcess = Runtime
            .getRuntime()
            .exec(
                "cmd /c \"" + gui.path.toString() + "tempSimu.bat\"",
                null, new File(gui.path.toString()));
        // Both the output and error pipes are drained on their own threads. A child process can
        // block once a pipe it writes to is full and unread, and waitFor would then never return.
        StreamHandler outputHandler = new StreamHandler(gui.simuProcess
            .getInputStream(),
            "OUTPUT", true);
        StreamHandler errorHandler = new StreamHandler(gui.simuProcess
            .getErrorStream(),
            "ERROR", true);
        outputHandler.start();
        errorHandler.start();
        gui.simuProcess.waitFor();
        // Refresh comes before the delete so that the workspace knows about tempSimu.bat when it
        // is deleted through the resource API.
        container.refreshLocal(IResource.DEPTH_ONE, null);
        root.getFileForLocation(gui.path.append("tempSimu.bat")).delete(true,
            null);
        // Widgets may only be touched on the UI thread, so the buttons are reset through syncExec.
        // d.close() still goes through the overridden close(), which honours OK2Close.
        Display.getDefault().syncExec(new Runnable() {
        public void run() {
          gui.doneButton.setEnabled(true);
          gui.killButton.setEnabled(false);
          gui.simuButton.setEnabled(true);       
          d.close(); 
        }});
        // The kill notice is written after the buttons are reset. That is possible because destroy
        // in the Kill listener ends the process, and waitFor then returns.
        if (gui.simuKilled) {
          Display.getDefault().syncExec(
              gui.new conWrite("***User has killed the simulation***\n"));
          gui.simuKilled = false;
        }
      } catch (Throwable T) {
        T.printStackTrace();
        // A failed run gives the buttons back, so that the dialog can be used or closed.
        Display.getDefault().syncExec(new Runnable() {
          public void run() {
            ConsoleDocument.getCDOS().set(new StringBuffer("***Simulation stopped: ").append(T).append("***\n").toString());
            gui.doneButton.setEnabled(true);
            gui.killButton.setEnabled(false);
            gui.simuButton.setEnabled(true);
          }
        });
      }
    }
  }

  /**
   * The dialog area. File dialogs and saves disable it as a whole to block edits while they are
   * open.
   */
  Composite composite;

  private Label errorMessageLabel;

  private IInputValidator validator;
  
  /**
   * Written by RunSimu on its thread and read by the Kill listener on the UI thread. It is null
   * until the first run starts.
   */
  Process simuProcess;
  
  /**
   * Folder that holds the log files, the temporary and saved batch files, and the start folder of
   * every file dialog.
   */
  IPath path;
  
  private IPath internalPath;
  
  private String logFileName;
  
  private int n;
  
  /**
   * When false, close() returns without closing. NewFileGui, the Browse and Save listeners and
   * SaveBatchFileGui clear it while they hold the dialog busy.
   */
  boolean OK2Close = true;

  /**
   * logFileName pre-fills the log box when it is not null. internalPath is the prefix written
   * before the program name in the temporary batch file.
   */
  public CountMessageGUI(Shell parentShell, IPath path, IPath internalPath, String logFileName) {
    super(parentShell);
    parent = parentShell;
    title = "Count Messages";
    message1 = "Log file (.log)";
    message2 = "Output file name";
    message3 = "Enter stop time (hour: minute: second: millisecond):";
    message4 = "Advanced Users Only. Enter desired parameters:";
    message5 = "Comments";
    this.logFileName = logFileName;
    this.internalPath = internalPath;
    this.path = path;
  }

  /**
   * Adds the extension unless the trimmed name already ends with it, in the given or the upper
   * case. For example, "run" gives "run.log", and "RUN.LOG" is returned unchanged.
   */
  public String checkExtention(Text name, String extention) {
    String fileName = name.getText().trim();
    if (fileName.endsWith(extention) || fileName.endsWith(extention.toUpperCase())) {
      return fileName;
    } else {
      return fileName.concat(extention);
    }
  }

	/**
	 * Searches only the direct members of the container at path for a file whose name matches,
	 * ignoring case. When none is found it shows errMsg and returns false; a CoreException shows a
	 * general message and also returns false.
	 */
	private boolean checkFileExistence(String file, String errMsg) {
	  IWorkspaceRoot root = 
	    (IWorkspaceRoot) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
	    .getActivePage().getInput();
	  IFile fileHandle = null;
	  try {
      // Subfolders are not searched, so the log file must sit directly in path.
      IResource[] files = root.getContainerForLocation(path).members();
      for (int i = 0; i < files.length; i++) {
        if (files[i] instanceof IFile
            && files[i].getName().equalsIgnoreCase(file)) {
          fileHandle = (IFile)files[i];
          break;
        }
      }
      if (fileHandle == null) {
        MessageBox mbox = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.OK);
        mbox.setText("Simulation Stopped");
        mbox.setMessage(errMsg);
        mbox.open();
        return false;
      }
      else {
        return true;
      }
	  }
	  catch(CoreException e) {
	    MessageBox mbox = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.OK);
      mbox.setText("Simulation Stopped");
      mbox.setMessage("Error occured while accessing file");
      mbox.open();
      e.printStackTrace();
	    return false;
	  }
	}
	
	/**
	 * Returns true when the box is blank and shows a message. It also re-enables Done and Proceed
	 * and disables Kill, so that the dialog stays usable.
	 */
	private boolean isEmpty(String parameter, Text textBox) {
		// The text is trimmed, so a box holding only spaces counts as blank.
		String value = textBox.getText().trim();
		if(value.length() == 0) {
      MessageBox mbox = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.OK);
      mbox.setText("Simulation Stopped");
      mbox.setMessage(parameter + " is not entered");
      mbox.open();

	    doneButton.setEnabled(true);
	    killButton.setEnabled(false);
	    simuButton.setEnabled(true);
	    
	    return true;
		}
		else {
	    return false;
		}
		
	}
	
  /**
   * Returns null once a box is blank or the log file is missing, and the message box has then
   * already been shown. Otherwise it returns the space-separated arguments in a fixed order: log
   * file, stop time, advanced text.
   */
  private String collectParameters() {
    // Slots 0, 1 and 3 hold the log file, the stop time and the advanced text. Slot 2 is left
    // null, so the join below skips it.
    String[] param = new String[4];
    if(isEmpty("Log file", textlog)) {
    	return null;
    }
    // The existence check uses the name with .log added, so "run" is looked up as run.log.
    if(!checkFileExistence(checkExtention(textlog, ".log"), "Log file does not exist")) {
    	return null;
    }
  	// The log name is quoted so that a name with spaces stays one argument for the program.
  	param[0] = "\"" + checkExtention(textlog, ".log") + "\"";
  	
  	// A checked end-of-file box wins over the time boxes, whatever they hold. It sends the fixed
  	// value 99:99:99:999 in place of a stop time.
  	if (checkBoxEOF.getSelection()) {
  		param[1] = "99:99:99:999";
    }
    else {
  	  if (textHour.getEnabled()){
  		  timeValue = textHour.getText().trim() + ":" + textMin.getText().trim() 
  		    + ":" + textSec.getText().trim() + ":" + textmilliS.getText().trim();
  		  
  		  // || stops at the first blank box, so at most one error box is shown and the later boxes
  		  // are not checked.
  		  if (isEmpty("Hour value", textHour)
  		  	|| isEmpty("Minute value", textMin)
  		  	|| isEmpty("Second value", textSec)
  		  	|| isEmpty("Milli second value", textmilliS)){
  		  	return null;
  		  }
  		  else {
  		  	param[1] = timeValue;
  		  }
  	  }
    }

    // The advanced text is sent only while its field is enabled, that is, while the advanced box
    // is ticked.
    if (textAdv.getEnabled()){
      advValue = textAdv.getText().trim();
      
      if (isEmpty("Advanced option", textAdv)){
        return null;
      }	else {
        param[3] = advValue;
      }
    }
     
    
    // Each filled slot is preceded by a space, so the result starts with a space. For example, log
    // "a", end-of-file checked and advanced "-v" give ` "a.log" 99:99:99:999 -v`.
    String combine = "";
    for (int n = 0; n < 4; n++) {
      if (param[n] != null) {
        combine = combine + " " + param[n];
      }
    }
    combine.concat(" ");
    
    return combine;
  }
  
  /**
   * A blank or invalid form returns early, so the simulation is not started.
   */
  protected void buttonPressed(int buttonId) {
    
    // Close sets OK2Close first, so the dialog closes even if an earlier step left the flag false.
    if(buttonId == IDialogConstants.CLOSE_ID){
      OK2Close=true;
      close();
    }
    
    if (buttonId == IDialogConstants.PROCEED_ID) {
      String command = collectParameters();
      if(command == null) {
      	return;
      }
      System.out.println(command);
      // Buttons switch to the running state only after validation has passed, so a failed check
      // leaves them as they were.
      killButton.setEnabled(true);
      simuButton.setEnabled(false);
      doneButton.setEnabled(false);
      // rsimu keeps the started thread. The dialog is passed both as the GUI and as the dialog
      // that closes when the run ends.
      rsimu = new RunSimu(this, command, this);
      rsimu.start();
    }
    super.buttonPressed(buttonId);
  }

  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    
    // parent is replaced with the dialog's own shell, so that the file dialogs opened later sit on
    // top of this dialog.
    parent = shell;
    if (title != null) {
      shell.setText(title);
    }
  }

  protected void createButtonsForButtonBar(Composite parent) {

    // buttonPressed switches the buttons to "running" once validation has passed.
    simuButton = createButton(parent, IDialogConstants.PROCEED_ID, IDialogConstants.PROCEED_LABEL,
        true);
    doneButton = createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
    killButton = createButton(parent, IDialogConstants.STOP_ID, "Kill", true);
    // Kill first destroys the cmd process. It then runs ps and force-kills every process whose
    // listing line contains path without its first two characters, to reach programs started from
    // that folder.
    killButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        if (simuProcess != null) simuProcess.destroy();
        try {
          Process lookProcess = Runtime.getRuntime().exec("ps");
          BufferedReader bf = new BufferedReader(new InputStreamReader(
              lookProcess.getInputStream()));
          String msg = null;
          while ((msg = bf.readLine()) != null) {
            if (msg.indexOf(path.toString().substring(2)) != -1) {
              // The first two characters are dropped and the line trimmed, so the text before the
              // next space is taken as the process id. For example, "  4120 ... <path>" gives
              // 4120.
              msg = msg.substring(2).trim();
              Runtime.getRuntime().exec(
                  "kill -9 " + msg.substring(0, msg.indexOf(" ")));
            }
          }

        } catch (IOException e1) {
          e1.printStackTrace();
        }
        doneButton.setEnabled(true);
        killButton.setEnabled(false);
        simuButton.setEnabled(true);
        // Tells RunSimu, once its waitFor returns, to print the kill notice.
        simuKilled = true;
      }
    });
    // Kill stays disabled until buttonPressed starts a run.
    killButton.setEnabled(false);
    // JFace builds the dialog area before the button bar, so textlog already exists here.
    textlog.setFocus();
  }

  /**
   * The label spans all 10 grid columns, so it fills a row by itself.
   */
  private Label createLabel(Composite parent, Composite composite, String message) {
    Label label = new Label(composite, SWT.NONE);
    label.setText(message);
    GridData gridData = new GridData();
    gridData.horizontalAlignment = GridData.FILL;
    gridData.horizontalSpan = 10;
    label.setLayoutData(gridData);
    label.setFont(parent.getFont());
    return label;
  }
  
  protected Control createDialogArea(Composite parent) {
    composite = (Composite) super.createDialogArea(parent);

    GridLayout gridLayout = new GridLayout();
    // Ten columns hold the rows below: a spanning label, then the log text over 9 columns plus
    // Browse, and the time boxes with their separators.
    gridLayout.numColumns = 10;
    composite.setLayout(gridLayout);

    //***********************************************************************************************************
    // log file portion GUI
    //***********************************************************************************************************
    
    createLabel(parent, composite, message1);


    textlog = new Text(composite, SWT.SINGLE | SWT.BORDER);
    Color c = new Color(null,255,255,255);
    textlog.setBackground(c);

    GridData gridData3 = new GridData();
    gridData3.horizontalSpan = 9;
    gridData3.horizontalAlignment = GridData.CENTER;
    gridData3.grabExcessHorizontalSpace = true;
    gridData3.widthHint = convertHorizontalDLUsToPixels(300);
    textlog.setLayoutData(gridData3);
    if(logFileName != null) {
      textlog.setText(logFileName);
    }
    
    Button fileButtonlog = new Button(composite, SWT.PUSH);
    fileButtonlog.setText("Browse");
    fileButtonlog.setToolTipText("Select log File");
    GridData gridDataFBMa = new GridData();
    gridDataFBMa.horizontalAlignment = GridData.BEGINNING;
    fileButtonlog.setLayoutData(gridDataFBMa);
    // The Browse listener disables the dialog, and NewFileGui enables it again when the file
    // dialog returns.
    fileButtonlog.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        composite.setEnabled(false);
        simuButton.setEnabled(false);
        doneButton.setEnabled(false);
        saveBatButton.setEnabled(false);
        loadBatButton.setEnabled(false);
        OK2Close = false;
       
        // Only the bare file name comes back, which fits because checkFileExistence and the run
        // both look for the log in path. An empty name, as after a cancelled dialog, leaves the
        // box unchanged.
        String fileName = NewFileGui("*.log");
        if (!fileName.equals("")) {
          textlog.setText(fileName);
        }
      }
    });
    
    //***********************************************************************************************************
    //Time values label
    //***********************************************************************************************************
    
    createLabel(parent, composite, message3);
    
    GridData gridData14 = new GridData();
    gridData14.horizontalAlignment = GridData.BEGINNING;
    
    // Hours 
    
    textHour = new Text(composite, SWT.SINGLE | SWT.BORDER);
    textHour.setTextLimit(2);
    GridData gridData15= new GridData();
    gridData15.widthHint = 15;
    gridData15.heightHint = 13;
    textHour.setLayoutData(gridData15); 
    textHour.setEnabled(true);
    textHour.setToolTipText("HOURS");
    textHour.setText("00");
    // On each key press the box is parsed. Up adds one and Down subtracts one, wrapping from 99 to
    // 00 and from 0 to 99. Text that does not parse, blank included, is cleared. Numbers are not
    // zero-padded, so "10" with Down becomes "9".
    textHour.addKeyListener(new KeyListener(){
	  	public void keyPressed(KeyEvent e) {
	  		try {
	  		  Integer value = new Integer(textHour.getText());
	  		  if(e.keyCode == SWT.ARROW_UP) {
	  		  	value = new Integer(value.intValue() + 1);
	  		  	if(value.intValue() > 99) {
	  		  	  textHour.setText("00");
	  		  	}
	  		  	else {
	  		  		textHour.setText(value.toString());
	  		  	}
	  		  }
	  		  if(e.keyCode == SWT.ARROW_DOWN) {
	  		  	value = new Integer(value.intValue() - 1);
	  		  	if(value.intValue() < 0) {
	  		  		textHour.setText("99");
	  		  	}
	  		  	else {
	  		  		textHour.setText(value.toString());
	  		  	}
	  		  }
	  		}catch(Exception e1){
	  		  textHour.setText("");
	  	  }
	  	}
	    public void keyReleased(KeyEvent e) {}
	  });
    
    lable = new Label(composite, SWT.NONE);
    lable.setText(":");
    
    // Minutes
    
    textMin = new Text(composite, SWT.SINGLE | SWT.BORDER);
    textMin.setTextLimit(2);
    gridData15= new GridData();
    gridData15.widthHint = 15;
    gridData15.heightHint = 13;
	  textMin.setLayoutData(gridData15); 
	  textMin.setEnabled(true);
	  textMin.setToolTipText("MIMUTES");
	  textMin.setText("00");
	  // The same stepping as for hours, but the range is 0 to 60. "59" with Up gives "60", Up
	  // again gives "00", and Down from "0" gives "60".
	  textMin.addKeyListener(new KeyListener(){
	  	public void keyPressed(KeyEvent e) {
	  		try {
	  		  Integer time = new Integer(textMin.getText());
	  		  if(e.keyCode == SWT.ARROW_UP) {
	  		  	time = new Integer(time.intValue() + 1);
	  		  	if(time.intValue() > 60) {
	  		  	  textMin.setText("00");
	  		  	}
	  		  	else {
	  		  		textMin.setText(time.toString());
	  		  	}
	  		  }
	  		  if(e.keyCode == SWT.ARROW_DOWN) {
	  		  	time = new Integer(time.intValue() - 1);
	  		  	if(time.intValue() < 0) {
	  		  		textMin.setText("60");
	  		  	}
	  		  	else {
	  		  		textMin.setText(time.toString());
	  		  	}
	  		  }
	  		}catch(Exception e1){
	  		  textMin.setText("");
	  	  }
	  		
	  	}
	    public void keyReleased(KeyEvent e) {}
	  });
    
    lable = new Label(composite, SWT.NONE);
    lable.setText(":");
    
    // Seconds  
    
	  textSec = new Text(composite, SWT.SINGLE | SWT.BORDER);
    textSec.setTextLimit(2);
    gridData15= new GridData();
    gridData15.widthHint = 15;
    gridData15.heightHint = 13;
	  textSec.setLayoutData(gridData15); 
	  textSec.setEnabled(true);
	  textSec.setToolTipText("SECONDS");
	  textSec.setText("00");
	  // Steps like the minutes box, in the range 0 to 60 with wrap-around at both ends.
	  textSec.addKeyListener(new KeyListener(){
	  	public void keyPressed(KeyEvent e) {
	  	  try {
	  	  	Integer time = new Integer(textSec.getText());
	  	  	if(e.keyCode == SWT.ARROW_UP) {
	  	  	  time = new Integer(time.intValue() + 1);
	  	  	  if(time.intValue() > 60) {
	  	  	  	textSec.setText("00");
	  	  	  }
	  	  	  else {
	  	  	  	textSec.setText(time.toString());
	  	  	  }
	  	  	}
	  	  	if(e.keyCode == SWT.ARROW_DOWN) {
	  	  	  time = new Integer(time.intValue() - 1);
	  	  	  if(time.intValue() < 0) {
	  	  	  	textSec.setText("60");
	  	  	  }
	  	  	  else {
	  	  	  	textSec.setText(time.toString());
	  	  	  }
	  	  	}
	  	  }catch(Exception e1){
	  	    textSec.setText("");
	  	  }
	  	}
	   public void keyReleased(KeyEvent e) {}
	  });
	  
	  lable = new Label(composite, SWT.NONE);
	  lable.setText(":");
    
    // Milliseconds
	  
	  textmilliS = new Text(composite, SWT.SINGLE | SWT.BORDER);
	  textmilliS.setTextLimit(3);
    gridData15= new GridData();
    gridData15.widthHint = 20;
    gridData15.heightHint = 13;
	  textmilliS.setLayoutData(gridData15); 
	  textmilliS.setEnabled(true);
	  textmilliS.setToolTipText("MILLISECONDS");
	  textmilliS.setText("000");
	  // Steps through 0 to 999 with wrap-around. The box allows three characters, and the initial
	  // text is "000".
	  textmilliS.addKeyListener(new KeyListener(){
	  	public void keyPressed(KeyEvent e) {
	  		try {
	  			Integer time = new Integer(textmilliS.getText());
	  			if(e.keyCode == SWT.ARROW_UP) {
	  				time = new Integer(time.intValue() + 1);
	  			  if(time.intValue() > 999) {
	  			  	textmilliS.setText("000");
	  			  }
	  			  else {
	  			  	textmilliS.setText(time.toString());
	  			  }
	  			}
	  			if(e.keyCode == SWT.ARROW_DOWN) {
	  			  time = new Integer(time.intValue() - 1);
	  			  if(time.intValue() < 0) {
	  			  	textmilliS.setText("999");
	  			  }
	  			  else {
	  			  	textmilliS.setText(time.toString());
	  			  }
	  			}
	  		}catch(Exception e1) {
	  			textmilliS.setText("");
	  		}
	  	}
	    public void keyReleased(KeyEvent e) {}
	  }); 
	  
	  // The box starts checked, but setSelection fires no event, so the time boxes still start
	  // enabled. collectParameters tests this box first, so end-of-file wins in that state.
	  checkBoxEOF = new Button(composite, SWT.CHECK);
	  GridData gridData1P2 = new GridData();
	  gridData15.widthHint = 50;
	  gridData15.heightHint = 13;
	  gridData1P2.horizontalAlignment = GridData.CENTER;
	  checkBoxEOF.setLayoutData(gridData1P2);
	  checkBoxEOF.setSelection(true);
	  // Enables the four time boxes only while end-of-file is unchecked. collectParameters then
	  // reads the time from them.
	  checkBoxEOF.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
		  if(checkBoxEOF.getSelection()) {
		  	textHour.setEnabled(false);
		  	textMin.setEnabled(false);
		  	textSec.setEnabled(false);
		  	textmilliS.setEnabled(false);
		  }
		  else {
		  	textHour.setEnabled(true);
		  	textMin.setEnabled(true);
		  	textSec.setEnabled(true);
		  	textmilliS.setEnabled(true);
		  }
		}
	  });
	  
	  Label newlabel = new Label(composite, SWT.NONE);
	  newlabel.setText("Read to end of file");

	    
    //***********************************************************************************************************
    //Advanced Users check box
    //***********************************************************************************************************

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
    // The toggle follows the text field's enabled state rather than the checkbox selection. It
    // records the new state in the static checkedAdv.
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
    // Starts in the state of the last dialog, matching the checkbox set just above.
    textAdv.setEnabled(checkedAdv);

    //*******************************************************************************************************
    // comment portion of the window.
    //*******************************************************************************************************
    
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
    checkBoxComment.setSelection(false);
    // The same toggle for the comment field. Unlike the advanced field, the comment field always
    // starts disabled.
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

    saveBatButton = new Button(composite, SWT.PUSH);
    saveBatButton.setText("Save as .bat");
    saveBatButton.setToolTipText("Save Settings to batch file");
    GridData gridDataSBB = new GridData();
    gridDataSBB.horizontalAlignment = GridData.END;
    gridDataSBB.horizontalSpan=9;
    saveBatButton.setLayoutData(gridDataSBB);

    // The Save listener disables the dialog. SaveBatchFileGui enables it again on each path it
    // takes.
    saveBatButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        composite.setEnabled(false);
        simuButton.setEnabled(false);
        doneButton.setEnabled(false);
        saveBatButton.setEnabled(false);
        loadBatButton.setEnabled(false);
        OK2Close = false;
        

        SaveBatchFileGui("*.bat");
      }

    });

    loadBatButton = new Button(composite, SWT.PUSH);
    loadBatButton.setText("Load .bat");
    loadBatButton.setToolTipText("Load Batch from file");
    GridData gridDataLBB = new GridData();
    gridDataLBB.horizontalAlignment = GridData.BEGINNING;
    loadBatButton.setLayoutData(gridDataLBB);

    loadBatButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {

        // Reads a file written by SaveBatchFileGui: its first line is the command, and the first
        // later line starting with "rem" holds the comment.
        try {
          BufferedReader batchReader = new BufferedReader(new FileReader(path
              .toString()
              + (NewFileGui("*.bat"))));

          String command = null;
          command = batchReader.readLine();
          System.out.println("\nLoading: " + command);

          try {
            String comments = batchReader.readLine();
            // When no line starts with rem, readLine returns null and the NullPointerException is
            // caught below it, so the comment box is left as it was.
            while (!comments.trim().startsWith("rem")) {
              comments = batchReader.readLine();
            }
            // substring(4) drops "rem " to leave the comment text, and the comment box is ticked
            // and enabled to show it.
            textComment.setText(comments.substring(4));
            checkedComment = true;
            checkBoxComment.setSelection(checkedComment);
            textComment.setEnabled(checkedComment);

          } catch (NullPointerException e1) {
            e1.printStackTrace();
          }

          // The fields are cut out by position. For ` "a.log" 01:02:03:004 -v`, the log runs from
          // index 1 to 7 and the hour from 9 to 11. The milliseconds end at the space at 21, and
          // "-v" goes to the advanced box.
          int indexStartlog = command.indexOf(" ");
          int indexEndlog = command.indexOf(".log");
          
          int indexStartHour = command.indexOf(" ", indexEndlog+1);
          int indexstartMin = command.indexOf(":", indexStartHour+1);
          int indexstartSec = command.indexOf(":", indexstartMin+1);
          int indexstartmilliS = command.indexOf(":", indexstartSec+1);
          // The search starts after the seconds colon, so this finds the space after the
          // milliseconds. With no advanced text there is no such space, and the end of the line is
          // used.
          int indexEndmilliS = command.indexOf(" ",indexstartSec+1);
          if (indexEndmilliS == -1)
            indexEndmilliS = command.length();

          if (indexStartlog != -1) {
            // The text up to the end of ".log" is taken, trimmed, and stripped of quotes, so
            // `"a.log` becomes a.log.
            textlog.setText(command.substring(indexStartlog + 1, indexEndlog+4).trim().replace("\"", ""));
          } else {
            textlog.setText("");
          }
          /////////////////////////////////
          // Grab stop time if it exists
          ////////////////////////////////
          if (indexStartHour != -1) {
            textHour.setText(command.substring(indexStartHour + 1, indexstartMin));
          } else {
            textHour.setText("");
          }
          if (indexstartMin != -1) {
            textMin.setText(command.substring(indexstartMin + 1, indexstartSec));
          } else {
            textMin.setText("");
          }
          if (indexstartSec != -1) {
            textSec.setText(command.substring(indexstartSec + 1, indexstartmilliS));
          } else {
            textSec.setText("");
          }
          if (indexstartmilliS != -1) {
            textmilliS.setText(command.substring(indexstartmilliS + 1, indexEndmilliS));
          } else {
            textmilliS.setText("");
          }
          
          // setSelection fires no event, so notifyListeners runs the end-of-file listener by hand
          // to enable or disable the time boxes to match.
          checkBoxEOF.setSelection(command.indexOf("99:99:99:999") != -1);
          checkBoxEOF.notifyListeners(SWT.Selection, null);
          // Anything after the milliseconds becomes the advanced text. The advanced checkbox
          // itself is not changed.
          if (indexEndmilliS<command.length()) {
	          textAdv.setText(command.substring(indexEndmilliS + 1, command.length()));
          }
        } catch (Exception error) {
          error.printStackTrace();
          System.out.println("************EXCEPTION: opening file******");
        }
      }

    });

    errorMessageLabel = new Label(composite, SWT.NONE);
    errorMessageLabel.setFont(parent.getFont());
    return composite;
  }
  
  /**
   * The last thread started by Proceed.
   */
  private RunSimu rsimu;
  
  /**
   * While OK2Close is false, this returns true without closing, so neither Close nor the end of a
   * run can close the dialog during a file dialog or save.
   */
  public boolean close() {
    if(OK2Close) {
      boolean returnValue = super.close();
      return returnValue;
    }
    else {
      return true;
    }
  }
  
  /**
   * Sets the least significant digits of the file name argument based
   * on the integer n.
   */
  private String setDigit(String fileName, int n) {
    // Replaces the run of digits at the end of the name with n. For example, ("run7", 8) gives
    // "run8" and ("run", 1) gives "run1". A name made only of digits, such as ("42", 43), gives
    // just "43".
    String tempFileName = new String (fileName);
    int i;
    
    for (i = fileName.length() -1; i >= 0; i--) {
      char c = tempFileName.charAt(i);
      if (c >= '0' && c <= '9') {
        continue;
      }
      else {
        break;
      }
    }
    tempFileName = tempFileName.trim();
    String tempString = new String(Integer.toString(n));
    if (i < 0) {
      return tempString;
    }
    else {
      tempFileName = tempFileName.substring(0, i+1);
      return tempFileName.concat(tempString);
    }
  }

  /**
   * Returns the digits at the end of the name, or "0" when there are none. For example, "run07"
   * gives "07", "run" gives "0" and "123" gives "123". SaveBatchFileGui parses the result and adds
   * one.
   */
  private String testString(String fileName) {
  	
    String tempString = new String(fileName);
    String number = new String("");
    int i;

    for (i = fileName.length() -1; i >= 0; i--) {
      char c = tempString.charAt(i);
      if (c >= '0' && c <= '9') {
        continue;
      }
      else {
        break;
      }
    }

    if (i == fileName.length()-1) {
      number = "0"; // nothing here
    }
    else {
      if (i == -1) {
        number = new String(fileName); // all number
      }
      else {
        number = tempString.substring(i+1);
      }
    }
    
    number = number.trim();

    return number;
  }

  /**
   * The dialog is disabled while the file dialog is open. Afterwards it enables the main buttons,
   * including Save and Load, and sets OK2Close back to true. Only the file name is returned,
   * without its folder, and it is empty when nothing is chosen.
   */
  final String NewFileGui(String filter) {
    composite.setEnabled(false);
    simuButton.setEnabled(false);
    doneButton.setEnabled(false);
    OK2Close = false;
   
    FileDialog fileDialog = new FileDialog(parent);
    String[] extention = new String[1];
    extention[0] = filter;

    fileDialog.setFilterPath(path.toString());
    fileDialog.setFilterExtensions(extention);
    // open blocks until the user picks a file or cancels, so the lines below run after the choice.
    fileDialog.open();
    
    composite.setEnabled(true);
    simuButton.setEnabled(true);
    doneButton.setEnabled(true);
    loadBatButton.setEnabled(true);
    saveBatButton.setEnabled(true);
    OK2Close = true;
   
    return fileDialog.getFileName();
  }
  
  /**
   * Checks the fields first, then asks for a name in path. When the file exists, the stored
   * batchChoice decides: 3 asks through OverwriteGui, 2 adds "-n", and other values write over it.
   * It writes the command, a rem comment line and pause, so that the Load button can read the file
   * back.
   */
  final void SaveBatchFileGui(String filter) {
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
  
    FileDialog fileDialog = new FileDialog(parent, SWT.SAVE);
    String[] extention = new String[1];
    extention[0] = filter;
    fileDialog.setFilterPath(path.toString());
    fileDialog.setFilterExtensions(extention);
    if (fileDialog.open() == null) fileDialog.setFileName(""); // cancelled: the empty name checked below

    String fileName = fileDialog.getFileName();
    try {
      if (fileName.endsWith(".bat")) {

        // A typed ".bat" is removed here so that the extension is added exactly once below.
        fileName = fileName.substring(0, fileName.length() - 4);

      }

      if (!fileName.equals("")) {
          File batFile = new File(path.toString() + fileName + ".bat");
          
          boolean cancelled = false;
          if (batFile.exists()) {
            IPreferenceStore store = ZalraVikPlugin.getDefault().getPreferenceStore();
            // With choice 3 the user is asked each time. The answer 0 cancels, 2 counts up the
            // trailing number, and 1 keeps the name so that the file is written over.
            if(store.getInt("batchChoice") == 3) {
              OverwriteGui ovG = new OverwriteGui(new Shell());
              ovG.open();
              if (ovG.buttonPressed() == 0) {
                System.out.print("canceled saving bat");
                cancelled=true;
                composite.setEnabled(true);
                simuButton.setEnabled(true);
                doneButton.setEnabled(true);
                saveBatButton.setEnabled(true);
                loadBatButton.setEnabled(true);
                OK2Close = true;
              }
              
              if (ovG.buttonPressed() == 2) {
                boolean looking = true;
                int n = 0;
                while (looking) {
                  // Increments the trailing number until a free name is found. For example, run7
                  // becomes run8, and run becomes run1. A leading zero is read in base 10.
                  n = Integer.valueOf(testString(fileName));
                  n++;
                  String temp = setDigit(fileName, n);

                  File existFileCount = new File(path.toString() + (temp) + ".bat");
                  System.out.println(path.toString() + (temp) + ".bat");
                  fileName = temp;

                  if (!existFileCount.exists()) {
                    looking = false;
                    MessageBox mbox = new MessageBox(new Shell(), SWT.ICON_INFORMATION | SWT.OK);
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

                // "Don't ask again" stores the answer just given as the new batchChoice, so later
                // saves skip the question.
                if (ovG.noAskAgain()) {
                  store.setValue("batchChoice", 2);
                }
              }

              if (ovG.buttonPressed() == 1) {
                if (ovG.noAskAgain()) {
                  store.setValue("batchChoice", 1);
                }
              }

            } else {
              // Adds the first free "-n" suffix. For example, when run.bat and run-1.bat exist,
              // the name becomes run-2.
              if (store.getInt("batchChoice") == 2) {
                boolean looking = true;
                int n = 0;
                while (looking) {
                  n++;
                  File existFileCount = new File(path.toString() + (fileName) + "-" + n + ".bat");
                  System.out.println(path.toString() + (fileName) + "-" + n + ".bat");
                  if (!existFileCount.exists()) {
                    looking = false;
                    fileName = fileName.concat("-" + Integer.toString(n));
                  }
                }
              }
            }
          }
          if(!cancelled) {
	          // The dialog is held busy during the write, and OK2Close is set back to true once
	          // the file is closed.
	          composite.setEnabled(false);
	          simuButton.setEnabled(false);
	          doneButton.setEnabled(false);
	          OK2Close = false;
	   
	          System.out.println(path.toString() + (fileName) + ".bat");
	          
	          // The fields are collected again for the text to write. Since nothing has changed
	          // since the check at the start, this gives the same string.
	          String command = collectParameters();
	          if(command == null) {
	            return;
	          }
	          System.out.println(command);
	      
	          // FileWriter replaces an existing file, which is how the overwrite choices take
	          // effect.
	          FileWriter batchFile = new FileWriter(path.toString() + fileName + ".bat");
	          batchFile.write(command + "\n");
	          // The comment is written even when the comment box is unticked, so the rem line is
	          // always present for the Load button to find.
	          batchFile.write("rem " + textComment.getText() + "\n");
	          batchFile.write("pause");
	          batchFile.close();
	          composite.setEnabled(true);
	          simuButton.setEnabled(true);
	          doneButton.setEnabled(true);
	          saveBatButton.setEnabled(true);
	          loadBatButton.setEnabled(true);
	          OK2Close = true;
          }
        }
      else {
        // An empty name, as after a cancelled dialog, writes nothing and only makes the dialog
        // usable again.
        fileDialog.setFilterPath("");
        fileDialog.setFilterExtensions(null);
        composite.setEnabled(true);
        simuButton.setEnabled(true);
        doneButton.setEnabled(true);
        saveBatButton.setEnabled(true);
        loadBatButton.setEnabled(true);
        OK2Close = true;
      }
    } catch (Exception e) {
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
}
