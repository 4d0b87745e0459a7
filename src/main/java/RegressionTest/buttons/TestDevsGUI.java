/*
 * Runs a regression test over each subfolder of a project folder with an external simulator, and
 * reports where the new outputs differ from stored ones. The dialog area collects the simulator
 * path, check boxes for the event, output and log files, a stop time and free advanced arguments.
 * Proceed validates these and starts a RunSimu worker thread. For each project folder the worker
 * writes a batch file that calls the simulator with arguments built from the folder's files, and
 * runs it. When those boxes are checked, it then copies the .log and .out files into a Results
 * folder, diffs them against stored orig files and notes differences in FINALRESULTS.txt. The
 * worker and the dialog share the button fields, the current child process and the kill flag, and
 * the worker reaches widgets and the console only through Display.syncExec.
 */
package RegressionTest.buttons;

import ZalraVik.console.ConsoleDocument;
import ZalraVik.console.StreamHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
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

/**
 *
 * Simulating a project using TestDevs Simu class
 *     
 */
public class TestDevsGUI extends Dialog{
	/**
	 * Simulator path, set by buttonPressed from textSimu or by NewFileGui. It is written first
	 * into each tempSimu.bat, so the batch line is this path followed by the arguments from
	 * setCommand.
	 */
	private String newSIMU;
	private Shell parent;
	private String title;
	private String message1, message2, message3, message4, message5, message6, message7;

	/**
	 * Package-private so that RunSimu can restore their enabled state when a run ends.
	 */
	Button simuButton, doneButton, killButton;
 
	private Button saveSetButton, loadSetButton, saveBatButton, loadBatButton;
	private Label colon;
	private Button checkBoxEv, checkBoxOut, checkBoxTime, checkBoxLog, checkBoxAdv, checkBoxComment;
	private Button fileButtonEv, fileButtonMa, fileButtonLog, fileButtonOut;
	Text textSimu;
	private Text textEv, textOut, textLog;  
	Text textTime1, textTime2, textTime3, textTime4, textAdv;


	// Checked Buttons
	static boolean checkedEv = false, checkedOut = true, checkedLog = true,
	checkedTime = true, checkedAdv = false;


	/**
	 * Set by the Kill listener on the UI thread and read by the worker's loop condition. The
	 * worker clears it after reporting the kill.
	 */
	boolean simuKilled = false;

	/**
	 * Worker of the current run, replaced on each Proceed.
	 */
	private RunSimu rsimu;
	
	/**
	 * Hands one line to the console document. The worker runs it through Display.syncExec, so the
	 * console is touched only on the UI thread and the worker waits until it is done.
	 */
	class conWrite implements Runnable{
		String line;
		public conWrite(String line){
			this.line = line;
		}
		public void run(){
			ConsoleDocument.getCDOS().set(line);
		}
	}
	
	/**
	 * The child process running now. Each exec (simulation, then each diff) replaces it, so Kill
	 * destroys whichever step is active.
	 */
	Process simuProcess;

	private Label errorMessageLabel;
	private IInputValidator validator;
	IPath projectPath;
	/**
	 * Summary of differing projects. The worker opens it at the start of a run and closes it at
	 * the end or on error.
	 */
	private FileWriter final_results;
	
	/**
	 * Worker thread that does the whole run off the UI thread, so the dialog can still react to
	 * Kill. It reads the static check box flags directly while it runs, not a copy taken at start.
	 */
	static class RunSimu  extends Thread{
		Dialog d;
		String command; 
		File[] projects;
		String timeParam;
		String advancedParam;
		final TestDevsGUI gui;
	
