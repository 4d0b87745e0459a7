/*
 * Shows a dialog that collects a model (.ma) file, a cellular model name, a .val file, an output
 * model file and optional extra parameters, joins them into one command string and runs an
 * external toCDPP program on it in a background thread. Proceed goes through buttonPressed and
 * collectParameters to RunSimu, which writes the command into a temporary batch file beside the
 * model, runs it and waits. RunSimu then re-enables the button bar and closes the dialog on the UI
 * thread. Typing or choosing a model file rereads that file from the workspace and lists its cell
 * model names in the combo box. The same command can be saved as a .bat file with a rem comment
 * line and later loaded back by parsing its first line. Buttons are disabled while a run, a file
 * dialog or a save is in progress, and during file dialogs and saves the shared OK2Close flag
 * makes close() return without closing.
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

public class ToCDPPGUI extends Dialog
{
	/**
	 * Replaced by the dialog's own shell in configureShell, so the file dialogs opened later are
	 * parented to this dialog rather than to the shell passed to the constructor.
	 */
	private Shell parent;

	/**
	 * Shown as the window title by configureShell; this and the label texts below are set once in
	 * the constructor.
	 */
	private String title;

	private String message1;
	private String message2;
	private String message3;
	private String message4;
	private String message5;
	private String precision;
	private String outputFile;
	private String valFile;
	private String coupleMessage;

	/**
	 * Package-visible so that the static RunSimu thread can reach these buttons through its gui
	 * reference and re-enable them when a run ends.
	 */
	Button simuButton;
	Button doneButton;
	Button killButton;
	private Button saveSetButton;
	private Button loadSetButton;
	Button saveBatButton;
	Button loadBatButton;
	Button checkBoxAdv;		//this is for a checkbox that check if user wants to input advanced metrics
	Button checkBoxComment;
	private Combo coupleCombo;
	
	/**
	 * The path boxes hold file names only; checkExtention adds the suffix, and checkFileExistence
	 * looks for the model among the direct members of the container at path.
	 */
	Text textMa;
	Text textOutputMA;
	Text textVal;
	Text textAdv;		//this is for user inputting their customized metrics
	Text textComment;
	
	/**
	 * Static, so the advanced choice carries over into the next instance of this dialog in the
	 * same JVM; createDialogArea sets the checkbox and the enabled state of textAdv from it.
	 */
	static boolean checkedAdv=false;		//to check the condition of Advanced button
	static boolean checkedComment=false;	
	
	/**
	 * Set by the Kill listener on the UI thread and read by RunSimu after the process ends, which
	 * prints a kill notice and clears the flag so the next run starts unmarked.
	 */
	boolean simuKilled = false;
	private RunSimu rsimu;

	/**
	 * Assigned by the RunSimu thread and read by the Kill listener; it stays null until the first
	 * run has started.
	 */
	Process simuProcess;
	
	private String maFileName;
	/**
	 * Model directory. Many places append file names straight onto path.toString(), so those
	 * strings name files inside the directory only when that string ends with a separator; RunSimu
	 * also uses IPath.append for the same batch file.
	 */
	IPath path;
	/**
	 * Directory prefix written in front of toCDPP in the generated batch file.
	 */
	private IPath internalPath;
	
	Composite composite;
	
	/**
	 * Counter for the numbered save in the ask branch of SaveBatchFileGui; the automatic numbered
	 * branch and the join loop in collectParameters use their own local n.
	 */
	private int n;

	/**
	 * When false, close() returns true without closing; it is cleared while a file dialog or a
	 * save is open and set again afterwards.
	 */
	boolean OK2Close=true;

	/**
	 * Runnable handed to Display.syncExec so the console document is set from the UI thread; being
	 * an inner class it needs an enclosing dialog, which is why RunSimu creates it with gui.new.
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
 * Runs one conversion off the UI thread so the dialog stays responsive and Kill can be pressed;
 * gui gives access to the paths, the process field and the buttons, and d is the dialog closed at
 * the end (buttonPressed passes the same object for both).
 */
static class RunSimu extends Thread
{
	Dialog d;
	String command;
	final ToCDPPGUI gui;

	public RunSimu(ToCDPPGUI cdppgui, String command, Dialog d)
	{
		super();
		this.gui = cdppgui;
		this.command = command;
		this.d = d;
	}

