/*
 * Collects options for the external makerand tool in a JFace dialog. It turns them into an
 * argument string and either runs the tool in the background or saves the string to a .bat file,
 * which can later be loaded back into the widgets. Typing a model name fills the model combo from
 * the matching workspace .ma file. collectParameters validates input and returns the arguments, or
 * null after showing an error; buttonPressed hands them to a RunSimu thread that writes and runs a
 * temporary batch file, then restores the buttons on the UI thread. Button enablement and the
 * OK2Close flag are shared by every path; close() does nothing while OK2Close is false.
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
import java.io.InputStream;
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
import org.eclipse.swt.widgets.Combo;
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
 * Widget fields are null until open() runs createDialogArea and createButtonsForButtonBar, so no
 * method that touches them may be called before the dialog is open.
 */
public class MakerandGUI extends Dialog {
	/** ***** needed Label Messages ******** */
	private Shell parent;
	/**
	 * Set in the constructor and applied by configureShell as the window title.
	 */
	private String title;
	private String message1;
	private String message2;    
	private String message3;
	private String message4;
	private String message5;
	private String valFile;
	private String coupleMessage;	 
	
	/**
	 * These buttons are package-private because RunSimu reaches them through its gui field; nearly
	 * every path disables or re-enables the same trio together.
	 */
	Button simuButton;
	Button doneButton;
	Button killButton; 
	private Button saveSetButton;
	private Button loadSetButton;
	Button saveBatButton;
	Button loadBatButton;
	Button checkBoxAdv;
	Button checkBoxComment;
	Button checkBoxs0;
	Button checkBoxs1;
	Button checkBoxs2;
	Button checkBoxs3;
	Combo coupleCombo;
	Text textMa;
	private Text textVal;
	Text textAdv;
	Text textComment;
	Text nValue;
	
	/**
	 * Static, so the advanced check box's last state carries over to the next dialog opened in the
	 * same JVM; createDialogArea uses it as the initial state.
	 */
	static boolean checkedAdv = false;
	/**
	 * Static like checkedAdv, but the comment check box is always created unchecked; the value is
	 * set by that box and by loading a batch file.
	 */
	static boolean checkedComment = false;
	/**
	 * Set by the Kill listener on the UI thread; RunSimu reads and clears it after waitFor returns
	 * so the kill notice follows the completion message.
	 */
	boolean simuKilled = false;

	private RunSimu rsimu;
	
	/**
	 * Written by the RunSimu thread and destroyed by the Kill listener; it stays null until the
	 * first run starts.
	 */
	Process simuProcess;
	/**
	 * Working folder for the .ma, .bat and temporary files. Several places concatenate its string
	 * form directly with a file name, so it is expected to carry a trailing separator.
	 */
	IPath path;
	/**
	 * Folder holding the makerand executable; its string form is joined directly to "makerand" in
	 * the temporary batch file.
	 */
	private IPath internalPath;
	/**
	 * Optional model name from the caller; createDialogArea puts it into textMa once the combo
	 * exists.
	 */
	private String maFileName;
	Composite composite;
	
	/**
	 * Counter for the prompt-driven auto-increment naming in SaveBatchFileGui.
	 */
	private int n;
	/**
	 * While false, close() returns without closing; the browse, load and save paths clear it and
	 * set it back once the file dialog or save ends.
	 */
	boolean OK2Close = true;
	

	/**
	 * Wraps one console line so it can be passed to Display.syncExec, which runs it on the UI
	 * thread for the worker thread.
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
	 * Runs one makerand invocation off the UI thread; buttonPressed passes the same dialog as both
	 * gui and d.
	 */
	static class RunSimu extends Thread {
		Dialog d; 
		String command;
		final MakerandGUI gui;

		public RunSimu(MakerandGUI gui, String command, Dialog d) {
			this.gui = gui;
			this.command = command;
			this.d = d;
		}