		public RunSimu(TestDevsGUI gui, Dialog d, File[] projects, String timeParam, String advancedParam){
			this.gui = gui;
			command = "";
			this.d = d;
			this.projects = projects;
			this.timeParam = timeParam;
			this.advancedParam = advancedParam;
		}
		/**
		 * For each project folder: print a header, build and run the simulator batch file, wait,
		 * then diff each checked .log/.out against Results/<project>/orig.*. Every step waits for
		 * its process, so the steps never overlap.
		 */
		public void run() {
			String result;
			FileWriter tempFile;
			// Results sits beside the folder holding the projects, e.g. project /home/u/tests/p1
			// gives /home/u/Results. It is computed from projects[0], so at least one project
			// folder is needed.
			String results = projects[0].getParentFile().getParentFile().toString().concat(File.separator + "Results");

			try {
				// FileWriter on a path replaces any summary left by an earlier run.
				gui.final_results = new FileWriter(projects[0].getParentFile().getParentFile().toString().concat(File.separator + "FINALRESULTS.txt"));

				// A kill ends the run: the remaining projects are not simulated.
				for(int i = 0 ; i < projects.length && !gui.simuKilled ; i++){
					Display.getDefault().syncExec(gui.new conWrite(new StringBuffer("\n###############> ").append(projects[i].getName()).append(" <###############").toString()));

					// The arguments depend on the files present in this folder before the
					// simulation starts.
					command = setCommand(projects[i]);

					ConsoleDocument.getCDOS();
					// The batch file is written inside the project folder, which is also the
					// working directory of the process started below.
					tempFile = new FileWriter(projects[i].toString().concat(File.separator + "tempSimu.bat"));
					
					// Write the command to the temp file
					tempFile.write(new StringBuffer(String.valueOf(gui.newSIMU)).append(command).toString());
					tempFile.close();

					// Run the command

					gui.simuProcess = Runtime.getRuntime().exec(new StringBuffer("cmd /c").append(projects[i].toString()).append(File.separator + "tempSimu.bat").toString(), 
							null,  // environment
							new File(projects[i].toString()) );  // dir to execute the file; must be absolute

					// Handlers for the process's output and error streams are started before
					// waitFor, while the process still runs.
					StreamHandler outputHandler = new StreamHandler(gui.simuProcess.getInputStream(), "OUTPUT", true);
					StreamHandler errorHandler = new StreamHandler(gui.simuProcess.getErrorStream(), "ERROR", true);
					outputHandler.start();
					errorHandler.start();
					
					// Blocks until the simulator ends or Kill destroys it. Only then is the batch
					// file removed.
					gui.simuProcess.waitFor();
					new File(projects[i].toString().concat(File.separator + "tempSimu.bat")).delete();

					// Listed after the simulation, so the .out and .log files that -o and -l named
					// are included.
					File[] projectFiles = projects[i].listFiles();
					for(int j = 0 ; j < projectFiles.length ; j++){
						// Upper case so that "x.log" and "x.LOG" both match.
						String extention = getExtention(projectFiles[j].toString()).toUpperCase();
						
						// compare the .log files --->
						if((extention.equals("LOG")) && checkedLog == true){
							// The fresh log is copied with an external cp to
							// Results/<project>/new.log. That folder must already exist, since
							// nothing here creates it.
							String destination = results.concat(new StringBuffer("/").append(projects[i].getName()).append("/new.log").toString());
							// wait until the copy is complete
							Runtime.getRuntime().exec(new String[] {"cp", projectFiles[j].toString(), destination}).waitFor();

							// For project p1: Results/p1/orig.log is the stored reference, new.log
							// the fresh copy, and logResults.log receives the diff text through
							// the shell redirect.
							String origFile = results.concat(new StringBuffer(File.separator).append(projects[i].getName()).append(File.separator + "orig.log").toString());
							String newFile = results.concat(new StringBuffer(File.separator).append(projects[i].getName()).append(File.separator + "new.log").toString());
							result = results.concat(new StringBuffer(File.separator).append(projects[i].getName()).append(File.separator + "logResults.log").toString());

							// A separate batch file is used so that the ">" redirect is done by
							// the shell.
							tempFile = new FileWriter(projects[i].toString().concat(File.separator + "tempcmplog.bat"));

							tempFile.write(new StringBuffer("diff ").append(origFile).append(" ").append(newFile).append(" >").append(result).toString());
							tempFile.close();

							// Run the command

							gui.simuProcess = Runtime.getRuntime().exec(new StringBuffer("cmd /c").append(projects[i].toString()).append(File.separator + "tempcmplog.bat").toString(), 
									null,  // environment
									new File(projects[i].toString()) );  // dir to execute the file; must be absolute

							outputHandler = new StreamHandler(gui.simuProcess.getInputStream(), "OUTPUT", true);
							errorHandler = new StreamHandler(gui.simuProcess.getErrorStream(), "ERROR", true);
							outputHandler.start();
							errorHandler.start();
							
							// The result file must be complete before its length is read below.
							gui.simuProcess.waitFor();

							System.out.println("length "+ new File(result).length());
							// Check if .log file contains DIFFERENCES --->
							if(!(new File(result).length() == 0)){
								// An empty diff result means the files match. Any output marks the
								// project in the summary, on lines split with \r.
								gui.final_results.write(new StringBuffer("\r Project [ ").append(projects[i].getName()).append(" ]: '.log' file contains errors, ").toString());
								gui.final_results.write(new StringBuffer("\r  For details go to -> ").append(projects[i].toString()).append("\\Results\r").toString());
								System.out.println(".log error");
							}
							new File(projects[i].toString().concat(File.separator + "tempcmplog.bat")).delete();
						}

						// compare the .out files --->
						if((extention.equals("OUT")) && checkedOut == true){
							// Same steps as for .log, with new.out, orig.out and outResults.out.
							String destination = results.concat(new StringBuffer("/").append(projects[i].getName()).append("/new.out").toString());
							// wait until the copy is complete
							Runtime.getRuntime().exec(new String[] {"cp", projectFiles[j].toString(), destination}).waitFor();
							// Unlike the log, the project's .out file is removed once copied, so
							// the next run starts without it.
							new File(projectFiles[j].toString()).delete();

							String origFile = results.concat(new StringBuffer(File.separator).append(projects[i].getName()).append(File.separator + "orig.out").toString());
							String newFile = results.concat(new StringBuffer(File.separator).append(projects[i].getName()).append(File.separator + "new.out").toString());
							result = results.concat(new StringBuffer(File.separator).append(projects[i].getName()).append(File.separator + "outResults.out").toString());

							tempFile = new FileWriter(projects[i].toString().concat(File.separator + "tempcmpout.bat"));

							tempFile.write(new StringBuffer("diff ").append(origFile).append(" ").append(newFile).append(" >").append(result).toString());
							tempFile.close();

							// Run the command

							gui.simuProcess = Runtime.getRuntime().exec(new StringBuffer("cmd /c").append(projects[i].toString()).append(File.separator + "tempcmpout.bat").toString(), 
									null,  // environment
									new File(projects[i].toString()) );  // dir to execute the file; must be absolute

							outputHandler = new StreamHandler(gui.simuProcess.getInputStream(), "OUTPUT", true);
							errorHandler = new StreamHandler(gui.simuProcess.getErrorStream(), "ERROR", true);
							outputHandler.start();
							errorHandler.start();
							
							gui.simuProcess.waitFor();

							// Check if .out file contains DIFFERENCES --->
							System.out.println("length "+ new File(result).length());
							// Non-empty outResults.out means the outputs differ.
							if(!(new File(result).length() == 0)){
								gui.final_results.write(new StringBuffer("\r Project [ ").append(projects[i].getName()).append(" ]: '.out' file contains errors, ").toString());
								gui.final_results.write(new StringBuffer("\r  For details go to -> ").append(projects[i].toString()).append("\\Results\r").toString());
								System.out.println(".out error");
							}
							new File(projects[i].toString().concat(File.separator + "tempcmpout.bat")).delete();
						}
					}	
				}

				// Closed before the console message, so the summary is complete when the user
				// opens it.
				gui.final_results.close();
				Display.getDefault().syncExec(gui.new conWrite(new StringBuffer("\n************************************************************************************************************\n" +
				"Please open project to view results: \n" +
				"The following file contains all error logs: ").append(projects[0].getParentFile().getParentFile().toString().concat(File.separator + "FINALRESULTS.txt")).append("\n************************************************************************************************************\n").toString()));
			
				// d is this dialog, so a finished run restores the buttons and closes it. This
				// also runs after a kill, once the loop has stopped.
				Display.getDefault().syncExec(new Runnable(){
					public void run() {
						gui.doneButton.setEnabled(true) ;
						gui.killButton.setEnabled(false);
						gui.simuButton.setEnabled(true);
						d.close();
					}	
				});
				// The loop stopped at a kill, which is reported here.
				if(gui.simuKilled == true){
					Display.getDefault().syncExec(gui.new conWrite("***User has killed the simulation***\n"));		
					// Cleared so that the next run's loop is not stopped at once.
					gui.simuKilled = false;
				}
			} 
			catch(Exception e){
				e.printStackTrace();
				// The run stops: the error reaches the console, the summary is closed and the
				// buttons come back, so that the dialog can be used or closed.
				Display.getDefault().syncExec(gui.new conWrite(new StringBuffer("***Regression test stopped: ").append(e).append("***\n").toString()));
				// Null when the exception came from opening the summary itself.
				try {
					if (gui.final_results != null)
						gui.final_results.close();
				}
				catch(IOException e1){e1.printStackTrace();}
				// Unlike the normal end, the dialog stays open so the user can read the error.
				Display.getDefault().syncExec(new Runnable(){
					public void run() {
						gui.doneButton.setEnabled(true) ;
						gui.killButton.setEnabled(false);
						gui.simuButton.setEnabled(true);
					}
				});
			}
		}       