	public void run()
	{
		try
		{
			ConsoleDocument.getCDOS();
			// Looked up before the run so it can be refreshed afterwards; refreshing one level
			// deep makes files written into the model directory visible in the workspace.
			IContainer container = ResourcesPlugin.getWorkspace().getRoot().getContainerForLocation(gui.path);
			
			//write a .bat file
			FileWriter tempFile = new FileWriter(gui.path.append("tempSimu.bat").toString());

			// The batch file holds a single line, the quoted program path followed by the command:
			// a prefix P/ and command ' -m"a.ma" -ccell ...' give "P/toCDPP" -m"a.ma" -ccell ...
			tempFile.write(new StringBuffer("\"").append(gui.internalPath).append("toCDPP\"").append(command).toString());

			tempFile.close();
			
			// Runs the batch file through cmd /c with the model directory as the working
			// directory, so the bare file names in the command resolve there.
			gui.simuProcess = Runtime.getRuntime().exec(new StringBuffer("cmd /c \"").append(gui.path.toString()).append("tempSimu.bat\"").toString(), null, new File(gui.path.toString()));
			
			// Both output streams are drained by separate handlers started before waitFor; a child
			// whose pipe buffer fills up can otherwise block and never exit.
			StreamHandler outputHandler = new StreamHandler(gui.simuProcess.getInputStream(),
					"OUTPUT", true);
			StreamHandler errorHandler = new StreamHandler(gui.simuProcess.getErrorStream(),
					"ERROR", true);
			outputHandler.start();
			errorHandler.start();

			// Blocks only this worker thread; the cleanup below runs once the program has exited
			// or been destroyed by Kill.
			gui.simuProcess.waitFor();
			container.refreshLocal(IResource.DEPTH_ONE,null);
			ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(
					gui.path.append("tempSimu.bat")).delete(true, null);
			// Widgets may only be touched on the UI thread, and syncExec waits until the buttons
			// are reset. d.close() goes through the overridden close(), so it does nothing while
			// OK2Close is false.
			Display.getDefault().syncExec(
					new Runnable()
					{
						public void run()
						{
								
								gui.doneButton.setEnabled(true);
								gui.killButton.setEnabled(false);
								gui.simuButton.setEnabled(true);
								d.close();
						}
					});
			
				// Checked only after the process has ended, so a Kill during the run adds its
				// notice at the end of the console output.
				if (gui.simuKilled)
				{
					Display.getDefault().syncExec(gui.new conWrite("***User has killed the simulation***\n"));
					gui.simuKilled = false;
				}

			
		} catch (Throwable T)
		{
			// Any failure while writing, starting or waiting for the program lands here; unlike a
			// normal end, the dialog is not closed.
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
	 * Only stores the paths and texts; the widgets are built later by createDialogArea and
	 * createButtonsForButtonBar when the dialog opens. A non-null maFileName pre-fills the model
	 * box.
	 */
	public ToCDPPGUI(Shell parentShell, IPath path, IPath internalPath, String maFileName)
	{
		super(parentShell);
		this.parent = parentShell;
		
		title = "Convert to CD++";
		message1 = "Original Model file (.ma)";
		message3 = "Normalization Bounds:";
		message4 = "Advanced Users Only. Enter desired parameters:";
		message5 = "Comments";
		precision = "Enter Precision:";
		outputFile = "Resulting Model file (.ma)";
		valFile = "Val file (.val)";
		coupleMessage = "Cellular Model name";

		this.maFileName=maFileName;	
		this.internalPath = internalPath;
		this.path = path;	
	}

	/**
	 * Returns true and shows an error box when the trimmed text is empty, e.g. parameter "Model
	 * file" gives "Model file is not entered". It also puts the button bar back in its idle state,
	 * because callers simply return on true.
	 */
	private boolean isEmpty(String parameter, Text textBox) {
		String value = textBox.getText().trim();
		if(value.length() == 0) {				
			MessageBox mbox = new MessageBox((new Shell()), SWT.ICON_ERROR | SWT.OK);
			mbox.setText("Simulation Stopped");
			mbox.setMessage(new StringBuffer(String.valueOf(parameter)).append(" is not entered").toString());
			mbox.open();
			doneButton.setEnabled(true);
			killButton.setEnabled(false);
			simuButton.setEnabled(true);
			return true;
		}
		return false;
	}

	/**
	 * Searches only the direct members of the container at path, matching names
	 * case-insensitively, so subfolders are not searched. A missing file or a CoreException shows
	 * an error box and returns false.
	 */
	private boolean checkFileExistence(String file, String errMsg) {
    		IWorkspaceRoot root = (IWorkspaceRoot)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput();
    		IFile fileHandle = null;
    		
    		try {
	    		IResource[] files = root.getContainerForLocation(path).members();
			
			for(int i=0; i<files.length; i++) {		//check if the file exists, set fileHandle to it
				if(files[i] instanceof IFile && files[i].getName().equalsIgnoreCase(file)) {
	    			fileHandle = (IFile)files[i];
	    			break;
				}
			}
			
			if(fileHandle == null) {
				MessageBox mbox = new MessageBox((new Shell()), SWT.ICON_ERROR | SWT.OK);
				mbox.setText("Simulation Stopped");
				mbox.setMessage(errMsg);
				mbox.open();
				return false;
			}
			
		} catch (CoreException e) {
			MessageBox mbox = new MessageBox((new Shell()), SWT.ICON_ERROR | SWT.OK);
			mbox.setText("Simulation Stopped");
			mbox.setMessage("Error occured while accessing file");
			mbox.open();
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Appends the extension unless the trimmed name already ends with it as given or in upper
	 * case. With ".ma", "life" gives "life.ma", "LIFE.MA" and "life.ma" stay as they are, and
	 * "life.Ma" becomes "life.Ma.ma".
	 */
	public String checkExtention(Text name, String extention) {
		String fileName = name.getText().trim();
		if(fileName.endsWith(extention) || fileName.endsWith(extention.toUpperCase())) {
			return fileName;
		} else {
			return fileName.concat(extention);
		}
	}

	/*
		this method will collect all the necessary parameters from the GUI
		and combine them into one command string in the following order:
		model file, cell model name, val file, output model file, advanced value
	*/
	public String collectParameters() {
		// The nested checks stop at the first empty box, each showing its own message, and return
		// null. Only slots 0 to 3 and 7 are filled and the join skips null slots: model "life",
		// cell "life", val "init", output "out" and no advanced text give ' -m"life.ma" -clife
		// -i"init.val" -o"out.ma" ' with a leading and a trailing space.
		String[] param = new String[9];
		
		//Check for empty textBoxes
		if(!isEmpty("Model file",textMa))
			if(!isEmpty("Output Ma file",textOutputMA))
				if(!isEmpty("Value file",textVal)) {
				
				//checks if selected model exists
				if(!checkFileExistence(checkExtention(textMa,".ma"),"Ma file does not exist"))
					return null;
				
				// Each flag is fused to its value; file names are quoted but the cell name is not,
				// so the loader reads the cell name up to the next space.
				param[0] = new StringBuffer("-m\"").append(checkExtention(textMa,".ma")).append("\"").toString();
				
				param[1] = new StringBuffer("-c").append(coupleCombo.getText().trim()).toString();
				
				param[2] = new StringBuffer("-i\"").append(checkExtention(textVal,".val")).append("\"").toString();
				
				param[3] = new StringBuffer("-o\"").append(checkExtention(textOutputMA,".ma")).append("\"").toString();
				
				//checks for advanced value only if user wants to enter his/her own sets of metric
				if(textAdv.getEnabled()) {
					// Advanced text is required only while textAdv is enabled, which follows the
					// checkbox.
					if(isEmpty("advanced value", textAdv)) {
						return null;
					}
					param[7] = textAdv.getText().trim();
			}

			String combine = "";
			for(int n=0; n<8; n++) {
				if(param[n] != null) {
					combine = new StringBuffer(String.valueOf(combine)).append(" ").append(param[n]).toString();
				}
			}
				
			// The trailing space lets the loader detect an empty advanced part: with nothing after
			// the output file, the space after it is the last character.
			combine = combine.concat(" ");
				
			return combine;
		}
		return null;
	}

	/**
	 * Close sets OK2Close first so that close() really closes. Proceed stops when
	 * collectParameters returns null, since an error has already been shown; otherwise it locks
	 * Proceed and Close, enables Kill and starts the worker. super.buttonPressed acts only on OK
	 * and Cancel, so these ids pass through it without effect.
	 */
	protected void buttonPressed(int buttonId)
	{
		if (buttonId == IDialogConstants.CLOSE_ID)
		{
			OK2Close=true;
			close();
		}
		if(buttonId == IDialogConstants.PROCEED_ID) {
			String command = collectParameters();
			
			if(command == null) {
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
	 * JFace calls this when the shell is created, after the constructor has run.
	 */
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		this.parent = shell;
		if (title != null)
		{
			shell.setText(title);
		}
	}

	protected void createButtonsForButtonBar(Composite parent)
	{
		simuButton = createButton(parent, IDialogConstants.PROCEED_ID, IDialogConstants.PROCEED_LABEL, true);
		// buttonPressed disables Proceed and Close and enables Kill when the run starts.

		doneButton = createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
		// STOP_ID is not handled in buttonPressed, so the Kill button acts only through its own
		// listener.
		killButton = createButton(parent, IDialogConstants.STOP_ID, "Kill", true);
		killButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (simuProcess != null) simuProcess.destroy();
				try
				{
					Process lookProcess = Runtime.getRuntime().exec("ps");
					BufferedReader bf = new BufferedReader(new InputStreamReader(lookProcess.getInputStream()));
					String msg = null;

					//kill every listed process whose line mentions the model directory
					while((msg = bf.readLine()) != null) {
						// The first two characters of the path are dropped before searching each
						// ps line, e.g. "C:/models/" is looked for as "/models/".
						if (msg.indexOf(path.toString().substring(2)) == -1)
							continue;
						// Drops two leading characters, trims, and takes the text up to the first
						// space as the process id: "  1234 pts/0 ..." gives "1234".
						msg=msg.substring(2).trim();
						Runtime.getRuntime().exec(new StringBuffer("kill -9 ").append(msg.substring(0, msg.indexOf(" "))).toString());
					}
				} catch (IOException e1)
				{
					e1.printStackTrace();
				}
				// The buttons are reset here at once; RunSimu resets them again when its waitFor
				// returns.
				doneButton.setEnabled(true);
				killButton.setEnabled(false);
				simuButton.setEnabled(true);

				simuKilled = true;
			}
		});
		// Kill stays off until a run starts.
		killButton.setEnabled(false);
		// JFace builds the dialog area before the button bar, so textMa already exists here.
		textMa.setFocus();
	}

	/**
	 * Uses a ten-column grid: each field is a full-width label row followed by a nine-column
	 * control and, for the file boxes, a one-column Browse button.
	 */
	protected Control createDialogArea(Composite parent)
	{
		composite = (Composite)super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 10;
		composite.setLayout(gridLayout);
		
		//label for model file text box
		createLabel(parent, composite, message1);
		
		//text box for entering model file
		textMa = new Text(composite, SWT.SINGLE|SWT.BORDER);
		/************this is used to fill the coupling combo box with all cell models**********/
		textMa.addModifyListener(new ModifyListener() {
			// Runs on every change of textMa, including each keystroke and each setText from
			// Browse, loading or the constructor name, so the combo is rebuilt for the current
			// name.
			public void modifyText(ModifyEvent e) {
				coupleCombo.removeAll();
				boolean modelExist = false;
				
				//creating Workspace that will contain files and folders
				IWorkspaceRoot root = (IWorkspaceRoot)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput();
				
				try {
		    		IFile dropFile = null;
		    		
		    		//drop file will have the .ma that we are looking for
		    		//get resources from the location of path in workspace
		    		IResource[] files = root.getContainerForLocation(path).members();
				
					for(int i=0; i<files.length; i++) {		//check if .ma exist, set dropFile to .ma 
						if(files[i] instanceof IFile && files[i].getName().equalsIgnoreCase(checkExtention(textMa, ".ma"))) {
			    			dropFile = (IFile)files[i];
			    			break;
						}
					}
					
					if(dropFile == null) {			
						modelExist = false;
					} else {
						modelExist = true;
					}
					
					if(modelExist) {
						InputStream is = dropFile.getContents();					
						BufferedReader br = new BufferedReader(new InputStreamReader(is));
						String line = null;
						String couple = null;

						// A line starting with "[" makes the text up to its last "]" the current
						// section name, and each "type:cell" line, compared without spaces and
						// ignoring case, adds that name: "[top]", then "[life]", then "type :
						// cell" adds "life". A "[" line without "]" or a cell line before any
						// section throws, and the catch ends the scan leaving the names found so
						// far unselected.
						while((line = br.readLine()) != null) {
							if(line.startsWith("[")) {
								couple = line.substring(1,line.lastIndexOf("]"));
							}
							
							if(line.replaceAll(" ","").equalsIgnoreCase("type:cell")) {
								coupleCombo.add(couple);
							}
						}
						
						// The first cell model found becomes the selection; the combo is
						// read-only, so this is the value collectParameters sends after -c.
						if(coupleCombo.getItemCount()>0)
						coupleCombo.setText(coupleCombo.getItem(0));
					}
				
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
		
		//text box's color and layout
		Color c = new Color(null,255, 255, 255);
		textMa.setBackground(c);
		
		GridData gridData = new GridData();
		gridData.horizontalSpan = 9;
		gridData.widthHint = convertHorizontalDLUsToPixels(300);
		textMa.setLayoutData(gridData);
		
		//this is the button to find an Ma model
		final Button fileButtonMa = new Button(composite, SWT.PUSH);
		fileButtonMa.setText("Browse");
		fileButtonMa.setToolTipText("Select Ma File");

		GridData gridDataFBMa = new GridData();
		gridDataFBMa.horizontalAlignment = GridData.BEGINNING;
		fileButtonMa.setLayoutData(gridDataFBMa);
		fileButtonMa.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
					// The area and buttons are locked while the file dialog is open; NewFileGui
					// turns them all back on before returning.
					composite.setEnabled(false);
					simuButton.setEnabled(false);
					doneButton.setEnabled(false);
					saveBatButton.setEnabled(false);
					loadBatButton.setEnabled(false);
					OK2Close=false;

					String fileName = NewFileGui("*.Ma");
							
					// NewFileGui returns only the file name, empty when the dialog is cancelled,
					// so cancelling leaves the box unchanged; the chosen name is later looked for
					// in the model directory, not where it was picked.
					if (!fileName.equals(""))
					{
						textMa.setText(fileName);
					}
			}
		});
		
		//label for ma resulting file text box
		createLabel(parent, composite, outputFile);
		
		//this is a text box that shows the output ma file
		textOutputMA = new Text(composite, SWT.SINGLE | SWT.BORDER);
		textOutputMA.setBackground(c);

		gridData = new GridData();
		gridData.horizontalSpan = 9;
		gridData.widthHint = convertHorizontalDLUsToPixels(300);
		textOutputMA.setLayoutData(gridData);
		
		//this is a button to find the resulting MA file
		final Button fileButtonBmp = new Button(composite, SWT.PUSH);
		fileButtonBmp.setText("Browse");
		fileButtonBmp.setToolTipText("Select MA File");

		GridData gridDataFBBmp = new GridData();
		gridDataFBBmp.horizontalAlignment = GridData.BEGINNING;
		fileButtonBmp.setLayoutData(gridDataFBBmp);

		fileButtonBmp.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
					composite.setEnabled(false);
					simuButton.setEnabled(false);
					doneButton.setEnabled(false);
					saveBatButton.setEnabled(false);
					loadBatButton.setEnabled(false);
					OK2Close=false;

					String fileName = NewFileGui("*.ma");

					if (!fileName.equals(""))
					{
						textOutputMA.setText(fileName);
					}
			}
		});
		
		//label for val text box
		createLabel(parent, composite, valFile);
		
		//text box for .val
		textVal = new Text(composite, SWT.SINGLE | SWT.BORDER);
		textVal.setBackground(c);

		gridData = new GridData();
		gridData.horizontalSpan = 9;
		gridData.widthHint = convertHorizontalDLUsToPixels(300);
		textVal.setLayoutData(gridData);
				
		//button to find a Val file
		final Button fileButtonVal = new Button(composite, SWT.PUSH);
		fileButtonVal.setText("Browse");
		fileButtonVal.setToolTipText("Select Val File");

		GridData gridDataFBVal = new GridData();
		gridDataFBVal.horizontalAlignment = GridData.BEGINNING;
		fileButtonVal.setLayoutData(gridDataFBVal);

		fileButtonVal.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
					composite.setEnabled(false);
					simuButton.setEnabled(false);
					doneButton.setEnabled(false);
					saveBatButton.setEnabled(false);
					loadBatButton.setEnabled(false);
					OK2Close=false;

					String fileName = NewFileGui("*.Val");

					if (!fileName.equals(""))
					{
						textVal.setText(fileName);
					}
			}
		});
		
		//label for combo box of cellular model names
		createLabel(parent, composite, coupleMessage);
		
		//combo box for couple name of ma
		GridData gridData2 = new GridData();
		coupleCombo = new Combo(composite, SWT.READ_ONLY);
		gridData2.horizontalSpan = 9;
		gridData2.horizontalAlignment=GridData.FILL;
		gridData2.widthHint = convertHorizontalDLUsToPixels(300);
		coupleCombo.setLayoutData(gridData2);
		// Set once the combo exists, so that textMa's listener fills it.
		if(maFileName!=null)
		{
			textMa.setText(maFileName);	
		}
				
		//label that tells user that the following will be advanced to input
		createLabel(parent, composite, message4);
		
		checkBoxAdv = new Button(composite, SWT.CHECK);	
		GridData gridData17 = new GridData();
		gridData17.horizontalAlignment = GridData.BEGINNING;
		checkBoxAdv.setLayoutData(gridData17);
		// Restores the previous choice from the static flag.
		checkBoxAdv.setSelection(checkedAdv);

		//listens to see if advanced checkbox is checked
		checkBoxAdv.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{

				// Toggles from textAdv's enabled state rather than from the checkbox, so the two
				// stay paired only as long as they are changed together.
				if (textAdv.getEnabled())
				{
					textAdv.setEnabled(false);
					checkedAdv= false;
				} else
				{
					textAdv.setEnabled(true);
					checkedAdv = true;
				}
			}
		});

		//this is where the user inputs the advanced parameters
		textAdv = new Text(composite, SWT.SINGLE | SWT.BORDER);	
		GridData gridData18 = new GridData();
		gridData18.horizontalAlignment = GridData.FILL;
		gridData18.grabExcessHorizontalSpace = true;
		gridData18.horizontalSpan = 9;
		textAdv.setLayoutData(gridData18);
		// This enabled state is what collectParameters checks before including the advanced text.
		textAdv.setEnabled(checkedAdv);
		
		createLabel(parent, composite, message5);
		
		checkBoxComment = new Button(composite, SWT.CHECK);	
		GridData gridData20 = new GridData();
		gridData20.horizontalAlignment = GridData.BEGINNING;
		checkBoxComment.setLayoutData(gridData20);
		// Unlike the advanced box, this one always starts unchecked; checkedComment is not read
		// back here.
		checkBoxComment.setSelection(false);

		//listens to see if comment checkbox is checked
		checkBoxComment.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{

				if (textComment.getEnabled())
				{
					textComment.setEnabled(false);
					checkedComment= false;
				} else
				{
					textComment.setEnabled(true);
					checkedComment = true;
				}
			}
		});

		//this is where the user inputs the comment written to the batch file
		textComment = new Text(composite, SWT.SINGLE | SWT.BORDER);	
		GridData gridData21 = new GridData();
		gridData21.horizontalSpan = 9;
		gridData21.horizontalAlignment = GridData.FILL;
		gridData21.grabExcessHorizontalSpace = true;
		textComment.setLayoutData(gridData21);
		// Disabling only blocks editing; SaveBatchFileGui writes this text to the rem line whether
		// or not the box is enabled.
		textComment.setEnabled(false);
		
		//this is the button to save parameters to a .bat file
		saveBatButton = new Button(composite, SWT.PUSH);
		saveBatButton.setText("Save as .bat");
		saveBatButton.setToolTipText("Save Settings to batch file");

		GridData gridDataSBB = new GridData();
		gridDataSBB.horizontalAlignment = GridData.END;
		gridDataSBB.horizontalSpan=9;
		saveBatButton.setLayoutData(gridDataSBB);
		
		saveBatButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
					// SaveBatchFileGui re-enables these controls on each of its return paths.
					composite.setEnabled(false);
					simuButton.setEnabled(false);
					doneButton.setEnabled(false);
					saveBatButton.setEnabled(false);
					loadBatButton.setEnabled(false);
					OK2Close=false;

					SaveBatchFileGui("*.bat");
				}
		});
		
		//this is the button to load parameters from a saved .bat file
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
					// Only the chosen name is appended to the directory string, so the batch file
					// must sit in the model directory; a cancelled dialog gives an empty name, and
					// opening the directory itself fails into the outer catch.
					BufferedReader batchReader = new BufferedReader(new FileReader(new StringBuffer(path.toString())
					.append(NewFileGui("*.bat")).toString()));

						String command = null;
						// The first line is the command exactly as SaveBatchFileGui wrote it.
						command = batchReader.readLine();						
						System.out.println(new StringBuffer("\nloading: ").append(command).toString());
						
						//remarks at the end of batch file
						try {
							// Scans for the first line starting with rem and takes the text after
							// "rem ". Without such a line readLine returns null, trim throws, and
							// the catch leaves the comment box as it was.
							String comments=batchReader.readLine();
							while (!comments.trim().startsWith("rem")){
								comments=batchReader.readLine();
							}
		
							textComment.setText(comments.substring(4));
							checkedComment= true;
							checkBoxComment.setSelection(checkedComment);
							textComment.setEnabled(checkedComment);
						} catch (NullPointerException e1){
							e1.printStackTrace();
						}
						
						// Traced on ' -m"life.ma" -clife -i"init.val" -o"out.ma" -x ': -m at 1 and
						// .ma at 8 give characters 3 to 10, '"life.ma', then "life.ma" without
						// quotes; -c at 13 up to the space at 19 gives "life"; -i at 20 and .val
						// at 27 give "init.val"; -o at 33 and .ma at 39 give "out.ma"; the space
						// at 43 starts the advanced part, "-x".
						int indexStartMa = command.indexOf("-m");
						int indexEndMa = command.indexOf(".MA");
						// For the model file, whichever of .MA and .ma comes first marks the end
						// of the name.
						if(indexEndMa == -1 || (command.indexOf(".ma") < indexEndMa && command.indexOf(".ma") != -1)) {
							indexEndMa = command.indexOf(".ma");
						}
						int indexStartCell = command.indexOf("-c");
						int indexEndCell = command.indexOf(" ",indexStartCell);
						int indexStartVal = command.indexOf("-i",indexEndCell);
						int indexEndVal = command.indexOf(".val",indexStartVal);
						// Lowercase .val is tried first, and .VAL only when no lowercase one
						// follows -i.
						if(indexEndVal==-1) {
							indexEndVal = command.indexOf(".VAL",indexStartVal);
						}
						int indexStartMa2 = command.indexOf("-o",indexEndVal);
						int indexEndMa2 = command.indexOf(".MA",indexStartMa2);
						if(indexEndMa2 == -1 || (command.indexOf(".ma", indexStartMa2) > indexEndMa2 && command.indexOf(".ma", indexStartMa2) != -1)) {
							indexEndMa2 = command.indexOf(".ma", indexStartMa2);
						}
						int indexStartAdv = command.indexOf(" ",indexEndMa2);
						if(indexStartMa != -1)
							textMa.setText(command.substring(indexStartMa+2, indexEndMa+3).replace("\"", ""));
						if(indexStartCell != -1)
							coupleCombo.setText(command.substring(indexStartCell+2, indexEndCell).trim());
						if(indexStartMa2 != -1)
							textOutputMA.setText(command.substring(indexStartMa2+2, indexEndMa2+3).replace("\"", ""));
						if(indexStartVal != -1)
							textVal.setText(command.substring(indexStartVal+2, indexEndVal+4).trim().replace("\"", ""));
						// More than one character after that space means advanced text is present;
						// when only the trailing space written by collectParameters follows, the
						// advanced box is cleared and disabled.
						if (indexStartAdv!=-1 && command.length()-indexStartAdv>1){
							checkBoxAdv.setSelection(true);
							textAdv.setEnabled(true);
							textAdv.setText(command.substring(indexStartAdv+1,command.length()).trim());
						}else {
							textAdv.setText("");
							checkBoxAdv.setSelection(false);
							textAdv.setEnabled(false);
						}
						
				} catch (Exception error) {
					error.printStackTrace();
					System.out.println("************EXCEPTION: loading batch file******");
				}
		 }
		});
				
		 //initilizing a label for whatever message is given to user error
		 Label errorMessageLabel = new Label(composite, SWT.NONE);
		 errorMessageLabel.setFont(parent.getFont());
		
		 return composite;
	}	
	
	/**
	 * This method takes a message and creates a label to be presented to the user
	 * as a Label: message. It also serves the purpose of showing the error message
	 * if occured.
	 * 
	 * @param parent control whose font the Label will use
	 * @param composite composite of GUI this Label will be added to
	 * @param message String of message that the Label will contain
	 * @return the created Label
	 */
	private Label createLabel(Composite parent, Composite composite, String message) {
		Label label = new Label(composite, SWT.NONE);
		label.setText(message);
			
		GridData gData = new GridData();
		gData.horizontalAlignment = GridData.FILL;
		// Spanning all ten columns puts each label on its own row above its control.
		gData.horizontalSpan = 10;
		label.setLayoutData(gData);
		label.setFont(parent.getFont());
			
		return label;
	}
	
	public boolean close() {
		
		// JFace routes the window's close button and Escape through close(), so while OK2Close is
		// false those, and RunSimu's close at the end of a run, are ignored.
		if(OK2Close) {
			boolean returnValue = super.close();	
			return returnValue;
		} else {
			return true;
		}

	}

	/**
	 * Replaces the run of trailing digits (character codes 48 to 57) with n: "run07" and 8 give
	 * "run8", "model" and 1 give "model1", and an all-digit "12" and 13 give "13".
	 */
	private String setDigit(String fileName, int n) {
		String tempFileName = new String(fileName);
		int i;
		for(i=fileName.length()-1;i>=0;i--) {
			char c = tempFileName.charAt(i);
			if(c<48||c>57)
				break;
		}
		tempFileName = tempFileName.trim();
		String tempString = new String(Integer.toString(n));
		if(i<0)
			return tempString;
		tempFileName = tempFileName.substring(0,i+1);
		return tempFileName.concat(tempString);
	}
	
	/**
	 * Returns the trailing digit run as text: "run07" gives "07", "12" gives "12", and a name that
	 * does not end in a digit, including an empty one, gives "0", so the first numbered name ends
	 * in 1.
	 */
	private String testString(String fileName) {
		String tempString = new String(fileName);
		String number = new String("");
		int i;
		for(i=fileName.length()-1;i>=0;i--) {
			char c = tempString.charAt(i);
			if(c<48||c>57)
				break;
		}
		if(i==fileName.length()-1)
			number="0";
		else if(i==-1)
			number= new String(fileName);
		else
			number = tempString.substring(i+1);
		number=number.trim();
		return number;		
	}


	/**
	 * Locks the area and buttons, opens a modal file dialog that starts in the model directory and
	 * shows only the filter pattern, then unlocks everything, including the bat buttons the Browse
	 * listeners disabled, and sets OK2Close again. Returns only the selected file name, without
	 * its folder.
	 */
	final String NewFileGui(String filter) {

		composite.setEnabled(false);
		simuButton.setEnabled(false);
		doneButton.setEnabled(false);
		OK2Close=false;

		FileDialog fileDialog = new FileDialog(parent);

		//getting select filter extensions
		String[] extention = new String[1];
		extention[0] = filter;

		//start browsing in the model directory
		fileDialog.setFilterPath(path.toString());
		fileDialog.setFilterExtensions(extention);
		fileDialog.open();

		composite.setEnabled(true);
		simuButton.setEnabled(true);
		doneButton.setEnabled(true);
		loadBatButton.setEnabled(true);
		saveBatButton.setEnabled(true);
		OK2Close=true;
		return fileDialog.getFileName();
	}

	/**
	 * Validates through collectParameters, asks for a name, resolves a clash with an existing file
	 * according to the batchChoice preference, and writes three lines into the model directory:
	 * the command, "rem " with the comment text, and "pause". The load listener reads the first
	 * two back.
	 */
	final void SaveBatchFileGui(String filter) {
		
		String[] param = new String[10];
		String command = collectParameters();			
		
		if(command == null) {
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
		FileDialog fileDialog = new FileDialog(parent,SWT.SAVE);
		  
		//getting select filter extensions
		String[] extention = new String[1];
		extention[0] = filter;
		  
		//start browsing in the model directory
		fileDialog.setFilterPath(path.toString());
		fileDialog.setFilterExtensions(extention);
		if (fileDialog.open() == null) fileDialog.setFileName(""); // cancelled: the empty name checked below
				
		String fileName = fileDialog.getFileName();
		try {
			// Only a lowercase .bat suffix is removed, because .bat is added back on every path
			// below; "set.bat" becomes "set", while "set.BAT" is saved as "set.BAT.bat".
			if(fileName.endsWith(".bat"))
				fileName = fileName.substring(0,fileName.length()-4);
			if(fileName.equals("")) {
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
			File existFile = new File(new StringBuffer(path.toString()).append(fileName).append(".bat").toString());
			boolean cancelled = false;
			
			// When there is no clash, no preference is consulted and the file is simply written.
			if(existFile.exists()) {
				IPreferenceStore store = ZalraVikPlugin.getDefault().getPreferenceStore();
				
				//3 = ask the user, 2 = save under a numbered name, 1 = overwrite
				if (store.getInt("batchChoice") == 3) {
					// The code treats its result 0 as cancel, 1 as overwrite and 2 as saving under
					// a numbered name, and noAskAgain stores 1 or 2 so the question is skipped
					// next time.
					OverwriteGui ovG = new OverwriteGui(new Shell());
					ovG.open();

					if(ovG.buttonPressed() == 0) {
						System.out.print("canceled saving bat");
						cancelled = true;

						composite.setEnabled(true);
						simuButton.setEnabled(true);
						doneButton.setEnabled(true);
						saveBatButton.setEnabled(true);
						loadBatButton.setEnabled(true);
						OK2Close=true;
					}

					if(ovG.buttonPressed() == 2) {
						boolean looking = true;
						// Bumps the trailing number until a free name is found: with "model.bat"
						// and "model1.bat" present, "model" becomes "model1" and then "model2";
						// "run07" becomes "run8".
						while(looking) {
							// A run with a leading zero such as "08" is read in base 10.
							n=Integer.valueOf(testString(fileName));
							n++;
							String temp=setDigit(fileName,n); 
							File existFileCount = new File(new StringBuffer(path.toString()).append(temp).append(".bat").toString());
							System.out.println(new StringBuffer(path.toString()).append(temp).append(".bat").toString());
							fileName=temp;
							if(!existFileCount.exists()) {
								looking = false;

								MessageBox mbox = new MessageBox((new Shell()), SWT.ICON_INFORMATION | SWT.OK);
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
						// A remembered 2 sends later saves to the automatic branch below, which
						// numbers with a hyphen ("model-1") instead of this scheme.
						if(ovG.noAskAgain()) {
							store.setValue("batchChoice",2);
						}	
					}
					
					// Overwrite keeps fileName as it is, so the write below replaces the existing
					// file.
					if(ovG.buttonPressed() == 1) {
						if(ovG.noAskAgain()) {
							store.setValue("batchChoice",1);
						}
					}
				} else if(store.getInt("batchChoice") == 2) {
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
			
			// cancelled is set only by the ask dialog's cancel; every other path reaches the
			// write.
			if(!cancelled) {
				composite.setEnabled(false);
				simuButton.setEnabled(false);
				doneButton.setEnabled(false);
				OK2Close = false;
				// FileWriter truncates an existing file, which is how both overwrite choices take
				// effect.
				FileWriter batchFile = new FileWriter(new StringBuffer(path.toString()).append(fileName).append(".bat").toString());
				System.out.println(new StringBuffer(path.toString()).append(fileName).append(".bat").toString());
				
				param[0] = new StringBuffer("-m").append(textMa.getText()).toString();
				
				System.out.println(command);
				batchFile.write(new StringBuffer(command).append("\n").toString());
				
				// The loader finds this line by its rem prefix and takes the text after these four
				// characters, so an empty comment reloads as an empty box.
				batchFile.write(new StringBuffer("rem ").append(textComment.getText()).append("\n").toString());
				
				// The file ends with pause and no trailing newline.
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
}
