/*
 * Collects options for an external remdim run in one JFace dialog, turns them into a command-line
 * argument string, and either runs that string or saves it to, or loads it from, a .bat file.
 * collectParameters checks the fields and builds the arguments. On Proceed, buttonPressed hands
 * them to a RunSimu thread, which writes and runs a temporary batch file, sends its output to the
 * console and restores the buttons on the UI thread when the process ends. The Kill button, the
 * worker thread and the file choosers share the button enablement, the OK2Close flag and the
 * simuProcess and simuKilled fields. File names are appended straight to the string form of path,
 * so that string is expected to end with a separator.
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

/**
 * Built by JFace in a fixed order: configureShell, then createDialogArea, then
 * createButtonsForButtonBar. The later steps use widgets that the earlier steps created.
 */
public class RemdimGUI extends Dialog {
	private Shell parent;
	private String title;
	private String message1;
	private String message2;
	private String message3;
	private String message4;
	private String message5;
	/*button bar buttons*/
	Button simuButton;
	Button doneButton;				
	Button killButton;
	
	/*save and load buttons*/
	private Button saveSetButton;
	private Button loadSetButton;	
	private Button saveBatButton;
	private Button loadBatButton;
	
	/*label in front of the dimension box*/	
	private Label colon1;
	
	/*check box for advanced parameters*/
	Button checkBoxAdv;				
	
	/*looks for log needed*/
	private Button fileButtonDRW;
	
	/*is checked if comments will be used*/
	Button checkBoxComment;
	
	/*is checked if a log file is created for each plane*/
	Button checkBoxF;
	
	/*comment box*/
	Text textComment;
	
	/*log file box*/
	Text textLOG;
	
	/*box for entering the dimention length*/
	Text textDimention;
	
	/*text box for advanced paramaters*/
	Text textAdv;				
	
	private static boolean checkedOut=true;
	/**
	 * Static, so every instance of this dialog shares it. The advanced-parameter toggle writes it,
	 * and the next dialog created starts with the advanced box in the same state.
	 */
	static boolean checkedAdv=false;
	static boolean checkedComment=false;
	
	/**
	 * Set by the Kill handler on the UI thread. RunSimu reads it and clears it after the process
	 * ends, so the kill notice is printed after the completion line.
	 */
	boolean simuKilled = false;
	
	private RunSimu rsimu;
	
	/**
	 * Written by the RunSimu thread once the batch file starts. The Kill handler reads it on the
	 * UI thread and skips destroy while it is still null.
	 */
	Process simuProcess;
	
	/*message for problem encountered*/
	private Label errorMessageLabel;
	
	/*action that must be taken to validate a file string*/
	private IInputValidator validator;	
	
	/*data values*/
	private String drwFileName;
 
	/**
	 * Directory that holds the log file, the saved batch files and tempSimu.bat. It is also the
	 * working directory of the launched process.
	 */
	IPath path;
	private IPath internalPath;
	
	private int n;
	
	/**
	 * While false, close() returns without closing. The file choosers and the batch save clear it
	 * while they are busy.
	 */
	private boolean OK2Close=true;							//if this gui is currently not doing something
	
	/**
	 * Composite used here to give a reference to it for the enabling and disabling purposes.
	 */
	private Composite composite;
	
	/**
	 * Wraps one console line so it can be handed to Display.syncExec. The console document is then
	 * updated on the UI thread rather than on the worker thread.
	 */
	class conWrite implements Runnable
	{
		String line;
		
		public conWrite(String line)
		{
			this.line = line;
		}
		
		public void run()
		{
			// Runs on whichever thread executes this Runnable. RunSimu only passes it through
			// syncExec.
			ConsoleDocument.getCDOS().set(line);
		}
	}
	
	/**
	 * Static nested thread that gets the dialog through an explicit reference. It reaches the
	 * dialog's fields directly and touches widgets only inside syncExec blocks.
	 */
	static class RunSimu extends Thread
	{
		Dialog d;
		String command;
		final RemdimGUI gui;
		
		public RunSimu(RemdimGUI gui, String command,Dialog d)
		{
			this.gui=gui;
			this.command = command;
			this.d=d;
		}
		