		/**
		 * Writes the command to a temporary batch file, runs it through cmd, waits, refreshes the
		 * folder, deletes the temporary file, then restores the buttons and closes the dialog on
		 * the UI thread.
		 */
		public void run() {
			try {
				ConsoleDocument.getCDOS();
				// Resolved before the run so the folder can be refreshed afterwards, making files
				// the tool created visible in the workspace.
				IContainer container = ResourcesPlugin.getWorkspace().getRoot().getContainerForLocation(gui.path);
				
				FileWriter tempFile = new FileWriter(gui.path.append("tempSimu.bat").toString());
					
				System.out.println("command: " + command);
				// The file holds one line, the quoted executable followed by the arguments; with
				// internalPath "C:/tools/" and command " -m\"life.ma\" -clife -s0 " it becomes
				// "C:/tools/makerand" -m"life.ma" -clife -s0 with the leading quote pair around
				// the executable.
				tempFile.write("\"" + gui.internalPath + "makerand\"" + command);					
				tempFile.close();
				
				// The working directory is the folder, so the relative .ma name in the arguments
				// resolves there; the launch goes through the Windows cmd shell.
				gui.simuProcess = Runtime.getRuntime().exec("cmd /c \"" + gui.path.toString() + "tempSimu.bat\"", null, new File(gui.path.toString()));
				// Both handlers get their stream and are started before waitFor, so output and
				// error are being read while the process runs.
				StreamHandler outputHandler = new StreamHandler(gui.simuProcess.getInputStream(), "OUTPUT", true);
				StreamHandler errorHandler = new StreamHandler(gui.simuProcess.getErrorStream(), "ERROR", true);
				outputHandler.start();
				errorHandler.start();
				// Blocks only this worker thread; it also returns when the Kill listener destroys
				// the process.
				gui.simuProcess.waitFor();
				// Console and widget updates go through syncExec because SWT only lets the UI
				// thread touch them.
				Display.getDefault().syncExec(gui.new conWrite("Simulation complete\n"));
				container.refreshLocal(IResource.DEPTH_ONE, null);

				// The refresh just before this registers the temporary file with the workspace, so
				// it can be found and deleted as a workspace resource.
				ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(gui.path.append("tempSimu.bat")).delete(true, null);
				Display.getDefault().syncExec(
					new Runnable() {
						public void run() {
							gui.doneButton.setEnabled(true);
							gui.killButton.setEnabled(false);
							gui.simuButton.setEnabled(true);
							// Closes the dialog after a finished run, but only if OK2Close is true
							// at that moment.
							d.close();
						}
                    });	
				if (gui.simuKilled) {
					Display.getDefault().syncExec(gui.new conWrite("***User has killed the simulation***\n"));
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
	 * Only stores labels and paths; no widgets exist yet.
	 */
	public MakerandGUI(Shell parentShell, IPath path, IPath internalPath, String maFileName) {
		super(parentShell);
		parent = parentShell;
		title = "Create VAL file with random initial state";
		message1 = "Model file (.ma)";
		coupleMessage = "Cellular Model name";
		message4 = "Advanced Users Only. Enter desired parameters:";
		message5 = "Comments";
		valFile = "Val file (.val)";
		this.maFileName = maFileName;
		this.internalPath = internalPath;
		this.path = path;
	}
	
	/**
	 * Returns true for blank or whitespace-only text, for example "   ", after showing an error
	 * naming the parameter and putting the buttons back to idle; callers then abandon the command.
	 */
	private boolean isEmpty(String parameter, Text textBox) {
		String value = textBox.getText().trim();
		if (value.length() == 0) {
			MessageBox mbox = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.OK);
			mbox.setText("Simulation Stopped");
			mbox.setMessage(parameter + " is not entered");
			mbox.open();
			doneButton.setEnabled(true);
			killButton.setEnabled(false);
			simuButton.setEnabled(true);
			
			return true;
		}
		return false;
	}
	
	/**
	 * Looks only at direct members of the working folder, matching files, not folders, by name
	 * without regard to case. It requires the active page's input to be the workspace root, since
	 * it casts to IWorkspaceRoot.
	 */
	private boolean checkFileExistence(String file, String errMsg) {
		IWorkspaceRoot root = (IWorkspaceRoot) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput();
		IResource[] files = null;
		IFile fileHandle = null;
		
		try {
			files = root.getContainerForLocation(path).members();	
			int i;
			for (i = 0; i < files.length; i++) {
				if (files[i] instanceof IFile && files[i].getName().equalsIgnoreCase(file)) {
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
			else
				return true;
		}
		catch (CoreException e) {
			MessageBox mbox = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.OK);
			mbox.setText("Simulation Stopped");
			mbox.setMessage("Error occured while accessing file");
			mbox.open();
			e.printStackTrace();
			
			return false;
		}		
	}
		
	/**
	 * Appends the extension unless the name already ends with its lower- or upper-case form:
	 * "life" becomes "life.ma", "LIFE.MA" stays, and mixed-case "life.Ma" becomes "life.Ma.ma".
	 */
	public String checkExtention(Text name, String extention) {
		String fileName = name.getText().trim();

		if ((!fileName.endsWith(extention)) && (!fileName.endsWith(extention.toUpperCase())))//if fileName does not end with extention append extention
	        return fileName.concat(extention);
		else
	        return fileName;
	}

	/**
	 * Returns the argument string or null once any check fails and its message has been shown.
	 * Filled slots are joined with a leading space and one trailing space is added; model "life",
	 * cell "life", type 2 with n 5 gives " -m\"life.ma\" -clife -s1-5 ".
	 */
	public String collectParameters() {
		String[] param = new String[5];
		
		if (isEmpty("Model file", textMa))
			return null;
		if (!checkFileExistence(checkExtention(textMa, ".ma"), "Ma file does not exist"))
			return null;

		param[0] = "-m" + "\"" + checkExtention(textMa, ".ma") + "\"";
		// The combo may be empty when the model has no cell section, which yields a bare "-c".
		param[1] = "-c" + coupleCombo.getText().trim();

		// The advanced text is used only while its box is enabled; the else belongs to the inner
		// if and stores the trimmed text.
		if (textAdv.getEnabled())
			if (isEmpty("advanced value", textAdv))
				return null;
			else
				param[3] = new String(textAdv.getText().trim());
		// Exactly one state type is needed; the last three append the trimmed n after a dash, such
		// as "-s2-7", without checking it is an integer.
		if (checkBoxs0.getSelection())
			param[4] = new String("-s0");
        else if (checkBoxs1.getSelection())
		{
			if (isEmpty("n value", nValue))
				return null;
			else
				param[4] = new String ("-s1" + "-" + nValue.getText().trim());
		}
		else if (checkBoxs2.getSelection())
		{
			if (isEmpty("n value", nValue))
				return null;
			else
				param[4] = new String("-s2" + "-" + nValue.getText().trim());
		}
		else if (checkBoxs3.getSelection())
		{
			if (isEmpty("n value", nValue))
				return null;
			else
				param[4] = new String("-s3" + "-" + nValue.getText().trim());
		}
		else
		{
			MessageBox mbox = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.OK);
			mbox.setText("Error");
			mbox.setMessage("You MUST select a state type");
			mbox.open();
			return null;
		}
		
		// The loop variable shadows the field n.
		String combine = "";
		for (int n = 0; n < 5; n++)
			if (param[n] != null)
                combine += " " + param[n];
		combine = combine.concat(" ");
		
		return combine;
	}

	/**
	 * Proceed starts a background run and switches the buttons to the running state just before
	 * it; a null command leaves them idle.
	 */
	protected void buttonPressed(int buttonId) {
		// OK2Close is forced true so that close() really closes.
		if(buttonId == IDialogConstants.CLOSE_ID) {
			OK2Close = true; 
			close();
		}

		if (buttonId == IDialogConstants.PROCEED_ID) {
			String command = collectParameters();
			if (command == null) {
				doneButton.setEnabled(true);
				killButton.setEnabled(false);
				simuButton.setEnabled(true);
				return;
			} 
			System.out.println(command);
			killButton.setEnabled(true);
			simuButton.setEnabled(false);
			doneButton.setEnabled(false);
			rsimu = new RunSimu(this, command, this);
			rsimu.start();
		}
		
		// JFace's Dialog.buttonPressed only acts on the OK and Cancel ids, so for these custom ids
		// this call does nothing further.
		super.buttonPressed(buttonId);
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// The dialog's own shell replaces the constructor's parent, so later FileDialogs open over
		// this dialog.
		parent = shell;
		if (title != null) {
				shell.setText(title);
		}
	}

	protected void createButtonsForButtonBar(Composite parent) {
			simuButton = createButton(parent, IDialogConstants.PROCEED_ID, IDialogConstants.PROCEED_LABEL, true);
			// buttonPressed disables Proceed and Close and enables Kill when the run starts.
			
			doneButton = createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
			// The Kill button's work is done by the listener added here; buttonPressed has no
			// branch for STOP_ID.
			killButton = createButton(parent, IDialogConstants.STOP_ID, "Kill", true);
			killButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
					// Destroying the cmd process may leave makerand running, so the ps listing is
					// also scanned for lines containing the folder path without its first two
					// characters, and those processes are killed.
					if (simuProcess != null) simuProcess.destroy();
					
					//looks up process list and parses String list and kills process with the appropriate PID                                                                                  
					try {
						Process lookProcess =  Runtime.getRuntime().exec("ps");             
						BufferedReader bf =  new BufferedReader(new InputStreamReader(lookProcess.getInputStream()));          
						String msg = null;                                                                              
						while ((msg = bf.readLine()) != null)                                                           
						{                                                                                               
							if (msg.indexOf(path.toString().substring(2)) != -1) // gets the processs running located in this directory                                  
							{                                                                                           
								// Drops two leading characters, trims, and takes text up to the
								// first space as the PID; "   4321 pts/0 ... /work/makerand"
								// yields "4321".
								msg = msg.substring(2).trim(); // gets rid of white space in front                      
								Runtime.getRuntime().exec("kill -9 " + msg.substring(0, msg.indexOf(" "))); // kills the process number                            
							}                                                                                           
						}                                                                                               
					} catch (IOException e1) {                                                                              
						e1.printStackTrace();                                                                           
					} 
					// The buttons are restored here at once; simuKilled is later read by RunSimu
					// to print the kill notice.
					doneButton.setEnabled(true);
					killButton.setEnabled(false);
					simuButton.setEnabled(true);
					simuKilled = true;
                }
			});
		// Kill stays disabled until a run starts. textMa can take focus here because JFace builds
		// the dialog area before the button bar.
		killButton.setEnabled(false);
		// focus on Ma file name
		textMa.setFocus();
		
	}

