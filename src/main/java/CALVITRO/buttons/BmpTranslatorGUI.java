/*
 * Builds a command line for the bmptoval converter from the dialog's fields and runs it, or saves
 * it to or loads it from a .bat file. Proceed goes through collectParameters, which validates the
 * fields and joins flag/value pairs into one string. A RunSimu thread writes that string into a
 * temporary batch file, runs it through cmd and waits for it to finish. It then restores the
 * buttons on the UI thread and closes the dialog. Around every modal file dialog, the
 * button-enable flags and OK2Close are switched off and back on. The static checkbox flags carry
 * the precision and advanced choices over to the next instance of the dialog.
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
 *   This class is responsible for creating a GUI that helps with extracting parameters
 *   from a .ma file and an associated .bmp file into a .val file.
 */

public class BmpTranslatorGUI extends Dialog {
	// String variables to be displayed on GUI
	private Shell parent;
	/**
	 * Applied to the shell in configureShell; the message strings become row labels in
	 * createDialogArea.
	 */
	private String title;
	private String message1;
	private String message2;
	private String message3;
	private String message4;
	private String message5;
	private String precision;
	private String bmpFile;
	private String valFile;
	private String coupleMessage;


	/**
	 * The RunSimu thread reaches these buttons through its gui field and changes them only inside
	 * syncExec, which runs the change on the UI thread.
	 */
	Button simuButton;
    Button doneButton;
    Button killButton;
	private Button saveSetButton;
	private Button loadSetButton;
	Button saveBatButton;
	Button loadBatButton;
	Button checkBoxAdv;
	Button checkBoxPrecision;
	Button checkBoxComment;
	private Combo coupleCombo;

	// taking input from the GUI
	Text textMa;
	Text textBmp;
	Text textMax;
	Text textMin;
	Text textPrecision;
	Text textVal;
	Text textAdv;
	Text textComment;

	// checkBox status
	static boolean checkedPrecision = false;
	static boolean checkedAdv = false;
	static boolean checkedComment = false;
	/**
	 * Set by the Kill listener on the UI thread; RunSimu reads and resets it once the process has
	 * ended, to print the kill notice.
	 */
	boolean simuKilled = false;

	/**
	 * Holds the most recently started run thread.
	 */
	private RunSimu rsimu;
	/**
	 * Assigned by the RunSimu thread and read by the Kill listener; it is null until the first run
	 * starts.
	 */
	Process simuProcess;

/* 
 * Name of the model file displayed in the textMA field by default; may be null.
 */
	private String maFileName;

	// Working directory and location of the converter binary.
	IPath path;
	/**
	 * Both paths are joined to file names by plain string concatenation, such as path.toString() +
	 * "tempSimu.bat" and internalPath + "bmptoval", so their strings are expected to end with a
	 * separator.
	 */
	private IPath internalPath;

/**
 * This boolean controls whether or not the GUI can be closed yet for the
 * saving, loading and NewFileGui buttons
 */
	boolean OK2Close = true;

	Composite composite;

	// used to increment number suffix while saving bat files
	private int n;
/**
 *	Writes a message to the console; meant to be run on the UI thread.
 */
                            
	class conWrite implements Runnable {				// Class to display messages on console
	    String line;

	    public conWrite(String line) {
	        this.line = line;
	    }
	    
	    public void run() {
	    		// Hands the line to the shared console document; syncExec callers run this on the
	    		// UI thread.
	    		ConsoleDocument.getCDOS().set(line);
	    }
	}

/**
 * The BmpTranslatorGui class instantiation requires the working directory, the binary path and
 * the name of the model file to display by default.
 * @param parentShell
 * @param path
 * @param internalPath
 * @param maFileName
 */
	public BmpTranslatorGUI(Shell parentShell, IPath path, IPath internalPath, String maFileName) {
		// Only stores labels and paths here; widgets are built later by JFace through
		// createDialogArea and createButtonsForButtonBar.
		super(parentShell);
		parent = parentShell;
		title = "Convert Bmp to VAL";
		message1 = "Model file (.ma)";
		message3 = "Normalization Bounds:";
		message4 = "Advanced Users Only. Enter desired parameters:";
		message5 = "Comments";
		precision = "Enter Precision:";
		bmpFile = "Bmp file (.bmp)";
		valFile = "Val file (.val)";
		coupleMessage = "Cellular model name";
		this.maFileName = maFileName;
		this.internalPath = internalPath;
		this.path = path;
	}


/**
 * Class that is responsible for commanding the thread to run and controlling the enablement
 * of buttons
 */
	static class RunSimu extends Thread {
	        /**
	         * Closed when the run ends; buttonPressed passes the GUI itself both as gui and as d.
	         */
	        Dialog d;
	        String command;
	        final BmpTranslatorGUI gui;

	        public RunSimu(BmpTranslatorGUI gui, String command, Dialog d) {
	            this.gui = gui;
	            this.command = command;
	            this.d = d;
	        }

