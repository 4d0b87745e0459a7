/*
 * Shows a dialog that collects a .drw draw-log file name, integer min/max bounds for X and Y,
 * optional advanced parameters and an optional comment, then either runs an external grafcell
 * program with them or saves and loads them as a .bat file. collectParameters validates the fields
 * and builds one space-separated argument string. Proceed hands that string to a RunSimu thread,
 * which writes tempSimu.bat into the directory held in path, runs it through cmd, and gives the
 * buttons back on the UI thread. A saved batch file holds the same string, then a rem comment
 * line, and the Load handler parses it back into the fields. The OK2Close flag and the enabled
 * state of the composite and buttons are shared by every handler: they are turned off while a file
 * dialog is open or a save is in progress, and turned back on when that work returns.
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
 * JFace builds the dialog by calling configureShell, then createDialogArea, then
 * createButtonsForButtonBar, and it calls buttonPressed on each button-bar click. That order
 * matters because the button-bar method gives focus to textDRW, which the dialog-area method
 * creates.
 */
public class GraphcellGUI extends Dialog{
	/**
	 * Replaced by the dialog's own shell in configureShell, so later file dialogs are children of
	 * this dialog rather than of the caller's shell.
	 */
	private Shell parent; 
	private String title, message1, message2, message3, message4, message5;
	
	//Execution Parameter
	private static String drwValue, outValue, timeValue, advValue;
	//End Exec Param
	Button simuButton, doneButton, killButton;
	private Button saveSetButton, loadSetButton;
	Button saveBatButton, loadBatButton;
	private Label lable;
	Button checkBoxComment, checkBoxAdv;
	private Button fileButtonDRW, fileButtonOut;
	Text textDRW,  textMinX, textMaxX , textMinY,textMaxY, textAdv, textComment;

	/**
	 * Static, so the advanced-parameter checkbox state carries over to the next dialog instance
	 * and sets the initial state of checkBoxAdv and textAdv.
	 */
	static boolean checkedAdv = false;
	/**
	 * Set by the Kill handler and read and cleared by RunSimu once the process has ended, so the
	 * kill notice is printed only after the process is gone.
	 */
	boolean simuKilled = false;
	static boolean checkedComment = false;
	
	private RunSimu  rsimu;
	/**
	 * Written by the RunSimu thread and destroyed by the Kill handler; it stays null until the
	 * first run starts.
	 */
	Process simuProcess;
	
	private Label errorMessageLabel;
	private IInputValidator validator;
	private String drwFileName;
	/**
	 * Directory of the draw file; file names are appended straight onto its string form, so that
	 * string must end with a separator for names like tempSimu.bat to land inside the directory.
	 */
	IPath path;
	/**
	 * Prefix joined directly to the name grafcell to form the program path written into the
	 * temporary batch file.
	 */
	private IPath internalPath;
	Composite composite;
	private int n;
	/**
	 * While false, close() reports success without closing, which keeps the dialog alive while a
	 * file dialog or save is in progress.
	 */
	boolean OK2Close = true;
	/**
	 * Replaces the console document text with one line; it is passed to syncExec so the document
	 * is changed on the UI thread.
	 */
	class conWrite implements Runnable{
		String line;
		public conWrite(String string) {
			line = string;
		}
		public void run() {
			ConsoleDocument.getCDOS().set(line);
		}
	}
	/**
	 * Runs one simulation off the UI thread, so that waitFor does not freeze the dialog. d is the
	 * dialog that is closed once the process ends.
	 */
	static class RunSimu extends Thread{
		String command;
		public RunSimu(GraphcellGUI gui, String command, Dialog d){
			this.gui = gui;
			this.command = command;
			this.d = d;
		}
		final GraphcellGUI gui;
		Dialog d;
		
