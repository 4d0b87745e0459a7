/*
 * An SWT dialog that collects a model file, a value file, a cell model name and optional extra
 * arguments, then runs the toMap tool on them in a background thread, or saves those arguments as
 * a batch file and reloads them. collectParameters checks the text boxes against files in the
 * workspace folder at path. It builds the argument string that both RunSimu and SaveBatchFileGui
 * use, and the load button parses that string back into the widgets. The combo's items come from
 * the bracketed section headers of the chosen .ma file. The shared state is OK2Close together with
 * the enabled state of the Proceed, Close and Kill buttons: file dialogs, runs and saves switch
 * these off, and their exit paths switch them back on.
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
 * @see org.eclipse.jface.dialogs.Dialog
 */

public class ToMapGUI extends Dialog {
	/**
	 * Shell that the FileDialogs open on; configureShell replaces it with this dialog's own shell.
	 */
	private Shell parent;
	private String title;
	private String message1;
	private String message2;
	private String message3;
	private String message4;
	private String message5;
	private String valFile;
	private String coupleMessage;
	Button simuButton;
	Button doneButton;
	Button killButton;
	private Button saveSetButton;
	private Button loadSetButton;
	private Button saveBatButton;
	private Button loadBatButton;
	Button checkBoxAdv;
	Button checkBoxComment;
	Combo coupleCombo;
	Text textMa;
	Text textVal;
	Text textAdv;
	Text textComment;
	/**
	 * Static, so the advanced checkbox state carries over from one dialog instance to the next.
	 */
	static boolean checkedAdv = false;
	static boolean checkedComment = false;
	/**
	 * Set by the Kill listener on the UI thread; RunSimu reads and clears it after the process
	 * ends, so that it can print the kill notice.
	 */
	boolean simuKilled = false;

	private RunSimu rsimu;
	/**
	 * Written by RunSimu's thread and destroyed by the Kill listener; null until the first run.
	 */
	Process simuProcess;

	/**
	 * Workspace folder location that holds the .ma, .val and .bat files; the temporary batch file
	 * is also written and run here.
	 */
	IPath path;
	/**
	 * Prefix joined directly with "toMap" to name the executable in the temporary batch file.
	 */
	private IPath internalPath;

	private String maFileName;
	/**
	 * Trailing number used while searching for a free batch file name.
	 */
	private int n;
	private Composite composite;
	/**
	 * While false, close() leaves the dialog open; it is cleared while a file dialog or a save is
	 * in progress.
	 */
	private boolean OK2Close = true;

	/**
	 * Runnable for Display.syncExec, so the worker thread sets the console text on the UI thread.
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
	 * Runs one toMap call off the UI thread. It writes the command to tempSimu.bat in the
	 * workspace folder, runs that file through cmd, hands both output streams to StreamHandler
	 * threads and waits. Afterwards it refreshes the folder, deletes the batch file and gives the
	 * buttons back on the UI thread. buttonPressed passes the same ToMapGUI as both gui and d, and
	 * d is closed after the run.
	 */
	static class RunSimu extends Thread {
		ToMapGUI gui;
		String command;
		Dialog d;

		public RunSimu(ToMapGUI gui, String command, Dialog d) {
			this.gui = gui;
			this.command = command;
			this.d = d;
		}