		public void run()
		{
			try
			{
				ConsoleDocument.getCDOS();
				
				// The container is resolved before the run so that the directory can be refreshed
				// afterwards and the workspace sees the files remdim wrote.
				IContainer container = ResourcesPlugin.getWorkspace().getRoot().getContainerForLocation(gui.path);
				FileWriter tempFile = new FileWriter(gui.path.append("tempSimu.bat").toString());
				// The batch line is the quoted executable path followed by the arguments, which
				// already begin with a space. For example, internalPath "C:/tools/" and arguments
				// ` -d3 -l"run.log"` give `"C:/tools/remdim" -d3 -l"run.log"`. internalPath must
				// therefore end with a separator.
				tempFile.write(new StringBuffer("\"").append(gui.internalPath).append("remdim\"").append(command).toString());
				tempFile.close();
				
				// The batch path here is built by string concatenation, while the writer above
				// used IPath.append. Both name the same file when path's string ends with a
				// separator. The third argument makes path the working directory of the process.
				gui.simuProcess = Runtime.getRuntime().exec(new StringBuffer()
						.append("cmd /c \"").append(gui.path.toString()).append("tempSimu.bat\"").toString()
						, null, new File(gui.path.toString()));
				
				
				// Both the output and the error streams get a reader thread. A child process that
				// fills an undrained pipe can block, and then waitFor would not return.
				StreamHandler outputHandler = new StreamHandler(gui.simuProcess.getInputStream(), "OUTPUT", true);
				StreamHandler errorHandler = new StreamHandler(gui.simuProcess.getErrorStream(), "ERROR", true);
				outputHandler.start();
				errorHandler.start();
				// Blocks only this worker thread, not the UI thread, until the process ends,
				// whether it finishes or is destroyed by Kill.
				gui.simuProcess.waitFor();
				
				
				// syncExec makes the worker wait until the UI thread has written the line.
				Display.getDefault().syncExec(gui.new conWrite("Simulation complete\n"));
				
				container.refreshLocal(IResource.DEPTH_ONE, null);
				// The temporary batch file is deleted through the workspace after the refresh
				// above, so the workspace already knows about the file it is deleting.
				ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(gui.path.append("tempSimu.bat")).delete(true,null);
				
				// Restores the button states and asks the dialog to close. The close takes effect
				// only while OK2Close is true.
				Display.getDefault().syncExec(new Runnable()
				{
					public void run()
					{
						gui.doneButton.setEnabled(true);
						gui.killButton.setEnabled(false);
						gui.simuButton.setEnabled(true);
						d.close();
					}
				});
				
				// Reached after the completion message, so a killed run prints both lines, the
				// kill notice last.
				if(gui.simuKilled)
				{
					Display.getDefault().syncExec(gui.new conWrite("***User has killed the simulation***\n"));
					gui.simuKilled = false;
				}
			}
			catch (Throwable T) {
				// Any failure, from writing the batch file, from exec or from the refresh, lands
				// here. The buttons are restored but the dialog is not closed, and the error is
				// reported in the console.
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
	 * RemdimGUI constructor; all the user settings are in one dialogue.
	 * 
	 * @param parentShell the parent shell
	 * @param path the directory the log and batch files are in
	 * @param internalPath the directory of the remdim executable
	 * @param drwFileName the initial log file name, or <code>null</code> if none
	 */
	public RemdimGUI(Shell parentShell, IPath path, IPath internalPath, String drwFileName) {
		// message3 is not assigned, and title is applied later in configureShell.
		super(parentShell);
		this.parent=parentShell;
		this.title="Remove Dimension";
		this.message1="Log file (.log)";
	    this.message2="Enter length of first dimension";
	    this.message4="Advanced users Only. Enter desired paramters";
	    this.message5="Comments";
	    this.drwFileName = drwFileName;
	    this.internalPath = internalPath;
	    this.path = path;
	}
	
	/**
	 * Checks if the parameter in the text box is an empty string or not.
	 * @param parameter
	 * @param textBox
	 * @return true if the text box is empty
	 */
	private boolean isEmpty(String parameter, Text textBox)
	{
		// The text is trimmed, so a field holding only spaces counts as empty.
		String value = textBox.getText().trim();
		
		if(value.length() == 0)
		{
			// The error also restores the Proceed, Close and Kill states, because callers return
			// null straight after a true result. For example, "Log file" produces the message "Log
			// file is not entered".
			MessageBox mbox = new MessageBox(new Shell(), SWT.OK | SWT.ICON_ERROR);
			mbox.setText("Simulation Stopped");
			mbox.setMessage(new StringBuffer(parameter).append(" is not entered").toString());
			mbox.open();
			
			//-- Re-enable simulation and done buttons
			doneButton.setEnabled(true);		
			killButton.setEnabled(false);
			simuButton.setEnabled(true);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Checks if a file exists in the current selected directory
	 * @param file
	 * @param errMsg
	 * @return true if the file was found
	 */
	private boolean checkFileExistence(String file, String errMsg)
	{
		// The workspace root comes from the input of the active workbench page.
		IWorkspaceRoot root = (IWorkspaceRoot)PlatformUI.getWorkbench()
			.getActiveWorkbenchWindow().getActivePage().getInput();		
		IFile fileHandle = null;
		try
		{
			// Only direct members of the path container are searched, folders are skipped, and
			// names match without regard to case.
			IResource [] files = root.getContainerForLocation(path).members();
			for(int i = 0; i < files.length;i++) // Files and Folders
			{
				if(files[i] instanceof IFile)
					if(files[i].getName().equalsIgnoreCase(file))
					{
						fileHandle = (IFile)files[i];
						break;
					}
			}
			
			// When nothing matched, the given message is shown and control falls through to return
			// false.
			if(fileHandle == null)
			{
				MessageBox mbox = new MessageBox(new Shell(), SWT.OK | SWT.ICON_ERROR);
				mbox.setText("Simulation Stopped");
				mbox.setMessage(errMsg);
				mbox.open();
			}
			else
				return true;
		} catch (CoreException e) {
			MessageBox mbox = new MessageBox(new Shell(), SWT.OK | SWT.ICON_ERROR);
			mbox.setText("Simulation Stopped");
			mbox.setMessage("Error occured while accessing file");
			mbox.open();
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Checks if the file extension exist or not. If not adds it to the file name
	 * @param name
	 * @param extention
	 * @return the file name with the extension
	 */
	private String checkExtention(Text name, String extention)
	{
		String fileName = name.getText().trim();
		// Both the lowercase and the all-uppercase form of the extension count. A mixed-case name
		// such as "run.Log" still gets ".log" appended, giving "run.Log.log".
		if(!(fileName.endsWith(extention) || fileName.endsWith(extention.toUpperCase())))
			return fileName.concat(extention);
		else
			return fileName;
	}
	
	
	/**
	 * Creates a label with the given message
	 * @param parent
	 * @param composite
	 * @param message
	 * @return the new label
	 */
	private Label createLabel(Composite parent, Composite composite, String message)
	{
		Label label = new Label(composite,SWT.NONE);
		label.setText(message);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		// A span of all ten grid columns puts the label on a row of its own.
		gridData.horizontalSpan=10;
		label.setLayoutData(gridData);
		label.setFont(parent.getFont());
		return label;
	}
	
	/**
	 * Takes one grid column, which leaves the remaining nine for the control created after it.
	 */
	private Button createCheckBoxButton(Composite composite, boolean checked)
	{
		Button checkBox = new Button(composite, SWT.CHECK);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.BEGINNING;
		checkBox.setLayoutData(gridData);
		checkBox.setSelection(checked);
		
		return checkBox;
	}
	

	/**
	 * Returns null once a check fails and its message box has been shown. Otherwise it returns the
	 * arguments, each preceded by a space, in the order -d, -l, -f, advanced. For example,
	 * dimension "3", log "run", the per-plane box checked and the advanced box off give ` -d3
	 * -l"run.log" -f`.
	 */
	private String collectParameters()
	{
		String param[] = new String[10];
		
		//Log file is required.
		if(isEmpty("Log file", textLOG))
			return null;
		
		// The existence check uses the name with ".log" added, so a log name typed without its
		// extension is still found.
		if(!checkFileExistence(checkExtention(textLOG, ".log"), "Log file not found"))
			return null;
		
		
		if(textDimention.getEnabled())
		{

			String dimValue=textDimention.getText().trim();
			if(isEmpty("Dimention value", textDimention))
				return null;
			
			param[0]=new StringBuffer("-d").append(dimValue).toString();
		}
		
		// The log name is wrapped in quotes so a name with spaces stays one argument on the cmd
		// line.
		param[1]=(new StringBuffer("-l\"").append(checkExtention(textLOG,".log")).append("\"")).toString();
		
		if(checkBoxF.getSelection())
		{
			param[2]="-f";
		}

		
		if(textAdv.getEnabled())
		{
			String advValue=textAdv.getText().trim();
			if(isEmpty("Advance parameter", textAdv))
				return null;
				
			param[3]=advValue;
		}

		
		String combine="";
		// Only slots 0 to 3 are filled, and empty slots are skipped. This loop variable hides the
		// field n.
		for(int n = 0; n < 4;n++)
		{
			if(param[n] != null)
			{
				combine = new StringBuffer(combine).append(" ").append(param[n]).toString();
			}
		}
		return combine;
	}
	
	/**
	 * The same method also runs for the Kill button's id, which neither branch handles.
	 */
	protected void buttonPressed(int buttonId)
	{
		
		if(buttonId==IDialogConstants.CLOSE_ID)
		{
			// Setting the flag first lets Close succeed even if a chooser left it cleared.
			OK2Close=true;
			close();
		}
	
		if(buttonId==IDialogConstants.PROCEED_ID)
		{
			String command = collectParameters();
			if(command == null)
				return;
			
			System.out.println(command);
			
			// The buttons are switched before the thread starts, so Proceed cannot be pressed
			// again while a run is being launched.
			killButton.setEnabled(true);
			simuButton.setEnabled(false);
			doneButton.setEnabled(false);
			rsimu = new RunSimu(this, command, this);
			rsimu.start();
		}
		
		// JFace's base implementation acts only on the OK and Cancel ids, so it does nothing for
		// the ids used here.
		super.buttonPressed(buttonId);
	}
	
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// parent is replaced by the dialog's own shell, so the file choosers opened later are
		// parented to this dialog.
		parent = shell;
		if (title != null){
			shell.setText(title);
		}
	}
	
	/**
	 * Runs after createDialogArea, so textLOG already exists when it takes focus at the end.
	 */
	protected void createButtonsForButtonBar(Composite parent) 
	{
		simuButton=createButton(parent, IDialogConstants.PROCEED_ID, IDialogConstants.PROCEED_LABEL, true);
		// buttonPressed disables Proceed and Close and enables Kill when the run starts.
		
		doneButton = createButton(parent,IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
		
		// Kill starts disabled and is enabled only by buttonPressed when a run starts.
		killButton = createButton(parent,IDialogConstants.STOP_ID, "Kill", true);
		killButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// destroy ends the cmd process that runs the batch file. The ps scan below looks
				// further for processes whose listing line contains the directory.
				if (simuProcess != null) simuProcess.destroy();
				
				// In case remdim doesn't exit
				try
				{
					// Any line of ps output that contains path's string without its first two
					// characters is treated as a match. An IOException, for example when ps cannot
					// be run, skips the scan.
					Process lookProcess = Runtime.getRuntime().exec("ps");
					BufferedReader bf = new BufferedReader(new InputStreamReader(lookProcess.getInputStream()));
					String msg = null;
					
					while((msg = bf.readLine()) != null)
					{
						if(msg.indexOf(path.toString().substring(2)) != -1)
						{
							// After dropping two leading characters and trimming, the line is
							// expected to start with the process id, which is taken up to the
							// first space and passed to kill -9.
							msg = msg.substring(2).trim();
							Runtime.getRuntime().exec(new StringBuffer("kill -9 ")
								.append(msg.substring(0, msg.indexOf(" "))).toString());
						}
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				
				
				doneButton.setEnabled(true);
				killButton.setEnabled(false);
				simuButton.setEnabled(true);
				// The buttons are restored here without waiting for the worker. The flag makes the
				// worker print the kill notice once waitFor returns.
				simuKilled = true;
			}
		});
		killButton.setEnabled(false);
		
		textLOG.setFocus();								// done/cancel not the default
	}
	
	/**
	 * Lays every control out on a ten-column grid, so each row is either one full-width label or a
	 * one-column control beside a nine-column field.
	 */
	protected Control createDialogArea(Composite parent) {
		composite = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 10;
		composite.setLayout(gridLayout);
		
		//file name for log
        Label label1 = new Label(composite,SWT.NONE);
		label1.setText(message1);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan=10;
		label1.setLayoutData(gridData);
		label1.setFont(parent.getFont());
		
		
		textLOG = new Text(composite,SWT.SINGLE | SWT.BORDER);
		if (drwFileName != null) textLOG.setText(drwFileName);	
			/* color the text box */	
		Color c = new Color(null, 255, 255, 255);
		textLOG.setBackground(c);
		GridData gridData3 = new GridData();
		gridData3.horizontalSpan = 9;
		gridData3.horizontalAlignment = GridData.CENTER;
		gridData3.grabExcessHorizontalSpace = true;
		gridData3.widthHint = convertHorizontalDLUsToPixels(300);
		textLOG.setLayoutData(gridData3);
		
			/* browse button next to Log File */
		Button fileButtonDRW = new Button(composite, SWT.PUSH);
		fileButtonDRW.setText("Browse");
		fileButtonDRW.setToolTipText("Select LOG File");
		GridData gridDataFBMa = new GridData();
		gridDataFBMa.horizontalAlignment = GridData.BEGINNING;
		fileButtonDRW.setLayoutData(gridDataFBMa);
		fileButtonDRW.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// NewFileGui returns only the file name, without its directory. An empty result
				// leaves the field unchanged.
				String fileName = NewFileGui("*.log");
				if (!fileName.equals("")) textLOG.setText(fileName);
			}	
		});
		
		createLabel(parent,composite, message2);			//new label
		
		colon1 = new Label(composite,SWT.NONE);
		colon1.setText("d: ");
		
		textDimention = new Text(composite,SWT.SINGLE | SWT.BORDER);
		textDimention.setTextLimit(12);							//change size later
		GridData gridData2 = new GridData();
		gridData2.horizontalSpan = 9;
		gridData2.horizontalAlignment = GridData.FILL;
		gridData2.grabExcessHorizontalSpace = true;
		textDimention.setLayoutData(gridData2);
		textDimention.setEnabled(true);
		textDimention.setToolTipText("d value:");
		textDimention.setText("0");
		
		// keyPressed runs before the pressed key's character is inserted, so it parses the text as
		// it was before this key.
		textDimention.addKeyListener(new KeyListener()
			{
				public void keyReleased(KeyEvent e)
				{
		
				}
		
				// The arrow keys step the value by one. For example, "5" becomes "4" on the down
				// arrow, while "0" goes to -1 and is then reset to "0".
				public void keyPressed(KeyEvent e)
				{
					try
					{
						Integer value = new Integer(textDimention.getText());
						if(e.keyCode == SWT.ARROW_UP)
						{
							value = new Integer(value.intValue()+1);
							textDimention.setText(value.toString());
						}
						else if(e.keyCode == SWT.ARROW_DOWN)
						{
							value = new Integer(value.intValue()-1);
							textDimention.setText(value.toString());
						}
						
						if(value.intValue()<0)
						{
							textDimention.setText("0");
						}
					}
					catch(Exception e1)
					{
						// Text that does not parse, including an empty field, is cleared.
						textDimention.setText("");  //only acceptable if letter not there
					}
				}
			});
		
		checkBoxF=createCheckBoxButton(composite,false);	//new checkbox
		Label label2 = new Label(composite,SWT.NONE);
		label2.setText("Create a log file for each plane indexed using the first dimension ");

		/////////////////////////////////////////////////////////////advanced features
		//adv message
		createLabel(parent,composite, message4);			//new label
		
		/**********************************/
		/* 			Advanced box		  */
		/**********************************/
		
		checkBoxAdv=createCheckBoxButton(composite,checkedAdv);	//new checkbox
		checkBoxAdv.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					// The toggle follows the field's enabled state, not the checkbox selection,
					// and records the result in the shared static.
					if(textAdv.getEnabled())
					{
						textAdv.setEnabled(false);
						checkedAdv=false;
					}
					else
					{
						textAdv.setEnabled(true);
						checkedAdv=true;
					}
						
				}
			});
		
