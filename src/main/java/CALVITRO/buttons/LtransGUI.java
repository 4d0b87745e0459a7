/*
 * Provides a dialog that collects a lattice model file (.ma), a result name, a lattice conversion
 * type and optional parse-info and extra arguments, then runs ltrans.exe once per rule section of
 * the model and stitches the translated sections into the result file. Proceed validates the
 * inputs with checkParameters and splits the model into numbered ruleN.ma files with readFile. It
 * then starts a RunSimu thread, which runs a temporary batch file for each rule file, waits for
 * it, and finally calls putFileTogether. The worker and the UI thread share simuProcess,
 * simuKilled and the button widgets, and the worker touches widgets only through Display.syncExec.
 * Settings can also be saved as a .bat file holding the argument line and a rem comment, and read
 * back by the string parser in the Load .bat handler.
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class LtransGUI extends Dialog {

	/**
	 * Number of ruleN.ma files written by readFile, which only ever increments it. RunSimu runs
	 * ltrans for 1..fileCount, and putFileTogether stops substituting sections once it has used
	 * that many.
	 */
	private int fileCount;
	private Shell parent;
	private String title; // the dialog's title

	private String message1;

	private String message2;

	private String message3;

	private String message4;

	private String message5;

	private String parseInfo;

	private String resultFile;

	private String hexagonal;

	private String triangular;

	private String coupleMessage;

	/**
	 * Model file name after checkExtention, set by checkParameters and used in the quoted -m
	 * argument of a saved batch line.
	 */
	private String maFileName;

	/**
	 * Parse-info file name with .txt ensured, or null if the parse-info field was never enabled
	 * during validation.
	 */
	private String prsInfoName;

	/**
	 * Either "-thexagonal" or "-ttriangular", passed to ltrans as the conversion argument.
	 */
	private String conversionType;

	/**
	 * Raw trimmed text of the advanced field, appended as-is after the other arguments.
	 */
	private String advOption;

	// Buttons
	Button simuButton;

	Button doneButton;

	Button killButton;

	Button parseInfoButton;

	private Button saveSetButton;

	private Button loadSetButton;

	/** Buttons **/
	Button saveBatButton;

	Button loadBatButton;

	/** Check Boxs **/
	Button checkBoxAdv;

	Button checkBoxHex;

	Button checkBoxTrian;

	Button checkBoxparseInfo;

	Button checkBoxComment;

	/** Text boxs **/
	Text textMa;

	Text textResult;

	Text textparseInfo;

	Text textAdv;

	Text textComment;

	/** Class Variables **/
	static boolean checkedparseInfo = false;

	static boolean checkedAdv = false;

	static boolean checkedComment = false;

	/**
	 * Set by the Kill handler on the UI thread; RunSimu reads and clears it only after its whole
	 * loop has finished.
	 */
	boolean simuKilled = false;

	private RunSimu rsimu;

	/**
	 * The cmd process for the rule file currently being translated; it is replaced on each loop
	 * pass, and Kill destroys whichever one is current.
	 */
	Process simuProcess;

	/**
	 * Model folder. Its text is concatenated directly with file names in many places, so those
	 * names resolve correctly only when the text ends with a separator.
	 */
	IPath path;

	/**
	 * Folder prefix of ltrans.exe, also joined by plain concatenation.
	 */
	private IPath internalPath;

	Composite composite;

	private int n;

	/**
	 * While false, close() leaves the dialog open. It is cleared for the duration of file dialogs
	 * and batch saving.
	 */
	boolean OK2Close = true;

	/**
	 * Puts a line of text into the console document; it is queued with syncExec because the worker
	 * thread must not touch the document directly.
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
	 * Worker thread that runs the translation so the UI stays responsive. It reads the validated
	 * settings and the path from gui, and it changes widgets only inside syncExec blocks.
	 */
	static class RunSimu extends Thread {

		Dialog d;

		String command;

		String maFile;

		String resultFile;

		final LtransGUI gui;

		public RunSimu(LtransGUI gui, Dialog d, String maFile,
				String resultFile) {
			this.gui = gui;
			this.d = d;
			this.maFile = maFile;
			this.resultFile = resultFile;
		}

		public void run() {
			try {

				ConsoleDocument.getCDOS();
				IContainer container = ResourcesPlugin.getWorkspace().getRoot()
						.getContainerForLocation(gui.path);

				// Indices start at 1 to match the rule1.ma, rule2.ma, … names readFile created.
				for (int i = 1; i < gui.fileCount + 1; i++) {
					this.command = collectParameters(i);
					System.out
							.println(new StringBuffer("button pressed ").append(
									this.command).toString());

					if (this.command == null) {
						return;
					}

					// A fresh tempSimu.bat is written for each rule file. Quoting the exe path
					// keeps spaces in internalPath from splitting the command.
					FileWriter tempFile = new FileWriter(gui.path.append(
							"tempSimu.bat").toString());

					System.out.println(new StringBuffer("command: ").append(
							this.command).toString());

					tempFile.write(new StringBuffer("\"").append(
							gui.internalPath).append("ltrans.exe\" ").append(
							this.command).toString());
					tempFile.close();

					// cmd runs in the model folder, so the relative rule, trans and parse-info
					// names in the arguments resolve there.
					gui.simuProcess = Runtime.getRuntime().exec(
							new StringBuffer("cmd /c \"").append(
									gui.path.toString()).append("tempSimu.bat\"")
									.toString(), null,
							new File(gui.path.toString()));

					// Both streams are drained on their own threads before waitFor, so a full
					// output pipe cannot stall the child process.
					StreamHandler outputHandler = new StreamHandler(
							gui.simuProcess.getInputStream(), "OUTPUT", true);
					StreamHandler errorHandler = new StreamHandler(
							gui.simuProcess.getErrorStream(), "ERROR", true);
					outputHandler.start();
					errorHandler.start();
					gui.simuProcess.waitFor();

					// The refresh makes the workspace aware of the new batch file before it is
					// deleted through its IFile handle.
					container.refreshLocal(IResource.DEPTH_ONE, null);
					IFile fileDel = ResourcesPlugin.getWorkspace().getRoot()
							.getFileForLocation(gui.path.append("tempSimu.bat"));
					fileDel.delete(true, null);

				}

				// Kill only ends the current process, so the loop may still have run the remaining
				// rule files before this notice is printed.
				if (gui.simuKilled) {
					Display.getDefault().syncExec(
							gui.new conWrite(
									"***User has killed the simulation***\n"));
					gui.simuKilled = false;
				}
				// Merging happens after every rule file has been processed; the second refresh
				// makes the result file visible in the workspace.
				this.putFileTogether();
				container.refreshLocal(IResource.DEPTH_ONE, null);

				// Gives the buttons back and closes the dialog. close() honours this only while
				// OK2Close is true.
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						gui.doneButton.setEnabled(true);
						gui.killButton.setEnabled(false);
						gui.simuButton.setEnabled(true);
						d.close();
					}
				});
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

		/**
		 * Copies the original model into the result file but swaps the body of each "-rule]"
		 * section for the matching transN.ma. Example: "[top]", "[cell-rule]" and "[other]" give
		 * "[top]" and its lines unchanged, then "[cell-rule]" with trans1.ma's lines and a blank
		 * line, then "[other]" unchanged. trans1.ma and rule1.ma are then deleted.
		 */
		public void putFileTogether() {
			int filesRead = 0;
			boolean write = true;
			System.out.println("puting files together");
			try {
				FileWriter i = new FileWriter(new StringBuffer(String
						.valueOf(gui.path.toString())).append(
						this.resultFile).toString());

				BufferedReader newFile = new BufferedReader(new FileReader(
						new StringBuffer(String.valueOf(gui.path.toString()))
								.append(this.maFile).toString()));

				String line = newFile.readLine();
				while (line != null) {
					System.out.println(line);

					// Substitution happens only while fewer than fileCount sections have been
					// used. Setting write to false drops the section's original lines until the
					// next ordinary header.
					if ((line.startsWith("["))
							&& (line.trim().endsWith("-rule]"))
							&& (filesRead != gui.fileCount)) {
						write = false;
						filesRead++;
						System.out.println("write = false\n");
						// open file
						BufferedReader subfile = new BufferedReader(
								new FileReader(new StringBuffer(String
										.valueOf(gui.path.toString()))
										.append("trans").append(filesRead)
										.append(".ma").toString()));
						i.write(new StringBuffer(String.valueOf(line)).append(
								"\n").toString());
						String tempLine = subfile.readLine();
						while (tempLine != null) {
							i.write(new StringBuffer(String.valueOf(tempLine))
									.append("\n").toString());
							tempLine = subfile.readLine();
						}
						i.write("\n");
						subfile.close();
						// close file and delete

						new File(new StringBuffer(String.valueOf(gui.path
								.toString())).append("trans").append(filesRead)
								.append(".ma").toString()).delete();
						new File(new StringBuffer(String.valueOf(gui.path
								.toString())).append("rule").append(filesRead)
								.append(".ma").toString()).delete();
					}

					// An ordinary header ends a skipped rule section. A further "-rule]" header
					// met after fileCount sections leaves write as it was.
					if (line.startsWith("[") && !line.trim().endsWith("-rule]"))
						write = true;
					if (write) {
						System.out.println("still writing");
						i.write(new StringBuffer(String.valueOf(line)).append(
								"\n").toString());
					}
					line = newFile.readLine();
				}
				newFile.close();
				i.close();
			} catch (Exception e) {
				System.out.println("error");
				e.printStackTrace();
			}
		}

		// Builds the ltrans arguments for the numbered rule file.
		public String collectParameters(int count) {
			// Example for count 2 with hexagonal and no other options: " -mrule2.ma -thexagonal
			// -otrans2.ma ", with leading, separating and trailing spaces and no quotes, since the
			// names are plain.
			String param[] = new String[9];
			param[0] = new StringBuffer("-mrule").append(count).append(".ma")
					.toString();

			if (gui.conversionType != null)
				param[1] = gui.conversionType;

			param[2] = new StringBuffer("-otrans").append(count)
					.append(".ma").toString();

			// The count is put before the name, so each run writes its own parse file, e.g.
			// "-p1parsingDetails.txt", "-p2parsingDetails.txt".
			if (gui.prsInfoName != null)
				param[3] = new StringBuffer("-p").append(count).append(
						gui.prsInfoName).toString();

			if (gui.advOption != null)
				param[4] = gui.advOption;

			// Only slots 0 to 4 are read, in fixed order; unset slots are skipped, so no doubled
			// spaces appear.
			String combine = "";
			for (int n = 0; n < 5; n++) {
				if (param[n] != null)
					combine = new StringBuffer(String.valueOf(combine)).append(
							" ").append(param[n]).toString();
			}
			combine = combine.concat(" ");
			return combine;
		}
	}

	/**
	 * Creates the lattice translator dialog.
	 */
	public LtransGUI(Shell parentShell, IPath path, IPath internalPath) {
		super(parentShell);
		this.parent = parentShell;

		title = "Lattice Translator";

		message1 = "Model file (.ma)";

		message4 = "Advanced Users Only. Enter desired parameters";
		message5 = "Comments";

		parseInfo = "Save Detailed Parsing Info (.txt)";

		resultFile = "Resulting Model file (.ma)";
		hexagonal = "Hexagonal to Square";
		triangular = "Triangular to Square";
		fileCount = 0;
		OK2Close = true;

		// Both paths are kept as given and later joined by string concatenation.
		this.internalPath = internalPath;
		this.path = path;

	}

	/**
	 * Returns true and shows an error when the box is empty. It also re-enables the dialog and its
	 * buttons, because callers may already have disabled them before validating.
	 */
	private boolean isEmpty(String parameter, Text textBox) {
		String value = textBox.getText();
		// Only zero length counts as empty; a value of spaces passes here and later trims to an
		// empty name.
		if (value.length() == 0) {
			MessageBox mbox = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.OK);
			mbox.setText("Error");
			mbox.setMessage(new StringBuffer(String.valueOf(parameter))
					.append(" is not entered").toString());
			mbox.open();

			composite.setEnabled(true);
			doneButton.setEnabled(true);
			killButton.setEnabled(false);
			simuButton.setEnabled(true);
			saveBatButton.setEnabled(true);
			loadBatButton.setEnabled(true);

			OK2Close = true;

			doneButton.setEnabled(true);
			killButton.setEnabled(false);
			simuButton.setEnabled(true);

			return true;
		}
		return false;
	}

	/**
	 * Searches the members of the container at path for a file whose name matches
	 * case-insensitively. It shows errMsg and returns false if none matches, and shows a generic
	 * message if the folder can't be listed.
	 */
	private boolean checkFileExistence(String file, String errMsg) {
		// Assumes the active page's input is the workspace root; any other input makes this cast
		// throw.
		IWorkspaceRoot root = (IWorkspaceRoot) PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage().getInput();
		IFile fileHandle = null;
		try {
			IResource[] files = root.getContainerForLocation(path).members();
			for (int i = 0; i < files.length; i++) {
				if ((files[i] instanceof IFile)
						&& (files[i].getName().equalsIgnoreCase(file))) {
					fileHandle = (IFile) files[i];
					break;
				}
			}
			if (fileHandle == null) {
				// show an error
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

	/**
	 * Trims the text and appends the extension unless it already ends with it in lower or upper
	 * case. "model" gives "model.ma", "OUT.MA" stays unchanged, and "x.Ma" gives "x.Ma.ma".
	 */
	public String checkExtention(Text name, String extention) {
		String fileName = name.getText().trim();

		if ((!fileName.endsWith(extention))
				&& (!fileName.endsWith(extention.toUpperCase())))
			return fileName.concat(extention);
		return fileName;
	}

	/**
	 * Checks run in a fixed order and stop at the first failure: both names present, model present
	 * in the folder, parse-info name, conversion type, then the advanced text. Each failing branch
	 * has already shown its own message.
	 */
	public boolean checkParameters() {
		if ((isEmpty("Model file", textMa))
				|| (isEmpty("Results file", textResult))) {
			return false;
		}
		this.maFileName = checkExtention(textMa, ".ma");
		if (!checkFileExistence(this.maFileName, "Ma file does not exist"))
			return false;

		if (textparseInfo.getEnabled()) {
			if (isEmpty("parseInfo value", textparseInfo))
				return false;
			this.prsInfoName = checkExtention(textparseInfo, ".txt");
		}

		// If both radio buttons were somehow selected, hexagonal would take precedence.
		if ((checkBoxHex.getEnabled()) && (checkBoxHex.getSelection()))
			this.conversionType = "-thexagonal";
		else if ((checkBoxTrian.getEnabled()) && (checkBoxTrian.getSelection())) {
			this.conversionType = "-ttriangular";
		} else {
			MessageBox mbox = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.OK);
			mbox.setText("Simulation Stopped");
			mbox.setMessage("Conversion type is not selected");
			mbox.open();

			doneButton.setEnabled(true);
			killButton.setEnabled(false);
			simuButton.setEnabled(true);
			return false;
		}

		if (textAdv.getEnabled()) {
			if (isEmpty("advanced value", textAdv)) {
				return false;
			}

			this.advOption = this.textAdv.getText().trim();

		}

		return true;
	}

	/**
	 * Builds the argument line stored in a saved batch file. For model "model", result "out.ma"
	 * and hexagonal it gives " -m\"model.ma\" -thexagonal -o\"out.ma\" "; returns null when
	 * validation fails.
	 */
	public String collectParameters() {
		String param[] = new String[9];
		if (!checkParameters())
			return null;
		// Unlike the worker's line, these names are quoted, and the Load .bat parser strips the
		// quotes again.
		param[0] = new StringBuffer("-m\"").append(this.maFileName).append("\"")
				.toString();

		if (this.conversionType != null)
			param[1] = this.conversionType;

		param[2] = new StringBuffer("-o\"").append(checkExtention(textResult, ".ma"))
				.append("\"").toString();

		if (this.prsInfoName != null)
			param[3] = new StringBuffer("-p\"").append(this.prsInfoName).append("\"")
					.toString();
		if (this.advOption != null)
			param[4] = this.advOption;

		String combine = "";
		for (int n = 0; n < 5; n++) {

			if (param[n] != null) {
				combine = new StringBuffer(String.valueOf(combine)).append(" ")
						.append(param[n]).toString();
			}
		}

		combine = combine.concat(" ");

		return combine;
	}

	/**
	 * Close and Proceed are handled here. Kill also arrives here with STOP_ID but is handled by
	 * its own selection listener.
	 */
	protected void buttonPressed(int buttonId) {

		if (buttonId == IDialogConstants.CLOSE_ID) {
			OK2Close = true;
			close();
		}

		if (buttonId == IDialogConstants.PROCEED_ID) {

			if (!this.checkParameters())
				return;

			if (!readFile())
				return;

			killButton.setEnabled(true);
			simuButton.setEnabled(false);
			doneButton.setEnabled(false);

			// Model and result names are recomputed from the text boxes with the same extension
			// rule used during validation.
			rsimu = new RunSimu(this, this, checkExtention(textMa, ".ma"),
					checkExtention(textResult, ".ma"));
			rsimu.start();
		}

		// JFace's Dialog only acts on OK and Cancel ids, none of which this dialog creates, so
		// this call adds no behaviour for these buttons.
		super.buttonPressed(buttonId);
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		this.parent = shell;
		if (title != null) {
			shell.setText(title);
		}
	}

	/**
	 * Splits the model into rule files: each header starting with "[" and ending with "-rule]"
	 * opens the next ruleN.ma in path and increments fileCount. Returns false if reading or
	 * writing throws.
	 */
	public boolean readFile() {
		FileWriter tempFile = null;
		try {
			BufferedReader fileStream = new BufferedReader(new FileReader(path
					.append(this.checkExtention(textMa, ".ma")).toString()));

			String line = fileStream.readLine();

			while (line != null) {
				System.out.println(line);

				// The previous rule file is closed before the next one is opened, so only one
				// writer is open at a time.
				if ((line.startsWith("[")) && (line.trim().endsWith("-rule]"))) {
					System.out.println("\ncreate file");
					if (tempFile != null)
						tempFile.close();
					fileCount++;
					tempFile = new FileWriter(path.append(
							new StringBuffer("rule").append(fileCount)
									.append(".ma").toString()).toString());
				}

				// Lines starting with "rule" go into the most recently opened file, even after a
				// later ordinary header. Such a line before any rule header meets a null writer,
				// which throws, and the method returns false.
				if (line.startsWith("rule")) {
					tempFile.write(new StringBuffer(String.valueOf(line))
							.append("\n").toString());
					System.out.println("-writing");

				}
				line = fileStream.readLine();
			}

			if (tempFile != null) {
				tempFile.close();
			}
			return true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Button ids control the order of the buttons in the bar; the boolean marks each as a
	 * default-capable button.
	 */
	protected void createButtonsForButtonBar(Composite parent) {

		simuButton = createButton(parent, IDialogConstants.PROCEED_ID,
				IDialogConstants.PROCEED_LABEL, true);
		// buttonPressed disables Proceed and Close and enables Kill when the run starts.

		doneButton = createButton(parent, IDialogConstants.CLOSE_ID,
				IDialogConstants.CLOSE_LABEL, true);

		killButton = createButton(parent, IDialogConstants.STOP_ID, "Kill",
				true);
		// Destroys the current cmd process, then scans "ps" output for entries mentioning the
		// model folder and sends "kill -9" to each, so that a running ltrans child can also be
		// stopped.
		killButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {

				if (simuProcess != null) simuProcess.destroy();

				try {

					Process lookProcess = Runtime.getRuntime().exec("ps");
					BufferedReader bf = new BufferedReader(
							new InputStreamReader(lookProcess.getInputStream()));
					String msg = null;
					while ((msg = bf.readLine()) != null) {

						// The first two characters of the path text are dropped before matching.
						// The id is read from the line after dropping its first two characters and
						// trimming, up to the first space.
						if (msg.indexOf(path.toString().substring(2)) != -1) {
							msg = msg.substring(2).trim();
							Runtime
									.getRuntime()
									.exec(
											new StringBuffer("kill -9 ")
													.append(
															msg.substring(
																	0,
																	msg
																			.indexOf(" ")))
													.toString());
						}
					}

				} catch (IOException e1) {
					e1.printStackTrace();
				}

				// The flag lets the worker report the kill once its loop ends.
				doneButton.setEnabled(true);
				killButton.setEnabled(false);
				simuButton.setEnabled(true);
				simuKilled = true;

			}
		});

		killButton.setEnabled(false);

		// textMa already exists here because JFace builds the dialog area before the button bar.
		textMa.setFocus();
	}

	protected Control createDialogArea(Composite parent) {

		// Ten columns: labels span all ten, each text box spans nine with a Browse button in the
		// last column, and the parse-info row uses checkbox 1 + text 8 + button 1.
		composite = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 10;
		composite.setLayout(gridLayout);

		createLabel(parent, composite, message1);
		textMa = new Text(composite, SWT.SINGLE | SWT.BORDER);
		textMa.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				IWorkspaceRoot root = (IWorkspaceRoot) PlatformUI
						.getWorkbench().getActiveWorkbenchWindow()
						.getActivePage().getInput();
				try {
					IFile dropFile = null;
					IResource[] files = root.getContainerForLocation(path)
							.members();
					for (int i = 0; i < files.length; i++) {
						if ((files[i] instanceof IFile)
								&& (files[i]
										.getName()
										.equalsIgnoreCase(checkExtention(
												textMa, ".ma")))) {
							dropFile = (IFile) files[i];
							return;
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				return;
			}
		});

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
		// The Browse buttons disable the dialog and block closing before the file dialog opens;
		// NewFileGui enables everything again after it returns.
		fileButtonMa.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				composite.setEnabled(false);
				simuButton.setEnabled(false);
				doneButton.setEnabled(false);
				saveBatButton.setEnabled(false);
				loadBatButton.setEnabled(false);
				OK2Close = false;
				String fileName = NewFileGui("*.ma");
				if (!fileName.equals("")) {
					textMa.setText(fileName);
				}

			}
		});

		createLabel(parent, composite, resultFile);
		textResult = new Text(composite, SWT.SINGLE | SWT.BORDER);
		textResult.setBackground(c);

		gridData = new GridData();
		gridData.horizontalSpan = 9;
		gridData.widthHint = convertHorizontalDLUsToPixels(300);
		textResult.setLayoutData(gridData);

		Button fileButtonBmp = new Button(composite, SWT.PUSH);
		fileButtonBmp.setText("Browse");
		fileButtonBmp.setToolTipText("Select .ma File");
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
				String fileName = NewFileGui("*.ma");
				if (!fileName.equals("")) {
					textResult.setText(fileName);
				}

			}
		});

		createLabel(parent, composite, parseInfo);
		this.checkBoxparseInfo = createCheckBoxButton(composite, false);
		// The toggle follows the text field's enabled state rather than the checkbox selection,
		// and checkParameters tests the same enabled state.
		checkBoxparseInfo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (textparseInfo.getEnabled()) {
					textparseInfo.setEnabled(false);
					checkedparseInfo = false;
					parseInfoButton.setEnabled(false);
				} else {
					textparseInfo.setEnabled(true);
					checkedparseInfo = true;
					parseInfoButton.setEnabled(true);
				}
			}
		});

		this.textparseInfo = new Text(composite, SWT.SINGLE | SWT.BORDER);
		this.textparseInfo.setText("parsingDetails.txt");
		gridData = new GridData();
		gridData.horizontalSpan = 8;
		gridData.horizontalAlignment = GridData.FILL;
		textparseInfo.setLayoutData(gridData);
		textparseInfo.setEnabled(false);

		parseInfoButton = new Button(composite, SWT.PUSH);
		parseInfoButton.setText("Browse");
		parseInfoButton.setToolTipText("Select .txt File");
		GridData gridDataFB = new GridData();
		gridDataFB.horizontalAlignment = GridData.BEGINNING;
		parseInfoButton.setLayoutData(gridDataFB);
		parseInfoButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				composite.setEnabled(false);
				simuButton.setEnabled(false);
				doneButton.setEnabled(false);
				saveBatButton.setEnabled(false);
				loadBatButton.setEnabled(false);
				OK2Close = false;
				String fileName = NewFileGui("*.txt");
				if (!fileName.equals("")) {
					textparseInfo.setText(fileName);
				}
			}
		});

		createLabel(parent, composite, "Select lattice transformation:");
		checkBoxTrian = createRadioButton(composite, false);
		checkBoxTrian.setSelection(false);
		createLabel(parent, composite, triangular, 9);

		checkBoxHex = createRadioButton(composite, false);
		checkBoxHex.setSelection(false);
		createLabel(parent, composite, hexagonal, 9);

		createLabel(parent, composite, message4);
		// The initial state comes from the static flag, so a previous dialog's choice carries
		// over.
		this.checkBoxAdv = createCheckBoxButton(composite, checkedAdv);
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

		this.textAdv = new Text(composite, SWT.SINGLE | SWT.BORDER);
		GridData gridData18 = new GridData();
		gridData18.horizontalAlignment = GridData.FILL;
		gridData18.grabExcessHorizontalSpace = true;
		gridData18.horizontalSpan = 9;
		textAdv.setLayoutData(gridData18);
		textAdv.setEnabled(checkedAdv);

		createLabel(parent, composite, message5);
		this.checkBoxComment = createCheckBoxButton(composite, false);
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

		this.textComment = new Text(composite, SWT.SINGLE | SWT.BORDER);
		GridData gridData21 = new GridData();
		gridData21.horizontalSpan = 9;
		gridData21.horizontalAlignment = GridData.FILL;
		gridData21.grabExcessHorizontalSpace = true;
		textComment.setLayoutData(gridData21);
		textComment.setEnabled(false);

		// Saving first validates the inputs; SaveBatchFileGui re-enables the controls on every
		// exit path it takes.
		saveBatButton = new Button(composite, SWT.PUSH);
		saveBatButton.setText("Save as .bat");
		saveBatButton.setToolTipText("Save Settings to batch file");
		GridData gridDataSBB = new GridData();
		gridDataSBB.horizontalAlignment = GridData.END;
		gridDataSBB.horizontalSpan = 9;
		saveBatButton.setLayoutData(gridDataSBB);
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
		// Reads a batch file saved by this dialog: the first line is the argument line and the
		// first later "rem" line is the comment. A cancelled choice makes NewFileGui return "", so
		// the reader opens the folder itself, which fails and ends in the catch below.
		loadBatButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					BufferedReader batchReader = new BufferedReader(
							new FileReader(new StringBuffer(String
									.valueOf(path.toString())).append(
									NewFileGui("*.bat")).toString()));

					String command = null;
					command = batchReader.readLine();

					System.out.println(new StringBuffer("\nloading: ").append(
							command).toString());
					String comments;
					try {
						comments = batchReader.readLine();
						// With no rem line, readLine eventually returns null and trim throws. That
						// exception is caught here, so argument parsing still goes ahead.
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

					// Example: " -m\"model.ma\" -thexagonal -o\"out.ma\" ". "-m" is at 1 and ".ma"
					// at 9, so substring(3, 12) is "\"model.ma" and removing quotes gives
					// "model.ma"; "-o" is at 26, ".ma" at 32, and the result is "out.ma".
					int indexStartMa = command.indexOf("-m");

					int indexEndMa = command.indexOf(".MA");
					
					
					// The lower-case match is used when there is no upper-case one, or when the
					// lower-case one comes first.
					if ((indexEndMa == -1)
							|| ((command.indexOf(".ma") < indexEndMa) && (command
									.indexOf(".ma") != -1)))
						indexEndMa = command.indexOf(".ma");

					int indexStrtConversion = command.indexOf("-t");
					int indexEndConversion = command.indexOf(" ",
							indexStrtConversion);

					int indexStartMa2 = command.indexOf("-o", indexEndConversion);
					int indexEndMa2 = command.indexOf(".MA", indexStartMa2);
					if ((indexEndMa2 == -1)
							|| ((command.indexOf(".ma", indexStartMa2) > indexEndMa2) && (command
									.indexOf(".ma", indexStartMa2) != -1)))
						indexEndMa2 = command.indexOf(".ma", indexStartMa2);

					// The search starts after the result name, so a "-p" inside the model or
					// result name is not taken for the parse-info argument. If no "-p" is found,
					// the extra arguments are taken to start at the first space after the result
					// name.
					int indexStartparseInfo = command.indexOf("-p", indexEndMa2);
					int indexEndparseInfo = command.indexOf(".txt",
							indexStartparseInfo);
					int indexStartAdv = (-1);
					if ((indexStartparseInfo != -1) && (indexEndparseInfo != -1)){
						indexStartAdv = command.indexOf(" ", indexEndparseInfo);}
					else if (indexStartparseInfo == -1){
						indexStartAdv = command.indexOf(" ", indexEndMa2);						
					}

					if (indexStartMa != -1)
						textMa.setText(command.substring(indexStartMa + 2,
								indexEndMa + 3).replace("\"", ""));

					if (indexStartMa2 != -1) {
						textResult.setText(command.substring(
								indexStartMa2 + 2, indexEndMa2 + 3).replace("\"", ""));
					}

					// At this point the model and result boxes are already filled; only the
					// remaining fields are left unchanged when the line has no conversion
					// argument.
					if (indexStrtConversion == -1) {
						MessageBox mbox = new MessageBox(new Shell(),
								SWT.ICON_ERROR | SWT.OK);
						mbox.setText("Error loading");
						mbox.setMessage("Parser does not detect expected parameter");
						mbox.open();
						return;
					}
					// The trailing space matches the separator collectParameters puts after every
					// argument.
					if (command.indexOf("hexagonal ") != -1) {
						checkBoxHex.setSelection(true);
						checkBoxTrian.setSelection(false);
					} else if (command.indexOf("triangular ") != -1) {
						checkBoxTrian.setSelection(true);
						checkBoxHex.setSelection(false);
					}
					if (indexStartparseInfo != -1) {
						checkBoxparseInfo.setSelection(true);
						textparseInfo.setEnabled(true);
						textparseInfo.setText(command.substring(
								indexStartparseInfo + 2,
								indexEndparseInfo + 4).replace("\"", ""));
					} else {
						checkBoxparseInfo.setSelection(false);
						textparseInfo.setEnabled(false);
						textparseInfo.setText("");
					}

					// In the example the space after the result name is at 36 and the line length
					// is 37, so only one character remains and the advanced field is cleared.
					if ((indexStartAdv == -1)
							|| (command.length() - indexStartAdv <= 1)) {
							textAdv.setText("");
							checkBoxAdv.setSelection(false);
							textAdv.setEnabled(false);
						
					} else {
						checkBoxAdv.setSelection(true);
						textAdv.setEnabled(true);
						textAdv.setText(command.substring(indexStartAdv + 1,
								command.length()).trim());
					}

				} catch (Exception error) {
					error.printStackTrace();
					System.out
							.println("************EXCEPTION: loading batch file******");
				}
			}
		});

		Label errorMessageLabel = new Label(composite, SWT.NONE);
		errorMessageLabel.setFont(parent.getFont());

		return composite;
	}

	private Button createCheckBoxButton(Composite composite, boolean checked) {
		Button checkBox;
		checkBox = new Button(composite, SWT.CHECK);
		GridData gridData1 = new GridData();
		gridData1.horizontalAlignment = GridData.BEGINNING;
		checkBox.setLayoutData(gridData1);
		checkBox.setSelection(checked);
		return checkBox;
	}

	private Button createRadioButton(Composite composite, boolean checked) {
		Button radioB = new Button(composite, SWT.RADIO);
		GridData gridData1 = new GridData();
		gridData1.horizontalAlignment = GridData.BEGINNING;
		radioB.setLayoutData(gridData1);
		radioB.setSelection(checked);
		return radioB;
	}

	/**
	 * Creates a primary message label
	 */
	private Label createLabel(Composite parent, Composite composite,
			String message) {
		Label label = new Label(composite, SWT.NONE);
		label.setText(message);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan = 10;
		label.setLayoutData(gridData);
		label.setFont(parent.getFont()); // parent usually has correct font
											// for dialog
		return label;
	}

	/**
	 * Creates a primary message label
	 */
	private Label createLabel(Composite parent, Composite composite,
			String message, int size) {
		Label label = new Label(composite, SWT.NONE);
		label.setText(message);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan = size;
		label.setLayoutData(gridData);
		label.setFont(parent.getFont()); // parent usually has correct font
											// for dialog
		return label;
	}

	/**
	 * When closing is blocked, the request is ignored and the dialog stays open.
	 */
	public boolean close() {
		if (OK2Close) {
			boolean returnValue = super.close();
			return returnValue;
		}
		return true;
	}

	/**
	 * Replaces the run of trailing digits with n: ("run", 1) gives "run1", ("run09", 10) gives
	 * "run10", and an all-digit name such as ("42", 43) gives "43".
	 */
	private String setDigit(String fileName, int n) {
		String tempFileName = new String(fileName);
		int i = 0;
		char c;
		for (i = fileName.length() - 1; i >= 0; i--) {
			c = tempFileName.charAt(i);
			if ((c >= '0') && (c <= '9'))
				continue;
			break;
		}

		tempFileName = tempFileName.trim();
		String tempString = new String(Integer.toString(n));
		if (i < 0)
			return tempString;

		tempFileName = tempFileName.substring(0, i + 1);
		return tempFileName.concat(tempString);

	}

	/**
	 * Returns the trailing digits, or "0" if there are none: "run" gives "0", "run09" gives "09",
	 * and "42" gives "42". Integer.valueOf then reads "09" as 9.
	 */
	private String testString(String fileName) {
		String tempString = new String(fileName);
		String number = new String("");
		int i = 0;
		char c;
		for (i = fileName.length() - 1; i >= 0; i--) {
			c = tempString.charAt(i);
			if ((c >= '0') && (c <= '9'))
				continue;
			break;
		}
		if (i == fileName.length() - 1)
			number = "0";
		else if (i == -1)
			number = new String(fileName);
		else {
			number = tempString.substring(i + 1);
		}
		number = number.trim();
		return number;
	}

	/**
	 * Opens a file dialog in the model folder, with the dialog disabled and closing blocked until
	 * the file dialog returns.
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
		// Only the name relative to the filter path comes back, or "" when cancelled, so callers
		// resolve it against path.
		return (fileDialog.getFileName());
	}

	/**
	 * Writes the validated argument line, a "rem" comment line and "pause" to a .bat file in the
	 * model folder. If that name exists, the batchChoice preference decides whether to ask, number
	 * the new file or overwrite.
	 */
	final void SaveBatchFileGui(String filter) {
		String param[] = new String[10];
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

		FileDialog fileDialog = new FileDialog(parent, SWT.SAVE);
		String[] extention = new String[1];
		extention[0] = filter;
		fileDialog.setFilterPath(path.toString());
		fileDialog.setFilterExtensions(extention);
		if (fileDialog.open() == null) fileDialog.setFileName(""); // cancelled: the empty name checked below
		String fileName = fileDialog.getFileName();
		try {
			// The extension is stripped here and added back when the file is built, so typing "x"
			// or "x.bat" both give x.bat.
			if (fileName.endsWith(".bat"))
				fileName = fileName.substring(0, fileName.length() - 4);
			if (fileName == "") {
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
			File existFile = new File(new StringBuffer(String.valueOf(path
					.toString())).append(fileName).append(".bat").toString());
			boolean cancelled = false;
			if (existFile.exists()) {
				IPreferenceStore store = ZalraVikPlugin.getDefault()
						.getPreferenceStore();
				// 3 means ask each time and 2 means always number the new file; any other value
				// falls through and overwrites the existing file.
				if (store.getInt("batchChoice") == 3) {
					OverwriteGui ovG = new OverwriteGui(new Shell());
					ovG.open();
					// 0 = cancel, 1 = overwrite, 2 = save under a numbered name
					if (ovG.buttonPressed() == 0) {
						System.out.print("canceled saving bat");
						cancelled = true;
						composite.setEnabled(true);
						simuButton.setEnabled(true);
						doneButton.setEnabled(true);
						saveBatButton.setEnabled(true);
						loadBatButton.setEnabled(true);
						OK2Close = true;
					}
					if (ovG.buttonPressed() == 2) {
						boolean looking = true;
						while (looking) {
							// Example: "run" exists, so testString gives "0", n becomes 1 and
							// "run1" is tried; if run1.bat also exists, the next pass reads 1 and
							// tries "run2".
							n = Integer.valueOf(testString(fileName)).intValue();
							n++;
							String temp = setDigit(fileName, n);
							File existFileCount = new File(new StringBuffer(
									String.valueOf(path.toString())).append(
									temp).append(".bat").toString());
							System.out.println(new StringBuffer(String
									.valueOf(path.toString())).append(temp)
									.append(".bat").toString());
							fileName = temp;
							if (!existFileCount.exists()) {
								looking = false;
								MessageBox mbox = new MessageBox(new Shell(),
										SWT.ICON_INFORMATION | SWT.OK);
								mbox.setText("Saving File");
								mbox.setMessage(new StringBuffer(
										"The file has been saved as ").append(
										fileName).append(".bat").toString());
								mbox.open();
								composite.setEnabled(true);
								simuButton.setEnabled(true);
								doneButton.setEnabled(true);
								saveBatButton.setEnabled(true);
								loadBatButton.setEnabled(true);
							}
						}
						// The tick box stores the choice, so later saves use that rule without
						// asking.
						if (ovG.noAskAgain())
							store.setValue("batchChoice", 2);
					}
					if (ovG.buttonPressed() == 1) {
						if (ovG.noAskAgain())
							store.setValue("batchChoice", 1);
					}

				} else if (store.getInt("batchChoice") == 2) {
					// This path numbers with a dash suffix instead: for "run" it tries run-1.bat,
					// run-2.bat, … and keeps the first name that does not exist.
					boolean looking = true;
					int n = 0;
					while (looking) {
						n++;
						File existFileCount = new File(new StringBuffer(String
								.valueOf(path.toString())).append(fileName)
								.append("-").append(n).append(".bat")
								.toString());
						System.out.println(new StringBuffer(String.valueOf(path
								.toString())).append(fileName).append("-")
								.append(n).append(".bat").toString());
						if (!existFileCount.exists()) {
							looking = false;
							fileName = fileName.concat(new StringBuffer("-")
									.append(Integer.toString(n)).toString());
						}
					}
				}
			}
			// Nothing is written after the overwrite dialog was cancelled.
			if (!cancelled) {
				composite.setEnabled(false);
				simuButton.setEnabled(false);
				doneButton.setEnabled(false);
				OK2Close = false;
				FileWriter batchFile = new FileWriter(new StringBuffer(String
						.valueOf(path.toString())).append(fileName).append(
						".bat").toString());
				System.out.println(new StringBuffer(String.valueOf(path
						.toString())).append(fileName).append(".bat")
						.toString());
				param[0] = new StringBuffer("-m").append(textMa.getText())
						.toString();
				System.out.println(command);
				batchFile.write(new StringBuffer(String.valueOf(command))
						.append("\n").toString());
				// The rem line is always written, even with the comment box unticked, so the
				// loader finds its comment line in every file saved here.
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