		public void run(){
			try{
				ConsoleDocument.getCDOS();
				// Looked up before the run so the same container can be refreshed afterwards.
				IContainer container = ResourcesPlugin.getWorkspace().getRoot().getContainerForLocation(gui.path);
				// The temp file holds the quoted program path followed by the argument string. For
				// example, internalPath C:/tools/ and the arguments "a.drw" 0 0 10 10 give
				// "C:/tools/grafcell" "a.drw" 0 0 10 10. The leading space that collectParameters
				// puts before each argument is what separates them from the program name.
				FileWriter tempFile = 
					new FileWriter(gui.path.append("tempSimu.bat").toString());
				
				tempFile.write(new StringBuffer("\"").append(gui.internalPath).append("grafcell\"").append(command).toString());
				tempFile.close();
				// The working directory is the draw file's directory, so output files the program
				// writes by relative name go there.
				gui.simuProcess = Runtime.getRuntime().exec
					(new StringBuffer("cmd /c \"").append(gui.path.toString()).append("tempSimu.bat\"").toString(),
					 null,
					 new File(gui.path.toString()));
				// Both streams are handed to StreamHandler threads that are started before
				// waitFor, so output is read while the process is still running.
				StreamHandler outputHandler = 
					new StreamHandler(gui.simuProcess.getInputStream(),"OUTPUT",true);
				StreamHandler errorHandler = 
					new StreamHandler(gui.simuProcess.getErrorStream(),"ERROR",true);
				outputHandler.start();errorHandler.start();
				gui.simuProcess.waitFor();
				// Refreshing makes the workspace see files the run created. The temp batch file is
				// then deleted through the workspace API, so the workspace does not keep a stale
				// entry for it.
				container.refreshLocal(IResource.DEPTH_ONE,null);
				ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(gui.path.append("tempSimu.bat")).delete(true,null);
				// Widgets may only be touched on the UI thread, so the buttons are reset inside
				// syncExec. d.close() still goes through this class's close(), so it has no effect
				// while OK2Close is false.
				Display.getDefault().syncExec(new Runnable(){
						public void run(){
							gui.doneButton.setEnabled(true);
							gui.killButton.setEnabled(false);
							gui.simuButton.setEnabled(true);
							d.close();
						}
					});
				if(gui.simuKilled){
					Display.getDefault().syncExec(gui.new conWrite("***User has killed the simulation***\n"));
					gui.simuKilled = false;
				}
			}
			catch(Throwable T){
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
	 * Only stores the arguments and prompt texts; no widgets exist until the dialog is opened.
	 */
	public GraphcellGUI(Shell parentShell, IPath path, IPath internalPath, String drwFileName) {	    
		super(parentShell);
		this.parent = parentShell;
		this.title = "Graph cell";
		this.message1 = "Draw log file (.drw)";
		this.message2 = "Output file name";
		this.message3 = "Enter MIN/MAX values for X and Y axis";
		this.message4 = "Advanced users Only. Enter desired paramters";
		this.message5 = "comment";
		this.drwFileName= drwFileName;
		this.internalPath = internalPath;
		this.path = path;
	}
	/**
	 * Returns true after showing an error when the trimmed text is empty, for example "   " counts
	 * as empty. It also puts the buttons back in their idle state, so a failed check leaves
	 * Proceed and Close usable.
	 */
	private boolean isEmpty(String parameter, Text textBox)
	{
		String  value  = textBox.getText().trim();
		if(value.length() == 0){
			MessageBox mbox = new MessageBox(new Shell(), SWT.OK|SWT.ICON_ERROR);
			mbox.setText("Simulation Stopped");
			mbox.setMessage(new StringBuffer(parameter).append(" is not entered").toString());
			mbox.open();
			doneButton.setEnabled(true);
			killButton.setEnabled(false);
			simuButton.setEnabled(true);			
			return true;
		}
		return false;
	}
	/**
	 * Searches only the direct members of the container at path and compares names
	 * case-insensitively, so "Run1.DRW" matches run1.drw. It returns false after showing errMsg
	 * when no file matches or when listing the members throws. The cast expects the active page's
	 * input to be the workspace root.
	 */
	private boolean checkFileExistence(String file, String errMsg){
		IWorkspaceRoot root = (IWorkspaceRoot)
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput();
		IFile fileHandle = null;
		try{
			IResource[] files =root.getContainerForLocation(path).members();
			for(int i = 0; i < files.length; i ++){
				if(files[i] instanceof IFile && files[i].getName().equalsIgnoreCase(file)){
					fileHandle = (IFile)files[i];
					break;
				}
			}
			if(fileHandle == null){
				MessageBox mbox = new MessageBox(new Shell(), SWT.OK|SWT.ICON_ERROR);
				mbox.setText("Simulation Stopped");
				mbox.setMessage(errMsg);
				mbox.open();
				return false;
			}
			else return true;
		}
		catch(CoreException e){
			MessageBox mbox = new MessageBox(new Shell(), SWT.OK|SWT.ICON_ERROR);
			mbox.setText("Simulation Stopped");
			mbox.setMessage("Error occured while accessing file");
			mbox.open();
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * Close sets OK2Close before closing, so the close is never blocked. For Proceed, a null
	 * command means a check already showed its error. Otherwise Kill is enabled, Proceed and Close
	 * are disabled, and the run starts on its own thread.
	 */
	protected void buttonPressed(int buttonId){
		if(buttonId == IDialogConstants.CLOSE_ID){	        	
			OK2Close = true;
			this.close();
		}
		if(buttonId==IDialogConstants.PROCEED_ID){
			String command = collectParameters();
			if(command == null) return;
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
	 * Keeps the dialog's own shell in parent so that NewFileGui and SaveBatchFileGui open their
	 * file dialogs on it.
	 */
	protected void configureShell(Shell shell) {      
		super.configureShell(shell);
		this.parent = shell;  	
		if (title != null) {
			shell.setText(title);
		}	    
	}

	protected void createButtonsForButtonBar(Composite parent) {
		simuButton = createButton(parent, IDialogConstants.PROCEED_ID, IDialogConstants.PROCEED_LABEL,true);
		// buttonPressed disables Proceed and Close and enables Kill when the run starts.

		doneButton = createButton(parent, IDialogConstants.CLOSE_ID,  IDialogConstants.CLOSE_LABEL,  true);
		// Kill is handled by its own listener rather than in buttonPressed, which has no branch
		// for STOP_ID.
		killButton = createButton(parent, IDialogConstants.STOP_ID,"Kill", true);
		killButton.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e){
					if (simuProcess != null) simuProcess.destroy();
					// also kill leftover processes whose listing mentions the project directory
					try{
						// Also ends other processes whose ps line contains the project path
						// without its first two characters. For example, C:/work/p/ is matched as
						// /work/p/. In each matching line, the first two characters are dropped,
						// the rest is trimmed, and the text before the first space is passed to
						// kill -9 as the process id.
						Process lookProcess = Runtime.getRuntime().exec("ps");
						BufferedReader bf = new BufferedReader
							(new InputStreamReader((lookProcess.getInputStream())));
						String msg = null;
						while((msg=bf.readLine())!=null){
							if(msg.indexOf(path.toString().substring(2))!=-1){
								msg = msg.substring(2).trim();
								Runtime.getRuntime().exec
									(new StringBuffer("kill -9 ").
									 append(msg.substring(0,msg.indexOf(" "))).toString());
								
							}
						}
					}
					catch(IOException e1){e1.printStackTrace();}
					// The buttons are reset here without waiting for RunSimu. The flag makes
					// RunSimu print the kill notice once waitFor returns.
					doneButton.setEnabled(true);
					killButton.setEnabled(false);
					simuButton.setEnabled(true);
					simuKilled = true;
					
				}
			});
		// Kill stays disabled until buttonPressed starts a run.
		killButton.setEnabled(false);
		textDRW.setFocus();
	}

	/**
	 * Returns a checkbox in a single grid cell with the given initial selection; the caller adds
	 * the toggle listener.
	 */
	private Button createCheckBoxButton(Composite composite, boolean checked){
		Button checkBox = new Button(composite, SWT.CHECK);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.BEGINNING;
		checkBox.setLayoutData(gridData);
		checkBox.setSelection(checked);
		return checkBox;
	}

	/**
	 * Spans all 10 grid columns, so each prompt sits on its own row above its controls.
	 */
	private Label createLabel(Composite parent, Composite composite, String message) { 
		// create prompt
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
	 * Clears the box when its text does not parse as an Integer. For example, "12a" becomes empty
	 * and "-3" is kept; the parsed value itself is not used.
	 */
	private void checkIntegerValue(Text textBox){
		try{
			Integer time = new Integer(textBox.getText());
		}
		catch(Exception  e){
			textBox.setText("");
		}
	}

	/**
	 * Uses a 10-column grid. Each prompt fills a row, the draw-file text takes 9 columns beside a
	 * 1-column Browse button, and the four Min/Max label-and-text pairs share one row.
	 */
	protected Control createDialogArea(Composite parent) {
	  	// top level composite
		composite = (Composite) super.createDialogArea(parent);
	  	GridLayout gridLayout = new GridLayout();
	  	gridLayout.numColumns = 10;
	  	composite.setLayout(gridLayout);
		createLabel(parent, composite, message1);
		 
		textDRW = new Text(composite, SWT.SINGLE|SWT.BORDER);
		Color c = new Color(null,255,255,255);
		textDRW.setBackground(c);
		GridData gridData3 = new GridData();
		gridData3.horizontalSpan = 9;
	  	gridData3.horizontalAlignment=GridData.CENTER;
	  	gridData3.grabExcessHorizontalSpace=true;
	  	gridData3.widthHint = convertHorizontalDLUsToPixels(300);
		textDRW.setLayoutData(gridData3);
		// Pre-fills the draw file passed to the constructor, when there is one.
		if(drwFileName != null) textDRW.setText(drwFileName); 
		Button fileButtonDRW = new Button(composite, SWT.PUSH);
		fileButtonDRW.setText("Browse");
		fileButtonDRW.setToolTipText("Select DRW File");
	  	GridData gridDataFBMa = new GridData();
	  	gridDataFBMa.horizontalAlignment = GridData.BEGINNING;
	  	fileButtonDRW.setLayoutData(gridDataFBMa);
		// Locks the dialog while the file dialog is open. NewFileGui unlocks everything when it
		// returns, and an empty name, as on cancel, leaves the current text unchanged.
		fileButtonDRW.addSelectionListener(new SelectionAdapter() {
	      		public void widgetSelected(SelectionEvent e){
				composite.setEnabled(false);
	      			simuButton.setEnabled(false);
	      			doneButton.setEnabled(false);
	      			saveBatButton.setEnabled(false);
	      			loadBatButton.setEnabled(false);
	      			OK2Close = false;
	      			String fileName = NewFileGui("*.drw");
	      			if (!fileName.equals(""))textDRW.setText(fileName);
				}
			}
		);
		 	
		    
	    createLabel(parent, composite, message3);
	    lable = new Label(composite, SWT.NONE);
	    lable.setText("Min X:");
	    GridData gridData14 = new GridData();
	    gridData14.horizontalAlignment = GridData.BEGINNING;

	    textMinX = new Text(composite, SWT.SINGLE | SWT.BORDER);
		textMinX.setTextLimit(10);
		GridData gridData15 = new GridData();
		gridData15.widthHint = 45;
		gridData15.heightHint=13;
		textMinX.setLayoutData(gridData15);
		textMinX.setEnabled(true);
		textMinX.setToolTipText("Min X value:");
		textMinX.setText("0");
		// The Up and Down arrows step the value by one, and Down never goes below zero: "0" with
		// Down gives -1, which is shown as "0". Text that does not parse clears the box through
		// the catch.
		textMinX.addKeyListener(new KeyListener(){
	    	public void keyReleased(KeyEvent e){}
	    	public void keyPressed(KeyEvent e){
	    		try{
				Integer value = new Integer(textMinX.getText());
				checkIntegerValue(textMinX);
		    		if(e.keyCode == SWT.ARROW_UP){
				    	value = new Integer(value.intValue()+1);
				    	textMinX.setText(value.toString());
		    			}
		    		else if(e.keyCode == SWT.ARROW_DOWN){
				    	value = new Integer(value.intValue()-1);
				    	if(value.intValue()<0)	textMinX.setText("0");
				    	else textMinX.setText(value.toString());
		    			}
	    			}
	    		catch(Exception e1){textMinX.setText("");}
	    		}
	    	});

		lable = new Label(composite, SWT.NONE);
		lable.setText("Max X:");
		    
		textMaxX = new Text(composite, SWT.SINGLE | SWT.BORDER);
	    textMaxX.setTextLimit(10);
	    gridData15 = new GridData();
		gridData15.widthHint = 45;
		gridData15.heightHint=13;
		textMaxX.setLayoutData(gridData15);
		textMaxX.setEnabled(true);
		textMaxX.setToolTipText("Max X value:");
		textMaxX.setText("0");
		// Same stepping as Min X, including the floor at zero on Down.
		textMaxX.addKeyListener(new KeyListener(){
	   	public void keyReleased(KeyEvent e){}
	   	public void keyPressed(KeyEvent e){
		    		try{
					Integer time = new Integer(textMaxX.getText());
					checkIntegerValue(textMaxX);
			    		if(e.keyCode == SWT.ARROW_UP){
					    	time = new Integer(time.intValue()+1);
					    	textMaxX.setText(time.toString());
				    		}
			    		else if(e.keyCode == SWT.ARROW_DOWN){
					    	time = new Integer(time.intValue()-1);
					    	if(time.intValue()<0)	textMaxX.setText("0");
					    	else textMaxX.setText(time.toString());
			    			}
	    				}
		    		
		    		catch(Exception e1){textMaxX.setText("");}
	    			}
	    		});

		lable = new Label(composite, SWT.NONE);
		lable.setText("Min Y:");
	    textMinY = new Text(composite, SWT.SINGLE | SWT.BORDER);
	    textMinY.setTextLimit(10);
	    gridData15 = new GridData();
	    gridData15.widthHint = 45;
	    gridData15.heightHint=13;
	    textMinY.setLayoutData(gridData15);
	    textMinY.setEnabled(true);
	    textMinY.setToolTipText("Min Y value:");
	    textMinY.setText("0");
	    textMinY.addKeyListener(new KeyListener(){
	    	public void keyReleased(KeyEvent e){}
	    	public void keyPressed(KeyEvent e){
	    		// A lone "-" is skipped so a negative number can be typed without the box being
	    		// cleared. Unlike the X boxes there is no floor, so "0" with Down gives "-1".
	    		if(!textMinY.getText().trim().equals("-")){
	    			try{
				    		checkIntegerValue(textMinY);
				    		if(e.keyCode == SWT.ARROW_UP){
							Integer time = new Integer(textMinY.getText());						
				       		time = new Integer(time.intValue()+1);						        		
				       		textMinY.setText(time.toString());
			    			}
				    		else if(e.keyCode == SWT.ARROW_DOWN){
	    						Integer time = new Integer(textMinY.getText());
				          	time = new Integer(time.intValue()-1);		
					        textMinY.setText(time.toString());
			    			}
				    		}//end try
				   catch(Exception e1){textMinY.setText("");}
	    			}//end if
	    		}
	   	});
		lable = new Label(composite, SWT.NONE);
		lable.setText("Max Y:");
		textMaxY = new Text(composite, SWT.SINGLE | SWT.BORDER);
	    textMaxY.setTextLimit(10);
	    gridData15 = new GridData();
	    gridData15.widthHint = 45;
	    gridData15.heightHint=13;
	    textMaxY.setLayoutData(gridData15);
		textMaxY.setEnabled(true);
		textMaxY.setToolTipText("Max Y value:");
		textMaxY.setText("0");
		textMaxY.addKeyListener(new KeyListener(){
			public void keyReleased(KeyEvent e){}
			public void keyPressed(KeyEvent e){
				// Same as Min Y: negatives are allowed, and a lone "-" is left alone.
				if(!textMaxY.getText().trim().equals("-")){
				        		try{
				        			checkIntegerValue(textMaxY);
				        			if(e.keyCode == SWT.ARROW_UP){
					        			Integer time = new Integer(textMaxY.getText());
				       				time = new Integer(time.intValue()+1);
				        				textMaxY.setText(time.toString());												    
				       			}
			   				else if(e.keyCode == SWT.ARROW_DOWN){
				    					Integer time = new Integer(textMaxY.getText());
			      					time = new Integer(time.intValue()-1);
			      					textMaxY.setText(time.toString());			     
			     			}
	    						}//end try
	    					catch(Exception e1){textMaxY.setText("");}
	    					}//end if
	    				}
	    			});
		        
		createLabel(parent, composite, message4);
		checkBoxAdv = createCheckBoxButton(composite, checkedAdv);
		// Toggles by the text box's current enabled state rather than the checkbox selection, and
		// records the new state in the static checkedAdv.
		checkBoxAdv.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				if(textAdv.getEnabled()){
					textAdv.setEnabled(false);
					checkedAdv = false;
					}
				else {
					textAdv.setEnabled(true);
					checkedAdv = true;
					}
				}
			}
		);
	  
		textAdv = new Text(composite, SWT.SINGLE|SWT.BORDER);
		GridData gridData18 = new GridData();
		gridData18.horizontalAlignment = GridData.FILL;
		gridData18.grabExcessHorizontalSpace=true;
		gridData18.horizontalSpan=9;
		textAdv.setLayoutData(gridData18);
		// Starts in step with the checkbox, both taken from checkedAdv.
		textAdv.setEnabled(checkedAdv);

		createLabel(parent, composite, message5);          
		// The comment box always starts unchecked, with its text disabled.
		checkBoxComment = createCheckBoxButton(composite, false);
		checkBoxComment.addSelectionListener(new SelectionAdapter(){
	  		public void widgetSelected(SelectionEvent e){
		    		if(textComment.getEnabled()){
		   			textComment.setEnabled(false);
					checkedComment= false;
	    				}
	    			else {
					textComment.setEnabled(true);
					checkedComment = true;
	    				}
	   			}
	 		}
	  	);
          
		textComment = new Text(composite, SWT.SINGLE|SWT.BORDER);
	    GridData gridData21 = new GridData();
	    gridData21.horizontalSpan = 9;
	    gridData21.horizontalAlignment=GridData.FILL;
	    gridData21.grabExcessHorizontalSpace=true;
	    textComment.setLayoutData(gridData21);
	    textComment.setEnabled(false);

	    // Locks the dialog before saving; SaveBatchFileGui unlocks it on each of its return paths.
	    saveBatButton = new Button(composite, SWT.PUSH);
	    saveBatButton.setText("Save as .bat");
	    saveBatButton.setToolTipText("Save Settings to batch file");
	    GridData gridDataSBB = new GridData();
	    gridDataSBB.horizontalAlignment = GridData.END;
	    gridDataSBB.horizontalSpan = 9;;
	    saveBatButton.setLayoutData(gridDataSBB);
	    saveBatButton.addSelectionListener(new SelectionAdapter() {
	      public void widgetSelected(SelectionEvent e){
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
	    loadBatButton.addSelectionListener(new SelectionAdapter() {

	    	public void widgetSelected(SelectionEvent e){
	      		BufferedReader batchReader = null;
	      		String command, comments;
	      		try{
	      			// The chosen name is joined to the draw file's directory, because NewFileGui
	      			// returns only the file name.
	      			batchReader = new BufferedReader (new FileReader(new StringBuffer(path.toString()).append(NewFileGui("*.bat")).toString()));
	      			command = null;
	      			// The first line of a saved batch file is the argument string that
	      			// collectParameters built.
	      			command = batchReader.readLine();
	         		System.out.println("\nLoading: " + command);
	          		try{
	            			// Skips lines until one starts with rem, then drops "rem " as the
	            			// comment text and turns the comment box on. If no rem line exists,
	            			// readLine returns null and the caught exception leaves the comment
	            			// fields unchanged.
	            			while(!(comments=batchReader.readLine()).trim().startsWith("rem")){
	            			}
	            			textComment.setText(comments.substring(4));
	            			checkedComment= true;
	            			checkBoxComment.setSelection(checkedComment);
	            			textComment.setEnabled(checkedComment);
	            			}
	          		catch(NullPointerException e1){e1.printStackTrace();}
		
	         		// Fields are found by spaces after the .drw name, in the order Min X, Min Y,
	         		// Max X, Max Y. For ' "a.drw" 0 0 10 10 ', the .drw name ends at index 3 and
	         		// the spaces sit at 8, 10, 12, 15 and 18. That gives the file a.drw with its
	         		// quotes removed, then 0, 0, 10 and 10.
	         		int indexStartdrw, indexEnddrw, indexStartMinX, indexstartMinY, indexstartMaxX, indexEndMaxY, indexstartMaxY;
	          		indexStartdrw = command.indexOf(" ");
	          		indexEnddrw = command.indexOf(".drw");
	          		indexStartMinX = command.indexOf(" ", indexEnddrw);
	          		indexstartMinY = command.indexOf(" ", indexStartMinX+1);
	          		indexstartMaxX = command.indexOf(" ", indexstartMinY +1);
	          		indexstartMaxY = command.indexOf(" ", indexstartMaxX + 1);
	          		indexEndMaxY = command.indexOf(" ", indexstartMaxY + 1);
	          		if(indexStartdrw != -1) textDRW.setText(command.substring(indexStartdrw + 1, indexEnddrw+4).trim().replace("\"", "")); 				
				else textDRW.setText("");
				if(indexStartMinX != -1) textMinX.setText(command.substring(indexStartMinX +1, indexstartMinY)); 				
				else textMinX.setText("");
				if(indexstartMaxX != -1) textMaxX.setText(command.substring(indexstartMaxX +1,indexstartMaxY)); 				
				else textMaxX.setText("");
				if(indexstartMinY != -1) textMinY.setText(command.substring(indexstartMinY +1, indexstartMaxX));
				else textMinY.setText("");
				if(indexstartMaxY != -1) textMaxY.setText(command.substring(indexstartMaxY + 1, indexEndMaxY));				
				else textMaxY.setText("");
				// More than one character after the space that ends Max Y means advanced
				// parameters follow. The rest of the line becomes the advanced text and the box is
				// checked; in the example above, length 19 minus 18 leaves only 1, so the advanced
				// text is empty.
				if(command.length() - indexEndMaxY > 1) {
					checkBoxAdv.setSelection(true);
					textAdv.setEnabled(true);
					textAdv.setText(command.substring(indexEndMaxY +1, command.length()));
				}
				else textAdv.setText(command.substring(indexEndMaxY +1, command.length()));		
				}
			catch(Exception error){
				error.printStackTrace();
				System.out.println("************EXCEPTION: opening file******");		
				}
			}
		});
	     // An empty label added at the end of the grid; nothing in this class sets its text.
	     errorMessageLabel = new Label(composite, SWT.NONE);
	    	errorMessageLabel.setFont(parent.getFont());
	    	return composite;
	  	}

	/**
	 * Appends the extension unless the name already ends with it in all-lowercase or
	 * all-uppercase. For example, "run1" becomes "run1.drw", "run1.DRW" is kept, and "run1.Drw"
	 * becomes "run1.Drw.drw".
	 */
	public String checkExtention(Text name, String extention){
		String fileName = name.getText().trim();
		if(!fileName.endsWith(extention)&& !fileName.endsWith(extention.toUpperCase()))
			fileName = fileName.concat(extention);
		return fileName;
	}

	/**
	 * With OK2Close false it returns true without closing, so callers see the close as done while
	 * the dialog stays open.
	 */
	public boolean close(){
		if(OK2Close){
			boolean returnValue = super.close();
			return returnValue;
		}
		else return true;
	}

    // Change digit at the end of fileName to n, then return output in string
	private String setDigit(String fileName, int n){
		String tempFileName = new String(fileName);
		int i;
		for(i = fileName.length()-1; i >= 0; i--){
			char c = tempFileName.charAt(i);
			if(c < 48 || c > 57) break;
		}
		tempFileName = tempFileName.trim();
		String tempString = new String(Integer.toString(n));
		if (i < 0) return tempString;
			tempFileName = tempFileName.substring(0,i+1);
			return tempFileName.concat(tempString);
	}
	// Return the number at the end of fileName, or "0" if there is none
	private String testString(String fileName){
		String tempString = new String(fileName);
		String number = new String("");
		int i;
		for(i = fileName.length()-1; i >= 0; i--){
			char c = tempString.charAt(i);
			if(c < 48 || c > 57) break;
		}
		if(i == fileName.length()-1) number = "0";           			
		else if (i == -1) number = new String(fileName);
		else number = tempString.substring(i+1);
		number = number.trim();
		return number;
	}
	/**
	 * Opens an open-file dialog in the draw file's directory with one extension filter. It unlocks
	 * the controls and sets OK2Close whatever the user chose, and returns only the file name,
	 * which is empty when nothing was chosen.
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
	 * Checks that each field is filled and that the draw file exists, stopping at the first
	 * failure with null. It then joins the quoted draw file, the four bounds and, if enabled, the
	 * advanced text, each with a leading space and one trailing space. For example, a, 0, -5, 10,
	 * 5 gives ' "a.drw" 0 -5 10 5 '.
	 */
	public String collectParameters() {
		String param[] = new String[9];
		String combine = "";
		if(isEmpty("Draw file", textDRW)) return null;
		else if(isEmpty("Max value for Y",textMaxY)) return null;
		else if(isEmpty("Min value for Y",textMinY)) return null;
		else if(isEmpty("Value file for X",textMinX)) return null;
		else if(isEmpty("Max value for X",textMaxX)) return null;
		
		else if(!checkFileExistence(checkExtention(textDRW, ".drw"), "DRW file does not exist"))
			return null;
		
		else			
		{	param[0] = new StringBuffer("\"").append(checkExtention(textDRW, ".drw")).append("\"").toString();
		
			param[1] = new StringBuffer(textMinX.getText()).append(" ").
				append(textMinY.getText()).append(" ").
				append(textMaxX.getText()).append(" ").
				append(textMaxY.getText()).toString();
			// Advanced text counts only while its box is enabled; otherwise param[2] stays null
			// and the loop skips it.
			if(textAdv.getEnabled()){
				if(isEmpty("advanced value", textAdv)) return null;
				else param[2] = textAdv.getText().trim();
			}
			for (int n = 0; n < 3; n++)
			if(param[n]!=null) {
				combine = new StringBuffer(combine).append(" ").append(param[n]).toString();
			}
			combine = combine.concat(" ");
			return combine;
		}
	}

	/**
	 * Validates first and unlocks everything if that fails. A cancelled save dialog is turned into
	 * an empty name, which unlocks and returns. A trailing .bat is stripped here and added back
	 * when the file name is built.
	 */
	final void SaveBatchFileGui(String filter)
	{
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
		File batFile;
		FileWriter batchFile;
		try {
	   		if (fileName.endsWith(".bat")) fileName = fileName.
				substring(0, fileName.length() - 4);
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
			batFile = new File(new StringBuffer(path.toString()).append(fileName).append(".bat").toString());
			boolean cancelled = false;
			// What happens to an existing file depends on the batchChoice preference. With 3,
			// OverwriteGui is asked, and its result 0 cancels, 2 picks a numbered name and 1 keeps
			// the name. With 2, a dash number is appended. Any other value overwrites the file.
			if (batFile.exists()) {
				IPreferenceStore store = ZalraVikPlugin.getDefault().getPreferenceStore();
	  			if (store.getInt("batchChoice")==3) {
					OverwriteGui ovG = new OverwriteGui(new Shell());
					ovG.open();
					if (ovG.buttonPressed()==0) { //canceled saving bat
						System.out.print("canceled saving bat");
						cancelled = true;
						composite.setEnabled(true);
						simuButton.setEnabled(true);
						doneButton.setEnabled(true);
						saveBatButton.setEnabled(true);
						loadBatButton.setEnabled(true);
						OK2Close = true;
					}
					if (ovG.buttonPressed()==2) { //increment
						boolean looking = true;
						int n = 0;
						// Raises the trailing number until no file has that name. For example,
						// with run7.bat and run8.bat present, "run7" becomes "run8" and then
						// "run9". A name without digits starts at 1, so "run" becomes "run1".
						while (looking) {
							n = Integer.valueOf(testString(fileName));
		 					n++;
							String temp = setDigit(fileName, n);
		 					File existFileCount = new File(new StringBuffer(path.toString()).append(temp).append(".bat").toString());
							System.out.println(new StringBuffer(path.toString()).append(temp).append(".bat").toString());
							fileName = temp;
							if (!existFileCount.exists()) { //found non-existing file name
								looking = false;
								MessageBox mbox = new MessageBox(new Shell(), SWT.OK|SWT.ICON_INFORMATION);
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
			 			if (ovG.noAskAgain()) store.setValue("batchChoice", 2);
					}
					if (ovG.buttonPressed()==1) { //overwrite, do nothing
						if (ovG.noAskAgain()) store.setValue("batchChoice", 1);
					}
				}
				else if (store.getInt("batchChoice")==2) {
					boolean looking = true;
					int n = 0;
					// Appends -1, -2 and so on until unused. With run.bat and run-1.bat present,
					// "run" becomes "run-2".
					while (looking) {
						n++;
						File existFileCount = new File(new StringBuffer(path.toString()).append(fileName).append("-").append(n).append(".bat").toString());
						System.out.println(new StringBuffer(path.toString()).append(fileName).append("-").append(n).append(".bat").toString());
						if (!existFileCount.exists()) { //found non-existing file name
		   					looking = false;
		   					fileName = fileName.concat(new StringBuffer("-").append(Integer.toString(n)).toString());
						}
					}
				}
			}

	 		// Writes three lines: the argument string, rebuilt by a second call to
	 		// collectParameters; a rem line with the comment text, written even when the comment
	 		// box is off; and pause. This is the layout the Load handler reads back.
	 		if (!cancelled) {
				composite.setEnabled(false);
				simuButton.setEnabled(false);
				doneButton.setEnabled(false);
				OK2Close = false;
		        	batchFile = new FileWriter(new StringBuffer(path.toString()).append(fileName).append(".bat").toString());
		        	System.out.println(new StringBuffer(path.toString()).append(fileName).append(".bat").toString());
				System.out.println(new StringBuffer("parameters: ").append(collectParameters()).toString());
				batchFile.write(new StringBuffer(String.valueOf(collectParameters())).append("\n").toString());
				batchFile.write(new StringBuffer("rem ").append(textComment.getText()).append("\n").toString());
				batchFile.write("pause");
				batchFile.close();

				composite.setEnabled(true);
				simuButton.setEnabled(true);
				doneButton.setEnabled(true);
				saveBatButton.setEnabled(true);
				loadBatButton.setEnabled(true);
				OK2Close = true;
			}
		}//end try
		catch(Exception e){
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