		public void run() {
			try {

				ConsoleDocument.getCDOS();

				// Looked up before the run, so that the same folder can be refreshed afterwards.
				IContainer container = ResourcesPlugin.getWorkspace().getRoot().getContainerForLocation(gui.path);

				FileWriter tempFile = new FileWriter(gui.path.append("tempSimu.bat").toString());
				// Example: with internalPath C:/tools/ and the command  -m"a.ma" -clife -i"b.val"
				// , the file holds "C:/tools/toMap" -m"a.ma" -clife -i"b.val" .
				String tempStr = "\"" + gui.internalPath + "toMap\"" + command;
				tempFile.write(tempStr);
				tempFile.close();

				// The working directory is the workspace folder, so the bare file names in the
				// command refer to files there.
				gui.simuProcess = Runtime.getRuntime().exec("cmd /c \"" + gui.path.toString() + "tempSimu.bat" + "\"", null, new
						File(gui.path.toString()));
				// The output and error streams go to separate StreamHandler threads, tagged OUTPUT
				// and ERROR, before waitFor blocks.
				StreamHandler outputHandler = new StreamHandler(gui.simuProcess.getInputStream(), "OUTPUT", true);
				StreamHandler errorHandler = new StreamHandler(gui.simuProcess.getErrorStream(), "ERROR", true);
				outputHandler.start();
				errorHandler.start();
				// Returns on a normal exit and also after the Kill button destroys the process.
				gui.simuProcess.waitFor();
				
				// Refresh container so the new files will show
				// up
				container.refreshLocal(IResource.DEPTH_ONE, null);

				// Deleted through the workspace with force set; the refresh above has already made
				// the file known to the workspace.
				ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(gui.path.append("tempSimu.bat")).delete(true, null);

				// Button states and close() must be changed on the UI thread; syncExec waits for
				// them before the kill notice is written.
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						gui.doneButton.setEnabled(true);
						gui.killButton.setEnabled(false);
						gui.simuButton.setEnabled(true);
						// Has effect only while OK2Close is true, so a run that ends while a file
						// dialog is open leaves this dialog open.
						d.close();
					}
				});