		/**
		 * Builds the simulator arguments for one folder. For folder p1 holding model.ma, with
		 * output and log checked and the default time, it returns " -m'model.ma' -o'p1.out'
		 * -l'p1.log' -t'00:1:00:000'".
		 */
		private String setCommand(File projectPath){
			command = "";
			File[] projectFiles = new File(projectPath.toString()).listFiles();
			// Slots fix the order: model, event, output, log, time, then advanced. Null slots are
			// skipped when joining.
			String[] param = new String[7];

			// Output, log, time and advanced slots are filled on any pass, so they appear only if
			// the folder holds at least one file. If several .ma or .ev files exist, the last one
			// listed wins.
			for(int j = 0 ; j < projectFiles.length ; j++){
				System.out.println(new StringBuffer("files found ").append(projectFiles[j]).toString());
				String extention = getExtention(projectFiles[j].toString()).toUpperCase();
				if(extention != null){
					if(extention.equals("MA"))
						param[0] = new StringBuffer("-m").append("'").append(projectFiles[j].getName()).append("'").toString(); 

					if(extention.equals("EV") && checkedEv == true)
						param[1] = new StringBuffer("-e").append("'").append(projectFiles[j].getName()).append("'").toString(); 

					if(checkedOut == true)
						param[2] = new StringBuffer("-o").append("'").append(projectPath.getName()).append(".out'").toString();

					if(checkedLog== true)
						param[3] = new StringBuffer("-l").append("'").append(projectPath.getName()).append(".log'").toString();

					// Time:
					if(timeParam != null) 
						param[4] = timeParam;


					if(advancedParam != null)
						param[6] = advancedParam;
				}
			} 
			// Build the command line:
			for(int n = 0 ; n < param.length ; n++)
				if(param[n] != null)
					command = new StringBuffer(String.valueOf(command)).append(" ").append(param[n]).toString();
				// Each present slot adds a leading space, so the result starts with a space and
				// joins directly after newSIMU.
				return command;
		}