		textAdv = new Text(composite,SWT.SINGLE | SWT.BORDER);
		GridData gridData4 = new GridData();
		gridData4.horizontalAlignment = GridData.FILL;
		gridData4.grabExcessHorizontalSpace = true;
		gridData4.horizontalSpan=9;
		textAdv.setLayoutData(gridData4);
		// The field starts with the state the shared static recorded in an earlier dialog.
		textAdv.setEnabled(checkedAdv);
		
		/****************************************************/
		/* 			Comment for simulation 					*/
		/****************************************************/
		
		//Comments Message
		label2 = new Label(composite, SWT.WRAP);
		label2.setText(message5);
		GridData gridData5 = new GridData();
		gridData5.horizontalAlignment = GridData.BEGINNING;
		gridData5.horizontalSpan=10;
		label2.setLayoutData(gridData5);
		label2.setFont(parent.getFont());
		//check box
		checkBoxComment=createCheckBoxButton(composite,false);	//new checkbox
		checkBoxComment.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					if(textComment.getEnabled())
					{
						textComment.setEnabled(false);
						checkedComment=false;
					}
					else
					{
						textComment.setEnabled(true);
						checkedComment=true;
					}
						
				}
			});
		//comment box
		textComment = new Text(composite,SWT.SINGLE | SWT.BORDER);
		GridData gridData21 = new GridData();
		gridData21.horizontalSpan = 9;
		gridData21.horizontalAlignment = GridData.FILL;
		gridData21.grabExcessHorizontalSpace = true;
		textComment.setLayoutData(gridData21);
		// The comment field starts disabled no matter what checkedComment holds.
		textComment.setEnabled(false);
		/****************************************************/
		/* save batch file */
		/****************************************************/
		saveBatButton = new Button(composite, SWT.PUSH);
		saveBatButton.setText("Save as .bat");
		saveBatButton.setToolTipText("Save Settings to batch file");
		GridData gridDataSBB = new GridData();
		gridDataSBB.horizontalAlignment = GridData.END;
		gridDataSBB.horizontalSpan = 9;
		saveBatButton.setLayoutData(gridDataSBB);
		saveBatButton.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					SaveBatchFileGui("*.bat");
				}
			});
		/* load batch file */
		loadBatButton = new Button(composite, SWT.PUSH);
		loadBatButton.setText("Load .bat");
		loadBatButton.setToolTipText("Load Batch from file");
		GridData gridDataLBB = new GridData();
		gridDataLBB.horizontalAlignment = GridData.BEGINNING;
		loadBatButton.setLayoutData(gridDataLBB);
		loadBatButton.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					try
					{
						// The chosen name is appended to path's string. An empty choice makes
						// FileReader open the directory itself, which fails and is caught below.
						BufferedReader batchReader = new BufferedReader(new FileReader(new StringBuffer()
									.append(path.toString()).append(NewFileGui("*.bat")).toString()));
						String command = null;
						// The first line holds the arguments as SaveBatchFileGui wrote them,
						// without the executable.
						command=batchReader.readLine();					//first line holds the parameters
						System.out.println(new StringBuffer("\nloading: ").append(command).toString());
						try{
							// Lines are read until one starts with "rem", and the four characters
							// "rem " are dropped. When no such line exists, readLine yields null,
							// the NullPointerException is caught, and the comment stays as it was.
							String comments=batchReader.readLine();
							while(!comments.trim().startsWith("rem"))			//search for rem
							{
								comments=batchReader.readLine();
							}
							textComment.setText(comments.substring(4));
							checkedComment = true;
							checkBoxComment.setSelection(checkedComment);
							textComment.setEnabled(checkedComment);
							
						}
						catch (NullPointerException e1) {e1.printStackTrace();}
						
						// For the line ` -d3 -l"run.log" -f -x`, -d is found at 1, the next space
						// at 4 and -l at 5. ".log" is found at 11 and -f at 17. The dimension
						// becomes "3" and the log name "run.log" once its quotes are removed. The
						// remaining "-x" fills the advanced field.
						int indexStartDim=command.indexOf("-d");//remdim dimension
						int indexEndDim=command.indexOf(" ",indexStartDim+1);
		           
						int indexStartlog=command.indexOf("-l",indexEndDim);//get log file
						// The extension is matched in lowercase first and then in uppercase,
						// because the save path keeps a name's existing case.
						int indexEndlog=command.indexOf(".log");		 	//could be .log or .LOG
						if(indexEndlog==-1)
							indexEndlog=command.indexOf(".LOG");

						int indexStartF=command.indexOf("-f",indexEndlog);//log file for each plane
		             
						int lastIndex=0;
		             
							if(indexStartlog!=-1)
							{
								// The +4 keeps ".log" in the name, and +5 skips the closing quote,
								// so the advanced text begins after it.
								textLOG.setText((command.substring(indexStartlog+2,indexEndlog+4)).trim().replace("\"", ""));
								lastIndex=indexEndlog+5;
							}
							else 
								textLOG.setText("");
			             
							
							if(indexStartDim!=-1)
								textDimention.setText((command.substring(indexStartDim+2,indexEndDim)).trim());
							else
								textDimention.setText("");
							
							if(indexStartF!=-1)
							{
								checkBoxF.setSelection(true);
								lastIndex=indexStartF+3;
							}
								
							
		                // When neither -l nor -f is found, lastIndex stays 0 and the whole line
		                // goes into the advanced field.
		                if(lastIndex<(command.length()))//the rest are advanced parameters
		                {
				               checkBoxAdv.setSelection(true);
				               textAdv.setEnabled(true);
				               textAdv.setText((command.substring(lastIndex,command.length())).trim());
						}
		            }
					catch(Exception error)
					{
				           error.printStackTrace();
				           System.out.println("************EXCEPTION: opening file******");
					}
				}
			});
		/****************************************************/
		/* 					Error handling 					*/
		/****************************************************/
		errorMessageLabel = new Label(composite, SWT.NONE);
		errorMessageLabel.setFont(parent.getFont());

		return composite;
	}