				if (gui.simuKilled) {
					Display.getDefault().syncExec(gui.new conWrite("***User has killed the simulation***\n"));
					gui.simuKilled = false;
				}

			} catch (Throwable t) {
				t.printStackTrace();
				// A failed run gives the buttons back, so that the dialog can be used or closed.
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						ConsoleDocument.getCDOS().set(new StringBuffer("***Simulation stopped: ").append(t).append("***\n").toString());
						gui.doneButton.setEnabled(true);
						gui.killButton.setEnabled(false);
						gui.simuButton.setEnabled(true);
					}
				});
			}
		}
	}

	/**
	 * ToMap
	 * @param parentShell the parent shell
	 */
	public ToMapGUI(Shell parentShell, IPath path, IPath internalPath, String maFileName)
	{

		// maFileName may be null; when it is set, it fills the model field once the dialog area is
		// built.
		super(parentShell);
		parent = parentShell;
		title = "VAL to MAP";
		message1 = "Model file (.ma)";
		message3 = "Normalization Bounds";
		message4 = "Advanced users Only. Enter desired paramters";
		message5 = "Comments";
		valFile = "Val file (.val)";
		coupleMessage = "Cellular model name";
		this.maFileName = maFileName;
		this.internalPath = internalPath;
		this.path = path;
	}

	/*
	 * Check if Text box is empty, if so halt the simualtions and
	 * display a message indicating what parameters are not entered.
	 */
	private boolean isEmpty(String parameter, Text textBox){
		// Input made only of whitespace counts as empty. On empty input the error box is shown and
		// the three buttons return to their idle state before true is returned.
		String value = (textBox.getText()).trim();
		if (value.length() == 0){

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


	/*
	 * Check for the existence of a file, If the file exists the return true
	 * otherwise false.
	 */
	private boolean checkFileExistence(String file, String errMsg){

		// The active page's input is used as the workspace root. Only direct members of the folder
		// at path are checked, and names are compared ignoring case, so Model.MA matches model.ma.
		IWorkspaceRoot root = (IWorkspaceRoot)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput();
		IFile fileHandle = null;
		try{
			IResource[] files = (root.getContainerForLocation(this.path)).members();
			for (int i = 0; i < files.length; i++) {
				if (files[i] instanceof IFile) {
					if ((files[i].getName()).equalsIgnoreCase(file)) {
						fileHandle = (IFile)files[i];
						break;
					}
				}
			}

			if(fileHandle == null) {
				MessageBox mbox = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.OK);
				mbox.setText("Simulation Stopped");
				mbox.setMessage(errMsg);
				mbox.open();

				return false;
			}

		} catch (CoreException e) {
			MessageBox mbox = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.OK);
			mbox.setText("Simulation Stopped");
			mbox.setMessage("Error occured while accessing file");
			mbox.open();
			e.printStackTrace();

			return false;
		}
		return true;
	}


	/*
	 * Checks to see if a file extention is present in the file name.
	 * If the extention does not exist then add it on.
	 */
	public String checkExtention(Text name, String extention){
		// Example: "life" with ".ma" becomes "life.ma", and "life.MA" is kept; an ending in any
		// other mix of case, such as ".Ma", gets ".ma" appended.
		String fileName = (name.getText()).trim();
		if( !fileName.endsWith(extention) && !fileName.endsWith(extention.toUpperCase())){
			fileName = fileName.concat(extention);
		}
		return fileName;
	}


	/*
	 * Collect all the parameters from the GUI and create the proper command.
	 */
	public String collectParameters(){

		// Slots hold the model, cell name, value file and advanced text; the last stays null while
		// the advanced box is disabled.
		String param[] = new String[4];

		// The && short-circuits, so only the first missing field is reported.
		if(!isEmpty("Model file", textMa) && !isEmpty("Value file", textVal))
		{

			String fileName;
			String extention;

			// Check if Ma file exists or not
			extention = ".ma";
			fileName = checkExtention(textMa, extention);

			if(checkFileExistence(fileName, "Ma file does not exist") == false){
				return null;
			}

			// Check if Val file exists or not
			extention = ".val";
			fileName = checkExtention(textVal, extention);

			if(checkFileExistence(fileName, "VAL file does not exist") == false){
				return null;
			}


			// File names are quoted; the cell name is not, and when a batch file is reloaded it
			// ends at the next space.
			param[0] = "-m" +"\""+ checkExtention(textMa, ".ma") +"\"" ;
			param[1] = "-c" + coupleCombo.getText().trim();
			param[2] = "-i" +"\""+ checkExtention(textVal, ".val") +"\"";

			// The advanced text is required only while its box is enabled.
			if (textAdv.getEnabled()){
				if (isEmpty("advanced value", textAdv)) {
					return null;
				}else{
					param[3] = (textAdv.getText()).trim();
				}
			}

			// Example: with model a, cell life, value b and no advanced text, the result is '
			// -m"a.ma" -clife -i"b.val" ', with a leading and a trailing space.
			String combine = "";
			for (int n =0; n < 4; n++){
				if(param[n] != null)
					combine += " " + param[n];
			}

			combine += " ";

			return combine;

		}else
		{

			return null;
		}

	}



	/**
	 * Close sets OK2Close and closes the dialog. Proceed builds the command and, if it is valid,
	 * switches to the running button state and starts a RunSimu thread. An invalid form returns
	 * before super.buttonPressed is reached. The Kill button's STOP_ID also arrives here, but its
	 * own listener does the work.
	 */
	protected void buttonPressed(int buttonId) {

		if(buttonId == IDialogConstants.CLOSE_ID){
			OK2Close = true;
			this.close();
		}

		if (buttonId == IDialogConstants.PROCEED_ID) {

			String command = collectParameters();

			if (command == null){
				return;
			}
			System.out.println(command);
			killButton.setEnabled(true);
			simuButton.setEnabled(false);
			doneButton.setEnabled(false);
			rsimu = new RunSimu(this, command, this);
			rsimu.start();
		}
		super.buttonPressed(buttonId);
	}

	/**
	 * The shell is also kept in parent, so the file dialogs open over this dialog.
	 */
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		this.parent = shell;
		if (title != null)
			shell.setText(title);
	}

	/**
	 * Dialog builds the dialog area before the button bar, so textMa already exists when it gets
	 * focus at the end of this method.
	 */
	protected void createButtonsForButtonBar(Composite parent) {

		simuButton = createButton(parent, IDialogConstants.PROCEED_ID, IDialogConstants.PROCEED_LABEL, true);

		// buttonPressed disables Proceed and Close and enables Kill when the run starts.

		doneButton = createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);

		killButton = createButton(parent, IDialogConstants.STOP_ID, "Kill", true);

		// After destroying the Process, the listener runs ps and uses kill -9 on every listed
		// process whose line contains the folder path minus its first two characters. Example: the
		// line "  4321 pts/0 ... toMap" loses two characters and is trimmed to "4321 pts/0 ...",
		// and the text up to the first space, 4321, is the process id.
		killButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (simuProcess != null) simuProcess.destroy();
				try {
					Process lookProcess = Runtime.getRuntime().exec("ps");
					BufferedReader bf = new BufferedReader(new
							InputStreamReader(lookProcess.getInputStream()));
					String msg = null;
					while((msg = bf.readLine()) != null){
						if (msg.indexOf(path.toString().substring(2)) != -1){
							msg = msg.substring(2).trim();
							Runtime.getRuntime().exec("kill -9"
									+ " "+msg.substring(0,msg.indexOf(" ")));
						}
					}
				}catch (IOException e1){
					e1.printStackTrace();
				}

				//resume buttons status
				doneButton.setEnabled(true);
				killButton.setEnabled(false);
				simuButton.setEnabled(true);

				// RunSimu prints the kill notice when waitFor returns, then clears this flag.
				simuKilled = true;
			}
		});

		killButton.setEnabled(false);
		textMa.setFocus();
	}

	protected Control createDialogArea(Composite parent) {

		composite = (Composite) super.createDialogArea(parent);
		// create a composite with standard margins and spacing
		GridLayout gridLayout = new GridLayout();
		// Ten columns: labels span all ten, and text fields span nine, leaving the tenth for a
		// Browse button.
		gridLayout.numColumns = 10;
		composite.setLayout(gridLayout);


		//Add a page name row first
		createLabel(parent, composite, message1);
		textMa = new Text(composite, SWT.BORDER | SWT.SINGLE);
		// Each edit of the model name rebuilds the cell model list from the matching .ma file in
		// the folder; if no file matches, the combo stays empty.
		textMa.addModifyListener(new ModifyListener(){

			public void modifyText(ModifyEvent e) {

				coupleCombo.removeAll();
				boolean modelExist = false;
				IWorkspaceRoot root = (IWorkspaceRoot)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput();

					try{
					IFile dropFile = null;
					IResource[] files = (root.getContainerForLocation(path)).members();
					for (int i = 0; i < files.length; i++) {
						if (files[i] instanceof IFile) {
							if ((files[i].getName()).equalsIgnoreCase(checkExtention(textMa, ".ma"))) {
								dropFile = (IFile)files[i];
								break;
							}
						}
					}


					if(dropFile == null) //file does not exist
						modelExist = false;
					else //file exist
						modelExist = true;

					if(modelExist){
						InputStream is = dropFile.getContents();
						BufferedReader br = new BufferedReader(new InputStreamReader(is));
						String couple = null;
						String line;
						// A line starting with [ names a section, so [life] gives life. A later
						// line reading type : cell, with spaces ignored and in any case, adds the
						// current section name to the combo.
						while((line = br.readLine()) != null){
							if (line.startsWith("[")){
								couple = line.substring(1,line.lastIndexOf("]"));
							}
							if (line.replaceAll(" ","").equalsIgnoreCase("type:cell")){
								coupleCombo.add(couple);
							}
						}
						// The first cell model found is preselected.
						if (coupleCombo.getItemCount() > 0)
							coupleCombo.setText(coupleCombo.getItem(0));
					}
				}catch (Exception e1){
					// A read error only prints a trace, and the combo keeps the names added so
					// far.
					e1.printStackTrace();
				}
			}
		});

		// White background shared by both file fields.
		Color c = new Color(null,255,255,255);
		textMa.setBackground(c);
		GridData gridData = new GridData();
		gridData.horizontalSpan=9;
		gridData.widthHint = convertHorizontalDLUsToPixels(300);
		textMa.setLayoutData(gridData);


		Button fileButtonMa = new Button(composite, SWT.PUSH);
		fileButtonMa.setText("Browse");
		fileButtonMa.setToolTipText("Select Ma File");
		GridData gridDataFBMa = new GridData();
		gridDataFBMa.horizontalAlignment = GridData.BEGINNING;
		fileButtonMa.setLayoutData(gridDataFBMa);
		fileButtonMa.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// FileDialog returns only the file name relative to the filter path, or an empty
				// string on cancel; an empty result leaves the field unchanged.
				String fileName  = NewFileGui("*.Ma");
				if (!fileName.equals("")){
					textMa.setText(fileName);
				}
			}
		});



		createLabel(parent, composite, valFile);
		textVal = new Text(composite, SWT.BORDER | SWT.SINGLE);
		textVal.setBackground(c);
		gridData = new GridData();
		gridData.horizontalSpan=9;
		gridData.widthHint = convertHorizontalDLUsToPixels(300);
		textVal.setLayoutData(gridData);


		Button fileButtonVal = new Button(composite, SWT.PUSH);
		fileButtonVal.setText("Browse");
		fileButtonVal.setToolTipText("Select Val File");
		GridData gridDataFBVal = new GridData();
		gridDataFBVal.horizontalAlignment = GridData.BEGINNING;
		fileButtonVal.setLayoutData(gridDataFBVal);
		fileButtonVal.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String fileName  = NewFileGui("*.Val");
				if (!fileName.equals("")){
					textVal.setText(fileName);
				}
			}
		});

		createLabel(parent, composite, coupleMessage);
		gridData = new GridData();
		coupleCombo = new Combo (composite, SWT.READ_ONLY);
		gridData.horizontalSpan=9;
		gridData.horizontalAlignment=GridData.FILL;
		gridData.widthHint = convertHorizontalDLUsToPixels(300);
		coupleCombo.setLayoutData(gridData);
		// Set once the combo exists, so that textMa's listener fills it.
		if (maFileName != null) {
			textMa.setText(this.maFileName);
		}

		createLabel(parent, composite, message4);
		checkBoxAdv = new Button(composite,SWT.CHECK);
		GridData gridData17 = new GridData();
		gridData17.horizontalAlignment = GridData.BEGINNING;
		checkBoxAdv.setLayoutData(gridData17);
		// Restores the advanced state kept in the static field from an earlier dialog.
		checkBoxAdv.setSelection(checkedAdv);
		checkBoxAdv.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Toggles according to the text box's enabled state, not the checkbox selection.
				if(textAdv.getEnabled()){
					textAdv.setEnabled(false);
					checkedAdv = false;
				}
				else {
					textAdv.setEnabled(true);
					checkedAdv = true;
				}


			}
		});

		textAdv = new Text(composite, SWT.BORDER | SWT.SINGLE);
		GridData gridData18 = new GridData();
		gridData18.horizontalAlignment = GridData.FILL;
		gridData18.grabExcessHorizontalSpace = true;
		gridData18.horizontalSpan = 9;
		textAdv.setLayoutData(gridData18);
		textAdv.setEnabled(checkedAdv);


		createLabel(parent, composite, message5);

		checkBoxComment = new Button(composite,SWT.CHECK);
		GridData gridData20 = new GridData();
		gridData20.horizontalAlignment = GridData.BEGINNING;
		checkBoxComment.setLayoutData(gridData20);
		// The comment box always starts unchecked; the save writes the comment text whether or not
		// the box is enabled.
		checkBoxComment.setSelection(false);
		checkBoxComment.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(textComment.getEnabled()){
					textComment.setEnabled(false);
					checkedComment = false;
				}
				else {
					textComment.setEnabled(true);
					checkedComment = true;
				}

			}
		});

		textComment = new Text(composite, SWT.BORDER | SWT.SINGLE);
		GridData gridData21 = new GridData();
		gridData21.horizontalSpan = 9;
		gridData21.horizontalAlignment = GridData.FILL;
		gridData21.grabExcessHorizontalSpace = true;
		textComment.setLayoutData(gridData21);
		textComment.setEnabled(false);

		//save or load batch buttons
		saveBatButton = new Button(composite, SWT.PUSH);
		saveBatButton.setText("Save as .bat");
		saveBatButton.setToolTipText("Save Settings to batch file");
		GridData gridDataSBB = new GridData();
		gridDataSBB.horizontalAlignment = GridData.END;
		gridDataSBB.horizontalSpan =9;
		saveBatButton.setLayoutData(gridDataSBB);
		saveBatButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				SaveBatchFileGui("*.bat");
			}
		});


		loadBatButton = new Button(composite, SWT.PUSH);
		loadBatButton.setText("Load .bat");
		loadBatButton.setToolTipText("Load Batch from file");
		GridData gridDataLBB = new GridData();
		gridDataLBB.horizontalAlignment = GridData.BEGINNING;
		loadBatButton.setLayoutData(gridDataLBB);
		loadBatButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				try {

					// The chosen file name is appended to path; an empty name from a cancelled
					// dialog makes the reader fail, and the outer catch reports it.
					BufferedReader batchReader = new BufferedReader(new FileReader
							(path.toString() + NewFileGui("*.bat")));
					String command =null;
					// The first line is the argument string that SaveBatchFileGui writes.
					command = batchReader.readLine();
					System.out.println("\nloading: "+command);
					try{
						String comments;
						comments = batchReader.readLine();
						// Skips lines until the first one that starts with rem after trimming. If
						// there is none, readLine returns null, and the NullPointerException is
						// caught with the comment left as it was.
						while (!comments.trim().startsWith("rem")){
							comments = batchReader.readLine();
						}
						// substring(4) drops the "rem " prefix that the save wrote.
						textComment.setText(comments.substring(4));
						checkedComment = true;

						checkBoxComment.setSelection(checkedComment);
						textComment.setEnabled(checkedComment);

					}catch (NullPointerException e1){
						e1.printStackTrace();
					}

					// Example, for ' -m"a.ma" -clife -i"b.val" x': the model slice runs from after
					// -m to the end of .ma and gives a.ma once the quotes are stripped. The cell
					// slice runs up to the next space and gives life. The search for -i starts
					// after the cell name, so it skips any -i earlier in the line.
					int indexStartMa = command.indexOf("-m");
					int indexEndMa = command.indexOf(".ma");
					if (indexEndMa == -1){
						indexEndMa = command.indexOf(".MA");
					}

					int indexStartCell = command.indexOf("-c");
					int indexEndCell = command.indexOf(" ",indexStartCell);

					int indexStartVal = command.indexOf("-i",indexEndCell);
					int indexEndVal = command.indexOf(".val",indexStartVal);
					if (indexEndVal == -1){
						indexEndVal = command.indexOf(".VAL",indexStartVal);
					}

					// A missing -m or -i clears that field; a missing -c leaves the combo
					// unchanged.
					if (indexStartMa != -1) {
						textMa.setText(command.substring(indexStartMa+2, indexEndMa+3).trim().replace("\"", ""));
					} else {
						textMa.setText("");
					}
					
					if (indexStartCell != -1) {
						// The combo is read-only, so setText takes effect only when the name is
						// among the items loaded from the model just set.
						coupleCombo.setText(command.substring(indexStartCell+2, indexEndCell).trim());
					}
					if (indexStartVal != -1) {
						textVal.setText(command.substring(indexStartVal+2, indexEndVal+4).trim().replace("\"", ""));
					} else {
						textVal.setText("");
					}
					
					// The +5 skips ".val" and the closing quote. Any text beyond the trailing space
					// is treated as advanced parameters.
					if (indexEndVal+6 <  command.length()){
						// The checkbox is also ticked, so the form matches the loaded arguments.
						textAdv.setEnabled(true);
						checkBoxAdv.setSelection(true);
						textAdv.setText(command.substring(indexEndVal+5, command.length()).trim());
					}

				} catch (Exception error){
					error.printStackTrace();
					System.out.println("************EXCEPTION: loading batch file******");

				}

			}
		});



		Label errorMessageLabel = new Label(composite, SWT.NONE);
		errorMessageLabel.setFont(parent.getFont());

		return composite;
	}


	/*
	 * This method create a Label with the list of arguments specified
	 */
	private Label createLabel(Composite parent, Composite composite, String message) {
		// Each label fills a full row of the ten-column grid and uses the parent's font.
		Label label = new Label(composite, SWT.NONE);
		label.setText(message);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan = 10;
		label.setLayoutData(gridData);
		label.setFont(parent.getFont());

		return label;
	}

	/**
	 * While OK2Close is false, the request is dropped and true is returned, so the dialog stays
	 * open; this covers RunSimu's close() during a file dialog.
	 */
	public boolean close(){
		if (OK2Close) {
			boolean returnValue = super.close();
			return returnValue;
		}
		else return true;
	}


	/*
	 * This function will set the digit value found in the given string to the
	 * specified integer
	 */
	private String setDigit(String fileName, int n){
		// Scans back over trailing digits to i, the index of the last non-digit, and replaces
		// those digits with n. Examples: ("run7", 8) gives run8, ("run", 1) gives run1, and a name
		// made only of digits gives just n.
		String tempFileName = new String(fileName);
		int i;
		for (i = fileName.length()-1; i >= 0; i--) {
			char c = tempFileName.charAt(i);
			if (c < '0' || c > '9')
				break;
		}
		tempFileName = tempFileName.trim();
		String tempString = new String(Integer.toString(n));
		if (i < 0) {
			return tempString;
		} else {
			tempFileName = tempFileName.substring(0,i+1);
			return tempFileName.concat(tempString);
		}
	}

	/*
	 * This function determine if the given string ends in a number or not, and then
	 * return the last number in the string, otherwise return "0".
	 */
	private String testString(String fileName){
		// Uses the same backward scan as setDigit. Examples: run7 gives 7; run gives 0 because no
		// digit was passed; 42 gives 42; an empty name also gives 0.
		String tempString = new String(fileName);
		int i;
		String number = new String("");
		for (i = fileName.length()-1; i >= 0; i--) {
			char c = tempString.charAt(i);
			if (c < '0' || c > '9')
				break;
		}
		if ( i == fileName.length()-1 ) {
			number = "0";
		} else if ( i == -1 ) {
			number = new String(fileName);
		} else {
			number = tempString.substring(i+1);
		}
		number = number.trim();

		return number;
	}

	/*
	 * This method creates a dialog screen that asks the users for either
	 * Ma file, Val file, or Bat file depending on the filter applied as
	 * parameter FilterString
	 */
	final String NewFileGui(String FilterString) {
		// The controls that could start another action or close the dialog stay disabled while the
		// modal FileDialog is open; afterwards both batch buttons are enabled as well.
		composite.setEnabled(false);
		simuButton.setEnabled(false);
		doneButton.setEnabled(false);
		OK2Close = false;

		FileDialog fileDialog = new FileDialog(parent);
		String[] extention = new String[1];
		extention[0] = FilterString;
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

	
	
	/*
	 * This method creates a dialog screen that asks the users to provide
	 * a file name to save the current batch command line as a bat file
	 */	
	final void SaveBatchFileGui(String FilterString) {

		String[] param = new String[10];
		
		//check for required parametres
		String command = collectParameters();

		if(command == null)
		{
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
		extention[0] = FilterString;
		fileDialog.setFilterPath(path.toString());
		fileDialog.setFilterExtensions(extention);
		if (fileDialog.open() == null) fileDialog.setFileName(""); // cancelled: the empty name checked below

		String fileName = fileDialog.getFileName();
		try {

			// A .bat suffix is removed so the name ends up with exactly one; run.bat and run both
			// become run.
			if (fileName.endsWith(".bat")) {
				fileName = fileName.substring(0, fileName.length()-4);
			}
			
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

			// What happens to an existing file depends on the batchChoice preference: 3 asks
			// through OverwriteGui, 2 picks a numbered name, and any other value writes over the
			// file.
			File existFile = new File(path.toString()+fileName+".bat");
			boolean cancelled = false;
			//check for overwriting a file
			if( existFile.exists() ) {
				IPreferenceStore store = ZalraVikPlugin.getDefault().getPreferenceStore();

				if( store.getInt("batchChoice") == 3 ) {
					OverwriteGui ovG = new OverwriteGui(new Shell());
					ovG.open();

					// 0: cancel, 1: overwrite, 2: save under a new name
					if ( ovG.buttonPressed() == 0 ) {
						System.out.print("canceled saving bat");
						cancelled = true;
						composite.setEnabled(true);
						simuButton.setEnabled(true);
						doneButton.setEnabled(true);
						saveBatButton.setEnabled(true);
						loadBatButton.setEnabled(true);
						OK2Close = true;
					}

					// Choice 2 raises the trailing number until no file exists. Example: out.bat
					// exists, so testString gives 0 and the first try is out1; if out1.bat also
					// exists, the next try is out2.
					if ( ovG.buttonPressed() == 2 ) {
						boolean looking = true;
						while (looking) {
							//a file count, increment to get proper file
							n = Integer.valueOf(testString(fileName));
							n++;
							String temp = setDigit(fileName, n);
							File existFileCount = new File(path.toString()+temp+".bat");
							System.out.println(path.toString()+temp+".bat");
							fileName = temp;

							if( !existFileCount.exists() ) {
								//no file exists, can stop looking
								looking = false;

								//inform user that file is saved as something different
								MessageBox mbox = new MessageBox(new Shell(), SWT.ICON_INFORMATION | SWT.OK);
								mbox.setText("Saving File");
								mbox.setMessage("The file has been saved as " + fileName+ ".bat");
								mbox.open();
								composite.setEnabled(true);
								simuButton.setEnabled(true);
								doneButton.setEnabled(true);
								saveBatButton.setEnabled(true);
								loadBatButton.setEnabled(true);
							}
						}
						
						// Remembering choice 2 sends later saves to the batchChoice 2 branch,
						// which names files with -n rather than the trailing-number naming used
						// here.
						if( ovG.noAskAgain() ) {
							store.setValue("batchChoice", 2);
						}
					}

					// A remembered 1 sends later saves straight to the write, since only 2 and 3
					// are tested.
					if ( ovG.buttonPressed() == 1 && ovG.noAskAgain() ) {
						store.setValue("batchChoice", 1);
					}


				} else if( store.getInt("batchChoice") == 2 ) {
					// Example: for out it tries out-1.bat, out-2.bat and so on, and takes the
					// first free name; this local n hides the field.
					boolean looking = true;
					int n = 0;
					while (looking) {
						//a file count, increment to get proper file
						n++;
						File existFileCount = new File(path.toString()+fileName+"-"+n+".bat");
						System.out.println(path.toString()+fileName+"-"+n+".bat");
						if( !existFileCount.exists() ) {
							//no file exists, can stop looking
							looking = false;

							fileName = fileName.concat("-"+ Integer.toString(n));
						}
					}
				}
			}
			// The file holds three lines: the argument string, a rem line with the comment, and
			// pause; the load button reads them back in that order.
			if (!cancelled){

				composite.setEnabled(false);
				simuButton.setEnabled(false);
				doneButton.setEnabled(false);
				OK2Close = false;

				FileWriter batchFile;
				batchFile = new FileWriter(path.toString() + fileName + ".bat");
				System.out.println(path.toString() + fileName + ".bat");

				//collect batch parameters
				param[0] = "-m"+ textMa.getText();

				System.out.println(command);
				batchFile.write(command+"\n");
				//comments
				batchFile.write("rem "+textComment.getText()+"\n");
				batchFile.write("pause");
				batchFile.close();
				composite.setEnabled(true);
				simuButton.setEnabled(true);
				doneButton.setEnabled(true);
				saveBatButton.setEnabled(true);
				loadBatButton.setEnabled(true);
				OK2Close = true;
			}
		}catch (Exception e){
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