		/**
		 * Returns everything after the last dot in the whole path. For example, C:\p.1\model.ma
		 * gives "ma". Callers compare it in upper case.
		 */
		private String getExtention(String thisPath){
			// With no dot, start is -1 and the whole path comes back. A dot in a folder name also
			// counts, e.g. C:\p.1\model gives "1\model".
			int start = thisPath.lastIndexOf(".");
			return thisPath.substring(start + 1, thisPath.length());
		}
	}


	/**
	 * The parent shell is kept for the file dialog in NewFileGui. projectPath is the folder whose
	 * subfolders are the projects.
	 */
	public TestDevsGUI(Shell parentShell, IPath projectPath){
		super(parentShell);
		this.parent = parentShell;
		title = "Simulate Project";
		message1 = "New simu file (.ma)";
		message2 = "Event file (.ev)";
		message3 = "Output file (.out)";
		message4 = "Log file (.log)";
		message5 = "Enter simulation stop time";
		message6 = "Advanced users Only. Enter desired paramters";
		message7 = "Comments";

		this.projectPath = projectPath;
	}


	/**
	 * Handles Close and Proceed. JFace Dialog's own buttonPressed acts only on the OK and Cancel
	 * ids, so the super call at the end does nothing for these buttons.
	 */
	protected void buttonPressed(int buttonId) {
		String timeParam = null;
		String advancedParam = null;
		if (buttonId == IDialogConstants.CLOSE_ID) 
			close();

		if (buttonId == IDialogConstants.PROCEED_ID) {
			// Returning early starts no worker. isEmpty has already shown the error and restored
			// the buttons.
			if(isEmpty("New simu file", textSimu) == true)  
				return;
			newSIMU = textSimu.getText().trim();
			// Each folder under projectPath is treated as one project folder.
			File[] projects = new File(projectPath.toString()).listFiles(File::isDirectory);

			// Checking the TIME
			if(textTime1.isEnabled()){
				if(isEmpty("Hour Value", textTime1) == true  
						|| isEmpty("Minute value", textTime2) == true
						|| isEmpty("Second Value", textTime3) == true
						|| isEmpty("Millisecond", textTime4) == true) 
					return;	 
				timeParam = new StringBuffer(String.valueOf(textTime1.getText().trim())).append(":").append(textTime2.getText().trim()).append(":").append(textTime3.getText().trim()).append(":").append(textTime4.getText().trim()).toString();
				// With the defaults 00, 1, 00 and 000 this gives -t'00:1:00:000'.
				timeParam = new StringBuffer("-t").append("'").append(timeParam).append("'").toString();
			}
			// Advanced text is passed as typed and ends up last on the command line.
			if(textAdv.isEnabled()){
				if(isEmpty("Advance parameter", textAdv) == true)
					return;
				advancedParam = textAdv.getText().trim();
			}
			killButton.setEnabled(true);
			simuButton.setEnabled(false);
			doneButton.setEnabled(false);
			// The dialog is passed twice: as owner of the shared fields and as the dialog to close
			// when the run ends.
			rsimu = new RunSimu(this, this, projects, timeParam, advancedParam);
			rsimu.start();
		} 
		super.buttonPressed(buttonId);
	}
	
