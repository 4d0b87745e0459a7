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
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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

public class ExtractGUI extends Dialog {
	/**
	* parent
	*/
	private Shell parent;
	
	/**
	* title
	*/
	private String title;
	
	/**
	* message1
	*/
	private String message1;
	
	/**
	* message2
	*/
	private String message2;
	
	/**
	* message3
	*/
	private String message3;
	
	/**
	* message4
	*/
	private String message4;
	
	/**
	* message5
	*/
	private String message5;
	
	/**
	* Label for zero stamp checkbox
	*/
	private String zeroMessage;

	 
	/**
	 * should be the drawloglocation plus drawlog filename
	 */
	private static String drwValue;
	
	/**
	 * should be the output filename
	 */
	private static String outValue;

	/**
	 * the value for the x and y value boxes
	 */
	private static String timeStampValue;
	
	/**
	 * the value for the advanced users only box which is a single parameter put on the command line
	 */
	private static String advanceOptionsValue;
	
	/**
	 * the simuButton is the first button on the bottom with a default text that says "proceed".  this button actually runs the simulation
	 */
	Button simuButton;
	
	/**
	 * the doneButton is the second or middle button on the bottom with a default text that says "close".  It closes the dialog if you hit it.
	 */
	Button doneButton;
	
	/**
	 * the killButton stops an already running simulation
	 */
	Button killButton;
	
	/**
	 * The saveSetButton allows the user to save settings to a batch file
	 */
	private Button saveSetButton;
	
	/**
	 * the ability to load settings from a bat file should be added
	 */
	private Button loadSetButton;
	
	
	/**
	 * the saveBatButton allows the user to save batch file
	 */
	Button saveBatButton;
	
	/**
	 * the loadBatButton allows the user to load batch file
	 */
	Button loadBatButton;
	
	/**
	 * a colon
	 */
	private Label colon1, colon2, colon3;
	
	/**
	 * the checkboxes for the output file box and the advance options box to add them to the command line.  
	 */
	Button checkOut, checkAdv; // the check boxes for the output file and the advance options.
	
	/**
	 * This create a button on the GUI which has the ability to select a file from a menu window.  This is for the first text box (for selecting the drawlog file)
	 */
	private Button fileButtonDRW; // the button to navigate for the extract drawlog file.
	
	/**
	 * This create a button on the GUI which has the ability to select a file from a menu window.  This is for the third text box (for selecting the desired output file)
	 */
	Button fileButtonOut;
 
	/**
	 * Checkbox with ability to check comment
	 */
	Button checkComment;
	
	/**
	 * Text box where user can enter comments for extract
	 */
	Text textComment;
	
	/**
	 * the text box that takes the file input for simulation
	 */
	Text textDRW;
	
	/**
	 * the text box that takes the out file name for simulation.  The output file defaults to the value in the drwValue with a .out at the end of it (can be changed)
	 */
	Text textOut;
	
	/**
	 * the text box that takes the X value for simulation
	 */
	Text textX;
	
	/**
	 * the text box that takes the y value for simulation
	 */
	Text textY;
	
	/**
	 * the text box that takes the advanced users only parameter for simulation
	 */
	Text textAdv;
	
	/**
	 * the boolean value for weather the checkbox is on or off for out
	 */
	static boolean checkedOut = true;
		
	/**
	 * the boolean value for weather the checkbox is on or off for advanced options
	 */
	static boolean checkedAdv;
	
	/**
	 * the boolean value for a comment
	 */
	static boolean checkedComment;
	
	/**
	 * the boolean value for whether to use zero time stamps or not
	 */
	boolean zeroValue;
	
	/**
	 * the boolean value for whether a simulation was killed by the user
	 */
	boolean simuKilled;
	

	
	/**
	 * a reference to RunSim
	 */
	private RunSimu rsimu;
	
	/**
	 * references the simulation process
	 */
	Process simuProcess;
	
	/**
	 * whenever an error is entered in the dialog box this message should be printed
	 */
	private Label errorMessageLabel;
	
	/**
	 * contains any validator user input if input was accepted
	 */
	private IInputValidator validator;
	
	/**
	 * equals the name of the drw file selected
	 */
	private String drwFileName;
	
	/**
	 * the path of where the activeProject is located
	 */
	IPath path;
	
	/**
	 * the path of where the executable is located
	 */
	private IPath internalPath;
	
	/**
	 * containg all the objects so that they can be enable/disabled all together
	 */
	Composite composite;

	/**
	 * false if a dialog is opened that should prevent closing of this dialog
	 */
	boolean OK2Close = true;

	/**
	* counter
	*/
	private int n;

	
	/**
	 * constructor
	 */
	public ExtractGUI(Shell parent,IPath path,IPath internalPath,String drwFileName) {
		super(parent); // the passed shell becomes the parent of this dialog
		this.parent = parent;
		title = "Extract from Drawlog file";
		message1 = "Drawlog file (.drw)";
		message2 = "Output file name";
		message3 = "Enter X and Y values:";
		message4 = "Advanced Users Only. Enter desired parameters:";
		message5 = "Comments";
		zeroMessage = "Do not include time stamps";
		
		this.drwFileName = drwFileName; //name of the drawlog file shown in the first text box, may be null
		this.internalPath=internalPath; //gives reference values where the extract executable is located
		this.path = path; //location of the active project
		
		zeroValue=true;			//sets the initial state of whether CHECKFILESTAMP is true or false
		simuKilled = false;
	}
	
