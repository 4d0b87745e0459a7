/*
 * Shows an SWT dialog that gathers settings for a GrafLog run. The settings are a palette .col
 * file, a draw log .drw file, a 2D or 3D choice, the e and s values, optional advanced text and a
 * comment. It turns them into one argument string and runs that string on a background thread
 * through a temporary batch file in the folder `path`. collectParameters is the one place that
 * checks the inputs and builds the string. Proceed, Save as .bat and the batch writer all go
 * through it, and Load .bat parses such a string back into the widgets. The UI thread and RunSimu
 * share simuProcess, simuKilled and the button fields, and RunSimu touches widgets only through
 * Display.syncExec. OK2Close and the enabled state of composite and the buttons act as a lock
 * while a nested file dialog or a save is open, so any new path that disables them must restore
 * them.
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

public class GraflogGUI extends Dialog {

	private Shell parent;

	private String title;

	private String message1;

	private String message2;

	private String message3;

	private String message4;

	private String message5;

	private String message6;

	Button simuButton;

	Button doneButton;

	Button killButton;

	private Button saveSetButton;

	private Button loadSetButton;

	Button saveBatButton;

	Button loadBatButton;

	private Label colon1;

	private Button checkBoxOut;

	Button checkBoxAdv;

	private Button checkBoxTime;

	private Button fileButtonDRW;

	private Button fileButtonOut;

	Button checkBoxComment;
	
	Button checkBox3D;
	
	Button checkBox2D;
	
	Button checkBoxV;

	private Text textHour;

	private Text textMin;

	private Text textSec;

	private Text textmilliS;

	Text textComment;

	Text textOut;

	Text textPalette;

	Text textAdvanceOverTime;	// time scale

	Text textScale;

	private Text textX;

	private Text textY;

	Text textAdv;

	/**
	 * Sets the starting enabled state of the .drw box and its Browse button. It is static, so it
	 * is shared by every dialog in the JVM, and nothing here changes it from true.
	 */
	private static boolean checkedOut = true;

	/**
	 * Remembers the Advanced checkbox across dialog instances. The checkbox listener writes it,
	 * and createDialogArea reads it to set up checkBoxAdv and textAdv.
	 */
	static boolean checkedAdv = false;

	/**
	 * Set by the comment checkbox and by loading a batch file. The comment checkbox itself always
	 * starts unchecked.
	 */
	static boolean checkedComment = false;

	/**
	 * Set on the UI thread by the Kill handler. RunSimu reads and clears it once the process has
	 * ended, so the kill notice is written once per kill.
	 */
	boolean simuKilled = false;

	/**
	 * Replaced with a new thread on each Proceed.
	 */
	private RunSimu rsimu;

	/**
	 * Written by RunSimu and read by the Kill handler. It is null until the first run starts.
	 */
	Process simuProcess;

	private Label errorMessageLabel;

	private IInputValidator validator;

	private String COLFileName;

	/**
	 * Workspace folder used as the working directory, the start folder of the file dialogs and the
	 * folder searched for input files. Several places join it to a file name by plain string
	 * concatenation, so its text must end with a separator for the result to land inside the
	 * folder.
	 */
	IPath path;

	/**
	 * Its text is placed directly before "GrafLog" in the batch line, so it must end with a
	 * separator too.
	 */
	private IPath internalPath;

	Composite composite;

	private int n;

	/**
	 * While false, close() returns without closing the dialog. It is false while a nested file
	 * dialog or a save is in progress.
	 */
	boolean OK2Close = true;

	/**
	 * Replaces the whole console document text with one line. It is handed to Display.syncExec so
	 * the change happens on the UI thread.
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
	 * Runs one command off the UI thread. It writes the command into tempSimu.bat in path and runs
	 * it with cmd /c, using path as the working directory. It then drains the output streams,
	 * waits for the process, refreshes the folder, deletes the temp file and gives the buttons
	 * back. d is the dialog closed after a normal end.
	 */
	static class RunSimu extends Thread {

		Dialog d;

		String command;

		final GraflogGUI gui;

		public RunSimu(GraflogGUI gui, String command, Dialog d) {
			this.gui = gui;
			this.command = command;
			this.d = d;
		}

		public void run() {
			try {
				ConsoleDocument.getCDOS();
				// The container is looked up up front so the folder can be refreshed after the
				// run, letting the workspace see files the process created or changed.
				IContainer container = ResourcesPlugin.getWorkspace().getRoot()
						.getContainerForLocation(gui.path);
				FileWriter tempFile = new FileWriter(gui.path.append(
						"tempSimu.bat").toString());

				// collectParameters starts its string with a space, so the batch line becomes the
				// quoted executable followed by the arguments. For example, command " -3 -e2"
				// gives "<internalPath>GrafLog" -3 -e2.
				tempFile.write(new StringBuffer("\"").append(gui.internalPath)
						.append("GrafLog\"").append(command).toString()); 
				tempFile.close();
				// The working directory is path, so the bare -f and -c file names resolve against
				// the folder where checkFileExistence found them.
				gui.simuProcess = Runtime.getRuntime().exec(
						new StringBuffer("cmd /c \"").append(
								gui.path.toString()).append("tempSimu.bat\"")
								.toString(), null, new File(gui.path.toString()));

				// Both streams are read on their own threads. Otherwise the child could block on a
				// full pipe and waitFor would never return.
				StreamHandler outputHandler = new StreamHandler(
						gui.simuProcess.getInputStream(), "OUTPUT", true);
				StreamHandler errorHandler = new StreamHandler(
						gui.simuProcess.getErrorStream(), "ERROR", true);
				outputHandler.start();
				errorHandler.start();
				// Blocks only this worker thread. It also returns after the Kill button destroys
				// the process.
				gui.simuProcess.waitFor();
				container.refreshLocal(IResource.DEPTH_ONE, null);
				// The temp file is deleted through the workspace API after the refresh, so the
				// workspace does not keep a stale entry for it. Force true deletes it even if it
				// is out of sync.
				ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(
						gui.path.append("tempSimu.bat")).delete(true, null);
				// SWT widgets may only be touched on the UI thread. d.close() goes through the
				// overridden close(), so the dialog only closes if OK2Close is true at that
				// moment.
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						gui.doneButton.setEnabled(true);
						gui.killButton.setEnabled(false);
						gui.simuButton.setEnabled(true);
						d.close();
					}
				});
				// Written after the buttons are restored. The flag is reset so a later normal run
				// is not reported as killed.
				if (gui.simuKilled == true) {
					Display.getDefault().syncExec(
							gui.new conWrite(
									"***User has killed the simulation***\n"));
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
	 * COLFileName may be null, in which case the palette box starts empty. The message strings
	 * become the row labels in createDialogArea.
	 */
	public GraflogGUI(Shell parentShell, IPath path, IPath internalPath,
			String COLFileName) {
		super(parentShell);
		this.parent = parentShell;
		this.title = "GrafLog3D";
		this.message1 = "Pallete file (.col)";
		this.message2 = "Draw log file (.drw)";
		this.message3 = "Enter scale(e) and Number of advances over time(s)";
		this.message4 = "Advanced users Only. Enter desired paramters";
		this.message5 = "Comments";
		this.COLFileName = COLFileName;
		this.internalPath = internalPath;
		this.path = path;

	}

	/**
	 * Returns true when the box holds nothing but whitespace, after a blocking error box names the
	 * missing parameter. In that case Proceed and Close are enabled again and Kill is disabled, so
	 * a run that never started leaves the dialog usable. Callers return null on true.
	 */
	private boolean isEmpty(String parameter, Text textBox) {

		String value = textBox.getText().trim();

		if (value.length() == 0) {
			MessageBox mbox = new MessageBox(new Shell(), SWT.ICON_ERROR
					| SWT.OK);
			mbox.setText("Simulation Stopped");

			mbox.setMessage(parameter + " is not entered");

			// open() blocks until the box is closed
			mbox.open();
			doneButton.setEnabled(true);
			killButton.setEnabled(false);
			simuButton.setEnabled(true);
			return true;
		}

		return false;
	}

	/**
	 * Looks for the name among the direct children of folder path only, skipping subfolders and
	 * ignoring case. It shows an error box and returns false when the file is missing or the
	 * folder cannot be listed. It needs the active page's input to be the workspace root, because
	 * of the cast below.
	 */
	private boolean checkFileExistence(String file, String errMsg) {
		IWorkspaceRoot root = (IWorkspaceRoot) PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage().getInput();
		IFile fileHandle = null;
		try {
			IResource[] files = root.getContainerForLocation(path).members();
			for (int i = 0; i < files.length; i++) {
				if (files[i] instanceof IFile) {
					// Case is ignored, so a typed "A.COL" matches a stored "a.col".
					if (files[i].getName().equalsIgnoreCase(file)) {
						fileHandle = (IFile) files[i];
						break;
					}
				}
			}

			if (fileHandle == null) {
				MessageBox mbox = new MessageBox(new Shell(),
						SWT.ICON_ERROR | SWT.OK);
				mbox.setText("Simulation Stopped");

				mbox.setMessage(errMsg);

				mbox.open();

				return false;
			}

			return true;

		} catch (CoreException e) {
			MessageBox mbox = new MessageBox(new Shell(), SWT.ICON_ERROR
					| SWT.OK);
			mbox.setText("Simulation Stopped");

			mbox.setMessage("Error occured while accessing file");

			mbox.open();

			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Adds the extension unless the trimmed text already ends with it in all lower or all upper
	 * case. For example, "pal" becomes "pal.col", "PAL.COL" stays as it is, and "pal.Col" becomes
	 * "pal.Col.col".
	 */
	private String checkExtention(Text name, String extention) {

		String fileName = name.getText().trim();

		if (fileName.endsWith(extention)
				|| fileName.endsWith(extention.toUpperCase()) == true) {

			return fileName;
		} else {

			return fileName.concat(extention);
		}
	}

	// collect all parameters of the dialog to pass to the GrafLog process
	private String collectParameters() {

		String combine = "";
		// Slot order fixes the argument order: 0 -v, 1 -3 or -2, 2 -s, 3 -e, 4 -f, 5 -c, 6
		// advanced text. Slots left null are skipped when joining.
		String param[] = new String[10];
		// Check all parameters are entered if reqired

		// Colour palette is always required

		if (isEmpty("color palette file", textPalette))
			return null;

		// The s box is checked even when 3D is chosen and the box is disabled. Its default "0"
		// passes unless it has been cleared.
		if (isEmpty("s value", textAdvanceOverTime))
			return null;

		if (isEmpty("e value", textScale))
			return null;

		if (isEmpty("DrawLog file", textOut))
			return null;

		// The check uses the name with its extension added, so a typed "pal" must exist as pal.col
		// directly in path.
		if (checkFileExistence(checkExtention(textPalette, ".col"),
				"palette file not found") == false)
			return null;

		if (checkFileExistence(checkExtention(textOut, ".drw"),
				"Drawlog file not found") == false)
			return null;

		if(checkBoxV.getSelection() == true) {
				param[0] = "-v"; 
		} 
		// 3D takes priority if both boxes are ticked, and -s is only emitted together with -2.
		// When neither is ticked the user must choose, and nothing is built.
		if(checkBox3D.getSelection() == true) {
				param[1] = "-3"; 
		} else if (checkBox2D.getSelection() == true) {  
			param[1] = "-2"; 
			param[2] = "-s" + textAdvanceOverTime.getText().trim(); 
		} else {
			MessageBox mbox = new MessageBox(new Shell(),
					SWT.ICON_ERROR | SWT.OK);
			mbox.setText("Error");

			mbox.setMessage("Must force 2D or 3D Graphics");

			mbox.open();

			return null;
		}
		// No space goes between a flag and its value, so e = 5 gives "-e5". The load parser
		// depends on this form.
		param[3] = "-e" + textScale.getText().trim();
		

		// The file names are wrapped in quotes, for example -f"run.drw". The load parser strips
		// these quotes again.
		param[4] = "-f\"" + checkExtention(textOut, ".drw") + "\"";
		param[5] = "-c\"" + checkExtention(textPalette, ".col") + "\"";

		// Advanced text is read only while its box is enabled, that is, while Advanced is ticked.
		// It is placed verbatim after -c, and the load parser treats everything after the .col
		// name as advanced text.
		if (textAdv.getEnabled()) {
			String advValue = textAdv.getText().trim();

			if (isEmpty("Advance parameter", textAdv))
				return null;

			param[6] = advValue;

		}
		

		// This local shadows the field of the same name. For example, slots -3, -e2, -f"a.drw" and
		// -c"p.col" join into " -3 -e2 -f"a.drw" -c"p.col"", with a leading space.
		int n = 0;
		while (n < 7) { // only the first 7 slots are used
			if (param[n] != null) {
				combine = new StringBuffer(combine).append(" ").append(
				        param[n]).toString();
			}
			n++;
		}

		System.out.println(combine);
		return combine;
	}

	/**
	 * Close sets OK2Close first, so the dialog closes even if a file dialog left it false. Proceed
	 * builds the command; if it comes back null, the dialog stays as it is and the error box has
	 * already been shown.
	 */
	protected void buttonPressed(int buttonId) {
		
		String param[] = new String[10];

		// Close was pressed
		if (buttonId == IDialogConstants.CLOSE_ID) {
			OK2Close = true;
			close();
		}

		// Proceed: run the simulation
		if (buttonId == IDialogConstants.PROCEED_ID) {

			String command = collectParameters();
			if (command == null) {
				return;
			}

			System.out.println(command);
			// The buttons are switched before the thread starts, so Proceed cannot be pressed
			// again while a run is active.
			killButton.setEnabled(true);
			simuButton.setEnabled(false);
			doneButton.setEnabled(false);
			// The dialog is passed twice: as the GUI whose fields the thread uses, and as the
			// dialog it closes when the run ends.
			rsimu = new RunSimu(this, command, this);
			rsimu.start();
		}
		super.buttonPressed(buttonId);
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (title != null)
			shell.setText(title);
	}

	/**
	 * The label spans all 10 grid columns, so it takes a full row and the next control starts a
	 * new row.
	 */
	private Label createLabel(Composite parent, Composite composite,
			String message) {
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
	 * JFace builds the dialog area before the button bar, so textPalette already exists when it
	 * gets focus at the end.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		simuButton = createButton(parent, IDialogConstants.PROCEED_ID,
				IDialogConstants.PROCEED_LABEL, true);
		// buttonPressed disables Proceed and Close and enables Kill when the run starts.

		doneButton = createButton(parent, IDialogConstants.CLOSE_ID,
				IDialogConstants.CLOSE_LABEL, true);

		// set up kill button to kill simulation
		killButton = createButton(parent, IDialogConstants.STOP_ID, "Kill",
				true);
		killButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Destroying the process stops the cmd process. The loop below then lists
				// processes with "ps". For each line that contains the text of path without its
				// first two characters, it drops the line's first two characters, trims it, and
				// takes the text before the first space as a process id for kill -9.
				if (simuProcess != null) simuProcess.destroy();

				// must force kill of java simu... 
				// ps returns process number 
				try{

					Process lookProcess = Runtime.getRuntime().exec("ps");
					BufferedReader bf = new BufferedReader(new InputStreamReader(lookProcess
							.getInputStream()));
					String msg=null;
					while ((msg = bf.readLine()) != null)
					{
						if( msg.indexOf( path.toString().substring(2) ) != -1 ){

							msg = msg.substring(2);
							msg = msg.trim();

							Runtime.getRuntime().exec("kill -9 "+ msg.substring(0,msg.indexOf(" ")));

						}
					}

				}catch(IOException e1){
					e1.printStackTrace();
				}

				// The buttons are restored at once, without waiting for RunSimu to see the process
				// end. simuKilled makes RunSimu print the kill notice.
				doneButton.setEnabled(true);
				killButton.setEnabled(false);
				simuButton.setEnabled(true);
				simuKilled = true;
			}
		});
		// Kill stays disabled until a run starts.
		killButton.setEnabled(false);

		textPalette.setFocus();
	}

	protected Control createDialogArea(Composite parent) {

		// The dialog uses a 10-column grid. Each setting is a full-width label row followed by its
		// controls.
		composite = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout(); 
		gridLayout.numColumns = 10;
		composite.setLayout(gridLayout);

		// palette file
		createLabel(parent, composite, message1);

		textPalette = new Text(composite, SWT.SINGLE | SWT.BORDER);
		if (COLFileName != null) {
			textPalette.setText(COLFileName);
		}
		Color c = new Color(null, 255, 255, 255);
		textPalette.setBackground(c);
		GridData gridData = new GridData();
		gridData.horizontalSpan = 9;
		gridData.horizontalAlignment = GridData.CENTER;
		gridData.grabExcessHorizontalSpace = true;
		// The width is 300 dialog units, converted to pixels for the current font.
		gridData.widthHint = convertHorizontalDLUsToPixels(300);
		textPalette.setLayoutData(gridData);

		// This local shadows the field of the same name. Despite its name, it browses for the .col
		// palette.
		Button fileButtonDRW = new Button(composite, SWT.PUSH);
		fileButtonDRW.setText("Browse");
		fileButtonDRW.setToolTipText("Select .col File");

		GridData gridDataFBMa = new GridData();
		gridDataFBMa.horizontalAlignment = GridData.BEGINNING;
		fileButtonDRW.setLayoutData(gridDataFBMa);

		fileButtonDRW.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				composite.setEnabled(false);
				simuButton.setEnabled(false);
				doneButton.setEnabled(false);
				saveBatButton.setEnabled(false);
				loadBatButton.setEnabled(false);
				OK2Close = false;

				// NewFileGui returns only the file name, not its folder, so a file picked outside
				// path will not pass checkFileExistence. A cancelled dialog gives an empty name,
				// which leaves the box unchanged.
				String fileName = NewFileGui("*.col");
				if (!fileName.equals("")) {
					textPalette.setText(fileName);
				}

			}
		});

		// drw files
		createLabel(parent, composite, message2);
		textOut = new Text(composite, SWT.SINGLE | SWT.BORDER);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan = 9;
		textOut.setLayoutData(gridData);
		textOut.setEnabled(checkedOut); 

		fileButtonOut = new Button(composite, SWT.PUSH);
		fileButtonOut.setText("Browse");
		fileButtonOut.setToolTipText("Select Output File");
		GridData gridDataFBOut = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gridDataFBOut.horizontalAlignment = GridData.BEGINNING;
		fileButtonOut.setLayoutData(gridDataFBOut);

		fileButtonOut.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				composite.setEnabled(false);
				simuButton.setEnabled(false);
				doneButton.setEnabled(false);
				saveBatButton.setEnabled(false);
				loadBatButton.setEnabled(false);
				OK2Close = false;

				String fileName = NewFileGui("*.drw");
				if (!fileName.equals("")) {
					textOut.setText(fileName);
				}

			}
		});

		fileButtonOut.setEnabled(checkedOut);

		// 3D Graphics 
		createLabel(parent, composite, "Force 3D Graphics");

		// check box for 3D
		checkBox3D = new Button(composite, SWT.CHECK);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.BEGINNING;
		checkBox3D.setLayoutData(gridData);
		checkBox3D.setSelection(false);
		// Ticking 3D disables 2D and the s box, and unticking enables them again. The 2D listener
		// disables 3D in the same way but leaves s alone. Through the UI, at most one of the two
		// can be ticked.
		checkBox3D.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				if (checkBox3D.getSelection() == true) {
					checkBox2D.setEnabled(false);
					textAdvanceOverTime.setEnabled(false);
				} else if (checkBox3D.getSelection() == false){
					checkBox2D.setEnabled(true);
					textAdvanceOverTime.setEnabled(true);
				}
			}
		});

		// 2D Graphics 
		createLabel(parent, composite, "Force 2D Graphics:");

		// check box for 2D
		checkBox2D = new Button(composite, SWT.CHECK);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL_BOTH;
		checkBox2D.setLayoutData(gridData);
		checkBox2D.setSelection(false);
		checkBox2D.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				if (checkBox2D.getSelection() == true) {
					checkBox3D.setEnabled(false);
				} else if (checkBox2D.getSelection() == false){
					checkBox3D.setEnabled(true);
				}
			}
		});

		// view lattice
		createLabel(parent, composite, "View Lattice");

		// check box for view lattice
		checkBoxV = new Button(composite, SWT.CHECK);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.BEGINNING;
		checkBoxV.setLayoutData(gridData);
		checkBoxV.setSelection(false);
		checkBoxV.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(checkBoxV.getSelection() == false){
				} else if (checkBoxV.getSelection() == true){
				}
			}
		});

		createLabel(parent, composite, message3); //  advance over time lines

		colon1 = new Label(composite, SWT.NONE);
		colon1.setText("e:");

		textScale = new Text(composite, SWT.SINGLE | SWT.BORDER);
		// Caps the typed value at 12 characters.
		textScale.setTextLimit(12);
		GridData gridData1 = new GridData();
		gridData1.horizontalAlignment = GridData.BEGINNING;
		gridData1.widthHint = 85;
		gridData1.heightHint = 13;
		textScale.setLayoutData(gridData1);
		textScale.setEnabled(true);
		textScale.setToolTipText("e value:");
		textScale.setText("0");

		// arrow up/down keys step the value, never below 0
		textScale.addKeyListener(new KeyListener() {
			// The box is parsed on every key press, and any text that is not an integer, including
			// an empty box, clears it. For example, "4" with Up becomes "5". "0" with Down becomes
			// -1, which is reset to "0". "-3" with Up gives -2, which is also reset to "0".
			public void keyPressed(KeyEvent e) {
				try {
					Integer value = new Integer(textScale.getText());
					if (value.intValue() < 0)
						textScale.setText("0");

					if (e.keyCode == SWT.ARROW_UP) {
						value = new Integer(value.intValue() + 1);
						textScale.setText(value.toString());
					} else if (e.keyCode == SWT.ARROW_DOWN) {
						value = new Integer(value.intValue() - 1);
						textScale.setText(value.toString());
					}

					if (value.intValue() < 0)
						textScale.setText("0");
				} catch (Exception e1) {
					textScale.setText("");
				}
			}

			public void keyReleased(KeyEvent e) {
			}
		});

		colon1 = new Label(composite, SWT.NONE);
		colon1.setText("s:");

		textAdvanceOverTime = new Text(composite, SWT.SINGLE | SWT.BORDER);
		textAdvanceOverTime.setTextLimit(12);
		gridData1 = new GridData();
		gridData1.horizontalAlignment = GridData.BEGINNING;
		gridData1.widthHint = 85;
		textAdvanceOverTime.setLayoutData(gridData1);
		textAdvanceOverTime.setEnabled(true);
		textAdvanceOverTime.setToolTipText("S value:");
		textAdvanceOverTime.setText("0");

		textAdvanceOverTime.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				try {

					// There is no separate negative check before the arrow step here, but the
					// final check below has the same effect.
					Integer value = new Integer(textAdvanceOverTime.getText());

					if (e.keyCode == SWT.ARROW_UP) {
						value = new Integer(value.intValue() + 1);
						textAdvanceOverTime.setText(value.toString());
					} else if (e.keyCode == SWT.ARROW_DOWN) {
						value = new Integer(value.intValue() - 1);
						textAdvanceOverTime.setText(value.toString());
					}

					if (value.intValue() < 0)
						textAdvanceOverTime.setText("0");
				} catch (Exception e1) {
					textAdvanceOverTime.setText("");
				}
			}

			public void keyReleased(KeyEvent e) {
			}
		});

		// Advanced checkbox		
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

		// The toggle follows textAdv's enabled state, not the checkbox selection. The two stay in
		// step because both start from checkedAdv and Load .bat sets both together.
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

		// Comments		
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

		// Works like the Advanced toggle: the comment box's enabled state drives both itself and
		// checkedComment.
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

		//Button save .bat
		saveBatButton = new Button(composite, SWT.PUSH);
		saveBatButton.setText("Save as .bat");
		saveBatButton.setToolTipText("Save Settings to batch file");

		GridData gridDataSBB = new GridData();
		gridDataSBB.horizontalAlignment = GridData.END;
		gridDataSBB.horizontalSpan = 9;
		saveBatButton.setLayoutData(gridDataSBB);

		// SaveBatchFileGui restores the controls disabled here on every way it returns except one:
		// when the second collectParameters call inside its write step fails.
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

		//Button load .bat
		loadBatButton = new Button(composite, SWT.PUSH);
		loadBatButton.setText("Load .bat");
		loadBatButton.setToolTipText("Load Batch from file");

		GridData gridDataLBB = new GridData();
		gridDataLBB.horizontalAlignment = GridData.BEGINNING;
		loadBatButton.setLayoutData(gridDataLBB);

		// The chosen name is joined to path, so the batch file must be inside that folder.
		// Cancelling gives an empty name, which points the reader at the folder itself, and the
		// attempt ends in the catch below.
		loadBatButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					BufferedReader batchReader = new BufferedReader(
							new FileReader(new StringBuffer(path.toString())
									.append(NewFileGui("*.bat")).toString()));
					String command = null;
					// The first line is the argument string as written by SaveBatchFileGui.
					command = batchReader.readLine();
					System.out.println(new StringBuffer("\nloading: ").append(
							command).toString());

					try {
						String comments;

						// Skips ahead to the first line that starts with "rem" and takes the text
						// after its first four characters. With no such line, readLine returns
						// null, and the NullPointerException caught here leaves the comment fields
						// unchanged.
						comments = batchReader.readLine();
						while (!comments.trim().startsWith("rem")) {
							comments = batchReader.readLine();
						}
						textComment.setText(comments.substring(4));
						checkedComment = true;
						checkBoxComment.setSelection(checkedComment);
						textComment.setEnabled(checkedComment);
					} catch (NullPointerException e1) {
						e1.printStackTrace();
					}

					// Trace for " -2 -s4 -e3 -f"run.drw" -c"pal.col" -x": -s and -e give "4" and
					// "3" (the text from just after the flag to the next space). -f and -c run
					// from the flag to the end of the extension and become "run.drw" and "pal.col"
					// once the quotes are removed. " -x" becomes the advanced text.
					int indexStartS = -1; 
					int indexEndS = -1;
					int indexStartV = command.indexOf("-v"); 
					int indexStart2D = command.indexOf("-2"); 
					int indexStart3D = command.indexOf("-3");
					// -s is only looked for when -2 is present, matching how collectParameters
					// emits it.
					if(indexStart2D != -1){
						indexStartS = command.indexOf("-s"); 
						indexEndS = command.indexOf(" ", indexStartS+1 ); 
					}
								
					// e value
					int indexStartE = command.indexOf("-e");
					// The e value ends at the next space. A saved line always has -f after -e, so
					// a space is always there.
					int indexEndE = command.indexOf(" ", indexStartE+1 ); 

					// drw file
					int indexStartdrw = command.indexOf("-f");
					// Only all lower case or all upper case extensions are recognised, as in
					// checkExtention.
					int indexEnddrw = command.indexOf(".drw");
					if (indexEnddrw == -1) {
						indexEnddrw = command.indexOf(".DRW");
					}

					// palette file
					int indexStartCOL = command.indexOf("-c");
					int indexEndCOL = command.indexOf(".col");
					if (indexEndCOL == -1) {
						indexEndCOL = command.indexOf(".COL");
					}

					if(indexStart2D != -1){
						// it is 2d 
						checkBox2D.setSelection(true);
						textAdvanceOverTime.setText(
								command.substring(indexStartS + 2, indexEndS)
										.trim());
						checkBox3D.setEnabled(false);
					} else if (indexStart3D != -1){
						checkBox3D.setSelection(true);
						// disable 2d and s option 
						checkBox2D.setEnabled(false);
						textAdvanceOverTime.setEnabled(false);
					}
					
					// only set these values if there is an e value
					if(indexStartE != -1){
						textScale.setText(
								command.substring(indexStartE + 2, indexEndE)
										.trim());
					}

					// advanced options
					if (indexEndCOL + 5 < command.length()) {
						checkBoxAdv.setSelection(true);
						textAdv.setEnabled(true);
						textAdv.setText(command.substring(indexEndCOL + 5,
								command.length()).trim());
					}				
					
					if(indexStartV != -1){
						// view lattice
						checkBoxV.setSelection(true);
					}
					
					if (indexStartdrw != -1) {
						textOut.setText(command.substring(indexStartdrw + 2,
								indexEnddrw + 4).trim().replace("\"", ""));
					} else {
						textOut.setText("");
					}

					if (indexStartCOL != -1) {
						textPalette.setText(command.substring(indexStartCOL + 2,
								indexEndCOL + 4).trim().replace("\"", ""));
					} else {
						textPalette.setText("");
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
	 * Returning true without closing makes any close that goes through this method, such as the
	 * window close, do nothing while OK2Close is false.
	 */
	public boolean close() {

		if (OK2Close) {
			boolean returnValue = super.close();
			return returnValue;
		} else
			return true;
	}

	/**
	 * Replace the trailing digits of "fileName" with the number "n"
	 */
	private String setDigit(String fileName, int n) {

		boolean done = false;
		String test = new String(fileName);

		char c = test.charAt(fileName.length() - 1);

		while (!done) {
			if (c >= '0' && c <= '9') { // is a digit 0 - 9
				test = test.substring(0, test.length() - 1);
				c = test.length() == 0 ? ' ' : test.charAt(test.length() - 1);
			} else {
				done = true; // last character is not a digit
			}
		}

		test = test.trim();
		test = test.concat(Integer.toString(n));
		return test;
	}

	/**
	 * Collect all digits of "fileName" into a number string, "0" if there are none
	 */
	private String testString(String fileName) {

		String number = new String("");
		boolean done = false;
		String test = new String(fileName);

		char c = test.charAt(0);
		int counter = test.length();
		while (!done) {
			counter--;
			if (c >= '0' && c <= '9') { // is a digit 0 - 9
				number = number.concat(String.valueOf(c));
			}
			if (counter != 0) {
				test = test.substring(1, test.length());
				c = test.charAt(0);
			}
			if (counter == 0) {
				done = true;
			}
		}

		if (number.equals("")) {
			number = "0";
		}

		number = number.trim();
		return number;
	}

	/**
	 * Opens a file dialog filtered to one pattern, starting in path, and disables the dialog's
	 * controls while it is open. Afterwards it enables them all again, including both batch
	 * buttons, and returns just the file name, which is empty when the user cancels.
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
	 * Checks the inputs before asking for a file name. If they are invalid, it restores the
	 * controls the button handler disabled and returns without saving.
	 */
	final void SaveBatchFileGui(String filter) {

		String param[] = new String[10];

		String Command = collectParameters();
		if (Command == null) {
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

			// The .bat suffix is removed so it can be added back once. "x.BAT" is not stripped and
			// would be saved as "x.BAT.bat".
			if (fileName.endsWith(".bat")) {
				fileName = fileName.substring(0, fileName.length() - 4);
			}

			if (fileName == "") { // empty when the user hits cancel
				fileDialog.setFilterPath("");
				fileDialog.setFilterExtensions(null);
				composite.setEnabled(true);
				simuButton.setEnabled(true);
				doneButton.setEnabled(true);

				saveBatButton.setEnabled(true);
				loadBatButton.setEnabled(true);
				OK2Close = true;

				return;

			} else {

				File existFile = new File(new StringBuffer(path.toString())
						.append(fileName).append(".bat").toString());
				boolean cancelled = false;

				//check whether file exists
				if (existFile.exists()) {

					IPreferenceStore store = ZalraVikPlugin.getDefault()
							.getPreferenceStore();

					// batchChoice 3 asks the user and 2 numbers the file automatically. Any other
					// value, including 1, falls through to overwriting the existing file.
					if (store.getInt("batchChoice") == 3) {
						//ask user what do to  
						OverwriteGui ovG = new OverwriteGui(new Shell());
						ovG.open();

						// The branches treat 0 as cancel, 1 as overwrite and 2 as save under a new
						// number.
						if (ovG.buttonPressed() == 0) {
							//cancelled
							System.out.print("canceled saving bat");
							cancelled = true;
							composite.setEnabled(true);
							simuButton.setEnabled(true);
							doneButton.setEnabled(true);

							saveBatButton.setEnabled(true);
							loadBatButton.setEnabled(true);
							OK2Close = true;
						}

						// The new number is all digits of the name plus one, replacing the name's
						// trailing digits. Example: if run7.bat exists, the next name is "run8".
						// If that exists, the loop tries "run9", and so on. A name with no digits,
						// "run", gives "run1".
						if (ovG.buttonPressed() == 2) {

							//convert to number and increment 
							boolean looking = true;
							int n = 0;
							while (looking) {

								n = Integer.valueOf(testString(fileName));
								n++;
								String temp = setDigit(fileName, n);

								File existFileCount = new File(new StringBuffer(
										path.toString()).append(temp).append(
										".bat").toString());
								System.out.println(new StringBuffer(path
										.toString()).append(temp).append(".bat")
										.toString());

								fileName = temp;

								if (!existFileCount.exists()) { //no longer exists
									looking = false;

									// The message is shown before the file is written below.
									MessageBox mbox = new MessageBox(
											new Shell(), SWT.ICON_INFORMATION
													| SWT.OK);
									mbox.setText("Saving File");
									mbox.setMessage(new StringBuffer(
											"The file has been saved as ")
											.append(fileName).append(".bat")
											.toString());

									mbox.open();
									composite.setEnabled(true);
									simuButton.setEnabled(true);
									doneButton.setEnabled(true);

									saveBatButton.setEnabled(true);
									loadBatButton.setEnabled(true);
								}
							}

							// Saving the choice makes later saves skip the question.
							if (ovG.noAskAgain()) {
								store.setValue("batchChoice", 2);
							}

						}

						if (ovG.buttonPressed() == 1) {
							//overwrite

							if (ovG.noAskAgain()) {
								store.setValue("batchChoice", 1);
							}
						}

					} else if (store.getInt("batchChoice") == 2) {

						//only increment, the user already chose this
						boolean looking = true;
						int n = 0;
						// Example: if run.bat and run-1.bat both exist, n goes to 2 and the file
						// is saved as run-2.bat.
						while (looking) {
							n++;

							File existFileCount = new File(new StringBuffer(path
									.toString()).append(fileName).append("-")
									.append(n).append(".bat").toString());
							System.out.println(new StringBuffer(path.toString())
									.append(fileName).append("-").append(n)
									.append(".bat").toString());

							if (!existFileCount.exists()) {
								looking = false;

								fileName = fileName.concat(new StringBuffer("-").append(
										Integer.toString(n)).toString());
							}
						}
					}
				}

				// The batch file holds three lines: the argument string, "rem " plus the comment,
				// and "pause". Load .bat reads the first line and the first rem line back.
				if (cancelled != true) {

					composite.setEnabled(false);
					simuButton.setEnabled(false);
					doneButton.setEnabled(false);
					OK2Close = false;

					FileWriter batchFile = new FileWriter(new StringBuffer(
							path.toString()).append(fileName).append(".bat")
							.toString());

					System.out.println(new StringBuffer(path.toString()).append(
							fileName).append(".bat").toString());
					// The parameters are collected and checked again here. A null result closes
					// the writer and returns.
					String command = collectParameters();

					if (command == null) {
						batchFile.close();
						return;
					}

					System.out.println(command);
					batchFile.write(new StringBuffer(command).append("\n")
							.toString());
					// The comment line is written whether or not the comment box is ticked. An
					// empty comment gives "rem ", which loads back as an empty comment with the
					// checkbox ticked.
					batchFile.write(new StringBuffer("rem ").append(
							textComment.getText()).append("\n").toString());
					batchFile.write("pause");
					batchFile.close();

					composite.setEnabled(true);
					simuButton.setEnabled(true);
					doneButton.setEnabled(true);

					saveBatButton.setEnabled(true);
					loadBatButton.setEnabled(true);

					OK2Close = true;
				} //close not canceled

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