	/**
	 * Clears the box when Integer cannot parse its text, which includes empty text. A value such
	 * as "-5" is kept.
	 */
	private void checkIntegerValue(Text textBox){
		try {
			new Integer(textBox.getText());
		}
		catch (Exception ex) {
			textBox.setText("");
		}
	}
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (title != null)
			shell.setText(title);
	}

	/**
	 * Returns true and shows an error when the box holds only whitespace. It also resets the
	 * buttons to their idle state, so a Proceed that is refused leaves the dialog usable.
	 */
	private boolean isEmpty(String parameter, Text textBox) {
		String value = textBox.getText().trim();
		if (value.length() == 0) {
			MessageBox mbox = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.OK);
			mbox.setText("Simulation Stopped");
			mbox.setMessage(new StringBuffer(String.valueOf(parameter)).append(" is not entered").toString());
			mbox.open();
			// Let the user hit another Simulation button (Done, Simulation)
			doneButton.setEnabled(true);
			killButton.setEnabled(false);
			simuButton.setEnabled(true);      
			return true;
		}
		return false;
	}

	/**
	 * JFace builds the dialog area before the button bar, so textSimu already exists when it gets
	 * focus at the end.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		simuButton = createButton(parent, IDialogConstants.PROCEED_ID,IDialogConstants.PROCEED_LABEL, true);
		// buttonPressed disables Proceed and Close and enables Kill when the run starts.

		doneButton = createButton(parent, IDialogConstants.CLOSE_ID,IDialogConstants.CLOSE_LABEL, true);	
		// Kill has its own listener. Its press also reaches buttonPressed, where STOP_ID matches
		// no branch.
		killButton = createButton(parent, IDialogConstants.STOP_ID,"Kill", true);
		killButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				// Set first, so that the worker, which goes on once the process ends, stops its loop.
				simuKilled = true;
				// simuProcess stays null until the first exec of a run.
				if (simuProcess != null) simuProcess.destroy();
				
				// Kill the remaining processes running in the project folder
				try {
					// Lists processes so that children still running under the project folder can
					// be ended.
					Process lookProcess = Runtime.getRuntime().exec("ps");
					BufferedReader bf = new BufferedReader(new InputStreamReader(lookProcess.getInputStream()));

					String msg = null;
					while((msg= bf.readLine()) != null){
						// The match drops the first two characters of projectPath, e.g. "C:\tests"
						// is searched as "\tests". Every listed line containing it is killed.
						if(msg.indexOf(projectPath.toString().substring(2))  != -1 ){
							// The pid is the first token after dropping two leading characters,
							// e.g. "  4321 ... \tests\p1 ..." gives "kill -9 4321".
							msg = msg.substring(2).trim();
							Runtime.getRuntime().exec(new StringBuffer("kill -9 ").append(msg.substring(0, msg.indexOf(" "))).toString());
						}
					}
					
				} 
				catch (IOException e) {
					e.printStackTrace();
				}

				// Buttons come back at once, before the worker has reached the end of its loop.
				doneButton.setEnabled(true);
				killButton.setEnabled(false);
				simuButton.setEnabled(true);  
			}
		});
		// Kill stays disabled until Proceed starts a run.
		killButton.setEnabled(false);
		textSimu.setFocus();
	}

	/**
	 * Spanning all 10 columns puts each label on a row of its own, with its controls on the row
	 * below.
	 */
	private Label createLabel(Composite parent, Composite composite, String message){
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
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout();
		// Ten columns fit the widest row: the simulator box spans 9 and Browse takes 1, and the
		// advanced row is a check box plus a 9-column text.
		gridLayout.numColumns = 10;
		// Set the appropriate layout for this dialog area
		composite.setLayout(gridLayout);

		
		createLabel(parent, composite, message1);
		// Proceed reads this box, so a typed path works as well as one chosen with Browse.
		textSimu = new Text(composite, SWT.SINGLE | SWT.BORDER);
		
		Color c = new Color(null,255,255,255);
		textSimu.setBackground(c);

		GridData gridData3 = new GridData();
		gridData3.horizontalSpan = 9;
		gridData3.horizontalAlignment = GridData.CENTER;
		gridData3.grabExcessHorizontalSpace = true;
		gridData3.widthHint = convertHorizontalDLUsToPixels(300);
		textSimu.setLayoutData(gridData3);
		
		
		Button fileButtonMa = new Button(composite, SWT.PUSH);
		fileButtonMa.setText("Browse");
		fileButtonMa.setToolTipText("Select 'NEW' simu File");
		GridData gridDataFBMa = new GridData();
		gridDataFBMa.horizontalAlignment = GridData.BEGINNING; 
		fileButtonMa.setLayoutData(gridDataFBMa);
		// Opens a file dialog filtered to .exe files, starting in projectPath.
		fileButtonMa.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// NewFileGui keeps the full path in newSIMU; the box shows it, and Proceed runs
				// the simulator that the box names.
				NewFileGui("*.exe");
				if (newSIMU != null)
					textSimu.setText(newSIMU);
			}
		});

	
		createLabel(parent, composite, message2);
		// Each check box toggles a static flag instead of being read directly. The flags outlive
		// the dialog, so the choice carries into the next one.
		checkBoxEv = new Button(composite, SWT.CHECK);
		GridData gridData5 = new GridData();
		gridData5.horizontalAlignment = GridData.BEGINNING; 
		checkBoxEv.setLayoutData(gridData5);
		checkBoxEv.setSelection(checkedEv);
		checkBoxEv.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				if(checkedEv == true)
					checkedEv = false;
				else 
					checkedEv = true;
			}
		});

	
		createLabel(parent, composite, message3);
		checkBoxOut = new Button(composite, SWT.CHECK);
		GridData gridData8 = new GridData();
		gridData8.horizontalAlignment = GridData.BEGINNING; 
		checkBoxOut.setLayoutData(gridData8);
		checkBoxOut.setSelection(checkedOut);
		checkBoxOut.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				if(checkedOut == true)
					checkedOut = false;
				else 
					checkedOut = true;
			}
		});

		createLabel(parent, composite, message4);
		checkBoxLog = new Button(composite, SWT.CHECK);
		GridData gridData11 = new GridData();
		gridData11.horizontalAlignment = GridData.BEGINNING; 
		checkBoxLog.setLayoutData(gridData11);
		checkBoxLog.setSelection(checkedLog);
		// checkedLog also decides whether the worker diffs .log files.
		checkBoxLog.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				if(checkedLog == true)
					checkedLog = false;
				else 
					checkedLog = true;
			}
		});

		// Time....
		createLabel(parent, composite, message5);
		// Check Box
		checkBoxTime = new Button(composite, SWT.CHECK);
		GridData gridData14 = new GridData();
		gridData14.horizontalAlignment = GridData.BEGINNING; 
		checkBoxTime.setLayoutData(gridData14);
		checkBoxTime.setSelection(checkedTime);
		// Check Box Listener
		checkBoxTime.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				if(textTime1.getEnabled() == true){
					textTime1.setEnabled(false);
					textTime2.setEnabled(false);
					textTime3.setEnabled(false);
					textTime4.setEnabled(false);
					checkedTime = false;
				}
				else {
					textTime1.setEnabled(true);
					textTime2.setEnabled(true);
					textTime3.setEnabled(true);
					textTime4.setEnabled(true);
					checkedTime = true;
				}
			}
		});

		// First Time  Textbox
		textTime1 = new Text(composite, SWT.SINGLE | SWT.BORDER);
		
		// Two digits allow 0 to 99 hours.
		textTime1.setTextLimit(2);
		
		GridData gridData15 = new GridData();
		gridData15.widthHint = 15;
		gridData15.heightHint = 13;
		textTime1.setLayoutData(gridData15);
		textTime1.setEnabled(checkedTime); 
		textTime1.setToolTipText("Hours");
		// Together with the other boxes, the default stop time is 00:1:00:000.
		textTime1.setText("00");
		textTime1.addKeyListener(new KeyListener(){
			public void keyPressed(KeyEvent e){
				 try {
					 // Here the check runs before the arrows. A non-number is cleared first, then
					 // parsing the empty text throws and is caught, so that key press changes
					 // nothing more.
					 checkIntegerValue(textTime1);
	
					if(e.keyCode == SWT.ARROW_UP){
						Integer time = new Integer(textTime1.getText());
						time = new Integer(time.intValue() + 1);

						// Arrows wrap: up at 99 gives 100, so "00", and down at 0 gives -1, so
						// "99". Values are written without a leading zero, e.g. "05" up gives "6".
						if(time.intValue() > 99)
							textTime1.setText("00");
						else 
							textTime1.setText(time.toString());
					}
					if(e.keyCode == SWT.ARROW_DOWN){
						Integer time = new Integer(textTime1.getText());
						time = new Integer(time.intValue() - 1);
						if(time.intValue() < 0)
							textTime1.setText("99");
						else 
							textTime1.setText(time.toString());
					}

				} catch (Exception e1) {
					e1.printStackTrace();

				}
			}
			public void keyReleased(KeyEvent e){
			}
		});

		colon = new Label(composite, SWT.NONE);
		colon.setText(":");

		textTime2 = new Text(composite, SWT.SINGLE | SWT.BORDER);
		
		textTime2.setTextLimit(2);
		
		gridData15 = new GridData();
		gridData15.widthHint = 15;
		gridData15.heightHint = 13;
		textTime2.setLayoutData(gridData15);
		textTime2.setEnabled(checkedTime); 
		textTime2.setToolTipText("Minutes");
		textTime2.setText("1");
		textTime2.addKeyListener(new KeyListener(){
 
			public void keyPressed(KeyEvent e){
				try {  
					
					// In this box the arrows come before the check. A non-number makes the parse
					// throw, so checkIntegerValue is not reached on that press.
					if(e.keyCode == SWT.ARROW_UP){
						Integer time = new Integer(textTime2.getText());
						time = new Integer(time.intValue() + 1);

						if(time.intValue() > 99)
							textTime2.setText("00");
						else 
							textTime2.setText(time.toString());
					}
					if(e.keyCode == SWT.ARROW_DOWN){
						Integer time = new Integer(textTime2.getText());
						time = new Integer(time.intValue() - 1);
						if(time.intValue() < 0)
							textTime2.setText("99");
						else 
							textTime2.setText(time.toString());
					}
					checkIntegerValue(textTime2); 
				} catch (Exception e1) {
					e1.printStackTrace();

				}
			}
			public void keyReleased(KeyEvent e){
			}
		});
		colon = new Label(composite, SWT.NONE);
		colon.setText(":");

		textTime3 = new Text(composite, SWT.SINGLE | SWT.BORDER);
		
		textTime3.setTextLimit(2);
		
		gridData15 = new GridData();
		gridData15.widthHint = 15;
		gridData15.heightHint = 13;
		textTime3.setLayoutData(gridData15);
		textTime3.setEnabled(checkedTime); 
		textTime3.setToolTipText("Seconds");
		textTime3.setText("00");
		textTime3.addKeyListener(new KeyListener(){
			public void keyPressed(KeyEvent e){
				try {
			
					
					if(e.keyCode == SWT.ARROW_UP){
						Integer time = new Integer(textTime3.getText());
						time = new Integer(time.intValue() + 1);

						if(time.intValue() > 99)
							textTime3.setText("00");
						else 
							textTime3.setText(time.toString());
					}
					if(e.keyCode == SWT.ARROW_DOWN){
						Integer time = new Integer(textTime3.getText());
						time = new Integer(time.intValue() - 1);
						if(time.intValue() < 0)
							textTime3.setText("99");
						else 
							textTime3.setText(time.toString());
					}
					checkIntegerValue(textTime3); 
				} catch (Exception e1) {
					e1.printStackTrace();

				}
			}
			public void keyReleased(KeyEvent e){
			}
		});
		colon = new Label(composite, SWT.NONE);
		colon.setText(":");

		textTime4 = new Text(composite, SWT.SINGLE | SWT.BORDER);
		
		// Three digits for milliseconds. The arrows below wrap between 999 and 000.
		textTime4.setTextLimit(3);
		
		textTime4.setText("000");
		gridData15 = new GridData();
		gridData15.widthHint = 20;
		gridData15.heightHint = 13;
		textTime4.setLayoutData(gridData15);
		textTime4.setToolTipText("Milliseconds");
		textTime4.setEnabled(checkedTime);
		textTime4.addKeyListener(new KeyListener(){
			public void keyPressed(KeyEvent e){ 
				try {
					if(e.keyCode == SWT.ARROW_UP){
						Integer time = new Integer(textTime4.getText());
						time = new Integer(time.intValue() + 1);

						if(time.intValue() > 999)
							textTime4.setText("000");
						else 
							textTime4.setText(time.toString());
					}
					if(e.keyCode == SWT.ARROW_DOWN){
						Integer time = new Integer(textTime4.getText());
						time = new Integer(time.intValue() - 1);
						if(time.intValue() < 0)
							textTime4.setText("999");
						else 
							textTime4.setText(time.toString());
					}
					checkIntegerValue(textTime4); 
				} catch (Exception e1) {
					e1.printStackTrace();

				}
			}
			public void keyReleased(KeyEvent e){
			}
		});

		// ADVANCED PARAMETERS
		createLabel(parent, composite, message6);
		checkBoxAdv = new Button(composite, SWT.CHECK);
		GridData gridData17 = new GridData();
		gridData17.horizontalAlignment = GridData.BEGINNING; 
		checkBoxAdv.setLayoutData(gridData17);
		checkBoxAdv.setSelection(checkedAdv);
		checkBoxAdv.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// Enables the advanced box and its flag together. buttonPressed sends the text
				// only while the box is enabled.
				if(textAdv.getEnabled() == true){
					textAdv.setEnabled(false);
					checkedAdv = false;
				}
				else {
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

		errorMessageLabel = new Label(composite, SWT.NONE);
		errorMessageLabel.setFont(parent.getFont());
		
		
		return composite;
	}
	
	/**
	 * Sets newSIMU to the full chosen path, or to null when the dialog is cancelled, as SWT's
	 * FileDialog.open does. The return value is only the file name, which the Browse listener does
	 * not use.
	 */
	final String NewFileGui(String filter) {
		newSIMU = "";
		FileDialog fileDialog = new FileDialog(parent);
		String[] extention = new String[1];
		extention[0] = filter;
	
        // The dialog opens in the project folder.
        fileDialog.setFilterPath(projectPath.toString());
		fileDialog.setFilterExtensions(extention);
		newSIMU = fileDialog.open();
		System.out.println(new StringBuffer("\nOpened file at this location:: ").append(newSIMU).toString());
		return fileDialog.getFileName();
	}
}