	/**
	 * Test to see if anything has been entered into a box.  This is used by collectParameters().
	 * If nothing has been entered into the box then a msg window comes up that tells the user what was not entered.
	 * @param parameter name of the box whose value is being tested (for output descriptive message)
	 * @param textBox the box whose contents are being tested.
	 * @return true if nothing is entered into the specified box, false otherwise. 
	 */
	private boolean isEmpty(String parameter, Text textBox) {
	    // trim makes a box holding only spaces count as empty.
	    String value = textBox.getText().trim(); // reads in whatever is entered into the text box.
	    if (value.length() == 0) {	//nothing is entered in textBox.
	    				//user has not filled in every parameter
	      MessageBox mbox = new MessageBox(new Shell(),SWT.ICON_ERROR | SWT.OK); // a msg box appears to tell the user what parameter needs to be filled in.
	      mbox.setText("Simulation Stopped");
	      mbox.setMessage(parameter + " is not entered"); 
	      mbox.open();	
	      // The buttons are reset so that the dialog stays usable.
	      doneButton.setEnabled(true);
	      killButton.setEnabled(false);
	      simuButton.setEnabled(true);
	      return true;
	    } 
	    return false;  // all parameter passes, no empty parameter
	}
	
	/**
	 * checks to see if the file exists in the project directory (case-insensitive name match)
	 * @param file			The name and extension of the file
	 * @param errMsg		Message displayed when file does not exist
	 * @return Boolean			True or false as to whether the file exists			
	 */
	private boolean checkFileExistence(String file, String errMsg){
		
		// The active page input is cast to IWorkspaceRoot, so this check only works while the page
		// shows the workspace root.
		IWorkspaceRoot root = (IWorkspaceRoot) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput();
		//IWorkspaceRoot is the resources plug in's  handle to the workspace root 
		//the method getWorkbench returns the workbench instance
		
		IFile fileHandle = null;
		try {
			IResource[] files = root.getContainerForLocation(path).members();
			for (int i = 0; i < files.length; i++) {
				if (files[i] instanceof IFile)
					if(files[i].getName().equalsIgnoreCase(file)){
						fileHandle = (IFile) files[i];
						break;
					}
			}
			if(fileHandle==null){//no such file exist in the working directory
				MessageBox mbox = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.OK);
				mbox.setText("Simulation Stopped");
				mbox.setMessage(errMsg);
				mbox.open();
				return false;
			}
			return true;
		} catch (CoreException e) {
			MessageBox mbox = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.OK); 
			mbox.setText("Simulation Stopped");
			mbox.setMessage("Error occured while accessing file");
			mbox.open();
			e.printStackTrace();
			return false;
		}
	}
	
	
	/**
	 * orders extractGUI to makes sure a certain extention is at the end of a string.
	 * @param name the string one wants to check the end of
	 * @param extension the specific extension to be checked for.
	 */
	private String checkExtention(Text name, String extention){
		String fileName = name.getText().trim();
		// Only all-lowercase or all-uppercase extensions are accepted; "a.Drw" becomes
		// "a.Drw.drw".
		if(!(fileName.endsWith(extention)) && !(fileName.endsWith(extention.toUpperCase())))	//checks to see if the extension is correct 
			return fileName.concat(extention);
		return fileName;	
	}

	
	/**
	 * Function collects all parameters. If all required parameter are set, collectParameters will write the parameter as a command
	 * to be written to either a bat file or as a command string to execute the extract program
	 * If at least one parameter is not set proper, it returns null
	 * @return String - returns the command if user filled in all required parameter
	 * 		null if user has not filled in all required parameters
	 */
	private String collectParameters(){
		//Create array of value required for command; size = 10 
		String[] param = new String[10]; 
		

		//Checks if the textDRW box has anything in it (name of .drw variable) 
		//if it is not empty then variable is written to parameter array
		if(isEmpty("Drawlog file", textDRW)) return null;
		// The existence check and the command both use the name with ".drw" added when missing.
		// The name is matched against files in the project folder without regard to case.
		if(!checkFileExistence(checkExtention(textDRW,".drw"),"Drawlog file not found")) return null;
		param[0]="\""+checkExtention(textDRW,".drw")+"\"";		
		
			
		//if the x box is enabled, verify that the x and y boxes have something in them
		//if x and y have a value it added that value to the param array
		if (textX.getEnabled()){
			//Get values for time store to timeStampValue (type String)
			timeStampValue = textX.getText().trim()+" "+textY.getText().trim();
			//check to see if if the x and y textBoxes are empty
			if(isEmpty("X value", textX))return null;
			if(isEmpty("Y value", textY))return null;
			param[1]=timeStampValue;
		}	
		
		//output file: check to see if the output textbox has something in it
		//the redirection to the outValue is written to the param array
		if (textOut.getEnabled()){
			//Set variable outValue to contain the file name
			outValue = textOut.getText().trim();
			//user has not filled in output file
			if(isEmpty("Output value", textOut)) return null;
			//Check to see if output file has correct extension. if it does not, it will add the extension		
			if(!outValue.endsWith(".out")) {
				outValue=outValue.concat(".out");
				textOut.setText(outValue);
			}
			param[4]="> \"" +outValue+"\"";
		}
		
		// check to see if the advanced users only code parameter is being used.
		// if yes verify that the text box has something in it.
		// if so this is added to the param array
		if (textAdv.getEnabled()){
			advanceOptionsValue = textAdv.getText().trim();
			if(isEmpty("Advance parameter", textAdv)) return null;
			//Advance parameter filled in
			param[2]=advanceOptionsValue;
		}	
		
		// zero stamps option checked
		if (zeroValue)
			param[3]=" -c";
		
		// zero stamps option not set
		if (!zeroValue)
			param[3]=" -u";
		
		// Only indices 0 to 4 are used, in this order: drawlog, X and Y, advanced parameter, time
		// stamp flag, redirection. Example: ' "a.drw" 0 0  -c > "a.out"'. The flag carries its own
		// leading space, so it is preceded by two.
		String combine = "";
		// This local n hides the field n.
		for (int n=0;n<5;n++){
			if(param[n]!=null)
				combine += " "+ param[n];
		}
			return combine;
	}
	
	
    /**
     * Notifies this dialog that one of its buttons has been pressed 
     * Closes the dialog or starts the extract program with the collected parameters
     */
	protected void buttonPressed(int buttonId) {
		
		//User hit close button
		if (buttonId == IDialogConstants.CLOSE_ID)
		{	OK2Close = true;
			close();		
		}

		//user hit the simulation button.
		if (buttonId == IDialogConstants.PROCEED_ID) {
			String command = collectParameters();
			// A null command means a required field was empty or the drawlog file was missing, and
			// a message was already shown.
			if(command==null)return;
			System.out.println(command);
			
			// The process runs on its own thread so the UI thread is not blocked while waiting for
			// the extract program.
			killButton.setEnabled(true);	
			simuButton.setEnabled(false);
			doneButton.setEnabled(false);
			rsimu = new RunSimu(this,command,this);
			rsimu.start();
		}
		super.buttonPressed(buttonId);
	}

	
	
  /**
   * writes a single line to the console at the bottom of the eclipse window.
   */
	class conWrite implements Runnable{
		String line;
		public conWrite(String line){
			this.line=line;
	    }
		public void run(){
			//Writes the line to the console
			ConsoleDocument.getCDOS().set(line);
		}
	}
	

	/**
	 * Simulation thread so that it does not freeze Eclipse GUI
	 */
	static class RunSimu extends Thread{
		/**
		 * dialog and gui are the same object when built from buttonPressed.
		 */
		Dialog dialog;
		String command;
		final ExtractGUI gui;
		
		public RunSimu(ExtractGUI gui,String command,Dialog d){
			this.gui=gui;
			this.command=command;
			this.dialog = d;
		}
		
		public void run(){
			try {
				ConsoleDocument.getCDOS();
				IContainer container = ResourcesPlugin.getWorkspace().getRoot().getContainerForLocation(gui.path);
				// The command is written to a batch file in the project folder and run through
				// cmd, so the quoting and the ">" redirection are handled by the shell.
				FileWriter tempFile = new FileWriter(gui.path.append("tempSimu.bat").toString());
				tempFile.write("\"" + gui.internalPath + "extract\"" + command);
				tempFile.close();
				gui.simuProcess = Runtime.getRuntime().exec("cmd /c \"" + gui.path.toString() + "tempSimu.bat\"",null,new File(gui.path.toString()));
				StreamHandler inputHandler = new StreamHandler(gui.simuProcess.getInputStream(),"OUTPUT",true);
				StreamHandler outputHandler = new StreamHandler(gui.simuProcess.getErrorStream(),"ERROR",true);
				inputHandler.start();
				outputHandler.start();
				// The project folder is refreshed and the temporary batch file deleted only after
				// the process ends, so the workspace picks up the new output file.
				gui.simuProcess.waitFor();
				container.refreshLocal(IResource.DEPTH_ONE,null);
				ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(gui.path.append("tempSimu.bat")).delete(true,null);
				//Disable/enable buttons after done or after killed
				Display.getDefault().syncExec(new Runnable(){
					public void run(){
						gui.doneButton.setEnabled(true);
						gui.killButton.setEnabled(false);
						gui.simuButton.setEnabled(true);	
						dialog.close();
					}
				});
				
				//User has kill simulation, output to eclipse GUI
				if(gui.simuKilled){
				  // conWrite is run with syncExec so the console message is written on the UI
				  // thread.
				  Display.getDefault().syncExec(gui.new conWrite("***User has killed the simulation***\n"));
				  gui.simuKilled = false;
				}			
			} catch (Throwable T){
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
	 * sets the title of the dialog shell
	 */
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// parent is replaced with the dialog's own shell, so file dialogs open on top of this
		// dialog.
		parent = shell;
		if (title != null)
			shell.setText(title);
	}
	
	
	
	/**
	 * This creates three buttons for the bottom of the UI dialog box.  The text that appears on these buttons is also controlled here.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
	
		// proceed button
		simuButton = createButton(parent, IDialogConstants.PROCEED_ID,
		IDialogConstants.PROCEED_LABEL, true); // default button
		
		// buttonPressed disables Proceed and Close and enables Kill when the run starts.
		
		// done button, closes the extract dialog
		doneButton = createButton(parent, IDialogConstants.CLOSE_ID,
		IDialogConstants.CLOSE_LABEL, true);
		
		//Kill button
		killButton = createButton(parent, IDialogConstants.STOP_ID,
				"Kill", true);

		killButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				
				//Kill Running Process
				if (simuProcess != null) simuProcess.destroy();
				
				try {
				    // Any process listed by ps whose line contains the project path, minus its
				    // first two characters, is killed by the first number on that line.
				    Process lookProcess=Runtime.getRuntime().exec("ps");
				    BufferedReader bf=new BufferedReader(new InputStreamReader(lookProcess.getInputStream()));
				    String msg=null;
				    while((msg=bf.readLine())!=null){				    
					    // substring(2) assumes path has at least two characters.
					    if(msg.indexOf(path.toString().substring(2))!=-1){
							msg=msg.substring(2).trim();
							Runtime.getRuntime().exec("kill -9 "+ msg.substring(0,msg.indexOf(" ")));	
					    }
				    }	
				}catch(IOException e1) { e1.printStackTrace();}
				
				doneButton.setEnabled(true);
				killButton.setEnabled(false);
				simuButton.setEnabled(true);
				// simuKilled is read and reset by RunSimu after the process exits, which prints
				// the kill message to the console.
				simuKilled = true;
			}
		}); 
		
		killButton.setEnabled(false);
		
		// textDRW exists by now because the dialog area is built before the button bar.
		textDRW.setFocus();
	} //end buttonCreation

	/**
	 * creates a checkbox button on the GUI.
	 */
	private Button createCheckBoxButton(Composite composite, boolean checked) {
	    Button checkBox;
	    checkBox = new Button(composite, SWT.CHECK);
	    GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.BEGINNING;
		checkBox.setLayoutData(gridData); //sets the check box to be next to the text box
		checkBox.setSelection(checked); // check it if true
	    return checkBox;
	}
	
	/**
	 * this fillls in all of the boxes, checkboxes, and lable info for all the parts of the dialog
	 */
	protected Control createDialogArea(Composite parentComposite) { 
		
		//composite is the dialog area created inside parentComposite; all widgets are added to it
		 composite = (Composite) super.createDialogArea(parentComposite);
 
		
		
		GridLayout gridLayout = new GridLayout(); //this holds what this dialog box looks like.  
		// All rows must add up to these 10 columns through their spans.
		gridLayout.numColumns = 10; // the number of columns of the grid
		composite.setLayout(gridLayout);
		
		
		// The text above the box for drw file
		//------------------------------------------------------------------------------------------------
		Label label = new Label(composite, SWT.NULL);
		
	
		
		label.setText(message1); // sets the text of label to be the string stored in message
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan = 10;					// says number of column this item takes up.  must also make sure the numColumns in gridlayout is telling the grid algorith how many columns there will be.  
		label.setLayoutData(gridData);
		
		//use the font of the parent composite
		label.setFont(parentComposite.getFont());



		//-------------------------------------------------------------------------------------------------------------
		// the first text box (area to put the DRAWLOG file in).
		textDRW = new Text(composite, SWT.SINGLE | SWT.BORDER); //makes a text box that is a chil of composite.  text box is only for one line and has a border around it
		
		if (drwFileName!=null){
			textDRW.setText(drwFileName); // the text in the text box at the top (at textDRW) is now the variable drwFileName created in the initialize banner.
		}
		
		textDRW.addModifyListener(new ModifyListener(){ //add modifyListener
			public void modifyText(ModifyEvent e) { 
				int offset;
				
				//Checks to see if length is >= 4 and if text box already ends with .drw thus, offset = length -4 else offset = length
				if(textDRW.getText().length()>=4 && (textDRW.getText().endsWith(".drw") || (textDRW.getText().endsWith(".DRW"))))
					offset = textDRW.getText().length()-4;
				else offset = textDRW.getText().length();
	
				//If textDRW is not empty then setText(textDRW without .drw + .out)
				if (!(textDRW.getText().length()==0))
					textOut.setText(textDRW.getText().substring(0, offset) + ".out");
				
			}//end void text()
		});//end modifyListener()

		
		//set background color of text box to white
		Color c = new Color(null, 255, 255, 255);
		// The color is never disposed.
		textDRW.setBackground(c);
		
		
		GridData gridData3 = new GridData(); // add spacing
		gridData3.horizontalSpan = 9;
		gridData3.horizontalAlignment = GridData.CENTER;
		gridData3.grabExcessHorizontalSpace = true;
		gridData3.widthHint = convertHorizontalDLUsToPixels(300);
		textDRW.setLayoutData(gridData3);
		
		
		// the button associated with the first text box
		Button fileButtonDRW = new Button(composite, SWT.PUSH); // this is a child of dialog
		fileButtonDRW.setText("Browse"); //defines the text inside the button
		fileButtonDRW.setToolTipText("Select DRW File"); // defines the tool tip
		GridData gridDataFBMa = new GridData(); // creates the instance of the gridDate for this button
		gridDataFBMa.horizontalAlignment = GridData.BEGINNING;
		fileButtonDRW.setLayoutData(gridDataFBMa);
		fileButtonDRW.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			// disable the dialog while the file dialog is open
			composite.setEnabled(false);				
			simuButton.setEnabled(false);
			doneButton.setEnabled(false);
			saveBatButton.setEnabled(false);
			loadBatButton.setEnabled(false);
			OK2Close=false;	
			
			String fileName = NewFileGui("*.drw"); 
			// An empty name means the file dialog was cancelled, so the box keeps its value.
			if (!fileName.equals(""))
				textDRW.setText(fileName);
			}
		});
		
		
		//-------------------------------------------------------------------------------------------------------------
		// Third text box output file name
		label = new Label(composite, SWT.WRAP);
		label.setText(message2); //this initializes the text in the label (based on what it was told in initiatilize banner
		GridData gridData7 = new GridData();
		gridData7.horizontalAlignment = GridData.BEGINNING;
		gridData7.horizontalSpan = 10;
		label.setLayoutData(gridData7);
		label.setFont(parentComposite.getFont());

		
		
		// the check box associated with output text box.  
		checkOut = new Button(composite, SWT.CHECK);   //(composite, SWT.CHECK) can be found in the java doc
		GridData gridData8 = new GridData(); // gets the specific instance of the grid layout
		gridData8.horizontalAlignment = GridData.BEGINNING;
		checkOut.setLayoutData(gridData8); //sets the check box to be next to the text box
				
		// checkedOut is static, so the output checkbox state carries over to the next dialog
		// opened in the same session.
		checkOut.setSelection(checkedOut); // check it if true
		checkOut.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The checkbox toggles from the text box's enabled state, not from its own
				// selection, so both must stay in step.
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
		
		
		// select output file folder button
		fileButtonOut = new Button(composite, SWT.PUSH);
		fileButtonOut.setText("Browse");
		fileButtonOut.setToolTipText("Select Out File");
		GridData gridDataFBOut = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gridDataFBOut.horizontalAlignment = GridData.BEGINNING;
		fileButtonOut.setLayoutData(gridDataFBOut);
		
		fileButtonOut.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
				//disable the dialog while the file dialog is open
				composite.setEnabled(false);				
				simuButton.setEnabled(false);
				doneButton.setEnabled(false);
				saveBatButton.setEnabled(false);
				loadBatButton.setEnabled(false);
				OK2Close=false;	
				
				String fileName = NewFileGui("*.out"); 
				if (!fileName.equals(""))
					textOut.setText(fileName);
			}
		});
		fileButtonOut.setEnabled(checkedOut);
		
		
		//-------------------------------------------------------------------------------------------------------------
		// specifiy x and y values
		label = new Label(composite, SWT.WRAP);
		label.setText(message3);
		GridData gridData13 = new GridData();
		gridData13.horizontalAlignment = GridData.BEGINNING;
		gridData13.horizontalSpan = 10;
		label.setLayoutData(gridData13);
		label.setFont(parentComposite.getFont());

		// X:
		colon1 = new Label(composite, SWT.NULL);
		colon1.setText("X:");
		GridData gridData14 = new GridData();
		gridData14.horizontalAlignment = GridData.BEGINNING;
		
		//the text box for the x value
		textX = new Text(composite, SWT.SINGLE | SWT.BORDER);
		// Twelve characters fit any int value with its sign.
		textX.setTextLimit(12); //maximum length of time stamp integer value
		GridData gridData15 = new GridData();
		gridData15.widthHint = 60;
		gridData15.heightHint=13;
		textX.setLayoutData(gridData15);
		textX.setEnabled(true);
		textX.setToolTipText("X value:");
		textX.setText("0");
		textX.addKeyListener(new KeyListener(){
			public void keyPressed(KeyEvent e) {
				//textX must be an integer. The arrow up and down keys increment and decrement it.
				//We then set the text to the new value.
				//A non-numeric value clears the box.
				Integer value;
				try{
					// The check runs on key press before the key changes the text, so the value is
					// the one shown before the key.
					value = new Integer(textX.getText());
					if(e.keyCode == SWT.ARROW_UP){
						value = new Integer(value.intValue() + 1);
						textX.setText(value.toString());
					}else if(e.keyCode == SWT.ARROW_DOWN){
						value = new Integer(value.intValue() - 1);
						textX.setText(value.toString());
					}
					// Negative values are reset to 0, so pressing down at 0 keeps 0.
					if(value.intValue() < 0)
						textX.setText("0");
				}catch(Exception e1) {textX.setText("");}
			}
			public void keyReleased(KeyEvent e) {}
		});
		
		
		
		
		// Y: lable
		colon1 = new Label(composite, SWT.NULL);
		colon1.setText("Y:");
		
		//textY box that allows for the input of the y values
		textY = new Text(composite, SWT.SINGLE | SWT.BORDER);
		textY.setTextLimit(12); //maximum length of time stamp integer value
		gridData15 = new GridData();
		gridData15.widthHint = 60;
		gridData15.heightHint=13;
		textY.setLayoutData(gridData15);
		textY.setEnabled(true);
		textY.setToolTipText("Y value:");
		textY.setText("0");
		
		textY.addKeyListener(new KeyListener(){
			public void keyPressed(KeyEvent e) {
				//textY must be an integer. The arrow up and down keys increment and decrement it.
				//We then set the text to the new value.
				//A non-numeric value clears the box.
				Integer value;
				try{
					value = new Integer(textY.getText());
					if(e.keyCode == SWT.ARROW_UP){
						value = new Integer(value.intValue() + 1);
						textY.setText(value.toString());
					}else if(e.keyCode == SWT.ARROW_DOWN){
						value = new Integer(value.intValue() - 1);
						textY.setText(value.toString());
					}
					if(value.intValue() < 0)
						textY.setText("0");
				}catch(Exception e1) {textY.setText("");}
			}
			public void keyReleased(KeyEvent e) {}
		});
		
		
		//-------------------------------------------------------------------------------------------------------------
		// The advanced options.
		//-------------------------------------------------------------------------------------------------------------
		label = new Label(composite, SWT.WRAP);
		label.setText(message4);
		GridData gridData16 = new GridData();
		gridData16.horizontalAlignment = GridData.BEGINNING;
		gridData16.horizontalSpan = 10;
		label.setLayoutData(gridData16);
		label.setFont(parentComposite.getFont());
		
		
		// the check box associated with the advanced options text box  
		checkAdv = new Button(composite, SWT.CHECK);   //(composite, SWT.CHECK) can be found in the java doc
		GridData gridData17 = new GridData(); // gets the specific instance of the grid layout
		gridData17.horizontalAlignment = GridData.BEGINNING;
		checkAdv.setLayoutData(gridData17); //sets the check box to be next to the text box
	  
	    
	    //this checks to see if the adv option is already checked (default for no).
		checkAdv.setSelection(checkedAdv); // check it if true
		checkAdv.addSelectionListener(new SelectionAdapter() {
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
		
		
		// the actual text box that data is put in for the advanced options parameter that may or may not be enter
		textAdv=new Text(composite, SWT.SINGLE | SWT.BORDER);
		GridData gridData18 = new GridData();
		gridData18.horizontalAlignment = GridData.FILL;
		gridData18.grabExcessHorizontalSpace=true;
		gridData18.horizontalSpan = 9;
		textAdv.setLayoutData(gridData18);
		textAdv.setEnabled(checkedAdv);
		//----------------------------------------------------------------------------------------------------
				
		//comment text label
		label = new Label(composite, SWT.WRAP);
		label.setText(message5); 
		GridData gridData19 = new GridData();
		gridData19.horizontalAlignment = GridData.BEGINNING;
		gridData19.horizontalSpan = 10;
		label.setLayoutData(gridData19);
		label.setFont(parentComposite.getFont());
		
		//comment checkbox 
		checkComment = new Button(composite, SWT.CHECK);   //(composite, SWT.CHECK) can be found in the java doc
		GridData gridData20 = new GridData(); // gets the specific instance of the grid layout
		gridData20.horizontalAlignment = GridData.BEGINNING;
		checkComment.setLayoutData(gridData20); //sets the check box to be next to the text box
	  
	    
	    //the comment option always starts unchecked
		checkComment.setSelection(false);
		checkComment.addSelectionListener(new SelectionAdapter() {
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
		//-------------------------------------------------------------------------------------------------------------
		// the zero time stamps part.
		//------------------------------------------------------------------------------------------------------------
		Button zeroCheckBox = createCheckBoxButton(composite, zeroValue);
		zeroCheckBox.addSelectionListener(new SelectionAdapter(){
	    	public void widgetSelected(SelectionEvent e) {
	    		// zeroValue is true by default and produces " -c"; false produces " -u".
	    		if (zeroValue)
	    			zeroValue=false;
	    		else
	    			zeroValue=true;
 	    	}
	    });
	    
		label = new Label(composite, SWT.NULL);	
		label.setText(zeroMessage);
		
		
		//Save as .bat button
		//---------------------------------------------------------------------------------------------------------
		// Button that allows for the saving of the settings to bat.
		saveBatButton = new Button(composite, SWT.PUSH); // this is a child of dialog
		saveBatButton.setText("Save as .bat"); //sets the text for the button
		saveBatButton.setToolTipText("Save Settings to batch file"); // defines the tool tip
		GridData gridDataSBB = new GridData(); // creates the instance of the gridDate for this button
		gridDataSBB.horizontalAlignment = GridData.END;
		gridDataSBB.horizontalSpan=9;
		saveBatButton.setLayoutData(gridDataSBB);
		
		saveBatButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				
				composite.setEnabled(false);				
				simuButton.setEnabled(false);
				doneButton.setEnabled(false);
				// SaveBatchFileGui enables these buttons again on every return path except when an
				// exception is thrown.
				saveBatButton.setEnabled(false);
				loadBatButton.setEnabled(false);
				OK2Close=false;	
				SaveBatchFileGui("*.bat");
			}
		});
		
		//----------------------------------------------------------------------------------------------------------
		//load settings button
		
		// a button that when hit allows the opening of a saved bat file that contains the settings for a simulatiuon run
		loadBatButton = new Button(composite, SWT.PUSH); // this is a child of dialog
		loadBatButton.setText("Load .bat"); //sets the text for the button
		loadBatButton.setToolTipText("Load Batch from file"); // defines the tool tip
		GridData gridDataLBB = new GridData(); // creates the instance of the gridDate for this button
		gridDataLBB.horizontalAlignment = GridData.BEGINNING;
		loadBatButton.setLayoutData(gridDataLBB);
		
		loadBatButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try{
					BufferedReader batchReader;
										
					// NewFileGui returns only the file name, so the batch file is always read from
					// the project directory; a cancelled dialog yields an empty name and the
					// reader opens the directory path itself, which fails into the catch below.
					batchReader = new BufferedReader(new FileReader(path.toString() + NewFileGui("*.bat")));					
					String command=null;//load in the first line where the command is
					command = batchReader.readLine();
					
					System.out.println("\nloading: "+command);
					// The time stamp flag goes to its check box, not to the advanced field.
					zeroValue = command.indexOf("  -u") == -1;
					zeroCheckBox.setSelection(zeroValue);
					command = command.replace("  -c", "").replace("  -u", "");
					try{
						String comments = batchReader.readLine();
						
						// A file without any line starting with "rem" makes readLine return null,
						// and the resulting NullPointerException is caught below, so the comment
						// fields are left as they were and parsing of the command continues.
						while(!comments.trim().startsWith("rem")){
							comments = batchReader.readLine();
						}
						//subString removes the leading "rem "
						textComment.setText(comments.substring(4));
						checkedComment = true;
						checkComment.setSelection(checkedComment);
						textComment.setEnabled(checkedComment);						
					}catch(NullPointerException e1){
						e1.printStackTrace();
					}
					
					// The saved command starts with a space, so the first space comes before the
					// quoted drawlog name and the name is taken from the next character up to the
					// end of ".drw".
					int indexStartdrw = command.indexOf(" ");
					
					int indexEnddrw = command.indexOf(".drw");
					if(indexEnddrw==-1)
						indexEnddrw = command.indexOf(".DRW");
					
					// Field positions are found by scanning for spaces after the drawlog
					// extension: X, then Y, then the advanced parameter, then the ">" redirection.
					// A drawlog name with no extension gives indexEnddrw of -1, so the scan starts
					// at the first space instead.
					int indexStartX = command.indexOf(" ", indexEnddrw);
				
					int indexEndX = command.indexOf(" ", indexStartX + 1);
				
					// indexStartY is searched from the same position as indexEndX, so it always
					// equals indexEndX.
					int indexStartY = command.indexOf(" ", indexStartX + 1);
				
					int indexEndY = command.indexOf(" ", indexStartY + 1);

					// indexStartAdv is searched from the same position as indexEndY, so the two
					// are always equal.
					int indexStartAdv=command.indexOf(" ", indexStartY+1);

					int indexStartOut=command.indexOf(">", indexStartAdv);

					int indexEndOut=command.indexOf(".out");

					//Get DRW file or replace with empty string and  set text of text Box
					if (indexStartdrw != -1){
						// The quotes written by collectParameters are kept, so the box receives
						// the name with its leading quote.
						textDRW.setText(command.substring(indexStartdrw + 1, indexEnddrw+4).trim().replace("\"", ""));
					}else
						textDRW.setText("");
						
					//Get x value set text of text Box
					if (indexStartX != -1){
						textX.setText(command.substring(indexStartX+1, indexEndX));
					}else textX.setText("");
						
						
					//Get y value set text of text Box
					if (indexStartY != -1){
						 if(indexEndY!=-1)
							 textY.setText(command.substring(indexStartY + 1, indexEndY));
						 else 
							 if(indexEndY==-1 && indexStartAdv==-1 && indexStartOut==-1)
								 textY.setText(command.substring(indexStartY + 1,command.length()).trim());
							 
					}else textY.setText("");
										
					//get Output File and turn on/off check box
					if (indexStartOut != -1 && indexStartOut<command.length())
					{
						
						
						//set out value
						if((indexStartOut-indexStartAdv)<=1){
							//set adv value-user does not want advance options simulation
							textAdv.setText("");
							//non active check box adv
							checkAdv.setSelection(false);
							textAdv.setEnabled(false);
						}
						else if((indexStartOut-indexStartAdv) >1){
							//set adv value-User wants advance options simulation
							textAdv.setText(command.substring(indexStartAdv+1,indexStartOut-1));
							//active check box adv
							checkAdv.setSelection(true);
							textAdv.setEnabled(true);						
						}
						
						// Skips "> " to start inside the quotes and ends after ".out", so the
						// trailing quote is dropped while the leading quote remains in the box.
						textOut.setText(command.substring(indexStartOut + 2,indexEndOut+4).replace("\"", ""));
						//active check box out
						checkOut.setSelection(true);
						textOut.setEnabled(true);					
					
					}
					else{
						
						//User wants advance options simulation
						if(indexStartAdv!=-1 && indexStartAdv<command.length()){
							//set adv value
							textAdv.setText(command.substring(indexStartAdv+1,command.length()).trim());
							//active check box adv
							checkAdv.setSelection(true);
							textAdv.setEnabled(true);
						}
						else{
							//turn non active and clear out value
							textAdv.setText("");
							//non active check box adv
							checkAdv.setSelection(false);
							textAdv.setEnabled(false);
						}
						
						// Without a ">" the saved command had output disabled, so the output box
						// is cleared and turned off.
						textOut.setText("");
						//non active check box out
						checkOut.setSelection(false);
						textOut.setEnabled(false);
					}
					
						} catch (Exception error){
							
							error.printStackTrace();
							System.out.println("************EXCEPTION: opening file******");
						}
				
			}	
		});
		
		
		//-----------------------------------------------------------------------------------------------------------
		//error message that prints next to buttons if something goes wrong
		errorMessageLabel = new Label(composite, SWT.NONE);
		errorMessageLabel.setFont(parentComposite.getFont());
		return composite;
	} //end of verything in createDialog()
	

	/**
	 * The "close" button was used, overriding this makes sure that the close request is only granted
	 * when OK2Close is set, i.e. no file dialog opened from this dialog is still active
	 */
	public boolean close(){
		// While OK2Close is false the request is ignored and true is still returned, so callers
		// cannot tell the dialog stayed open.
		if(OK2Close){
			boolean returnValue = super.close();
			return returnValue;
		}
		else return true;
	}
	
	/**
	* Sets trailing digit to n starting from tail of fileName
	* @param fileName String to contain digits
	* @param n digit to be appended
	* @return String fileName with the digits appended
	*/
	private String setDigit(String fileName, int n)
	{
		// Finds the last non-digit character from the end and replaces everything after it with n,
		// so setDigit("run9", 10) gives "run10". An all-digit name returns only n.
		String tempFileName = new String(fileName);
		String tempString;
		int i;
		
		for (i=fileName.length()-1;i>=0;i--)
		{
			char c = tempFileName.charAt(i);
			// 0x30 to 0x39 are the ASCII codes for '0' to '9'.
			if (c >= 0x30 && c <= 0x39) //char is numerical value
				;
			else break;
		}
		tempFileName = tempFileName.trim();
		tempString = new String(Integer.toString(n));
		if (i<0) return tempString;
		tempFileName=tempFileName.substring(0,i+1);
		return tempFileName.concat(tempString);
	}

	/**
	* Gets the trailing digits of the string
	* @param fileName String to test for digits
	* @return the trailing digits of fileName, "0" if it has none,
	* or fileName itself if it consists of digits only
	*/
	private String testString(String fileName)
	{
		String tempString = new String(fileName);
		String number = new String("");
		int i;

		for (i=fileName.length()-1;i>=0;i--)
		{
			char c = tempString.charAt(i);
			if (c >= 0x30 && c <= 0x39)
				continue;
			else break;
		}
		// i still at the last index means the last character is not a digit, so the result is "0".
		// Example: "run" gives "0" and "run12" gives "12".
		if (i == fileName.length()-1)
			number = "0";
		else if(i == -1)
			number = new String(fileName);
		else number = tempString.substring(i+1);
		number = number.trim();
		return number;
	}

	/**
	 * method to display options for file type or file saving location
	 * @param filter used to define what type of filter will allow one to open a certain type of file
	 * @return the name of the selected file
	 */
	final String NewFileGui(String filter) {
		
		composite.setEnabled(false);				
		simuButton.setEnabled(false);
		doneButton.setEnabled(false);
		OK2Close = false;
		
		FileDialog fileDialog = new FileDialog(parent);
		String[] extention = new String[1];
		extention[0] = filter;
		fileDialog.setFilterPath(path.toString()); // start the file dialog in the project directory
		fileDialog.setFilterExtensions(extention);
		
		fileDialog.open();
		
		composite.setEnabled(true);				
		simuButton.setEnabled(true);
		doneButton.setEnabled(true);
		loadBatButton.setEnabled(true);
		saveBatButton.setEnabled(true);
		
		OK2Close = true;

		// getFileName returns only the name without the folder, or an empty string on cancel;
		// callers prefix it with path.
		return fileDialog.getFileName();
	}
	
	/**
	 * opens a window to choose a location, file type, and file name for a newly created bat file
	 * collects the parameters and puts them into the newly created bat file
	 * this allows one to save a bat file by putting the information onto the new bat file
	 * @param filter
	 */
	final void SaveBatchFileGui(String filter) {
		String Command=collectParameters();
		 // All buttons are enabled again here because the caller disabled them before the save
		 // began.
		 if (Command==null){
			 composite.setEnabled(true);
			 doneButton.setEnabled(true);
			 simuButton.setEnabled(true);
			 saveBatButton.setEnabled(true);
			 loadBatButton.setEnabled(true);
			 OK2Close = true;
			 
			 return; 		//if all the parameters are not selected then the save batch dialog will not print.
		 }
		 composite.setEnabled(false);				
		 simuButton.setEnabled(false);
		 doneButton.setEnabled(false);
		
		FileDialog fileDialog = new FileDialog(parent,SWT.SAVE);
		String[] extention = new String[1];
		extention[0] = filter;
		fileDialog.setFilterPath(path.toString()); // path is defined in extractGUI
		fileDialog.setFilterExtensions(extention);		
		
		if (fileDialog.open() == null) fileDialog.setFileName(""); // cancelled: the empty name checked below
		String fileName = fileDialog.getFileName();
		
		try {
			
			// strip the .bat extension from fileName

	        if (fileName.endsWith(".bat")) {
	          fileName = fileName.substring(0, fileName.length() - 4);
	        }


			// An empty name means the save dialog was cancelled.
			if (fileName.equals("")){
				fileDialog.setFilterPath("");
				fileDialog.setFilterExtensions(null);
				
		
				composite.setEnabled(true);
				
				simuButton.setEnabled(true);
				doneButton.setEnabled(true);
				saveBatButton.setEnabled(true);
				loadBatButton.setEnabled(true);
		
				OK2Close = true;
		
				
				return;
			}
		       
		      // path.toString() is joined directly with the file name, so path is expected to end
		      // with a separator.
		      File existFile = new File(path.toString() + fileName+ ".bat");
		      boolean cancelled=false;
		      
		      //the file already exists
		      if (existFile.exists() ) {
			          
		        IPreferenceStore store = ZalraVikPlugin.getDefault().getPreferenceStore();
		        
		        //batchChoice==3: ask the user what to do with the existing file.
		        //The choice is stored if the user selects 'Don't ask again'.
		        if (store.getInt("batchChoice") == 3)
		        {
		        		        
		          OverwriteGui ovG = new OverwriteGui(new Shell());
		          ovG.open();
		          
		          //User has selected Cancel
		          if(ovG.buttonPressed()==0){		        	  
		        	  // After a cancel, cancelled skips the write below.
		        	  System.out.print("canceled saving bat");
		        	  cancelled = true;
		        	  
		    		 composite.setEnabled(true);				
		    		 simuButton.setEnabled(true);
		    		 doneButton.setEnabled(true);
		    		 saveBatButton.setEnabled(true);
		    		 loadBatButton.setEnabled(true);
		    		 
		    		 OK2Close = true;
		        	  
		          }	
		          
		          if(ovG.buttonPressed()==2) //User hit the make copy button
		          {
		            boolean looking=true;
		            int n=0;
		            while(looking){
		              // testString returns the trailing digits, or "0" when there are none, so
		              // "run" gives n = 1 and "run1"; "run1" gives "run2". Trailing digits such as
		              // "08" are read in base 10.
		              n = Integer.valueOf(testString(fileName));
		              n++;
		              String temp = setDigit(fileName,n); //increase 1
		              File existFileCount = new File(path.toString() + temp +".bat");
		              System.out.println(path.toString() + temp +".bat");
		              fileName = temp;
		              if (!existFileCount.exists()) {
		                looking=false;

		                MessageBox mbox = new MessageBox(new Shell(), SWT.ICON_INFORMATION | SWT.OK);
		        	    mbox.setText("Saving File");
		        	    mbox.setMessage("The file has been saved as "+fileName+".bat");
		        	    mbox.open();		
		        	    
		        	    composite.setEnabled(true);				
		        		simuButton.setEnabled(true);
		        		doneButton.setEnabled(true);
		        		saveBatButton.setEnabled(true);
		        		loadBatButton.setEnabled(true);
		              }
		            }
		                              
		            if(ovG.noAskAgain()){
		              store.setValue("batchChoice", 2);
		            }	            
		            
		          }	        

		          // Overwrite (button 1) leaves fileName unchanged, so the write below replaces
		          // the existing file.
		          if( ovG.buttonPressed()==1 && ovG.noAskAgain())
		        	  store.setValue("batchChoice", 1); 
		            
		        }
		        
		        //A preference is saved to write a numbered copy without asking.
		        else if (store.getInt("batchChoice") == 2) 
		        {
		          boolean looking=true;
		          int n=0;
		          while(looking){
		            // This preference path appends "-n" instead of replacing trailing digits:
		            // "run" becomes "run-1", then "run-2", using the first name that does not
		            // exist yet.
		            n++;
		            File existFileCount = new File(path.toString() + fileName+ "-" +n+".bat");
		            System.out.println(path.toString() + fileName+ "-" +n+".bat");
		            if (!existFileCount.exists()) {                                            
		              looking = false;
		              fileName = fileName.concat("-"+Integer.toString(n));
		              
		            }
		          }	                           
		                                         
		        }
		        
		      }	//end if existFile.exists
		      
		      
		      if (!cancelled)    //if the file was not cancelled this all should fly
		      {
		    	composite.setEnabled(false);				
		    	simuButton.setEnabled(false);
		    	doneButton.setEnabled(false);
		    	
					OK2Close = false;


		    	  FileWriter batchFile = new FileWriter(path.toString() + fileName + ".bat");
		    	  System.out.println(path.toString() + fileName+ ".bat");
		    	  // Parameters are collected a second time because collectParameters can change
		    	  // textOut (by adding ".out") and reads the current fields.
		    	  String command = collectParameters();
		  			if(command==null){
		  				batchFile.close();
		  				return;
		  				}
		  			System.out.println(command);

		  		// The batch file layout is: command line first, then a "rem" comment line, then
		  		// "pause". The Load .bat parser depends on this order.
		  		batchFile.write(command+"\n");
		    	  // The comment is written even when the comment checkbox is off, and loading
		    	  // always re-enables it when a "rem" line is found.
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
	
}//closes ExtractGUI class.