			/**
			 * Runs off the UI thread so that waiting for the converter does not block the dialog;
			 * every widget change is posted back with syncExec.
			 */
			public void run() {
				try {
	                ConsoleDocument.getCDOS();
	                // Resolved before the run so that, afterwards, the directory can be refreshed
	                // and the .val file written by the binary becomes visible in the workspace.
	                IContainer container = ResourcesPlugin.getWorkspace().getRoot().getContainerForLocation(gui.path);
	                // The batch holds one line: the quoted binary path and then the parameter
	                // string. Because collectParameters starts that string with a space, the flags
	                // stay separate from the binary name.
	                FileWriter tempFile = new FileWriter(gui.path.append("tempSimu.bat").toString());
	                tempFile.write(
	                    new StringBuffer("\"").append(gui.internalPath).append("bmptoval\"").append(command).toString()
	                    );
	                tempFile.close();

	                // to create the process used to run the binary
	                gui.simuProcess =Runtime.getRuntime().exec(
	                    new StringBuffer("cmd /c \"").append(gui.path.toString())
	                    .append("tempSimu.bat\"").toString(), null,new File(gui.path.toString()));

	                // Stdout and stderr are each drained on their own thread, because a child
	                // process can stall when its output pipe is not read.
	                StreamHandler outputHandler = new StreamHandler(gui.simuProcess.getInputStream(), "OUTPUT", true);
	                StreamHandler errorHandler = new StreamHandler(gui.simuProcess.getErrorStream(), "ERROR", true);
	                outputHandler.start();
	                errorHandler.start();
	                // Blocks only this background thread until cmd and the batch finish, or until
	                // Kill destroys the process.
	                gui.simuProcess.waitFor();
	                // The refresh goes one level deep, enough for files the binary wrote into the
	                // working directory; the temporary batch is then deleted through the workspace
	                // API.
	                container.refreshLocal(IResource.DEPTH_ONE, null);
	                ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(
	                    gui.path.append("tempSimu.bat")).delete(true,null);

	                // restoring the buttons and closing the dialog once the simulation has finished
		            Display.getDefault().syncExec(
	                    new Runnable() {
	                        public void run() {
	                        	gui.doneButton.setEnabled(true);
	                        	gui.killButton.setEnabled(false);
	                            gui.simuButton.setEnabled(true);
	                            // Goes through the overridden close(), so the dialog only closes
	                            // if OK2Close is true at that moment.
	                            d.close();
	                        }
	                    }
	                	);
	                // The kill notice is written after the dialog has been asked to close, and the
	                // flag is cleared for the next run.
	                if (gui.simuKilled){
	                	Display.getDefault().syncExec(
        						gui.new conWrite("***User has killed the simulation***\n"));
	                	gui.simuKilled = false;
	                }
	            }
	            catch (Throwable T) {
	                // Any failure ends the thread with a stack trace and gives the buttons back,
	                // so that the dialog can be used or closed.
	                T.printStackTrace();
	                // The buttons are given back here as well, but the dialog is left open so the
	                // user can retry.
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
 * Checks if the text box of the requested parameter is empty. If so, the prompt will be
 * displayed prompting the user to submit a valid response
 */
	private boolean isEmpty(String parameter, Text textBox) {
		String value;
		value = textBox.getText().trim();
		// Trimming means a field with only spaces counts as empty.
		if (value.length() == 0) {

	    	MessageBox mbox = new MessageBox(new Shell(), SWT.OK|SWT.ICON_ERROR);
	    	mbox.setText("Simulation Stopped");
	    	mbox.setMessage(parameter + " is not entered");
	    	mbox.open();
	        // Called before a run starts, so re-enabling Proceed and Close and disabling Kill
	        // returns the dialog to its idle state after a refused run.
	        doneButton.setEnabled(true);
	        killButton.setEnabled(false);
	        simuButton.setEnabled(true);

			return true;
		}

		return false;
	}


/**
 * Checks that a file with the given name exists in the working directory; shows errMsg otherwise.
 */

    private boolean checkFileExistence(String file,String errMsg){
     	// The cast expects the active page's input to be the workspace root.
     	IWorkspaceRoot root = (IWorkspaceRoot) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput();
     	IFile fileHandle = null;
     	
     	try{
     		// Only the direct members of the working directory are searched, so a file in a
     		// subfolder is not found.
     		IResource[] files = root.getContainerForLocation(path).members();
     		//loops through all members in directory
     		for (int i = 0; i < files.length; i++) {
     			// The name comparison ignores case, so "Model.MA" on disk matches the typed
     			// "model.ma".
     			if (files[i] instanceof IFile && files[i].getName().equalsIgnoreCase(file)){
     				fileHandle = (IFile) files[i];
     				break;
     			}
     		}
     		if (fileHandle == null){

     			MessageBox mbox = new MessageBox(new Shell(), SWT.OK|SWT.ICON_ERROR);
     	    	mbox.setText("Simulation Stopped");
     	    	mbox.setMessage(errMsg);
     	    	mbox.open();
     			return false;
     		}
     	}
     	catch (CoreException e) {
         	// Reached when the members of the working directory cannot be read; the run is refused
         	// just as for a missing file.
         	MessageBox mbox = new MessageBox(new Shell(), SWT.OK|SWT.ICON_ERROR);
         	mbox.setText("Simulation Stopped");
         	mbox.setMessage("Error occured while accessing file");
         	mbox.open();
     		e.printStackTrace();
     		return false;
     	}
     	return true;
 	}

/**
 * Before moving onto parsing file, check that the extension of the file is correct, else
 * append to the end.
 */
    public String checkExtention(Text name, String extention) {
    	String fileName = name.getText().trim();
    	// Only the all-lowercase and all-uppercase forms count as present. For example, "model"
    	// becomes "model.ma" and "model.MA" stays unchanged, while "model.Ma" matches neither and
    	// becomes "model.Ma.ma".
    	if (!(fileName.endsWith(extention)) && !(fileName.endsWith(extention.toUpperCase()))){
    		return fileName.concat(extention);
    	}
    	return fileName;
    }

    /**
     * Checks whether each text box is empty or not and appends them in their corresponding field on
     * the output, with the corresponding flags as well.
     */
    public String collectParameters() {
        // Slots 0 to 5 are always filled once validation passes; slots 6 and 7 are set only when
        // precision or advanced input is enabled, and the join below skips null slots.
        String[] param = new String[9];

        // The || chain stops at the first empty field, so only one error box appears per attempt.
        // Min and Max are required even though they default to "0".
        if (isEmpty("Model file", textMa) || isEmpty("Bitmap file", textBmp) ||
        		isEmpty("Min value", textMin) || isEmpty("Value file", textVal) ||
        		isEmpty("Max value", textMax)) return null;
        
        // Existence is checked in the working directory with the extension added, the same name
        // that is then passed to the binary.
        if (!checkFileExistence(checkExtention(textMa, ".ma"), "Ma file does not exist") 
        			|| !checkFileExistence(checkExtention(textBmp, ".bmp"), "Bmp file does not exist"))
        	return null;

        // File names are wrapped in quotes so names with spaces stay one argument; -c, -l, -u and
        // -p values are not quoted.
        param[0] = new StringBuffer("-m\"").append(checkExtention(textMa, ".ma")).append("\"").toString();

        param[1] = new StringBuffer("-c").append(coupleCombo.getText().trim()).toString();

        param[2] = new StringBuffer("-b\"").append(checkExtention(textBmp,".bmp")).append("\"").toString();

        param[3] = new StringBuffer("-l").append(textMin.getText().trim()).toString();

        param[4] = new StringBuffer("-u").append(textMax.getText().trim()).toString();

        param[5] = new StringBuffer("-v\"").append(checkExtention(textVal,".val")).append("\"").toString();

        if (textPrecision.getEnabled()) {
            if (isEmpty("Precision value", textPrecision)) return null;
            param[6] = new StringBuffer("-p").append(textPrecision.getText().trim()).toString();
        }

        // The advanced text is added as it is, after trimming, so it may contain any extra flags.
        if (textAdv.getEnabled()) {
            if (isEmpty("advanced value", textAdv)) return null;
            param[7] = textAdv.getText().trim();
        }
        String combine = "";
        // Example: model "m", cell "life", bmp "img", min 0, max 10, val "out" and no options give
        // ` -m"m.ma" -clife -b"img.bmp" -l0 -u10 -v"out.val"`, each part preceded by a space.
        for (int n = 0; n < 8; n++) {
            if (param[n] != null) combine = new StringBuffer(combine).append(" ").append(param[n]).toString();
        }

        // The trailing space matters to the load parser: it searches for the next space to find
        // where the last -l, -u or -p value ends.
        combine = combine.concat(" ");
        return combine;
    }

/**
 * Handles the Close and Proceed buttons; Proceed starts the conversion in a new thread
 */
	protected void buttonPressed(int buttonId) {
		// OK2Close is forced to true so that Close works even if a file dialog left it false.
		if (buttonId == IDialogConstants.CLOSE_ID){
			OK2Close = true;
			close();
		}

		if (buttonId == IDialogConstants.PROCEED_ID) {
			String command;
			command = collectParameters();
			// A null command means a message box has already explained the problem, so nothing is
			// started.
			if (command == null) return;
			System.out.println(command);
			// Kill stays enabled and Proceed and Close stay disabled until RunSimu or the Kill
			// listener restores them.
			killButton.setEnabled(true);
			simuButton.setEnabled(false);
			doneButton.setEnabled(false);
			rsimu = new RunSimu(this, command, this);
			rsimu.start();
		}

		super.buttonPressed(buttonId);
	}
/**
 * Configures the shell and sets its title
 */
	protected void configureShell(Shell shell){
		super.configureShell(shell);
		// The field is replaced with the dialog's own shell, so later FileDialogs open as children
		// of this dialog.
		parent = shell;
		if (title != null)
			shell.setText(title);

	}

/**
 * Create buttons at  the bottom of the GUI and add associated event listeners
 */
    protected void createButtonsForButtonBar(Composite parent) {
        simuButton = createButton(parent, IDialogConstants.PROCEED_ID, IDialogConstants.PROCEED_LABEL, true);
        // buttonPressed disables Proceed and Close and enables Kill when the run starts.

        doneButton = createButton(parent, IDialogConstants.CLOSE_ID,
                IDialogConstants.CLOSE_LABEL, true);

        // Kill does not go through buttonPressed's run logic; its own listener below handles it.
        killButton = createButton(parent, IDialogConstants.STOP_ID, "Kill", true);
        killButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The cmd process is destroyed first; the converter it started is then looked up
                // in the ps output.
                if (simuProcess != null) simuProcess.destroy();
                try {
                    Process lookProcess = Runtime.getRuntime().exec("ps");
                    BufferedReader bf = new BufferedReader(new InputStreamReader(lookProcess.getInputStream()));
                    String msg = null;
                    while ((msg = bf.readLine()) != null) {
                        // A ps line counts as part of the run when it contains the working
                        // directory path without its first two characters. For example, "C:/work/"
                        // is searched as "/work/".
                        if (msg.indexOf(path.toString().substring(2)) != -1) {
                            // After the first two characters are dropped and the line is trimmed,
                            // the text up to the first space is taken as the process id and passed
                            // to kill -9.
                            msg = msg.substring(2).trim();
                            Runtime.getRuntime().exec(
                                new StringBuffer("kill -9 ")
                                    .append(msg.substring(0, msg.indexOf(" "))).toString());
                        }
                    }
                }
                catch (IOException e1) {
                    e1.printStackTrace();
                }

                // The buttons are restored at once. RunSimu's own restore and close still follow
                // when waitFor returns, and it then prints the kill notice because of simuKilled.
                doneButton.setEnabled(true);
                killButton.setEnabled(false);
                simuButton.setEnabled(true);
                simuKilled = true;
            }
        });
        // Kill is disabled until buttonPressed starts a run.
        killButton.setEnabled(false);