	/***************************************************************************
	 * Creates the area for the input of all the parameters
	 */
	protected Control createDialogArea(Composite parent) {
		// create composite
		// parameters for area
		this.composite = (Composite)super.createDialogArea(parent);
		// Ten columns: labels span all ten to start a row, and inputs span nine beside a button or
		// radio in the remaining column.
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 10;
		composite.setLayout(gridLayout);

		// Ma text box n button
		createLabel(parent, composite, message1);
		// text box
		textMa = new Text(composite, SWT.SINGLE | SWT.BORDER);
		// Every edit rebuilds the combo from the .ma file of that name in the folder, so typing,
		// browsing and loading all refresh the model list.
		textMa.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				coupleCombo.removeAll();
				boolean modelExist = false;
				
				IWorkspaceRoot root = (IWorkspaceRoot) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput();
				
				try {	
					IFile dropFile = null;
					IResource[] files = null;
					files = root.getContainerForLocation(path).members();
										
					int i = 0;
					for (i = 0; i < files.length; i++) {
						if ((files[i] instanceof IFile) && (files[i].getName().equalsIgnoreCase(checkExtention(textMa, ".ma")))) {
							dropFile = (IFile)files[i];
							break;						
						}														  
					}
					if (dropFile == null )
						modelExist = false;
					else
						modelExist = true;

					if (modelExist) {
						InputStream is = dropFile.getContents();
						BufferedReader br = new BufferedReader(new InputStreamReader(is));
						String line;
						String couple = null;
						// A line starting with "[" sets the current section to the text between it
						// and the last "]"; a later line that reads "type:cell" ignoring spaces
						// and case adds that section. "[life]" followed by "type : cell" adds
						// "life".
						while ((line = br.readLine()) != null) {
							if (line.startsWith("[")) {
								couple = line.substring(1, line.lastIndexOf("]"));
							} 
							if (line.replaceAll(" ", "").equalsIgnoreCase("type:cell")) {
								coupleCombo.add(couple);
							}
						}

						// The first cell model found becomes the selection; with none the combo
						// stays empty.
						if (coupleCombo.getItemCount() > 0)  
							coupleCombo.setText(coupleCombo.getItem(0));
					
					}											
				}
				catch (Exception e1) {
					e1.printStackTrace();
				}
			}	
		});

		Color c = new Color(null, 255, 255, 255);
		textMa.setBackground(c);
		GridData gridData = new GridData();
		gridData.horizontalSpan = 9;
		gridData.widthHint = convertHorizontalDLUsToPixels(300);
		textMa.setLayoutData(gridData);

		// Ma button
		Button fileButtonMa = new Button(composite, SWT.PUSH);
		fileButtonMa.setText("Browse");
		fileButtonMa.setToolTipText("Select Ma File");
		GridData gridDataFBMa = new GridData();
		gridDataFBMa.horizontalAlignment = GridData.BEGINNING;
		fileButtonMa.setLayoutData(gridDataFBMa);
		
		// Controls are disabled first; NewFileGui re-enables them after its dialog closes. A
		// cancelled dialog returns "", leaving textMa unchanged.
		fileButtonMa.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				composite.setEnabled(false);
				simuButton.setEnabled(false);
				doneButton.setEnabled(false);
				saveBatButton.setEnabled(false);
				loadBatButton.setEnabled(false);
				
				
				OK2Close = false;
				
				String fileName = NewFileGui( "*.Ma");
				if (!fileName.equals("")) {
					textMa.setText(fileName);
				}
			}
		});
		
		createLabel(parent, composite, coupleMessage);

        gridData = new GridData();
		// combo box
		coupleCombo = new Combo(composite, SWT.READ_ONLY);
		gridData.horizontalSpan = 9;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.widthHint = convertHorizontalDLUsToPixels(300);
		coupleCombo.setLayoutData(gridData);
		// Set once the combo exists, so that textMa's listener fills it.
		if (maFileName != null)
			textMa.setText(maFileName);
		
		// check boxes
        // 1
		createLabel(parent, composite, "Select initial state type:");
        // All four radios share one parent, so SWT keeps only one selected. Choosing the first
        // disables the n field and choosing any other enables it.
        checkBoxs0 = createRadioButton(composite, false);
		createLabel(parent, composite, "Fill cells with value {0 or 1} according to a Uniform Distribution. [n value not used]",9);
        checkBoxs0.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
				if (checkBoxs0.getSelection())
				{
					nValue.setEnabled(false);
				}
				else if (!checkBoxs0.getSelection())
					nValue.setEnabled(true);
			}
		});
		
        // 2
        checkBoxs1 = createRadioButton(composite, false);      
		createLabel(parent, composite, "Fill n number of cells with {1}.  Fill rest of cells with {0}.",9);
        checkBoxs1.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
			if (checkBoxs1.getSelection())
			{
				nValue.setEnabled(true);
			}
			else if (!checkBoxs0.getSelection())
				nValue.setEnabled(false);
			}
		});
		// 3
        checkBoxs2 = createRadioButton(composite, false);
		createLabel(parent, composite, "Pinball Model: Fill n number of cells with {9}.  Fill one cell with {6}.  Fill rest of cells with {0}.",9);
        checkBoxs2.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
			if (checkBoxs2.getSelection())
			{
				nValue.setEnabled(true);
			}
			else if (!checkBoxs0.getSelection())
				nValue.setEnabled(false);
			}
		});
        // 4
        checkBoxs3 = createRadioButton(composite, false);
        createLabel(parent, composite, "Gas Dispersion Model: Fill n number of cells with non-zero value.  Fill rest of cells with {0}.",9);
        checkBoxs3.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
			if (checkBoxs3.getSelection())
				{
					nValue.setEnabled(true);
				}
			else if (!checkBoxs0.getSelection())
				nValue.setEnabled(false);
			}
		});
		
		createLabel(parent, composite, "Enter n value (must be integer):");
		// text box 
		nValue = new Text(composite, SWT.SINGLE | SWT.BORDER);
		GridData gridData9 = new GridData();
		gridData9.horizontalAlignment = GridData.FILL;
		gridData9.horizontalSpan = 10;
		nValue.setLayoutData(gridData9);
		nValue.setEnabled(true);
		nValue.setToolTipText("n value:");   
		// Starts as "0" so the arrow keys have an integer to step.
		nValue.setText("0");
		// keyPressed sees the text before the key takes effect. Up and down step the integer;
		// other text that fails to parse is cleared on the next key press, and a lone "-" is
		// skipped so a negative number can be typed. Stepping up from 2147483647 wraps to
		// -2147483648.
		nValue.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				if (!nValue.getText().trim().equals("-"))
				{
					try
					{
						Integer value = new Integer(nValue.getText());
						
						if ( e.keyCode == SWT.ARROW_UP) {							
							 value = new Integer(value.intValue()+1);
							 nValue.setText(value.toString());                                              
						}
						else if ( e.keyCode == SWT.ARROW_DOWN) {
							value = new Integer(value.intValue()-1);
							nValue.setText(value.toString());
						}
						
					}
					catch (NumberFormatException e1) { // clear the text if not an integer
						nValue.setText("");
					}
					catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
			public void keyReleased(KeyEvent e) {};
		});


		//Advanced
		createLabel(parent, composite, message4);
		
        // The listener flips based on the text box's enabled state rather than the box's
        // selection, and records it in the static flag.
        checkBoxAdv = createCheckBoxButton(composite, checkedAdv);
        checkBoxAdv.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
			if (textAdv.getEnabled()) {
				textAdv.setEnabled(false);
				checkedAdv = false;
			}
			else { 
				 textAdv.setEnabled(true);
				 checkedAdv = true; 
			}
			}
		}); 
		//text box 
		textAdv = new Text(composite, SWT.SINGLE | SWT.BORDER);
		GridData gridData18 = new GridData();
		gridData18.horizontalAlignment = GridData.FILL;
		gridData18.grabExcessHorizontalSpace = true;
		gridData18.horizontalSpan = 9;
		textAdv.setLayoutData(gridData18);
		textAdv.setEnabled(checkedAdv);

		//Comments
		createLabel(parent, composite, message5);
        // Starts unchecked whatever the static flag holds; loading a batch file with a rem line
        // checks it.
        checkBoxComment = createCheckBoxButton(composite, false);
        checkBoxComment.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
			if (textComment.getEnabled()) {
				textComment.setEnabled(false);
				checkedComment = false;
			}
			else {
				 textComment.setEnabled(true);
				 checkedComment = true;
			 }
			}
		}); 

		/** ***************** text box ************************* */
		textComment = new Text(composite, SWT.SINGLE | SWT.BORDER);
		GridData gridData21 = new GridData();
		gridData21.horizontalSpan = 9;
		gridData21.horizontalAlignment = GridData.FILL;
		gridData21.grabExcessHorizontalSpace = true;
		textComment.setLayoutData(gridData21);
		textComment.setEnabled(false);

		// Save bat button
		saveBatButton = new Button(composite, SWT.PUSH);
		saveBatButton.setText("Save as .bat");
		saveBatButton.setToolTipText("Save Settings to batch file");
		GridData gridDataSBB = new GridData();
		gridDataSBB.horizontalAlignment = GridData.END;
		gridDataSBB.horizontalSpan = 9;
		saveBatButton.setLayoutData(gridDataSBB);
		// SaveBatchFileGui re-enables these controls and sets OK2Close on each path out, including
		// cancel and failure.
		saveBatButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				composite.setEnabled(false);
				simuButton.setEnabled(false);
				doneButton.setEnabled(false);
				saveBatButton.setEnabled(false);
				loadBatButton.setEnabled(false);
				
				
				OK2Close = false;
				SaveBatchFileGui( "*.bat");
			}
		});

		// Load bat button
		loadBatButton = new Button(composite, SWT.PUSH);
		loadBatButton.setText("Load .bat");
		loadBatButton.setToolTipText("Load Batch from file");
		GridData gridDataLBB = new GridData();
		gridDataLBB.horizontalAlignment = GridData.BEGINNING;
		loadBatButton.setLayoutData(gridDataLBB);
		loadBatButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
				try {
					// Only the file name comes from the dialog and is appended to the folder path;
					// a cancelled dialog gives "", so the folder itself is opened and the failure
					// lands in the outer catch.
					BufferedReader batchReader = new BufferedReader(new FileReader(path.toString() + NewFileGui("*.bat")));
					String command = null;
					
					// The first line is taken as the argument string in the form SaveBatchFileGui
					// writes.
					command = batchReader.readLine();				
					// get comment line					
					System.out.println("\nloading: " + command);				

					try {	
						String comments;														
						comments = batchReader.readLine();
						// Skips lines until one starts with "rem" after trimming and drops the
						// first four characters, so "rem first try" gives "first try". Reaching
						// the end gives null, and the resulting NullPointerException leaves the
						// comment as it was.
						while (!comments.trim().startsWith("rem"))
														
						comments = batchReader.readLine();
						textComment.setText((new String(comments.substring(4))));
						checkedComment = true;
						checkBoxComment.setSelection(checkedComment);
						textComment.setEnabled(checkedComment);				
					}
					catch(NullPointerException e1) {
						e1.printStackTrace();
					}
					// check to see if command line parameters exist
					int indexStartMa = command.indexOf("-m");
					int indexEndMa = command.indexOf(".ma");
					if (indexEndMa == -1)
						indexEndMa = command.indexOf(".MA");
					
					int indexStartCell = command.indexOf("-c");
					int indexEndCell = command.indexOf(" ", indexStartCell);
					int indexStartAdv = command.indexOf(" ", indexStartCell);
					int sValueStart = command.indexOf("-s");
					int sValueEnd = command.indexOf(" ", sValueStart);
												
					if (indexStartMa != -1)
						textMa.setText((command.substring(indexStartMa + 2, indexEndMa + 3).trim().replace("\"", "")));
					else
						textMa.setText("");


					if (indexStartCell != -1)
						coupleCombo.setText((command.substring(indexStartCell+ 2, indexEndCell).trim()));
					
					if (sValueStart != -1)
					{
						if (command.indexOf("-s0") != -1)
						{
							checkBoxs0.setSelection(true);
							checkBoxs1.setSelection(false);
							checkBoxs2.setSelection(false);
							checkBoxs3.setSelection(false);
							nValue.setText("");
							nValue.setEnabled(false);
						}
						else if (command.indexOf("-", sValueStart) != -1)
						{
							nValue.setEnabled(true);
							// Skipping four characters passes "-sK-", leaving the n digits.
							nValue.setText((command.substring(sValueStart + 4, sValueEnd).trim()));
							if (command.indexOf("-s1") != -1)
							{
								checkBoxs0.setSelection(false);
								checkBoxs1.setSelection(true);
								checkBoxs2.setSelection(false);
								checkBoxs3.setSelection(false);
							}
							else if (command.indexOf("-s2") != -1)
							{
								checkBoxs0.setSelection(false);
								checkBoxs1.setSelection(false);
								checkBoxs2.setSelection(true);
								checkBoxs3.setSelection(false);
							}
							else if (command.indexOf("-s3") != -1)
							{
								checkBoxs0.setSelection(false);
								checkBoxs1.setSelection(false);
								checkBoxs2.setSelection(false);
								checkBoxs3.setSelection(true);
							}
						}										
					}
									
					System.out.println("s  " + sValueEnd);
					
					// Advanced text lies between the space after the cell name and the space
					// before "-s"; with " -x 3" in that slot the gap exceeds one and "-x 3" is
					// restored.
					if ((indexStartAdv != -1) && ((sValueStart - indexStartAdv) > 1)) {
						checkBoxAdv.setSelection(true);
						textAdv.setEnabled(true);
						textAdv.setText((command.substring(indexStartAdv + 1, sValueStart - 1)));
					}
					else {
						textAdv.setText("");
						checkBoxAdv.setSelection(false);
						textAdv.setEnabled(false);						
					}
				}
				catch (Exception error) {	// reading or loading error					
					error.printStackTrace();			
					System.out.println("************EXCEPTION: loading batch file******");
				}
			}
        });
		Label errorMessageLabel = new Label(composite, SWT.NONE);
		errorMessageLabel.setFont(parent.getFont());
		
		return composite;
	}

	
	/**
	 * Convenience method to create a check box button.
	 */

	private Button createCheckBoxButton(Composite composite, boolean checked) {
		// One grid cell, aligned left, with the given initial selection.
		Button checkBox = new Button(composite, SWT.CHECK);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = SWT.BEGINNING;
		checkBox.setLayoutData(gridData);
		checkBox.setSelection(checked);
				
		return checkBox;
	}
	
	private Button createRadioButton(Composite composite, boolean checked) {
		Button radioB = new Button(composite, SWT.RADIO);
		GridData gridData = new GridData();
		// Aligned to the right edge of its single cell so it sits against the nine-column label
		// placed after it.
		gridData.horizontalAlignment = GridData.END;
		radioB.setLayoutData(gridData);
		radioB.setSelection(checked);
		
		return radioB;
	}

	/**
	 * Convenience method to create a label.
	 */
	private Label createLabel(Composite parent, Composite composite, String message) {
		Label label = new Label(composite, SWT.NONE);
		label.setText(message);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		// Spanning all ten columns makes each label occupy its own row.
		gridData.horizontalSpan = 10;
		label.setLayoutData(gridData);
		label.setFont(parent.getFont());
		
		return label;
	}

	/**
	* Convenience method to create a label with horizontal span
	*/
	private Label createLabel(Composite parent, Composite composite, String message, int size) {
		Label label = new Label(composite, SWT.NONE);
		label.setText(message);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		// Callers pass 9 so the label fills the row beside a one-column radio button.
		gridData.horizontalSpan = size;
		label.setLayoutData(gridData);
		label.setFont(parent.getFont());
		
		return label;
	}
	public boolean close () {		 
		// When OK2Close is false this returns true without closing, so callers cannot tell from
		// the result whether the dialog closed.
		if (OK2Close) {
			boolean returnValue = super.close();
			return returnValue;
		}
		return true;
	}
	/**
	 * Replaces the trailing digits with n: "run7" with 8 gives "run8", "run" with 1 gives "run1",
	 * and an all-digit name such as "123" with 124 gives just "124".
	 */
	private String setDigit(String fileName, int n) {
		String tempFileName = new String(fileName);
		
		// get last digits until nondigit
		int i; 
		for (i = fileName.length() - 1; i >= 0; i--) {
			char c = tempFileName.charAt(i);
			if(c < '0' || c > '9')
				break;
		}		
		tempFileName = tempFileName.trim();
		String tempString = new String(Integer.toString(n));
		
		if (i < 0) {
			return tempString;
		}
		//get letters and appending digits
		tempFileName = tempFileName.substring(0, i + 1);		
		return tempFileName.concat(tempString);
	}

	/**
	 * Returns the trailing digits as text: "run12" gives "12", "run" gives "0", "42" gives "42",
	 * and an empty name also gives "0" because the loop never runs.
	 */
	private String testString(String fileName) {
		String tempString = new String(fileName);
		String number = new String("");
		// get last digits until nondigit
		int i; 
		for (i = fileName.length() - 1; i >= 0; i--) {
			char c = tempString.charAt(i);
			if((c < '0') || (c > '9'))
				break;
		}
		if (i == (fileName.length() - 1)) {
			number = "0";
		}
		else if (i == -1) {
			number = new String (fileName);
		}
		else {		
			number = tempString.substring(i + 1);
		}
		number = number.trim();
		
		return number;
	}

	/**
	 * FileDialog.open blocks until the user closes it, so the controls are disabled only while it
	 * is showing. The returned name has no folder and is empty when nothing was chosen.
	 */
	final String NewFileGui (String filter) {
		composite.setEnabled(false);
		simuButton.setEnabled(false);
		doneButton.setEnabled(false);
				
		OK2Close = false;
		FileDialog fileDialog = new FileDialog (parent);
		String [] extention = new String [1];
		
		
		extention[0] = filter;
		fileDialog.setFilterPath(path.toString());
		fileDialog.setFilterExtensions(extention);
		fileDialog.open();
		composite.setEnabled(true);
		simuButton.setEnabled(true);
		doneButton.setEnabled(true);
		loadBatButton.setEnabled(true);
		saveBatButton.setEnabled(true);
		
		OK2Close = true;
					
		return fileDialog.getFileName();
	}
	
	final void SaveBatchFileGui (String filter) {

		String [] param = new String [10];
		// Validation runs before any file dialog, so invalid input never leads to a file being
		// written.
		String command = collectParameters();
		
		if (command == null) {
				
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
		
		FileDialog fileDialog = new FileDialog (parent, SWT.SAVE);
		String [] extention = new String [1];
		
		extention[0] = filter;
		fileDialog.setFilterPath(path.toString());
		fileDialog.setFilterExtensions(extention);
		if (fileDialog.open() == null) fileDialog.setFileName(""); // cancelled: the empty name checked below
		String fileName = fileDialog.getFileName();
			
		try {
			// The extension is removed so suffixes can be added before it; "run.bat" becomes
			// "run", and auto-numbering can give "run1.bat".
			if (fileName.endsWith(".bat"))
				fileName = fileName.substring(0, fileName.length()-4);

			if (fileName.equals("")) {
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
					  
			File existFile = new File(path.toString() + fileName + ".bat");
			
			//check if file exists
			boolean cancelled = false;
			// With an existing file, preference 3 asks the user, 2 numbers silently with a dash,
			// and any other value falls through to overwrite.
			if (existFile.exists()) {
				IPreferenceStore store = ZalraVikPlugin.getDefault().getPreferenceStore();
				if(store.getInt("batchChoice")==3){	//overwrite option
					OverwriteGui ovG = new OverwriteGui(new Shell());
					ovG.open();
					
					if (ovG.buttonPressed()==0){	//cancel
						System.out.print("canceled saving bat");
						cancelled = true;
						
						composite.setEnabled(true);
						simuButton.setEnabled(true);
						doneButton.setEnabled(true);
						saveBatButton.setEnabled(true);
						loadBatButton.setEnabled(true);
						
						
						OK2Close = true;			
					}
					// This branch numbers without a dash: "run" becomes "run1", and "run9" becomes
					// "run10" when "run10.bat" is free; each new name is checked again until one
					// is unused.
					if (ovG.buttonPressed()==2){	//auto increment option
						boolean looking = true;
						while(looking) {							
							// Each pass bumps the trailing number until an unused name is found.
							// For example, "run" tries "run1", then "run2", and so on.
							// A leading zero such as "08" is read in base 10.
							n = Integer.valueOf(testString(fileName));														
							n ++;
							String temp = setDigit(fileName, n);
							File existFileCount = new File(path.toString() + temp + ".bat");

							System.out.println(path.toString() + temp +".bat");
							fileName = temp;
							
							if (!existFileCount.exists()) {	//leave loop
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
						// Storing 2 makes later saves skip the prompt and use the dash naming
						// below.
						if (ovG.noAskAgain()) //save autoincrement option for future operations
							store.setValue("batchChoice", 2);						
					}
					if (ovG.buttonPressed()==1){	//over write
						if (ovG.noAskAgain()) //save overwrite option for future operations 
							store.setValue("batchChoice", 1);
					}			
				}
				else if(store.getInt("batchChoice")==2){	//auto increment option				
					boolean looking = true;
					// Shadows the field; with "run.bat" and "run-1.bat" present the loop stops at
					// 2, naming the file "run-2".
					int n = 0;
					
					while(looking) {
						n++;
						File existFileCount = new File(path.toString() + fileName + "-" + n + ".bat");
							
						System.out.println(path.toString() + fileName + "-" + n +".bat");

						if (!existFileCount.exists()) {	//leave loop
							looking = false;
							fileName = fileName.concat("-" + Integer.toString(n));
						}
					}
				}				
			}
			//write text file if not cancelled
			if (!cancelled) {

				composite.setEnabled(false);
				simuButton.setEnabled(false);
				doneButton.setEnabled(false);
				OK2Close = false;						
	                                                                  
				FileWriter batchFile;				
				batchFile = new FileWriter(path.toString() + fileName + ".bat"); 	// creates new

				System.out.println(path.toString() + fileName + ".bat");
							
				param[0] = "-m" + textMa.getText();
								
				System.out.println(command);
				
				// The file holds the argument string, a rem line with the comment, and pause; the
				// load button reads the first two back.
				batchFile.write(command + "\n");
	                                                                                
				// saves comment field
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
								
		}catch (Exception e) {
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
