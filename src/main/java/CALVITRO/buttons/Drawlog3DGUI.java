/*
 * Collects options for the drawlog3D executable in a modal SWT dialog and runs it on a background
 * thread: model .ma file, log file, cellular model, start time, width, precision, slice count,
 * zero suppression and output .drw name. Typing a model name fills in the log and output names,
 * and scanning the model file fills the cellular-model combo. On Drawlog, buttonPressed checks the
 * fields and builds a command string, and RunDrawlog writes it into tempDraw.bat in the target
 * folder, runs it through cmd, drains its streams, removes the batch file and opens the .drw in a
 * text editor. The same options can be saved as a standalone .bat or parsed back from one. Static
 * fields carry the last values and check states into the next dialog, and the Drawlog, Close and
 * Kill buttons switch between an idle state and a running state.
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
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

public class Drawlog3DGUI extends Dialog 
{
	/**
	 * Replaced in configureShell by the dialog's own shell, so the FileDialogs built in NewFileGui
	 * and SaveBatchFileGui open over this dialog.
	 */
	private Shell parent;    
	private String title, modelMessage, logMessage,
		timeMessage, coupleMessage, widthMessage,
		percisionMessage, sliceMessage, zeroMessage,
		outputMessage;
	/**
	 * Static, so values from the last Drawlog press outlive this dialog; the text widgets are not
	 * filled from them when a new dialog opens.
	 */
	private static String modelValue, logValue, timeValue,
	coupleValue, widthValue, percisionValue, sliceValue;
	/**
	 * Static and package-visible because RunDrawlog reads it after the run to find the .drw to
	 * open, so buttonPressed must set it before starting the thread.
	 */
	static String outputValue;
	private Button loadBatButton, saveBatButton;
	Button drawlogButton, closeButton, killButton;
	private Button fileButtonOutput, fileButtonModel, fileButtonLog; 
	/**
	 * Set by the model text's modify listener after it searches the folder for the typed name;
	 * buttonPressed refuses to run while it is false.
	 */
	private boolean modelExist;
	private Label colon1, colon2, colon3;
	Text modelText, logText, textTime1, textTime2, textTime3, textTime4;
	private Combo coupleCombo;
	Text  outputText, widthText, percisionText, sliceText;
	Text sliceMessages,messageInterval;
	Button zeroCheckBox;
	/**
	 * Initial check states for the option rows; createDialogArea reads them when building widgets,
	 * and the time checkbox and the batch loader write them, so they persist across dialog
	 * openings.
	 */
	static boolean zeroValue=true, checkedTime=false, checkedWidth=true, 
	checkedPercision=true, checkedSlice=false;
	Button checkBoxTime, widthCheckBox, percisionCheckBox,
	sliceCheckBox;
	private Button msgsliceCheckBox;
	private Button msgIntervalCheckBox;
	/**
	 * Written by the RunDrawlog thread and read by the Kill listener on the UI thread; null until
	 * the first run starts.
	 */
	Process drawlogProcess;
	/**
	 * Folder holding the model, log and output files; file names are appended straight to its
	 * string form, with no separator added.
	 */
	IPath path;
	/**
	 * Prefixed directly to "drawlog3D.exe" in the generated batch line.
	 */
	private IPath internalPath;
	/**
	 * Set by the Kill listener; RunDrawlog checks it once the process has ended, then clears it
	 * for the next run.
	 */
	boolean drawlogKilled=false;
	private RunDrawlog rDrawlog;

	/**
	 * Hands one line to the console document's set on the UI thread, so the worker thread only
	 * reaches the console through Display.syncExec.
	 */
	class conWrite implements Runnable {
		String line;
		public conWrite(String line) {
			this.line=line;
		}
		public void run() {
			ConsoleDocument.getCDOS().set(line);	

		}
	}


	/**
	 * One instance per Drawlog press; it does the file writing, process waiting and cleanup off
	 * the UI thread so the dialog stays responsive and Kill can be pressed meanwhile.
	 */
	static class RunDrawlog extends Thread { 

		IWorkspaceRoot root;
		String command;
		Dialog dialog;
		final Drawlog3DGUI owner;

		public RunDrawlog(Drawlog3DGUI gui, String command,Dialog dialog, IWorkspaceRoot root) {
			owner=gui;
			this.command=command;
			this.root=root;
			this.dialog=dialog;
		}
		public void run() {
			try {

				ConsoleDocument.getCDOS(); 

				// Resolved before the run and refreshed after each step so the workspace view
				// shows the new .drw and the removal of the batch file.
				IContainer container= ResourcesPlugin.getWorkspace().getRoot().getContainerForLocation(owner.path);
				// The command goes into a batch file run by "cmd /c" with the target folder as
				// working directory, so relative names and the "> out.drw" redirection resolve
				// there. Example: command " -m'a.ma' -c'top' -l'a.log' >a.drw" gives the line
				// "\"<internalPath>drawlog3D.exe\"  -m'a.ma' -c'top' -l'a.log' >a.drw".
				FileWriter tempFile= new FileWriter(owner.path.append("tempDraw.bat").toString());
				tempFile.write(new StringBuffer("\"").append(owner.internalPath).append("drawlog3D.exe\" ").append(command).toString());
				tempFile.close();
				owner.drawlogProcess = Runtime.getRuntime().exec("cmd /c tempDraw.bat", null, owner.path.toFile());
				// Both streams are drained on their own threads; a child whose pipe buffer fills
				// up can block, and waitFor would then not return.
				StreamHandler outputHandler = new StreamHandler(owner.drawlogProcess.getInputStream(), "OUTPUT", true);
				StreamHandler errorHandler = new StreamHandler(owner.drawlogProcess.getErrorStream(),  "ERROR", true);
				outputHandler.start();
				errorHandler.start();
				// Blocks only this worker thread, until drawlog ends or the Kill listener destroys
				// the process.
				owner.drawlogProcess.waitFor();
				container.refreshLocal(IResource.DEPTH_ONE, null);

				// The batch file is removed by a separate "rm" process whose streams are drained
				// and awaited the same way, followed by another refresh.
				Process remove = Runtime.getRuntime().exec("rm tempDraw.bat", null, owner.path.toFile());
				outputHandler = new StreamHandler(remove.getInputStream(), "OUTPUT", true);
				errorHandler = new StreamHandler(remove.getErrorStream(),  "ERROR", true);
				outputHandler.start();
				errorHandler.start();
				remove.waitFor();
				container.refreshLocal(IResource.DEPTH_ONE, null);

				// syncExec waits for the UI work, so the editor is open before the kill flag below
				// is checked. The idle button state is restored and the dialog closed before the
				// output file is looked up.
				Display.getDefault().syncExec(new Runnable(){

					public void run() {
						owner.closeButton.setEnabled(true);
						owner.killButton.setEnabled(false);
						owner.drawlogButton.setEnabled(true);

						dialog.close();
						// Built from the folder and the static outputValue that buttonPressed set
						// just before starting this thread.
						IFile fileHandle1=root.getFileForLocation(owner.path.append(outputValue));
						IEditorPart part = null;
						IEditorInput fileName = new FileEditorInput(fileHandle1);
						IWorkbenchWindow workbenchwindow=PlatformUI.getWorkbench().getActiveWorkbenchWindow();
						IWorkbenchPage page = workbenchwindow.getActivePage();
						// With no active page no editor is opened, but the refresh below still
						// runs. An editor already open on the file is brought to the front instead
						// of a second one being opened.
						if (page != null)
						{
							part = page.findEditor(fileName);
							if (part != null)
								page.bringToTop(part);
							else
							{
								try
								{
									part = page.openEditor(fileName,
									"org.eclipse.ui.DefaultTextEditor",false);
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}
						try{

							fileHandle1.refreshLocal(IResource.DEPTH_ONE, null);

						}
						catch(CoreException e){
							e.printStackTrace();
						}
					}   		
				});
				// After a Kill, a tempDraw.bat still known to the workspace is deleted through the
				// resource API and the console reports the kill; the "created" message below is
				// written in both cases.
				if(owner.drawlogKilled)
				{
					if(ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(owner.path.append("tempDraw.bat")).exists())
					{
						container.refreshLocal(IResource.DEPTH_ONE, null);
						ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(owner.path.append("tempDraw.bat")).delete(true, null);
					}
					Display.getDefault().syncExec(owner.new conWrite("***User has killed the simulation***\n"));
					owner.drawlogKilled=false;
				}
				Display.getDefault().syncExec(owner.new conWrite("Drawlog file created\n"));
			}
			catch(Throwable t) {
				t.printStackTrace();
				// A failed run gives the buttons back, so that the dialog can be used or closed.
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						// The console line carries the throwable's toString, for example
						// "***Simulation stopped: java.io.IOException: ...***".
						ConsoleDocument.getCDOS().set(new StringBuffer("***Simulation stopped: ").append(t).append("***\n").toString());
						owner.closeButton.setEnabled(true);
						owner.killButton.setEnabled(false);
						owner.drawlogButton.setEnabled(true);
					}
				});
			}
		}
	}
	/**
	 * Stores only label texts and paths; the widgets are built later, when Dialog.open calls
	 * createDialogArea and createButtonsForButtonBar, so widget fields are null until then.
	 */
	public Drawlog3DGUI(Shell parent, IPath internalPath, IPath path)
	{
		super(parent);
		this.parent=parent;
		title="Drawlog";
		modelMessage="Coupled model file name (.ma)";
		coupleMessage="Cellular model name";
		logMessage="Log file name(.log)";
		outputMessage="Output file name (.drw)";
		timeMessage="Enter the starting time";
		widthMessage="Enter the width";
		percisionMessage="Enter the number of digits after the decimal";
		sliceMessage="Number of slice (s) when used as 3D Models";
		zeroMessage="Do not print the zero value";
		this.path=path;
		this.internalPath=internalPath;

	}  
	/**
	 * Ids come from createButtonsForButtonBar: PROCEED_ID runs drawlog and CLOSE_ID closes. Every
	 * id, Kill's STOP_ID included, ends with the folder refresh. Checks go in order: model, log, couple, output. The
	 * first failure throws, and its message is shown in a box.
	 */
	protected void buttonPressed(int buttonId) {

		try{
			// Fixed slots: 0 model, 1 cellular model, 2 log, 3 time, 4 width, 5 precision, 6
			// slice, 7 zero flag. Unset slots stay null and are skipped when the command is
			// joined.
			String[] param=new String[10];
			if (buttonId == IDialogConstants.CLOSE_ID) {
				close();
			}
			if (buttonId == IDialogConstants.PROCEED_ID){
				modelValue=modelText.getText().trim();
				if(modelValue.length()==0)
					throw new Exception("Enter ma file");
				// The last three characters are compared ignoring case: "run" becomes "run.ma" and
				// "run.MA" is kept.
				String ma = modelValue.substring( modelValue.length()-3);
				if (ma.equalsIgnoreCase(".ma")==false)
				{
					modelValue=modelValue.concat(".ma");
					modelText.setText(modelValue);
				}
				// setText above fires the model modify listener again, which re-checks existence
				// with ".ma" added. It also rewrites the log and output fields and refills the
				// combo before they are read below.
				if(modelExist==false)
					throw new Exception("model file does not exist");
				logValue=logText.getText().trim();
				//log file check
				if(logValue.length()==0)
					throw new Exception("Enter log file");
				// endsWith is case-sensitive here, unlike the model check, which ignores case.
				if(logValue.endsWith(".log")==false){
					logValue=logValue.concat(".log");
					logText.setText(logValue);
				}
				// The active page's input is cast to the workspace root; any other input type
				// throws ClassCastException, which ends in the message box below.
				IWorkspaceRoot root = (IWorkspaceRoot) PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage().getInput();
				IFile fileHandle=null;
				// Only direct file members of the folder are compared, ignoring case; subfolders
				// and deeper files are not searched.
				IResource[] files=root.getContainerForLocation(path).members();
				for (int i=0; i<files.length;i++){
					if(files[i] instanceof IFile){
						if(files[i].getName().equalsIgnoreCase(logValue)){
							fileHandle=(IFile) files[i];
							break;
						}
					}
				}
				if(fileHandle==null)
					throw new Exception("Log file doest not exist");
				//couple
				coupleValue=coupleCombo.getText();


				if(coupleValue.length()==0)
					throw new Exception("Enter couple file");
				
				// Always built, e.g. fields "01", "2", "3", "4" give "01:2:3:4", but it is only
				// sent when the time fields are enabled.
				timeValue=new StringBuffer(textTime1.getText().trim()).append(":").append(textTime2
						.getText().trim()).append(":").append(textTime3.getText().trim()).append(":")
						.append(textTime4.getText().trim()).toString();
				
				widthValue=widthText.getText().trim();

				percisionValue=percisionText.getText();

				sliceValue=sliceText.getText().trim();

				zeroValue=zeroCheckBox.getSelection();

				outputValue=outputText.getText().trim();

				if(outputValue.length()==0)
					throw new Exception("Enter output value");

				if(outputValue.endsWith(".drw")==false){
					outputValue=outputValue.concat(".drw");
					outputText.setText(outputValue);
				}

				param[0]=new StringBuffer("-m'").append(modelValue).append("'").toString();
				param[1]=new StringBuffer("-c'").append(coupleValue).append("'").toString();
				param[2]=new StringBuffer("-l'").append( logValue).append("'").toString();
				// The four parses only validate: any empty or non-numeric field gives "Invalid
				// time input". The raw text goes into the command unpadded, so "1" stays "1".
				if(textTime1.getEnabled()==true){

					try{
						int hour = new Integer(textTime1.getText()).intValue();

						int min = new Integer(textTime2.getText()).intValue();

						int sec =new Integer(textTime3.getText()).intValue();

						int mSec = new Integer(textTime4.getText()).intValue();
					}
					catch(Exception e){
						throw new Exception("Invalid time input");
					}
					param[3]=new StringBuffer("-t'").append(timeValue).append("'").toString();
				}
				// Each optional flag is emitted only while its field is enabled, which its
				// checkbox toggles; an enabled field left empty stops the run with a message.
				if (widthText.isEnabled()==true){
					if(widthValue.length()==0)
						throw new Exception("Width value not entered");

					param[4]=new StringBuffer( "-w'").append(widthValue).append("'").toString();
				}
				if (percisionText.isEnabled()==true){
					if(percisionValue.length()==0)
						throw new Exception("Precision value not entered");
					param[5]=new StringBuffer( "-p'").append(percisionValue).append("'").toString();
				}
				if (sliceText.isEnabled()==true){
					if(sliceValue.length()==0)
						throw new Exception("Use as 3D model not entered");
					param[6]=new StringBuffer( "-f'").append(sliceValue).append("'").toString();
				}

				//no 0 value?
				if (zeroValue){
					param[7]="-0";
				}


				// Every present slot adds a space and the option. Model a.ma, cellular model top,
				// log a.log and zero set give " -m'a.ma' -c'top' -l'a.log' -0".
				String combine="";


				for(int n=0;n<8;n++){
					if(param[n]!=null)
						combine=new StringBuffer(combine).append(" ").append(param[n]).toString();
				}
				// stdout of drawlog is redirected into the .drw file; the example above becomes "
				// -m'a.ma' -c'top' -l'a.log' -0 >a.drw".
				String command=new StringBuffer(combine).append(" >").append(outputValue).toString();
				System.out.println(command);


				// Switched before the thread starts; RunDrawlog, its failure path or the Kill
				// listener switches the buttons back.
				killButton.setEnabled(true);
				drawlogButton.setEnabled(false);
				closeButton.setEnabled(false);
				// The dialog itself is passed as the one to close after a successful run.
				rDrawlog = new RunDrawlog(this, command, this, root);
				rDrawlog.start();
			}

			IContainer container= ResourcesPlugin.getWorkspace().getRoot().getContainerForLocation(path);
			container.refreshLocal(IResource.DEPTH_ONE, null);

			// JFace's Dialog handles only the OK and Cancel ids here, so for Drawlog, Close and
			// Kill this call has no further effect.
			super.buttonPressed(buttonId);
		}
		catch(Exception e){
			e.printStackTrace();
			// Every validation message and any workspace error ends here. The buttons are reset to
			// idle afterwards so a failed press can be corrected and retried.
			MessageBox mb= new MessageBox(new Shell(), SWT.APPLICATION_MODAL | SWT.RETRY | SWT.ICON_ERROR);
			mb.setText("Simulation Stopped");
			mb.setMessage(e.getMessage());
			mb.open();
			closeButton.setEnabled(true);
			killButton.setEnabled(false);
			drawlogButton.setEnabled(true);

		}
	}

	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		// Keeping this shell as parent makes the file dialogs modal to this dialog instead of the
		// caller's window.
		this.parent=shell;
		if(title!=null)
			shell.setText(title);
	}    
	/**
	 * Ids 10, 12 and 6 are the ones buttonPressed checks. buttonPressed switches to the running
	 * state, where only Kill is enabled, when drawlog starts.
	 */
	protected void createButtonsForButtonBar(Composite parent) 
	{
		drawlogButton = createButton(parent, IDialogConstants.PROCEED_ID, "Drawlog", true);

		closeButton = createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
		// createButton already routes this button to buttonPressed, which for this id only
		// refreshes the folder; this extra listener does the actual kill.
		killButton = createButton(parent, IDialogConstants.STOP_ID, "Kill", true);
		killButton.addSelectionListener(new SelectionAdapter()
		{  
			public void widgetSelected(SelectionEvent e)
			{
				closeButton.setEnabled(true);
				killButton.setEnabled(false);
				drawlogButton.setEnabled(true);
				// destroy ends the cmd process. The ps scan then looks for lines containing the
				// folder path minus its first two characters and runs kill -9 on each one's id.
				// For example, the line "  1234 pts/0 ..." loses two characters, is trimmed to
				// "1234 pts/0 ...", and gives "1234".
				if (drawlogProcess != null) drawlogProcess.destroy();
				try
				{
					Process lookProcess = Runtime.getRuntime().exec("ps");
					BufferedReader bf = new BufferedReader(new InputStreamReader(lookProcess.getInputStream()));
					String msg=null;
					while((msg=bf.readLine())!=null)

					{
						if (msg.indexOf(path.toString().substring(2))!=-1){
							msg=msg.substring(2).trim();
							Runtime.getRuntime().exec(new StringBuffer("kill -9 ").append(msg.substring(0,msg.indexOf(" "))).toString());

						}
					}
				}
				catch(IOException e1)
				{e1.printStackTrace();}
				// Set last; RunDrawlog reads it once waitFor returns and then cleans up the batch
				// file and reports the kill.
				drawlogKilled=true;
			}	
		});
		// Kill starts disabled and is enabled only by buttonPressed when a run starts.
		killButton.setEnabled(false);
		modelText.setFocus();

	}
	/**
	 * The label spans all ten grid columns, so it sits on its own row above its fields, using the
	 * outer parent's font.
	 */
	private Label createLabel(Composite parent, Composite composite, String message) {
		Label label;
		label = new Label(composite, SWT.NONE);
		label.setText(message);

		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan = 10;
		label.setLayoutData(gridData);
		label.setFont(parent.getFont());
		return label;
	}
	/**
	 * size is the column span; with nine columns the field leaves one column for a Browse button
	 * or sits after a one-column checkbox.
	 */
	private Text createText(Composite composite, int size) {

		Text text;
		text = new Text(composite, SWT.BORDER | SWT.SINGLE);
		GridData gridData = new GridData();
		gridData.horizontalSpan = size;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.widthHint = convertHorizontalDLUsToPixels(300);
		text.setLayoutData(gridData);

		return text;
	}
	private Button createFileButton(Composite composite, String description) {
		Button fileButton;
		fileButton = new Button(composite, SWT.PUSH);

		fileButton.setText("Browse");
		fileButton.setToolTipText(description);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.BEGINNING;
		fileButton.setLayoutData(gridData);
		return fileButton;
	}
	private Button createCheckBoxButton(Composite composite, boolean checked) {
		Button checkBox;
		checkBox = new Button(composite, SWT.CHECK);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.BEGINNING;
		checkBox.setLayoutData(gridData);
		checkBox.setSelection(checked);

		return checkBox;

	}
	/**
	 * Returns only the chosen file's name, relative to the filter path. A cancelled dialog gives
	 * an empty string, which the Browse listeners check before touching their fields.
	 */
	final String NewFileGui(String filter){
		//create the a new dialog box
		FileDialog  fileDialog=  new FileDialog(parent);
		String[] extention = new String[] {filter};
		fileDialog.setFilterPath(path.toString());
		fileDialog.setFilterExtensions(extention);
		fileDialog.open(); 
		return fileDialog.getFileName();
	}
	/**
	 * Writes a standalone batch file whose line starts with "drawlog", and whose options have no
	 * quotes and no space after the flag, e.g. "-mrun.ma". The slot order differs from
	 * buttonPressed: 0 model, 1 cellular model, 2 time, 3 log, 4 width, 5 precision, 6 zero, 7
	 * slice, 8 output.
	 */
	final void SaveBatchFileGui(String filter){

		String[] param=new String[10];
		FileDialog  fileDialog=  new FileDialog(parent, SWT.SAVE);//create the a new dialog box
		String[] extention = new String[] {filter};
		fileDialog.setFilterPath(path.toString());
		fileDialog.setFilterExtensions(extention);
		// open() gives null when the dialog is cancelled.
		boolean cancelled=fileDialog.open()==null;
		String fileName=fileDialog.getFileName();
		try{
			System.out.println(new StringBuffer(path.toString()).append(fileName).toString());
			// A typed ".bat" is stripped so it is added exactly once: "run.bat" becomes "run" and
			// the file written is the folder plus "run.bat".
			if(fileName.endsWith(".bat"))
				fileName=fileName.substring(0, fileName.length()-4);

			File existFile = new File(new StringBuffer(path.toString()).append(fileName).append(".bat").toString());
			// Only an existing target with a non-cancelled dialog reaches this check. The
			// "batchChoice" preference picks the action: 3 asks through OverwriteGui, 2 picks a
			// numbered name, and any other value leaves the name as is, so the file is
			// overwritten.
			if( !cancelled && existFile.exists()){
				IPreferenceStore store=ZalraVikPlugin.getDefault().getPreferenceStore();
				if(store.getInt("batchChoice")==3){
					OverwriteGui ovG=new OverwriteGui(new Shell());
					ovG.open();

					// The code treats 0 as cancel, 2 as choose a numbered name and 1 as overwrite.
					// With noAskAgain set, choices 2 and 1 are stored into the preference, so the
					// dialog is skipped next time.
					if (ovG.buttonPressed()==0){
						System.out.print("canceled saving bat");
						cancelled=true;
					}
					if (ovG.buttonPressed()==2){
						boolean looking=true;

						int n=0;

						// Counts up from 1 until a free name is found: if run.bat and run-1.bat
						// exist, fileName becomes "run-2" and run-2.bat is written.
						while(looking){
							n++;
							File existFileCount = new File(new StringBuffer(path.toString()).append(fileName).append("-").append(n).append(".bat").toString());
							System.out.println(new StringBuffer(path.toString()).append(fileName).append("-").append(n).append(".bat").toString());
							if( existFileCount.exists()==false){
								looking=false;
								fileName=fileName.concat("-".concat(Integer.toString(n)));
							}
						}
						if (ovG.noAskAgain()){
							store.setValue("batchChoice", 2);
						}
					}
					if ((ovG.buttonPressed()==1)&&(ovG.noAskAgain())){
						store.setValue("batchChoice", 1);
					}
				}
				else if(store.getInt("batchChoice")==2){
					boolean looking=true;

					int n=0;

					while(looking){
						n++;
						File existFileCount = new File(new StringBuffer(path.toString()).append(fileName).append("-").append(n).append(".bat").toString());
						System.out.println(new StringBuffer(path.toString()).append(fileName).append("-").append(n).append(".bat").toString());
						if( existFileCount.exists()==false){
							looking=false;
							fileName=fileName.concat("-".concat(Integer.toString(n)));
						}
					}
				}
			}


			if(cancelled==false)
			{
				// Reads the widgets directly rather than the values buttonPressed checked, so a
				// .bat can be saved without pressing Drawlog; an empty cellular model, log or
				// output field is left out.
				FileWriter batchFile= new FileWriter(new StringBuffer(path.toString()).append(fileName).append(".bat").toString());
				System.out.println(new StringBuffer(path.toString()).append(fileName).append(".bat").toString());
				param[0]=new StringBuffer( "-m").append(modelText.getText()).toString();
				if(coupleCombo.getText().length()!=0)
					param[1]=new StringBuffer( "-c").append(coupleCombo.getText()).toString();
				if(textTime1.isEnabled()==true)
					param[2]=new StringBuffer( "-t").append(textTime1.getText()).append(":")
					.append(textTime2.getText()).append(":")
					.append(textTime3.getText()).append(":")
					.append(textTime4.getText()).toString();
				if(logText.getText().length()!=0)
					param[3]=new StringBuffer( "-l").append(logText.getText()).toString();
				if (widthText.isEnabled()==true)
					param[4]=new StringBuffer( "-w").append(widthText.getText()).toString();
				if (percisionText.isEnabled()==true)
					param[5]=new StringBuffer( "-p").append(percisionText.getText()).toString();
				if (zeroValue )
					param[6]="-0";
				if(sliceText.isEnabled()==true)
					param[7]=new StringBuffer( "-f").append(sliceText.getText()).toString();
				if(outputText.getText().length()!=0)
					param[8]=new StringBuffer( "> ").append(outputText.getText()).toString();
				String combine="";

				// With time, width, precision and slice disabled, the slots join to " -mrun.ma
				// -ctop -lrun.log -0 > run.drw", and the line becomes "drawlog  -mrun.ma -ctop
				// -lrun.log -0 > run.drw".
				for(int i=0;i<9;i++){
					if(param[i]!=null)
						combine=new StringBuffer(combine).append(" ").append(param[i]).toString();
				}
				String command=new StringBuffer("drawlog ").append(combine).toString();
				System.out.println(command);
				batchFile.write(new StringBuffer(command).append("\n").toString());
				// The second line makes cmd wait for a key press after drawlog finishes.
				batchFile.write("pause");
				batchFile.close();
			}
		}
		catch(Exception e){
			e.printStackTrace(); 
		}
	}
	/**
	 * Builds a ten-column grid. Each option is a full-width label row followed by a row that is
	 * either field plus Browse button or checkbox plus field. The time row holds a checkbox and
	 * four small fields separated by colon labels.
	 */
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 10;
		composite.setLayout(gridLayout);

		//modelMessage
		createLabel(parent,composite,modelMessage);

		modelText=createText(composite,9);
		// Fires on every keystroke and on every setText, including from Browse and the batch
		// loader. Only ".ma" or ".MA" is stripped to derive the other names, e.g. "run.ma" sets
		// the log to "run.log" and the output to "run.drw", replacing whatever they held. It uses
		// widgets created further down, which exist by the time any text arrives.
		modelText.addModifyListener(new ModifyListener() { 
			public void modifyText(ModifyEvent e) {
				int offset;
				coupleCombo.removeAll();
				if ((modelText.getText().length()>=3)&&((modelText.getText().endsWith(".ma")
						||(modelText.getText().endsWith(".MA")))))
					offset=modelText.getText().length()-3;
				else 
					offset=modelText.getText().length();
				if (modelText.getText().length()!=0){
					logText.setText(new StringBuffer(modelText.getText().substring(0,offset)).append(".log").toString());
					outputText.setText(new StringBuffer(modelText.getText().substring(0,offset)).append(".drw").toString());

				}
				modelExist=true;
				IWorkspaceRoot root = (IWorkspaceRoot) PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage().getInput();

				try{
					IFile dropFile=null;
					// The typed name is matched ignoring case against files directly in the
					// folder; a miss leaves the combo empty.
					IResource[] files=root.getContainerForLocation(path).members();
					for (int i=0; i<files.length;i++){
						if((files[i] instanceof IFile)&&(files[i].getName().equalsIgnoreCase(modelText.getText()))){
							dropFile=(IFile) files[i];
							break;
						}
					}
					if (dropFile==null)
						modelExist=false;
					else
						modelExist=true;

					if (modelExist){
						InputStream is=dropFile.getContents();

						BufferedReader br = new BufferedReader(new InputStreamReader(is));
						String line;
						String couple=null;
						// A line starting with "[" records the section name up to its last "]". A
						// line reading "type:cell" in any case, spaces removed, adds the current
						// section to the combo: "[top]" followed by "type : cell" adds "top".
						while((line=br.readLine())!=null){
							if(line.startsWith("[")){
								couple=line.substring(1,line.lastIndexOf("]"));
							}
							if(line.replaceAll(" ","").equalsIgnoreCase("type:cell"))
								coupleCombo.add(couple);
						}

						// The first cell model found is preselected, so a model with one cell
						// section needs no choice.
						if(coupleCombo.getItemCount()>0){
							coupleCombo.setText(coupleCombo.getItem(0));
						}
					}
				}
				catch (Exception e1){							e1.printStackTrace();}
			}

		});

		fileButtonModel=createFileButton(composite,"Select ma file");
		fileButtonModel.addSelectionListener(new SelectionAdapter() { 
			public void widgetSelected(SelectionEvent e) {
				String fileName=NewFileGui("*.ma");
				if(fileName.equals(""))
					return;
				// Setting the model text runs the modify listener, which fills in log, output and
				// cellular model.
				modelText.setText(fileName);
			}
		});

		//log

		createLabel(parent,composite,logMessage);
		logText=createText(composite,9);
		fileButtonLog=createFileButton(composite,"Select log file");
		fileButtonLog.addSelectionListener(new SelectionAdapter() { 
			public void widgetSelected(SelectionEvent e) {
				String fileName=NewFileGui("*.log");
				if(fileName.equals(""))
					return;
				logText.setText(fileName);
			}
		});

		//output

		createLabel(parent,composite,outputMessage);

		outputText=createText(composite,9);
		fileButtonOutput=createFileButton(composite,"Select output file");
		fileButtonOutput.addSelectionListener(new SelectionAdapter() { 
			public void widgetSelected(SelectionEvent e) {
				String fileName=NewFileGui("*.drw");
				if(fileName.equals(""))
					return;
				outputText.setText(fileName);
			}
		});
		//create the couple
		createLabel(parent,composite,coupleMessage);
		GridData gridData = new GridData();
		// Read-only, so only names found in the model file can be chosen. setText on a read-only
		// SWT combo selects a matching item rather than showing arbitrary text.
		coupleCombo=new Combo(composite,SWT.READ_ONLY);
		gridData.horizontalSpan=10;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.widthHint = convertHorizontalDLUsToPixels(300);
		coupleCombo.setLayoutData(gridData);
		//time
		Label timeLabel;
		timeLabel = new Label(composite, SWT.WRAP);
		timeLabel.setText(timeMessage);
		GridData timeLabelGridData = new GridData();
		timeLabelGridData.horizontalAlignment = GridData.BEGINNING;
		timeLabelGridData.horizontalSpan = 10;
		timeLabel.setLayoutData(timeLabelGridData);
		timeLabel.setFont(parent.getFont());

		checkBoxTime=new Button(composite, SWT.CHECK);
		GridData checkBoxTimeGridData = new GridData();
		checkBoxTimeGridData.horizontalAlignment = GridData.BEGINNING;
		checkBoxTime.setLayoutData(checkBoxTimeGridData);
		checkBoxTime.setSelection(checkedTime);
		// Toggles from textTime1's current enabled state, not from the checkbox selection, and
		// records the result in static checkedTime for the next dialog.
		checkBoxTime.addSelectionListener(new SelectionAdapter() { 
			public void widgetSelected(SelectionEvent e) {
				if(textTime1.getEnabled()){
					textTime1.setEnabled(false);
					textTime2.setEnabled(false);
					textTime3.setEnabled(false);
					textTime4.setEnabled(false);
					checkedTime=false;

				}
				else{
					textTime1.setEnabled(true);
					textTime2.setEnabled(true);
					textTime3.setEnabled(true);
					textTime4.setEnabled(true);
					checkedTime=true;

				}
			}
		});
		textTime1= new Text(composite, SWT.BORDER|SWT.SINGLE);
		textTime1.setTextLimit(2);
		GridData timeTextGridData = new GridData();
		timeTextGridData.widthHint = 15;
		timeTextGridData.heightHint = 13;
		textTime1.setLayoutData(timeTextGridData);
		textTime1.setEnabled(checkedTime);
		textTime1.setToolTipText("Hours");
		textTime1.setText("00");
		// Up and Down step the value and wrap within 0 to 99. The result is not zero-padded: "09"
		// plus Up gives "10", and "01" plus Down gives "0". Non-numeric text throws while parsing,
		// is printed and leaves the field unchanged.
		textTime1.addKeyListener(new KeyListener(){
			public void keyPressed(KeyEvent e){
				try{
				if(e.keyCode==SWT.ARROW_UP){
					Integer time=new Integer(textTime1.getText());
					time=new Integer(time.intValue()+1);
					if(time.intValue()>99)
						textTime1.setText("00");
					else
						textTime1.setText(time.toString());
				}
				if(e.keyCode==SWT.ARROW_DOWN){
					Integer time=new Integer(textTime1.getText());
					time=new Integer(time.intValue()-1);
					if(time.intValue()<0)
						textTime1.setText("99");
					else
						textTime1.setText(time.toString());
				}
				}
				catch(Exception e1){
					e1.printStackTrace();
				}
			}
			public void keyReleased(KeyEvent	e){				}
		});
		colon1= new Label(composite, SWT.NULL);
		colon1.setText(":");
		textTime2= new Text(composite, SWT.BORDER|SWT.SINGLE);
		textTime2.setTextLimit(2);
		timeTextGridData = new GridData();
		timeTextGridData.widthHint = 15;
		timeTextGridData.heightHint = 13;
		textTime2.setLayoutData(timeTextGridData);
		textTime2.setEnabled(checkedTime);
		textTime2.setToolTipText("Minutes");
		textTime2.setText("00");
		textTime2.addKeyListener(new KeyListener(){
			public void keyPressed(KeyEvent e){
				try{
				if(e.keyCode==SWT.ARROW_UP){
					Integer time=new Integer(textTime2.getText());
					time=new Integer(time.intValue()+1);
					if(time.intValue()>99)
						textTime2.setText("00");
					else
						textTime2.setText(time.toString());
				}
				if(e.keyCode==SWT.ARROW_DOWN){
					Integer time=new Integer(textTime2.getText());
					time=new Integer(time.intValue()-1);
					if(time.intValue()<0)
						textTime2.setText("99");
					else
						textTime2.setText(time.toString());
				}
				}
				catch(Exception e1){
					e1.printStackTrace();
				}
			}
			public void keyReleased(KeyEvent e){
				
			}
		});
		colon2= new Label(composite, SWT.NULL);
		colon2.setText(":");
		textTime3= new Text(composite, SWT.BORDER|SWT.SINGLE);
		textTime3.setTextLimit(2);
		timeTextGridData = new GridData();
		timeTextGridData.widthHint = 15;
		timeTextGridData.heightHint = 13;
		textTime3.setLayoutData(timeTextGridData);
		textTime3.setEnabled(checkedTime);
		textTime3.setToolTipText("Seconds");
		textTime3.setText("00");
		textTime3.addKeyListener(new KeyListener(){
			public void keyPressed(KeyEvent e){
				try{
				if(e.keyCode==SWT.ARROW_UP){
					Integer time=new Integer(textTime3.getText());
					time=new Integer(time.intValue()+1);
					if(time.intValue()>99)
						textTime3.setText("00");
					else
						textTime3.setText(time.toString());
				}
				if(e.keyCode==SWT.ARROW_DOWN){
					Integer time=new Integer(textTime3.getText());
					time=new Integer(time.intValue()-1);
					if(time.intValue()<0)
						textTime3.setText("99");
					else
						textTime3.setText(time.toString());
				}
				}
				catch(Exception e1){
					e1.printStackTrace();
				}
			}
			public void keyReleased(KeyEvent	e){
				
			}
		});
		colon2= new Label(composite, SWT.NULL);
		colon2.setText(":");
		textTime4= new Text(composite, SWT.BORDER|SWT.SINGLE);
		// Three digits for milliseconds; the arrow keys wrap within 0 to 999 instead of 0 to 99.
		textTime4.setTextLimit(3);
		textTime4.setText("000");
		timeTextGridData = new GridData();
		timeTextGridData.widthHint = 20;
		timeTextGridData.heightHint = 13;
		textTime4.setLayoutData(timeTextGridData);
		textTime4.setToolTipText("Milliseconds");
		textTime4.setEnabled(checkedTime);
		textTime4.addKeyListener(new KeyListener(){
			public void keyPressed(KeyEvent e){
				try{
				if(e.keyCode==SWT.ARROW_UP){
					Integer time=new Integer(textTime4.getText());
					time=new Integer(time.intValue()+1);
					if(time.intValue()>999)
						textTime4.setText("000");
					else
						textTime4.setText(time.toString());
				}
				if(e.keyCode==SWT.ARROW_DOWN){
					Integer time=new Integer(textTime4.getText());
					time=new Integer(time.intValue()-1);
					if(time.intValue()<0)
						textTime4.setText("999");
					else
						textTime4.setText(time.toString());
				}
				}
				catch(Exception e1){
					e1.printStackTrace();
				}
			}
			public void keyReleased(KeyEvent	e){
				
			}
		});

		//width

		createLabel(parent,composite,widthMessage);
		widthCheckBox=createCheckBoxButton(composite,checkedWidth);
		widthText=createText(composite,9);
		widthText.setEnabled(checkedWidth);
		// Like the time box, these listeners flip the field from its own enabled state;
		// buttonPressed and SaveBatchFileGui use isEnabled to decide whether the option is
		// written. The static check states are not updated here, only by the batch loader.
		widthCheckBox.addSelectionListener(new SelectionAdapter() { 
			public void widgetSelected(SelectionEvent e) {
				if(widthText.getEnabled()){
					widthText.setEnabled(false);
				}
				else{
					widthText.setEnabled(true);
				}
			}
		});


		//percsion

		createLabel(parent,composite,percisionMessage);
		percisionCheckBox=createCheckBoxButton(composite,checkedPercision);
		percisionText=createText(composite,9);
		percisionText.setEnabled(checkedPercision);
		percisionCheckBox.addSelectionListener(new SelectionAdapter() { 
			public void widgetSelected(SelectionEvent e) {
				if(percisionText.getEnabled()){
					percisionText.setEnabled(false);
				}
				else{
					percisionText.setEnabled(true);
				}
			}
		});

		//slice

		createLabel(parent,composite,sliceMessage);

		sliceCheckBox=createCheckBoxButton(composite,checkedSlice);
		sliceText=createText(composite,9);
		sliceText.setEnabled(checkedSlice);
		sliceCheckBox.addSelectionListener(new SelectionAdapter() { 
			public void widgetSelected(SelectionEvent e) {
				if(sliceText.getEnabled()){
					sliceText.setEnabled(false);
				}
				else{
					sliceText.setEnabled(true);
				}
			}
		});
		
		//how many slice is this for the messages
		
		createLabel(parent,composite,"Enter slice number for the wanted messages:");

		msgsliceCheckBox=createCheckBoxButton(composite,false);
		sliceMessages=createText(composite,9);
		sliceMessages.setEnabled(false);
		msgsliceCheckBox.addSelectionListener(new SelectionAdapter() { 
			public void widgetSelected(SelectionEvent e) {
				if(sliceMessages.getEnabled()){
					sliceMessages.setEnabled(false);
				}
				else{
					sliceMessages.setEnabled(true);
				}
			}
		});
		
		//what interval of messages is gointo be taken into account
		
		createLabel(parent,composite,"Enter the intervals where you want the messages to be considered:");

		msgIntervalCheckBox=createCheckBoxButton(composite,false);
		messageInterval=createText(composite,9);
		messageInterval.setEnabled(false);
		msgIntervalCheckBox.addSelectionListener(new SelectionAdapter() { 
			public void widgetSelected(SelectionEvent e) {
				if(messageInterval.getEnabled()){
					messageInterval.setEnabled(false);
				}
				else{
					messageInterval.setEnabled(true);
				}
			}
		});
		
		
		//zero

		zeroCheckBox=createCheckBoxButton(composite,zeroValue);
		// zeroValue is flipped on each click rather than read from the box. It starts equal to the
		// box's selection, so the two stay in step; buttonPressed reads getSelection anyway.
		zeroCheckBox.addSelectionListener(new SelectionAdapter() { 
			public void widgetSelected(SelectionEvent e) {
				if(zeroValue)
					zeroValue=false;
				else
					zeroValue=true;
			}
		});

		Label zeroLabel;
		zeroLabel = new Label(composite, SWT.NULL);
		zeroLabel.setText(zeroMessage);

		GridData zeroLabelGridData = new GridData();
		zeroLabelGridData.horizontalAlignment = GridData.FILL;
		// Nine columns beside the one-column checkbox fill the row.
		zeroLabelGridData.horizontalSpan = 9;
		zeroLabel.setLayoutData(zeroLabelGridData);
		zeroLabel.setFont(parent.getFont());

		//saved
		saveBatButton=new Button(composite,SWT.PUSH); 
		saveBatButton.setText("Save as .bat");
		saveBatButton.setToolTipText("Save Settings to batch file");
		GridData gridDataSBB = new GridData();
		gridDataSBB.horizontalAlignment = GridData.END;
		// The save button spans nine columns aligned right and the load button takes the tenth, so
		// both share one row.
		gridDataSBB.horizontalSpan = 9;
		saveBatButton.setLayoutData(gridDataSBB);
		saveBatButton.addSelectionListener(new SelectionAdapter() { 
			public void widgetSelected(SelectionEvent e) {
				SaveBatchFileGui("*.bat");

			}
		});

		loadBatButton=new Button(composite,SWT.PUSH); 
		loadBatButton.setText("Load .bat");
		loadBatButton.setToolTipText("Load Batch from file");
		GridData gridDataLBB = new GridData();
		gridDataLBB.horizontalAlignment = GridData.BEGINNING;
		loadBatButton.setLayoutData(gridDataLBB);
		loadBatButton.addSelectionListener(new SelectionAdapter() { 
			public void widgetSelected(SelectionEvent e) {
				try{
					// The chosen name is appended to the folder path. A cancelled dialog gives an
					// empty name, so the folder itself is opened; this throws, lands in the catch
					// below and changes nothing.
					BufferedReader batchReader = new BufferedReader(new FileReader(new StringBuffer(path.toString()).append(NewFileGui("*.bat")).toString()));
					String command=batchReader.readLine();
					// A leading "..\" is dropped, and lines are skipped until one starts with
					// "drawlog" and contains "-m". Running out of lines makes readLine return
					// null, and the trim call then throws into the catch.
					if(command.trim().startsWith("..\\"))
						command=command.substring(3).trim();
					while((command.trim().startsWith("drawlog")==false)||(command.indexOf("-m")==-1)){
						command=batchReader.readLine();
						if(command.trim().startsWith("..\\"))
							command=command.substring(3).trim();
					}
					// All positions come from the one matching line and expect the layout
					// SaveBatchFileGui writes. For "-mrun.ma -ctop -t01:02:03:004 -lrun.log -w10
					// -0 > run.drw" this gives model "run.ma", cellular model "top", time 01, 02,
					// 03 and 004, log "run.log", width "10", and output "run.drw".
					int indexStartMa= command.indexOf("-m");
					int indexEndMa= command.indexOf(".ma");

					int indexStartCouple= command.indexOf("-c");
					int indexEndCouple=command.indexOf(" ",indexStartCouple);

					int indexWidth= command.indexOf("-w");

					int indexStartLog= command.indexOf("-l");
					int indexEndLog= command.indexOf(".log");

					int hourIndexStart=command.indexOf("-t");
					int hourIndexEnd=command.indexOf(":",hourIndexStart);

					int minuteIndexStart=command.indexOf(":");
					int minuteIndexEnd=command.indexOf(":",minuteIndexStart+1);

					int secondIndexStart=command.indexOf(":",minuteIndexEnd);
					int secondIndexEnd=command.indexOf(":",secondIndexStart+1);

					int mSecondIndexStart=command.indexOf(":",secondIndexEnd);
					int mSecondIndexEnd=command.indexOf(" ",mSecondIndexStart+1);

					int indexPrecision=command.indexOf("-p");

					int indexSlice=command.indexOf("-f");

					int indexOutput=command.indexOf(">");

					// The model is set first because its modify listener rewrites the log and
					// output fields and refills the combo; the assignments that follow then
					// replace those derived values with the loaded ones.
					if (indexStartMa!=-1)
						modelText.setText(command.substring(indexStartMa+2,indexEndMa+4).trim());
					else
						modelText.setText("");
					if (indexStartCouple!=-1)
						coupleCombo.setText(command.substring(indexStartCouple+2,indexEndCouple));
					if (indexOutput!=-1)
						outputText.setText(command.substring(indexOutput+1).trim());
					else
						outputText.setText("");
					if (indexStartLog!=-1)
						logText.setText(command.substring(indexStartLog+2,indexEndLog+4));
					else
						logText.setText("");
					if (hourIndexStart!=-1){
						// Hours run from after "-t" to the next colon. Minutes start at the first
						// colon in the line and each later field at the colon that ended the
						// previous one; milliseconds stop at the next space.
						textTime1.setText(command.substring(hourIndexStart+2,hourIndexEnd));
						textTime2.setText(command.substring(minuteIndexStart+1,minuteIndexEnd));
						textTime3.setText(command.substring(secondIndexStart+1,secondIndexEnd));
						textTime4.setText(command.substring(mSecondIndexStart+1,mSecondIndexEnd));
						// The static flag, the checkbox and the four fields are set together, so
						// the dialog state and the value remembered for the next opening agree.
						checkedTime=true;
						checkBoxTime.setSelection(checkedTime);
						textTime1.setEnabled(checkedTime);
						textTime2.setEnabled(checkedTime);
						textTime3.setEnabled(checkedTime);
						textTime4.setEnabled(checkedTime);
					}
					else
					{
						textTime1.setText("00");
						textTime2.setText("00");
						textTime3.setText("00");
						textTime4.setText("000");
						checkedTime=false;
						checkBoxTime.setSelection(checkedTime);
						textTime1.setEnabled(checkedTime);
						textTime2.setEnabled(checkedTime);
						textTime3.setEnabled(checkedTime);
						textTime4.setEnabled(checkedTime);
					}
					if (indexWidth!=-1){
						// Each value runs from after its flag to the next space, e.g. "-w10 -0"
						// gives "10"; a missing flag clears the field and disables the row.
						widthText.setText(command.substring(indexWidth+2,command.indexOf(" ",indexWidth)));
						checkedWidth=true;
						widthCheckBox.setSelection(true);
						widthText.setEnabled(true);
					}
					else{
						widthText.setText("");
						checkedWidth=false;
						widthCheckBox.setSelection(false);
						widthText.setEnabled(false);
					}
					if (indexPrecision!=-1){
						percisionText.setText(command.substring(indexPrecision+2,command.indexOf(" ",indexPrecision)));
						checkedPercision=true;
						percisionCheckBox.setSelection(true);
						percisionText.setEnabled(true);
					}
					else{
						percisionText.setText("");
						checkedPercision=false;					
						percisionCheckBox.setSelection(false);
						percisionText.setEnabled(false);
					}
					if(indexSlice!=-1){
						sliceText.setText(command.substring(indexSlice+2,command.indexOf(" ",indexSlice)));
						checkedSlice=true;
						sliceCheckBox.setSelection(true);
						sliceText.setEnabled(true);
					}
					else
					{
						sliceText.setText("");
						checkedSlice=false;
						sliceCheckBox.setSelection(false);
						sliceText.setEnabled(false);
					}
					// "-0" anywhere in the line turns zero suppression on; its absence turns it
					// off, so a loaded batch always overrides the current zero setting.
					if(command.indexOf("-0")!=-1){
						zeroValue=true;
						zeroCheckBox.setSelection(true);
					}
					else{
						zeroValue=false;	
						zeroCheckBox.setSelection(false);
					}
				}	
				catch(Exception error)																								{error.printStackTrace();}
			}

		});	

		return composite;
	}

}