        // JFace builds the dialog area before the button bar, so textMa already exists here.
        textMa.setFocus();

    }

/**
 * Here is where the bulk of the simulation GUI is being created. It first creates a new label
 * and adds a appropriate layout for every other box in that pane that follows.
 */
    protected Control createDialogArea(Composite parent) {

    	// Ten columns: labels span all ten, and each file row is a nine-column text field plus a
    	// one-column Browse button.
    	composite = (Composite) super.createDialogArea(parent);
    	GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 10;
    	composite.setLayout(gridLayout);

        Label label = createLabel(parent, composite, message1);
        textMa = new Text(composite, SWT.SINGLE | SWT.BORDER);
        // Every change to the model field rescans the matching .ma file in the working directory
        // and rebuilds the list of cell model names.
        textMa.addModifyListener(new ModifyListener() {
        	public void modifyText(ModifyEvent e) {
        		// The list is cleared first, so it stays empty when no file matches the current
        		// text.
        		coupleCombo.removeAll();
        		boolean modelExist = false;
        		IWorkspaceRoot root = (IWorkspaceRoot) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput();
        		
        		try {
        			IFile dropFile = null;
        			IResource[] files = root.getContainerForLocation(path).members();
        			for (int i = 0; i < files.length; i++) {
        				if (files[i] instanceof IFile && files[i].getName().equalsIgnoreCase(checkExtention(textMa, ".ma"))){
        					dropFile = (IFile) files[i];
        					break;
        				}
        			}
        			if (dropFile == null){
        				modelExist = false;
        			}
        			else 
        				modelExist = true;
        			
        			if (modelExist) {
        				InputStream is = dropFile.getContents();
        				BufferedReader br = new BufferedReader(new InputStreamReader(is));
        				String line;
        				String couple = null;
        				while (( line = br.readLine()) != null) {
        					// A line starting with "[" sets the current section name to the text
        					// between "[" and the last "]". For example, "[life]" gives "life".
        					if (line.startsWith("[")) {
        							couple = line.substring(1, line.lastIndexOf("]"));
        					}
		
        					// Spaces are removed and case is ignored, so "type : Cell" also
        					// matches and adds the current section name to the combo.
        					if (line.replaceAll(" ", "").equalsIgnoreCase("type:cell")){
        						coupleCombo.add(couple);
        					} // end of if statement
        				} // end of while loop
        				// The first name found is preselected, so -c is filled without user
        				// action.
        				if (coupleCombo.getItemCount() > 0) 
        					coupleCombo.setText(coupleCombo.getItem(0));
        			} // end of if modelExist 
        		} // end of try
        		catch (Exception e1) {
        			e1.printStackTrace();
        		} // end of catch
        	} // end of method
        });

        // One white Color is shared by the three file text fields.
        Color c = new Color(null, 255, 255, 255);
        textMa.setBackground(c);
        GridData gridData = new GridData();
        gridData.horizontalSpan = 9;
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
                // Disabled before the file dialog opens; NewFileGui enables them again after it
                // closes.
                composite.setEnabled(false);
                simuButton.setEnabled(false);
                doneButton.setEnabled(false);
                saveBatButton.setEnabled(false);
                loadBatButton.setEnabled(false);

                OK2Close = false;
                // Only the file name comes back, not its folder, so the chosen file is later
                // looked for in the working directory.
                String fileName = NewFileGui("*.Ma");
                if (!fileName.equals(""))
                	textMa.setText(fileName);
            	}
    	});

       // BMP FILE
        
        label = createLabel(parent, composite, bmpFile);
        textBmp = new Text(composite, SWT.SINGLE | SWT.BORDER);
        textBmp.setBackground(c);
        gridData = new GridData();
        gridData.horizontalSpan = 9;
        gridData.grabExcessHorizontalSpace = true;
        gridData.widthHint = convertHorizontalDLUsToPixels(300);
        textBmp.setLayoutData(gridData);
        
        Button fileButtonBmp = new Button(composite, SWT.PUSH);
        fileButtonBmp.setText("Browse");
        fileButtonBmp.setToolTipText("Select Bmp File");
        GridData gridDataFBBmp = new GridData();
        gridDataFBBmp.horizontalAlignment = GridData.BEGINNING;
        fileButtonBmp.setLayoutData(gridDataFBBmp);
        fileButtonBmp.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                composite.setEnabled(false);
                simuButton.setEnabled(false);
                doneButton.setEnabled(false);
                saveBatButton.setEnabled(false);
                loadBatButton.setEnabled(false);

                OK2Close = false;
                // Same flow as the model Browse button, filtered to bitmap files.
                String fileName = NewFileGui("*.bmp");
                if (!fileName.equals(""))
                    textBmp.setText(fileName);
            }
        });

        
        
        
        // VAL FILE

        label = createLabel(parent, composite, valFile);
        textVal = new Text(composite, SWT.SINGLE | SWT.BORDER);
        textVal.setBackground(c);
        gridData = new GridData();
        gridData.horizontalSpan = 9;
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
                composite.setEnabled(false);
                simuButton.setEnabled(false);
                doneButton.setEnabled(false);
                saveBatButton.setEnabled(false);
                loadBatButton.setEnabled(false);

                OK2Close = false;
                // Same flow as the model Browse button, filtered to value files.
                String fileName = NewFileGui("*.Val");
                if (!fileName.equals(""))
                    textVal.setText(fileName);
            }
        });
        label = createLabel(parent, composite, coupleMessage);
        gridData = new GridData();
        // Read-only, so the user can only pick names found in the .ma file.
        coupleCombo = new Combo(composite, SWT.READ_ONLY);
        gridData.horizontalSpan = 9;
        gridData.horizontalAlignment = GridData.FILL;
        gridData.widthHint = convertHorizontalDLUsToPixels(300);
        coupleCombo.setLayoutData(gridData);
        // Set once the combo exists, so that textMa's listener fills it.
        if (maFileName != null)
        	textMa.setText(maFileName);
        
        
        // LABEL - NORMALIZATION BOUNDS
        label = createLabel(parent, composite, message3);
        label = new Label(composite, SWT.NONE);
        label.setText("Min:");
        textMin = new Text(composite, SWT.SINGLE | SWT.BORDER);
        // The 14-character limit applies to both bounds fields.
        textMin.setTextLimit(14);
        gridData = new GridData();
        gridData.widthHint = 60;
        gridData.heightHint = 13;
        textMin.setLayoutData(gridData);
        textMin.setEnabled(true);
        textMin.setToolTipText("Min value:");
        textMin.setText("0");
        // Arrow Up and Arrow Down step the integer by one, so "5" becomes "6" or "4".
        textMin.addKeyListener(new KeyListener() {
            public void keyPressed(KeyEvent e) {
                // A lone "-" is left alone so a negative number can be typed.
                if (!textMin.getText().trim().equals("-")) {
                    try {
                        Integer value = new Integer(textMin.getText());
                        if (e.keyCode == SWT.ARROW_UP) {
                            value = new Integer(value.intValue() + 1);
                            textMin.setText(value.toString());
                        }
                        else if (e.keyCode == SWT.ARROW_DOWN) {
                            value = new Integer(value.intValue() - 1);
                            textMin.setText(value.toString());
                        }
                    }
                    catch (NumberFormatException e1) {
                        // Any key pressed while the field holds a non-integer, such as "0.5",
                        // clears the field.
                        textMin.setText("");
                    }
                    catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }

            public void keyReleased(KeyEvent e) {
            }
        });


        label = new Label(composite, SWT.NONE);
        label.setText("Max:");
        gridData = new GridData();
        gridData.horizontalAlignment = GridData.BEGINNING;
        textMax = new Text(composite, SWT.SINGLE | SWT.BORDER);
        textMax.setTextLimit(14);
        gridData = new GridData();
        gridData.widthHint = 60;
        gridData.heightHint = 13;
        textMax.setLayoutData(gridData);
        textMax.setEnabled(true);
        textMax.setToolTipText("Max value:");
        textMax.setText("0");
        // Same stepping and clearing behaviour as the Min field.
        textMax.addKeyListener(new KeyListener() {
            public void keyPressed(KeyEvent e) {
                if (!textMax.getText().trim().equals("-")) {
                    try {
                        Integer value = new Integer(textMax.getText());
                        if (e.keyCode == SWT.ARROW_UP) {
                            value = new Integer(value.intValue() + 1);
                            textMax.setText(value.toString());
                        }
                        else if (e.keyCode == SWT.ARROW_DOWN) {
                            value = new Integer(value.intValue() - 1);
                            textMax.setText(value.toString());
                        }
                    }
                    catch (NumberFormatException e1) {
                        textMax.setText("");
                    }
                    catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }

            public void keyReleased(KeyEvent e) {
            }
        });

        //PRECISION
        label = createLabel(parent, composite, precision);
        checkBoxPrecision = new Button(composite, SWT.CHECK);
        GridData gridData1P2 = new GridData();
        gridData1P2.horizontalAlignment = GridData.BEGINNING;
        checkBoxPrecision.setLayoutData(gridData1P2);
        // The initial state comes from the static flag. The listener toggles based on whether the
        // text field is enabled, not on the checkbox's own selection, and stores the new state
        // back in the static flag.
        checkBoxPrecision.setSelection(checkedPrecision);
        checkBoxPrecision.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (textPrecision.getEnabled()) {
                    textPrecision.setEnabled(false);
                    checkedPrecision = false;
                }
                else {
                    textPrecision.setEnabled(true);
                    checkedPrecision = true;
                }
            }
        });

        textPrecision = new Text(composite, SWT.SINGLE | SWT.BORDER);
        // At most two digits; "4" is the value used when precision is switched on.
        textPrecision.setTextLimit(2);
        gridData = new GridData();
        gridData.widthHint = 15;
        gridData.heightHint = 13;
        textPrecision.setLayoutData(gridData);
        textPrecision.setEnabled(checkedPrecision);
        textPrecision.setToolTipText("precision");
        textPrecision.setText("4");
        textPrecision.addKeyListener(new KeyListener() {
            public void keyPressed(KeyEvent e) {
                // No stepping here: the listener only clears text that does not parse as an
                // integer.
                try {
                    new Integer(textPrecision.getText());
                }
                catch (NumberFormatException e1) {
                    textPrecision.setText("");
                }
            }

            public void keyReleased(KeyEvent e) {
            }
        });

        //ADVANCE USER CHECKBOX
        label = createLabel(parent, composite, message4);
        checkBoxAdv = new Button(composite, SWT.CHECK);
        GridData gridData17 = new GridData();
        gridData17.horizontalAlignment = GridData.BEGINNING;
        checkBoxAdv.setLayoutData(gridData17);
        // Restored from the static flag and toggled the same way as the precision checkbox.
        checkBoxAdv.setSelection(checkedAdv);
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
        
        //ADVANCED USER CHECKBOX FIELD
        textAdv = new Text(composite, SWT.SINGLE | SWT.BORDER);
        GridData gridData18 = new GridData();
        gridData18.horizontalAlignment = GridData.FILL;
        gridData18.grabExcessHorizontalSpace = true;
        gridData18.horizontalSpan = 9;
        textAdv.setLayoutData(gridData18);
        // Enablement of this field is what collectParameters checks to decide whether to add the
        // advanced text.
        textAdv.setEnabled(checkedAdv);
        
        // COMMENT CHECKBOX
        label = createLabel(parent, composite, message5);
        checkBoxComment = new Button(composite, SWT.CHECK);
        GridData gridData20 = new GridData();
        gridData20.horizontalAlignment = GridData.BEGINNING;
        checkBoxComment.setLayoutData(gridData20);
        // Unlike precision and advanced, the comment checkbox always starts unchecked;
        // checkedComment is still updated by the listener and by the load button.
        checkBoxComment.setSelection(false);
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
        
        // COMMENT FIELD
        textComment = new Text(composite, SWT.SINGLE | SWT.BORDER);
        GridData gridData21 = new GridData();
        gridData21.horizontalSpan = 9;
        gridData21.horizontalAlignment = GridData.FILL;
        gridData21.grabExcessHorizontalSpace = true;
        textComment.setLayoutData(gridData21);
        // The comment is only written into saved batch files, never passed to the converter.
        textComment.setEnabled(false);

    // END OF CHECK BOX
        
        //SAVE BATCH
    saveBatButton = new Button(composite, SWT.PUSH);
    saveBatButton.setText("Save as .bat");
    saveBatButton.setToolTipText("Save Settings to batch file");
    GridData gridDataSBB = new GridData();
    gridDataSBB.horizontalAlignment = GridData.END;
    gridDataSBB.horizontalSpan = 9;
    // Nine columns, aligned to the end, so it sits beside the one-column Load button.
    saveBatButton.setLayoutData(gridDataSBB);
    saveBatButton.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
            // SaveBatchFileGui enables these again on its return paths.
            composite.setEnabled(false);
            simuButton.setEnabled(false);
            doneButton.setEnabled(false);
            saveBatButton.setEnabled(false);
            loadBatButton.setEnabled(false);

            OK2Close = false;
            SaveBatchFileGui("*.bat");
        }
    });

   //LOAD BATCH
    loadBatButton = new Button(composite, SWT.PUSH);
    loadBatButton.setText("Load .bat");
    loadBatButton.setToolTipText("Load Batch from file");
    GridData gridDataLBB = new GridData();
    gridDataLBB.horizontalAlignment = GridData.BEGINNING;
    loadBatButton.setLayoutData(gridDataLBB);
    loadBatButton.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
        	try {
                // The chosen name is opened relative to the working directory. Cancelling leaves
                // just the directory path, which cannot be opened as a file and ends in the catch
                // below.
                BufferedReader batchReader = new BufferedReader(new FileReader(path.toString() + NewFileGui("*.bat")));
                String command = null;
                // The first line is taken as the parameter string, in the layout SaveBatchFileGui
                // writes.
                command = batchReader.readLine();
                System.out.println("\nloading: " + command);
                
                try{
                	String comments = null;
                	while (!(comments = batchReader.readLine()).trim().startsWith("rem"));
                		
                	// substring(4) drops "rem ", so "rem test run" becomes "test run".
                	textComment.setText(comments.substring(4));
                	checkedComment = true;
                	checkBoxComment.setSelection(checkedComment);
                	textComment.setEnabled(checkedComment);
                }catch (NullPointerException e1){
                	e1.printStackTrace();
                }
                
                // Each field lies between its flag and a known ending. For file names the ending
                // is the extension; for -c, -l and -u it is the next space. Each search starts
                // after the previous field, following the order collectParameters writes.
                int indexStartMa = command.indexOf("-m");
                int indexEndMa = command.indexOf(".ma");
                if (indexEndMa == -1) indexEndMa = command.indexOf(".MA");


                int indexStartCell = command.indexOf("-c");
                // With ` -m"m.ma" -clife ...`, -c is found at 10 and the space at 16, so
                // substring(12, 16) gives "life".
                int indexEndCell = command.indexOf(" ", indexStartCell);

                
                int indexStartBmp = command.indexOf("-b", indexEndCell);
                int indexEndBmp = command.indexOf(".bmp", indexStartBmp);
                if (indexEndBmp == -1) indexEndBmp = command.indexOf(".BMP", indexStartBmp);
                
                int indexStartMin = command.indexOf("-l", indexEndBmp);
                int indexEndMin = command.indexOf(" ", indexStartMin);
                int indexStartMax = command.indexOf("-u", indexEndMin);
                int indexEndMax = command.indexOf(" ", indexStartMax);

                int indexStartVal = command.indexOf("-v", indexEndMax);
                int indexEndVal = command.indexOf(".val", indexStartVal);
                if (indexEndVal == -1) indexEndVal = command.indexOf(".VAL", indexStartVal);
                
                // Advanced text starts at the first space after the -p value, or, when there is no
                // -p, after the value file's extension.
                int indexStartPrecision = command.indexOf("-p", indexEndMin);
                int indexStartAdv = -1;
                if (indexStartPrecision != -1) {
                    indexStartAdv = command.indexOf(" ", indexStartPrecision);
                }
                else if (indexStartPrecision == -1) indexStartAdv = command.indexOf(" ", indexEndVal);

                if (indexStartMa != -1) { 
                	// The +3 and +4 extend each substring to include ".ma", ".bmp" or ".val", and
                	// the surrounding quotes are then removed.
                	textMa.setText(command.substring(indexStartMa + 2, indexEndMa + 3).trim().replace("\"", ""));
                }
                if (indexStartCell != -1)
                	coupleCombo.setText(command.substring(indexStartCell + 2, indexEndCell).trim());
                
                if (indexStartBmp != -1) { 
                	textBmp.setText(command.substring(indexStartBmp + 2, indexEndBmp + 4).trim().replace("\"", ""));
                }
                
                if (indexStartVal != -1) { 
                	
                	textVal.setText(command.substring(indexStartVal + 2, indexEndVal + 4).trim().replace("\"", ""));
                }
                
                if (indexStartMin != -1) { 
                	
                	textMin.setText(command.substring(indexStartMin + 2, indexEndMin).trim());
                }
                
                if (indexStartMax != -1) { 
                	
                	textMax.setText(command.substring(indexStartMax + 2, indexEndMax).trim());
                }
                
                if (indexStartPrecision != -1) {
                    int indexEndPrecision = command.indexOf(" ", indexStartPrecision);
                    checkBoxPrecision.setSelection(true);
                    textPrecision.setEnabled(true);
                    // The value runs from just after "-p" up to the next space, which may be the
                    // trailing space collectParameters adds.
                    textPrecision.setText(command.substring(indexStartPrecision + 2, indexEndPrecision));
                }
                else {
                    // Without -p the precision returns to its default "4" and is switched off.
                    textPrecision.setText("4");
                    textPrecision.setEnabled(false);
                    checkBoxPrecision.setSelection(false);
                }
                // A difference of 1 means only the trailing space follows, so the advanced field
                // is cleared and turned off.
                if ((indexStartAdv != -1) && (command.length() - indexStartAdv > 1)) {
                    checkBoxAdv.setSelection(true);
                    textAdv.setEnabled(true);
                    textAdv.setText(command.substring(indexStartAdv + 1, command.length()).trim());
                } else {
                        textAdv.setText("");
                	checkBoxAdv.setSelection(false);
                	textAdv.setEnabled(false);
                }
            }
            catch (Exception error) {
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
 * Creates a label spanning the whole row of the grid.
 */

	private Label createLabel(Composite parent, Composite composite, String message){
		// Spans all ten columns so each label sits on its own row.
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
 * Closes the dialog only when OK2Close allows it.
 * @return the result of super.close(), or true when closing is not allowed yet
 */
	public boolean close(){
		boolean returnValue;
		// When closing is blocked it still returns true, so callers such as RunSimu do not see a
		// failure.
		if (OK2Close)
			returnValue = super.close();
		else returnValue = true;

		return returnValue;
	}

/**
 * Replaces the trailing digits of the file name with n (or appends n when there are none).
 * If the name consists only of digits, n alone is returned.
 */
	private String setDigit(String fileName, int n){
  		// i stops at the last non-digit character. For example, "run12" with n=13 gives "run" +
  		// "13" = "run13", "run" with n=1 gives "run1", and the all-digit "123" gives just "13".
  		String tempFileName = new String(fileName);
  		int i;
  		for (i = fileName.length()-1; i >= 0; --i) {
  			char c = tempFileName.charAt(i);
  			if ((c < '0') || (c > '9'))
  				break;
  		}
  		tempFileName = tempFileName.trim();

  		String tempString = new String(Integer.toString(n));
  		if (i < 0)
  			return tempString;

  		tempFileName = tempFileName.substring(0, i+1);
  		return tempFileName.concat(tempString);
  	}

/**
 * Extracts the trailing number of a file name.
 * @param fileName file name to be examined
 * @return the trailing digits, or "0" when there are none
 */
	private String testString(String fileName){
 		// For example, "run12" gives "12", "run" gives "0" and "123" gives "123". An empty name
 		// leaves i at -1, which equals length-1, so it also gives "0".
 		String tempString = new String(fileName);
 		String number = new String("");
 		int i;

 		for (i = fileName.length()-1; i >= 0; i--){
 			char c = tempString.charAt(i);
 			if ((c < '0') || (c > '9'))
 				break;
 		}

 		if (i == fileName.length() - 1)
 			number = "0";
 		else if (i == -1)
 			number = fileName;
 		else
 			number = tempString.substring(i+1);
 		number = number.trim();

 		return number;
 	}

/**
 * Opens a file dialog in the working directory with the given filter.
 * @param filter
 * @return the selected file name, or an empty string if none was chosen
 */
	final String NewFileGui(String filter){

        // Disabled here as well, so the method is safe to call directly from the load button,
        // which does not disable anything first.
        composite.setEnabled(false);
        simuButton.setEnabled(false);
        doneButton.setEnabled(false);
        OK2Close = false;
		// The call to open blocks until the user closes the file dialog, and everything is enabled
		// again afterwards, including the save and load buttons.
		FileDialog fileDialog = new FileDialog(parent);
        String[] extention = new String[1];
        extention[0] = filter;
        // The dialog starts in the working directory, and file names are later resolved there.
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

/**
 * For Saving in the Save bat file button
 * @param filter
 */
	final void SaveBatchFileGui(String filter){
        String[] param = new String[10];
        // Validation runs before the save dialog; if it fails, everything the Save button disabled
        // is restored at once.
        String command = collectParameters();
        if (command == null){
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
            // ".bat" is stripped so that number suffixes can be added before it; every later use
            // appends ".bat" again. For example, "run.bat" becomes "run".
            if (fileName.endsWith(".bat")){
                fileName = fileName.substring(0, fileName.length()-4);
            }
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

            File existFile = new File(path.toString() + fileName + ".bat");
            boolean cancelled = false;
            if (existFile.exists()){
            	// "batchChoice" decides what happens to an existing file: 3 asks through
            	// OverwriteGui, 2 picks a numbered name, and any other value writes over the file.
            	IPreferenceStore store = ZalraVikPlugin.getDefault().getPreferenceStore();
            	// 3: ask the user what to do with the existing file
            	if (store.getInt("batchChoice") == 3) {
            		OverwriteGui ovG = new OverwriteGui(new Shell());
            		ovG.open();
            		// Button 0 cancels the save and gives the dialog back to the user.
            		if (ovG.buttonPressed() == 0){
            			System.out.print("canceled saving bat");
            			cancelled = true;
                        composite.setEnabled(true);
                        simuButton.setEnabled(true);
                        doneButton.setEnabled(true);
                        saveBatButton.setEnabled(true);
                        loadBatButton.setEnabled(true);
                        OK2Close = true;
            		}
            		// Button 2 renames: the trailing number goes up by one until the name is free.
            		// For example, "run" tries "run1", then "run2" if "run1.bat" exists.
            		if (ovG.buttonPressed() == 2){
            			boolean looking = true;
            			while (looking){
            				n = (Integer.valueOf(testString(fileName))).intValue();
            				n++;
            				String temp = setDigit(fileName, n);
            				File existFileCount = new File(path.toString() + temp + ".bat");
            				System.out.println(path.toString() + temp + ".bat");
            				fileName = temp;
            				if (!existFileCount.exists()){
            					looking = false;
            					MessageBox mbox = new MessageBox(new Shell(), SWT.OK|SWT.ICON_INFORMATION);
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
            			// Ticking "don't ask again" stores the choice, so later saves skip the
            			// question.
            			if (ovG.noAskAgain())
            				store.setValue("batchChoice", 2);
            		} if (ovG.buttonPressed() == 1){
            			if (ovG.noAskAgain())
            				store.setValue("batchChoice", 1);
            		}
            	}
            	else if (store.getInt("batchChoice") == 2) {
            		boolean looking = true;
            		// This local n hides the field of the same name.
            		int n = 0;
            		while (looking){
            			n++;
            			File existFileCount = new File(path.toString() + fileName + "-" + n + ".bat");
            			System.out.println(path.toString() + fileName + "-" + n + ".bat");
            			if (!existFileCount.exists()){
            				looking = false;
            				fileName = fileName.concat("-" + Integer.toString(n));
            			}
            		}
            	}
            }

            if (!cancelled){
                composite.setEnabled(false);
                simuButton.setEnabled(false);
                doneButton.setEnabled(false);
                OK2Close = false;
                // Line one is the parameter string, line two is "rem" plus the comment text, and
                // the last is "pause". The load button reads the first line as the command and the
                // first rem line as the comment.
                FileWriter batchFile = new FileWriter(path.toString() + fileName + ".bat");
                System.out.println(path.toString() + fileName + ".bat");
                param[0] = new StringBuffer("-m").append(textMa.getText()).toString();
                System.out.println(command);
                batchFile.write(command + "\n");
                // The comment text is written even when the comment checkbox is unchecked.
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
        catch (Exception e) {
            // Failed writes or file checks end here and return the dialog to its idle state.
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