/**
	 * Closes this dialog and disposes the underlying
	 * SWT shell, unless the dialog is busy (a file dialog
	 * or batch save is in progress), in which case nothing
	 * is closed.
	 * 
	 * @return the result of <code>super.close()</code> if the dialog
	 * was closed, and <code>true</code> if it is busy
	 */
	public boolean close() {
		// Returns true without closing while the dialog is busy, so callers cannot tell that from
		// a successful close.
		if(OK2Close)
		{
			boolean returnValue=super.close();
			return returnValue;
		}
		else
			return true;
	}
	
	/**
	 * Replaces the run of trailing digits with n. For example, "FILE015" with n = 16 gives
	 * "FILE16" and "run" with n = 1 gives "run1".
	 */
	private String setDigit(String fileName, int n)
	{
		String tempFileName = new String(fileName);
		int i;
		
		//checks all digits
		for(i = (fileName.length()-1);i>=0;i--)
		{
			char c = tempFileName.charAt(i);
			
			if(c >= '0' && c <= '9')
			{
				;
			}
			else
				break;
		}
		
		tempFileName = tempFileName.trim();
		String tempString = new String(Integer.toString(n));
		
		// When the name is digits only, the loop ends at -1 and n alone becomes the new name.
		if(i<0)
		{
			//return new string if there are no digits
			return tempString;
		}
		
		tempFileName = tempFileName.substring(0, i+1);
		
		return tempFileName.concat(tempString);
	}
	
	/**
	 * Returns the run of trailing digits as text. "FILE015" gives "015", a name without digits
	 * gives "0", and a name that is digits only is returned whole.
	 */
	private String testString(String fileName)
	{
		String tempString = new String(fileName);
		String number = new String("");
		
		int i;
		
		for(i = (fileName.length()-1);i>=0;i--)
		{
			char c = tempString.charAt(i);
			
			if(c >= '0' && c <= '9')
			{
			;
			}
			else
				break;
		}
		// An empty name also takes this branch, because i and length-1 are both -1, so it yields
		// "0".
		if(i==fileName.length()-1)
		   {
		       number="0";					//filename does not contain a number
		   }	
		else if(i==-1)	
		   {
		       	number=new String(fileName);		//filename consist of all numbers
		   }
		else					
		   {
		      number=tempString.substring(i+1);	//filename is of form FILE015
				
		   }
		
       number=number.trim();
		return number;
	}
	
	
	
	/**
	 * Locks the dialog while the modal chooser is open and unlocks it afterwards, including the
	 * save and load buttons.
	 */
	final String NewFileGui(String filter)
	{
		composite.setEnabled(false);
		simuButton.setEnabled(false);
		doneButton.setEnabled(false);
		// Cleared so that close requests made while the chooser is open are ignored.
		OK2Close=false;
		
		FileDialog fileDialog = new FileDialog(parent);
		String[] extention =new String[1];
		extention[0] = filter;
		
		fileDialog.setFilterPath(path.toString());
		fileDialog.setFilterExtensions(extention);
		fileDialog.open();
		
		composite.setEnabled(true);
		simuButton.setEnabled(true);
		doneButton.setEnabled(true);
		loadBatButton.setEnabled(true);
		saveBatButton.setEnabled(true);
		OK2Close=true;
		
		// Gives the bare file name. The caller joins it to path itself.
		return fileDialog.getFileName();
	}

	/**
	 * Builds the arguments first, asks for a file name, settles a clash with an existing file
	 * according to the batchChoice preference, then writes the batch file. Every early exit
	 * re-enables the dialog.
	 */
	final void SaveBatchFileGui(String filter)
	{
		String ss[]=new String[10];
		
		// Runs the checks before any chooser opens. On failure the checks have already shown their
		// message, and the controls are simply re-enabled.
		String Command=collectParameters();
		if(Command==null)		//some data did not exist
		{
			composite.setEnabled(true);
			doneButton.setEnabled(true);
			simuButton.setEnabled(true);
			saveBatButton.setEnabled(true);
			loadBatButton.setEnabled(true);
			OK2Close=true;
			return;
		}
		
		composite.setEnabled(false);
		simuButton.setEnabled(false);
		doneButton.setEnabled(false);
		
		FileDialog fileDialog = new FileDialog(parent, SWT.SAVE);
		String[] extention =new String[1];
			extention[0] = filter;
		fileDialog.setFilterPath(path.toString());
		fileDialog.setFilterExtensions(extention);
		// A cancelled chooser leaves the name empty, which the check below treats as a cancel.
		if (fileDialog.open() == null) fileDialog.setFileName(""); // cancelled: the empty name checked below
		String fileName=fileDialog.getFileName();
		
	    try{

	           // A trailing ".bat" is stripped so it is added back exactly once; "run.bat" becomes
	           // "run". The match is case-sensitive, so "run.BAT" keeps its suffix and becomes
	           // "run.BAT.bat".
	           if(fileName.endsWith(".bat"))
			     fileName=fileName.substring(0,fileName.length()-4);
				
			   if(fileName.equals(""))			//cancel was hit
			    {
			        //clear the stacks since never saved
				    fileDialog.setFilterPath("");
					fileDialog.setFilterExtensions(null);
			        composite.setEnabled(true);
			        simuButton.setEnabled(true);
					doneButton.setEnabled(true);
					saveBatButton.setEnabled(true);
					loadBatButton.setEnabled(true);
					OK2Close=true;
			        return;
			    }
			
				// The clash check uses the same path, name and ".bat" concatenation as the writer
				// below.
				File existFile = new File(new StringBuffer(path.toString()).append(fileName).append(".bat").toString());

				FileWriter batchFile;
				//select which option to save with
				boolean cancelled=false;
				// batchChoice 3 asks the user, 2 renames with a dash and a counter, and any other
				// value overwrites without asking.
				if(existFile.exists())
				 {
					IPreferenceStore store=ZalraVikPlugin.getDefault().getPreferenceStore();
					// In the OverwriteGui result, 0 cancels the save, 2 renames with a number and
					// 1 overwrites. Choosing 2 or 1 with "don't ask again" stores that choice in
					// the preference.
					if(store.getInt("batchChoice")==3)
			        {
					    OverwriteGui ovG=new OverwriteGui(new Shell());
						ovG.open();
						if(ovG.buttonPressed()==0)
						{
						System.out.print("canceled saving bat");
							cancelled=true;
							composite.setEnabled(true);
							simuButton.setEnabled(true);
							doneButton.setEnabled(true);
							saveBatButton.setEnabled(true);
							loadBatButton.setEnabled(true);
							OK2Close=true;
						}
					
						if(ovG.buttonPressed() == 2)
						{
							boolean looking=true;
							int n=0;
							while(looking)
							{
							   // The digits are read in base 10, so trailing digits "015" give 15
							   // and the next name tried is "FILE16".
							   n=(Integer.valueOf(testString(fileName))).intValue();
							   n++;
							   String temp=setDigit(fileName,n);
								File existFileCount = new File(new StringBuffer(path.toString()).append(temp).append(".bat").toString());
							    System.out.println(new StringBuffer(path.toString()).append(temp).append(".bat").toString());
								fileName = temp;
								if(!existFileCount.exists())
								{
								looking=false;
										MessageBox mbox = new MessageBox(new Shell(), SWT.OK |  SWT.ICON_INFORMATION );
										mbox.setText("Saving File");
										mbox.setMessage(new StringBuffer("The file has been saved as ").append(fileName).append(".bat").toString());
										mbox.open();
									composite.setEnabled(true);
									simuButton.setEnabled(true);
									doneButton.setEnabled(true);
								    
								    saveBatButton.setEnabled(true);
								    loadBatButton.setEnabled(true);
								}
							}
					
							// The rename choice is stored as 2, so later saves use the
							// dash-counter renaming, not this trailing-digit scheme.
							if(ovG.noAskAgain())
							   store.setValue("batchChoice",2);
						}	
					
						if((ovG.buttonPressed() == 1) && (ovG.noAskAgain()))
							store.setValue("batchChoice",1);
					}
						
					else if(store.getInt("batchChoice") == 2)
					{
						// n counts up from 1 against the original name, so "run" becomes the first
						// free name among "run-1", "run-2" and so on.
						boolean looking=true;
						int n=0;
						while(looking)
						{
						   n++;
						   File existFileCount = new File(new StringBuffer(path.toString()).append(fileName).append("-").append(n).append(".bat").toString());
						   System.out.println(new StringBuffer(path.toString()).append(fileName).append("-").append(n).append(".bat").toString());
						   if(!existFileCount.exists())
						   {
							   looking=false;
							   fileName=fileName.concat(new StringBuffer("-").append(Integer.toString(n)).toString());
						   }
						}
					}	
			}//of checking if file exists
					
			// Reached after overwrite, rename or no clash. Only the cancel choice in OverwriteGui
			// skips the write.
			if(!cancelled)
			{
				composite.setEnabled(false);
				simuButton.setEnabled(false);
				doneButton.setEnabled(false);
				OK2Close=false;
				
				batchFile = new FileWriter(new StringBuffer(path.toString()).append(fileName).append(".bat").toString());
				System.out.println(new StringBuffer(path.toString()).append(fileName).append(".bat").toString());	//testing
			
				String command=collectParameters();
				if(command==null)		//some data did not exist
				{
					batchFile.close();
					return;
				}
				System.out.println(command);			//testing
				// The file layout is the argument line, then "rem " followed by the comment, then
				// "pause". The Load .bat handler reads the first line and the first rem line back.
				batchFile.write(new StringBuffer(command).append("\n").toString());
				batchFile.write(new StringBuffer("rem ").append(textComment.getText()).append("\n").toString());  
				batchFile.write("pause");			//so that doesnt close the dos screen down			
				batchFile.close();
				composite.setEnabled(true);
				simuButton.setEnabled(true);
				doneButton.setEnabled(true);
				saveBatButton.setEnabled(true);
				loadBatButton.setEnabled(true);
				OK2Close=true;
			}		
		}//end of file writing
		
		catch(Exception e)
		{
			// A failed write or dialog step still re-enables the controls and restores OK2Close.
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
