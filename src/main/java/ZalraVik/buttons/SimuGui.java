/*
 * Collects options for an external simulator in a modal JFace dialog and turns them into a
 * two-line batch command. The command can be run in the background, saved as a .bat file, or
 * rebuilt into the fields by parsing a saved .bat. collectParameters validates the enabled fields
 * and assembles the command; buttonPressed hands it to the RunSimu thread, which writes
 * tempSimu.bat into the project folder, runs it through cmd, streams its output to the plugin
 * console and restores the buttons on the UI thread when the process ends. Output and log names
 * can be generated as "<model>OUT_<n>.out" and "<model>LOG_<n>.log", with n kept in maVersions
 * after scanning the project folder. Checkbox states live in static fields, so they carry over to
 * later dialogs created while the class stays loaded. Nested file dialogs and saves disable the
 * controls and clear OK2Close, and the paths out of them turn these back on, so close() refuses to
 * dismiss the dialog in between.
 */
package ZalraVik.buttons;

import ZalraVik.ZalraVikPlugin;
import ZalraVik.console.ConsoleDocument;
import ZalraVik.console.StreamHandler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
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

public class SimuGui extends Dialog {
	/**
	 * Ids passed to createButton for the Proceed, Close and Kill buttons and compared against in
	 * buttonPressed.
	 */
	private static final int SIMULATE = 10;
	private static final int DONE = 12;
	private static final int STOP = 6;

	/**
	 * Chooses the command form built in collectParameters. When true, the batch switches with cd
	 * /D to the project folder and runs simuOrig.exe from internalPath; when false, it changes
	 * into the part of path after "eclipse" and runs simu.exe.
	 */
	private boolean isCalviTro;
	
	/**
	 * close() consults this flag. It is cleared while a nested file dialog, save or load is in
	 * progress and set again when that finishes, and the Close button sets it just before closing.
	 */
	boolean OK2Close = true;//allows or disallows the dialog to be closed
	
	/**
	 * Maps a model base name to the version number used for its generated out and log names.
	 * setVersion fills an entry the first time setSimuFileNames meets that name, and the entry is
	 * then reused without rescanning the folder.
	 */
	private HashMap maVersions;
	
	private Shell parent;
	private String message1;
	private String message2;
	private String message3;
	private String message4;
	private String message5;
	private String message6;
	private String message7;
	private String messageAuto;
	private String title;
	/**
	 * Static, so the last model name and the evValue, outValue, logValue and timeValue read by
	 * collectParameters are shared by every instance of the dialog.
	 */
	private static String maName;
	private static String maValue;
	private static String evValue;
	private static String outValue;
	private static String logValue;
	private static String timeValue;
	private static String advValue;
	private static String commentValue;
	
	Button simuButton;
	Button doneButton;
	Button killButton;

	private Button saveSetButton;
	private Button loadSetButton;
	Button saveBatButton;
	Button loadBatButton;

	private Label colon1;
	private Label colon2;
	private Label colon3;

	Button checkBoxEv;   //false means not checked
	Button checkBoxOut;  //true means checked
	Button checkBoxTime; //true means checked
	Button checkBoxLog;  //true means checked
	Button checkBoxAdv;  //false means not checked
	Button checkBoxComment;
	Button autoNameLog;  //false means not checked
	Button autoNameOut;  //false means not checked
	private Button autoNameBoth;
	
	Button fileButtonEv;
	private Button fileButtonMa;
	Button fileButtonLog;
	Button fileButtonOut;

	private IResource[] projectFiles;

	Text textMa;
	Text textEv;
	Text textOut;
	Text textLog;
	Text textTime1;
	Text textTime2;
	Text textTime3;
	Text textTime4;
	Text textAdv;
	Text textComment;

	/**
	 * Initial checkbox states; being static, whatever the listeners set here is what the next
	 * dialog starts with. The exception is checkedEv, which buttonPressed clears on every press
	 * and createDialogArea may set again when .ev files exist.
	 */
	static boolean checkedEv = false;
	static boolean checkedOut = true;
	static boolean checkedLog = true;
	static boolean checkedTime = true;
	static boolean checkedAdv = false;
	static boolean checkedComment = false;
	static boolean checkedAutoLog = false;
	static boolean checkedAutoOut = false;
	/**
	 * The last generated names. The out and log modify listeners compare the field text with them
	 * to tell a generated value from a hand edit, so each must be assigned before the matching
	 * setText call.
	 */
	private static String outAutoName;
	private static String logAutoName;
	/**
	 * Hand-typed out and log names, restored into the fields when the matching auto-name box is
	 * unticked. createDialogArea resets both to "", and the log name may then be reloaded from
	 * ProjectParameters1.txt.
	 */
	static String stdOutText;
	static String stdLogText;

	/**
	 * Set by the Kill listener on the UI thread, then read and cleared by RunSimu after the
	 * process ends, so that the kill notice is printed in the console.
	 */
	boolean simuKilled=false;
	private RunSimu rsimu;
	private IContainer container;
	private IWorkspaceRoot root;
	private IPath internalPath;
	private IPath projectPath;
	/**
	 * Also used through toString() as the folder prefix for the batch and parameter files the
	 * dialog reads and writes.
	 */
	IPath path;//Where the project file is in the File System 
	/**
	 * Written by the RunSimu thread and read by the Kill listener on the UI thread; null until the
	 * first run starts.
	 */
	Process simuProcess;
	private Label errorMessageLabel;
	private IInputValidator validator;
	private boolean noErrors;
	Composite composite;
	private int n;
	/**
	 * Sets the console document's text. It is passed to Display.syncExec so the change happens on
	 * the UI thread even when requested from the worker thread.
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
	 * Worker thread for one simulation run. It holds the dialog to reach its path, process field
	 * and buttons, and d is the dialog closed when the run ends (the same object, in
	 * buttonPressed).
	 */
	static class RunSimu extends Thread {
		Dialog d;
		String command;
		final SimuGui gui;
		public RunSimu(SimuGui gui, String command,  Dialog d) {
			this.gui = gui;
			this.command = command;
			this.d=d;
		}
		/**
		 * The steps run in order: write the command to tempSimu.bat, start it, drain its output,
		 * wait for exit, refresh and delete the batch file, then update the buttons. Any failure
		 * ends in the catch, which reports it in the console and gives the buttons back.
		 */
		public void run() {
			try {
				ConsoleDocument.getCDOS();
				IWorkspace ws = ResourcesPlugin.getWorkspace();
				IWorkspaceRoot wsr = ws.getRoot();
				// Kept so the folder can be refreshed after the run, which makes the out and log
				// files written by the simulator visible in the workspace.
				IContainer icon = wsr.getContainerForLocation(gui.path);
				FileWriter fw =new FileWriter(gui.path.append("tempSimu.bat").toString());
				fw.write(command);
				fw.close();		
				// The batch is run through cmd /c with the project folder as working directory, so
				// relative names in the command resolve there.
				gui.simuProcess =
					Runtime.getRuntime().exec(new StringBuffer("cmd /c \"").append(gui.path.toString()).
												append("tempSimu.bat\"").toString(),null,new File(gui.path.toString()));
				// Both streams are consumed on their own threads; otherwise a process that fills
				// its output pipe would block, and waitFor would never return.
				StreamHandler output = new StreamHandler(gui.simuProcess.getInputStream(), "OUTPUT", true);
				StreamHandler error = new StreamHandler(gui.simuProcess.getErrorStream(), "ERROR", true);
				output.start();
				error.start();
				// Blocks only this worker thread, so the dialog stays responsive and Kill can be
				// pressed meanwhile.
				gui.simuProcess.waitFor();
				// The refresh precedes the delete so the workspace knows about tempSimu.bat when
				// it is removed through its file handle.
				icon.refreshLocal(IResource.DEPTH_ONE,null);
				ws.getRoot().getFileForLocation(gui.path.append("tempSimu.bat")).delete(true,null);
				// Widgets may only be touched on the UI thread, hence syncExec. d.close() goes
				// through the overridden close() and so leaves the dialog open while OK2Close is
				// false.
				Display.getDefault().syncExec(
						new Runnable() {
							@Override
							public void run() {
								gui.doneButton.setEnabled(true);
								gui.killButton.setEnabled(false);
								gui.simuButton.setEnabled(true);
								d.close();
							}
						}
				);
				
				// Checked only after the process has ended, so the kill notice is written after
				// the run has fully finished.
				if (gui.simuKilled== true)
					{
					 Display.getDefault().syncExec(gui.new conWrite("***User has killed the simulation***\n"));
					 gui.simuKilled= false; 
					}
			}
			catch (Throwable T) {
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
	public SimuGui(Shell parentShell, IPath path, boolean isCalviTro, IPath internalPath) {
		super(parentShell);
		parent = parentShell;
		title = "Simulate Project";
		message1 = "Coupled Model file name (.ma)";
		message2 = "Event file name (.ev)";
		message3 = "Output file name (.out)";
		message4 = "Log file name (.log)";
		message5 = "Simulation stop time (hh:mm:ss:ms)\n" +
				"(NOTE: unchecked time option means 'infinity' as stop time)";
		message6 = "Advanced Users Only. Enter desired parameters:";
		message7 = "Comments";
		messageAuto = "Autogenerate the names for \"out\", \"log\" files:";		
		this.internalPath = internalPath;
		this.isCalviTro = isCalviTro;
		this.path = path;
		// Reads the workspace root from the active workbench page's input. If that input is not an
		// IWorkspaceRoot, the cast throws and the dialog is not created.
		root = (IWorkspaceRoot) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput();
		projectPath = root.getLocation();
		container = root.getContainerForLocation(projectPath);
		maVersions = new HashMap();
	}	
	/**
	 * Looks to make sure textBox has not be left blank
	 */
	private boolean isEmpty(String parameter, Text textBox){
		// The text is not trimmed, so a field holding only spaces counts as filled. On an empty
		// field, the error box is shown and the controls and OK2Close are reset so the dialog is
		// usable again; callers then return null.
		String value = textBox.getText();
		if ((value.length()==0)) {
			MessageBox mbox = new MessageBox(parent,SWT.APPLICATION_MODAL|SWT.OK|SWT.ICON_ERROR);
			mbox.setText("Error");
			mbox.setMessage(new StringBuffer(parameter).append(" is not entered").toString());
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
	 * Looks to make sure that a file exists in resource root
	 */
	private boolean checkFileExistence(String file, String errMsg ) {
		// Only direct members of the folder at path are searched, comparing names
		// case-insensitively, so "Model.MA" satisfies a request for "model.ma". A missing file and
		// a CoreException both show an error box and yield false.
		IResource fileHandle = null;
    	try {	
    		IWorkspaceRoot root = (IWorkspaceRoot) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput();

    		IResource[] files = root.getContainerForLocation(path).members();
    		for(int i=0;i<files.length;i++) {
    			if(files[i] instanceof IFile && files[i].getName().equalsIgnoreCase(file)) {
    				fileHandle = (IFile) files[i];
    				break;
    			}
    		}
    		if(fileHandle == null) { //then the file does not exist
    			MessageBox mbox = new MessageBox(parent,SWT.APPLICATION_MODAL|SWT.OK|SWT.ICON_ERROR);
    			mbox.setText("Error");
    			mbox.setMessage(errMsg);
    			mbox.open();	
    			return false;
    		}
    		return true;
    	}
    	catch(CoreException e){
    	MessageBox mbox = new MessageBox(parent,SWT.OK|SWT.ICON_ERROR);
		mbox.setText("Error");
		mbox.setMessage("Error occured while accessing file");
		mbox.open();
    	e.printStackTrace();
    	}////end try-catch
    	
    	return false;
	}
	/**
	 * ensures that the proper extention is added
	 * @param name
	 * @param extention
	 * @return
	 */
	public String checkExtention(Text name, String extention){
		// Appends the extension unless the trimmed name already ends with it in all-lower or
		// all-upper case. "model" gives "model.ma" and "MODEL.MA" stays, but "model.Ma" becomes
		// "model.Ma.ma".
		String fileName = name.getText().trim();
		if (!fileName.endsWith(extention) && !fileName.endsWith(extention.toUpperCase())){
			fileName = fileName.concat(extention);
			return fileName;
		}
		return fileName;
	}
	/**
	 * Extracts the text for the advanced field by removing the known parameters from the command
	 */
	final String getAdvancedFieldText(String command, 
			String[] excludeFromAdvancedFieldText) {
		// Each listed piece is cut out once, at its first occurrence, and the list ends at the
		// first null. What remains after "exe" and the following character is the advanced text:
		// for 'simu.exe -m"a.ma" -x' with ' -m"a.ma"' excluded, the command shrinks to 'simu.exe
		// -x' and "-x" is returned. Without "exe" the result is "".
		String advField = "";//advanced field text
		for (int i=0; (i<excludeFromAdvancedFieldText.length) && 
				(excludeFromAdvancedFieldText[i]!=null); i++) {
			if (command.contains(excludeFromAdvancedFieldText[i])) {
				int startParameter = command.indexOf(excludeFromAdvancedFieldText[i]);
				int endParameter=startParameter+excludeFromAdvancedFieldText[i].length();
				command = new StringBuffer(command.substring(0, startParameter)).
					append(command.substring(endParameter)).toString();
			}
		}
		if(command.contains("exe")){//executable part
			advField = command.substring(command.indexOf("exe")+4);//+4 because exe + the space
		}
		return advField.trim();
	}
	/**
	 * Looks to see what version the file is, if it has one
	 */
	//for backwards compatibility, if the name is not part of a version sequence
	//or it is the original file, return 0
	//If it is neither, return -1
	private int getTypeOfFileVersion(String name, String maName){
		// Strips the first "LOG" (checked first) or else "OUT" marker from a name given without
		// extension, then compares the rest with maName. With maName "model", "modelOUT" gives 0
		// and "modelLOG_4" becomes "model_4", giving 4. "otherOUT_2" gives -1, as does a name with
		// neither marker. Matching is case-sensitive.
		boolean needToClean=false;
		int startIndex=0;
		//name here is out or log fileName
		if (name.contains("LOG")){
			startIndex =  name.indexOf("LOG");
			needToClean=true;
		}else if (name.contains("OUT")){
			startIndex =  name.indexOf("OUT");
			needToClean=true;
		}
		if (needToClean){
			int endIndex = startIndex+3;
			name = new StringBuffer(name.substring(0, startIndex)).append(name.substring(endIndex)).toString();//do not combine these two because one of the 2 parts may not exist
			if (name.equals(maName))//is an autogenerated file that has never been saved
				return 0;
			// Without an underscore the name cannot carry a version; since equality with maName
			// has already returned 0 above, such a name ends at -1.
			int startSequence = name.lastIndexOf("_");			
			if (startSequence==-1 && name.equals(maName)) //not a version number, is a file not autogenerated
				return 0;
			if (startSequence==-1 && !name.equals(maName)) //name version does not match
				return -1;
			String baseName = name.substring(0,startSequence);
			String sequence = name.substring(startSequence+1);
			// A non-numeric tail such as "_final" makes getFileVersion return -1, which falls
			// through to the final -1.
			int fileVersion = getFileVersion(sequence);
			if (fileVersion!=-1){
				if (baseName.equals(maName))
					return fileVersion;
				else
					return -1;
			}
		}
		return -1;
	}
	/**
	 * goes through list to find the most 'recent' autogenerated name
	 */
	private int traverseVersions(String[] list, String maName){
		// The search starts from the value already in the map, which setVersion sets to -1, so the
		// result is the highest version among the names, or -1 when none match. The loop stops at
		// the first null because getFileNames packs its matches at the front.
		int versionToStore = ((Integer)(maVersions.get(maName))).intValue();
		for (int i=0; i<list.length && list[i]!=null; i++){
			int checkVersion = getTypeOfFileVersion(list[i], maName); //0 means original, -1 means not valid file
			if (checkVersion>versionToStore)
				versionToStore = checkVersion;
		}
		return versionToStore;
	}
	/**
	 * figures out next place in sequence
	 */
	private void setVersion(String maName){
		// The -1 entry must exist before traverseVersions runs, since it unboxes the map value and
		// an absent key would give a NullPointerException.
		maVersions.put(maName, new Integer(-1));
		String[] outFileList = getFileNames("out");
		String[] logFileList = getFileNames("log");
		getFileNames("bat");
		int version1 = traverseVersions(outFileList, maName);//return the most recent version #
		int version2 = traverseVersions(logFileList, maName);		
		int temp;
		// Takes the larger of the two versions and adds one. With modelOUT_2.out and modelLOG.log
		// present, out gives 2 and log gives 0, so 3 is stored. With no matching files both give
		// -1 and 0 is stored, which setSimuFileNames turns into the unnumbered "modelOUT.out".
		if (version1>version2)
			temp = version1;
		else if (version1 < version2)
			temp = version2;
		else
			temp=version1;
		temp = temp+1;	//automatically put the next version in order in the dictionary	
		maVersions.put(maName, new Integer(temp));
	}
	/**
	 * Returns the names of the files in the project folder
	 * that have the given extension
	 */
	protected String[] getFileNames(String extension){//extension is such as out or log
		// Re-reads the folder's members into projectFiles on every call. The result has one slot
		// per member; matches, stripped of the dot and extension, fill it from the front and the
		// rest stays null. Callers therefore stop at the first null, or test element 0 for "none".
		int count =0;
		try {
			projectFiles = root.getContainerForLocation(path).members();
		} 
		catch (CoreException e) {
			Display.getDefault().syncExec(new conWrite( 
					new StringBuffer("Problem in getFileName(extension:String):String[] - ").
					append(e).toString() ));
			e.printStackTrace();
		}
		String[] fileNames = new String[projectFiles.length];//Worst case can be that all the files hold extension and thus will exactly fit!
		for (int i=0;i<projectFiles.length;i++){
			if (projectFiles[i] instanceof IFile
					&& projectFiles[i].getName().toUpperCase().endsWith(
							new StringBuffer(".").append(extension.toUpperCase()).toString())){ //correct extension			
				String fileNameWithExt = projectFiles[i].getName();
				// For "model.ma" with extension "ma" the offset is 8 - 1 - 2 = 5, giving "model";
				// matching is case-insensitive, so "MODEL.MA" is found too.
				int offset = fileNameWithExt.length()-1-extension.length();
				fileNames[count] = fileNameWithExt.substring(0, offset);
				count++;
			}
		}
		return fileNames;//will return a list of names without extension
	}
	/**
	 * gets all the parameters based on the checkboxes
	 */
	private String collectParameters() {
		// Slots 0 to 5 hold the -m, -e, -o, -l and -t arguments and the advanced text, in command
		// order. Only the model and event files must already exist, as out and log are written by
		// the run. Any empty or missing input returns null after its error box; an unexpected
		// exception is printed and the command is built from the slots filled so far.
		String[] param=new String[10]; //checkBoxes
		String combine = "";
		try {
		//MA File
			if(isEmpty("Model file",textMa)){
				composite.setEnabled(true);
				simuButton.setEnabled(true);
				doneButton.setEnabled(true);
				saveBatButton.setEnabled(true);
				return null;
			}////end if isEmpty
			if (!checkFileExistence(checkExtention(textMa, ".ma"), "MA file does not exist")){
				return null;//if file does not exist already, a message is printed
			}//end if file not in scrolling list of files	 
			param[0] = new StringBuffer("-m\"").append(checkExtention(textMa, ".ma")).append("\"").toString();
		//EV File
			if(textEv.getEnabled()){//if the checkBox is checked 
				if(isEmpty("Event",textEv)){
					composite.setEnabled(true);
					simuButton.setEnabled(true);
					doneButton.setEnabled(true);
					saveBatButton.setEnabled(true);
					return null;
				}////end if isEmpty
				evValue = textEv.getText().trim();
				if (!checkFileExistence(checkExtention(textEv,".ev"), "Event file does not exist")){
					return null;//if file does not exist already, a message is printed
				}//end if file not in scrolling list of files
				param[1] = new StringBuffer("-e\"").append(checkExtention(textEv,".ev")).append("\"").toString();
			}////end if textEV enabled
		//OUT File
			if(textOut.getEnabled()){//if the checkBox is checked 
				if(isEmpty("Output file",textOut)){
					composite.setEnabled(true);
					simuButton.setEnabled(true);
					doneButton.setEnabled(true);
					saveBatButton.setEnabled(true);
					return null;
				}////end if isEmpty
				outValue = textOut.getText().trim();
				param[2] = new StringBuffer("-o\"").append(checkExtention(textOut,".out")).append("\"").toString();			
			}////end if textOut enabled
		//LOG File
			if(textLog.getEnabled()){//if the checkBox is checked 
				if(isEmpty("Log file",textLog)){
					composite.setEnabled(true);
					simuButton.setEnabled(true);
					doneButton.setEnabled(true);
					saveBatButton.setEnabled(true);
					return null;
				}////end if isEmpty
				logValue = textLog.getText().trim();
				param[3] = new StringBuffer("-l\"").append(checkExtention(textLog,".log")).append("\"").toString();			
			}////end if textLog enabled
		//TIME		
			if(textTime1.getEnabled()){//if the checkBox is checked 
				// The || chain stops at the first empty box, so only that one is reported.
				if(isEmpty("Hour value",textTime1)||isEmpty("Minute value",textTime2)||isEmpty("Second value",textTime3)||isEmpty("Milli-second value",textTime4)){
					composite.setEnabled(true);
					simuButton.setEnabled(true);
					doneButton.setEnabled(true);
					saveBatButton.setEnabled(true);
					return null;
				}////end if isEmpty
				timeValue = new StringBuffer(textTime1.getText().trim()).
				append(":").append(textTime2.getText().trim()).
				append(":").append(textTime3.getText().trim()).
				append(":").append(textTime4.getText().trim()).toString();
				// Boxes holding "01", "30", "00" and "000" give -t"01:30:00:000"; the digits are
				// passed as typed, without padding or range checks.
				param[4] = new StringBuffer("-t\"").append(timeValue).append("\"").toString();
			}////end if textTime enabled
		//Advanced
			if(textAdv.getEnabled()){//if the checkBox is checked 
				if(isEmpty("Advance parameter",textAdv)){
					composite.setEnabled(true);
					simuButton.setEnabled(true);
					doneButton.setEnabled(true);
					saveBatButton.setEnabled(true);
					return null;
				}////end if isEmpty
				param[5] = textAdv.getText().trim();
			}////end if textAdv enabled
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// Each filled slot is added with a leading space, giving for example ' -m"a.ma"
		// -o"a.out"'.
		for (int n = 0; n < 6; ++n) 
			if (param[n] != null) 
				combine = new StringBuffer(combine).append(" ").append(param[n]).toString();
		// Gives a cd line, then the run line, e.g. 'cd /D "C:\work\proj"' followed by the quoted
		// simuOrig.exe path and the arguments. /D lets cd switch drives, and backslashes are used
		// because cmd reads the path.
		if (isCalviTro){
			combine = new StringBuffer("cd /D \"").append(convertPathToCmd(path.toString())).
					append("\"\n").append("\"").append(internalPath).append("simuOrig.exe\" ").
					append(combine).append(" ").toString();
		}
		else{ //for running with the released toolkit
			// The cd target is the rest of path after the last "eclipse" and one separator: for
			// "/opt/eclipse/ws/proj" it is "ws/proj". When "eclipse" is absent, lastIndexOf gives
			// -1 and the text is taken from index 7.
			int startConcatPath = path.toString().lastIndexOf("eclipse");
			int endConcatPath = startConcatPath + 8;//"eclipse" plus the following separator
			String concatPath = path.toString().substring(endConcatPath);
			combine = new StringBuffer("cd ./\"").append(concatPath).append("\"\n").append("simu.exe").append(combine).append(" ").toString();
		}
		return combine;
	}
	/**
	 *for the bat file
	 */
	protected String convertPathToCmd(String path){
		// Turns forward slashes into backslashes for cmd, so "C:/ws/proj" becomes "C:\ws\proj".
		final char c1='/';
		final char c2='\\';
		return path.replace(c1, c2);
	}
	
	/**
	 * Parses the sequence in base 10; any non-numeric text, including "", yields -1, which callers
	 * treat as "not a version".
	 */
	protected int getFileVersion(String sequence) {
		try{
			return Integer.parseInt(sequence,10);
		}
		catch(NumberFormatException e){
			return -1;
		}
	}
	/**
	 * Close and Simulate are tested separately, not with else, and both fall through to clearing
	 * checkedEv and calling the base handler. A null from collectParameters means an error has
	 * already been shown, so the controls are just re-enabled.
	 */
	protected void buttonPressed(int buttonId){
		String combine = "";
		if (buttonId == DONE) {
			OK2Close = true;
			close();
		}
		if (buttonId == SIMULATE) {
			combine = collectParameters();
			if (combine==null){
				composite.setEnabled(true);
				simuButton.setEnabled(true);
				doneButton.setEnabled(true);
				saveBatButton.setEnabled(true);
				return;
			}
			System.out.println(new StringBuffer("combine: ").append(combine).toString());			
			// Close and Proceed stay locked and Kill enabled until the worker thread re-enables
			// them.
			killButton.setEnabled(true);
			simuButton.setEnabled(false);
			doneButton.setEnabled(false);
			// The dialog is passed both as the owner of the fields and as the dialog to close when
			// the run ends.
			rsimu=new RunSimu(this, combine, this);
			rsimu.start();			
		}
		// Cleared on every press so the next dialog decides the event checkbox again from the
		// files it finds.
		checkedEv = false;
		super.buttonPressed(buttonId);
	}
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// From here on, message boxes and file dialogs are parented to the dialog's own shell
		// instead of the shell given to the constructor.
		parent = shell;
		if (title != null) {
			shell.setText(title);
		}
	}
	/**
	 * Called by the Dialog base after createDialogArea, so textMa already exists when it takes the
	 * focus at the end; Kill starts disabled until a run begins.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// buttonPressed locks Close and Simulate and enables Kill once a run starts.
		simuButton = createButton(parent, SIMULATE, IDialogConstants.PROCEED_LABEL, true);
		doneButton = createButton(parent, DONE, IDialogConstants.CLOSE_LABEL, true);
		killButton = createButton(parent, STOP, "Kill", true);
		// Kill ends the cmd process, then runs "ps" and force-kills each listed process whose line
		// ends in "simuOrig" or "simu". The id is read as the first word after dropping two
		// leading characters. The buttons come back at once, and simuKilled makes RunSimu print
		// the kill notice when it sees the process end.
		killButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (simuProcess != null) simuProcess.destroy();
					try {
						Process lookProcess = Runtime.getRuntime().exec("ps");
						BufferedReader bf = new BufferedReader(new InputStreamReader(lookProcess.getInputStream()));
						String msg = null;
						while((msg = bf.readLine())!=null){
							if (msg.endsWith("simuOrig") || msg.endsWith("simu")){
								msg = msg.substring(2).trim();
								Runtime.getRuntime().exec(new StringBuffer("kill -9 ").append(msg.substring(0,msg.indexOf(" "))).toString());
							}
						}
					} 
					catch (IOException e1) {
						e1.printStackTrace();
					}
					doneButton.setEnabled(true);
					killButton.setEnabled(false);
					simuButton.setEnabled(true);
					simuKilled=true;
				}
		});
		killButton.setEnabled(false);
		textMa.setFocus();
	}
	/**
	 * checks the event option if an event file exists in the project folder
	 */	
	private void checkEventFileExistence() {
		// Only ever sets checkedEv to true, and only when at least one .ev file exists; clearing
		// it is left to buttonPressed and the checkbox listener.
		String[] fileNamesTemp;
		fileNamesTemp = getFileNames("ev");
		if(fileNamesTemp[0]==null){
			return;
		}////end if
		else{
			checkedEv=true;
		}////end else
	}	
	/**
	 * sets the initial event file name
	 */
	private void setInitialEventFileName() {
		// Prefers the .ev file named after the first .ma file, else takes the first .ev: with .ma
		// ["model"] and .ev ["a", "model"] the field gets "model.ev". With no .ma files,
		// maFileNames[0] is null, nothing equals it, and the first .ev is used.
		String eventFileNames[] = getFileNames("ev");
		String maFileNames[] = getFileNames("ma");
		if(eventFileNames[0]==null){
			return;
		}////end if		
		for (int i=0; i<eventFileNames.length && eventFileNames[i]!=null; i++) {
			if (eventFileNames[i].equals(maFileNames[0])) {
				textEv.setText(new StringBuffer(maFileNames[0]).append(".ev").toString());
				return;
			}
		}
		textEv.setText(new StringBuffer(eventFileNames[0]).append(".ev").toString());
	}
	/**
	 * allows for efficient way to decide if text box has '.ma' extension
	 * @param t
	 * @return
	 */
	private int getMaOffset(Text t){
		// Measures textMa regardless of t (both callers pass textMa) and returns where the base
		// name ends: "model.ma" and "model" give 5, and "x.MA" gives 1.
		int offset;
		if (textMa.getText().length()>=3 && textMa.getText().toUpperCase().endsWith(".MA")){//check to see if the ma extension is already there
			 offset = textMa.getText().length()-3;//for the last three letters
		}
		else {
			offset = textMa.getText().length();//is the full length
		}
		return offset;
	}
	/**
	 * Sets file names
	 * If the maname has never been setVersion, do so
	 */
	final void setSimuFileNames(boolean out, boolean log){
		// The version for a model name is computed once and cached in maVersions, so later edits
		// to the same name reuse it even if new files have appeared. Names are only generated
		// while the matching auto box is on and a model name is present.
		int offset = getMaOffset(textMa);
		maName = textMa.getText().substring(0,offset);//get the full name 
		getFileNames("ma"); //will refresh the maFileNames list
		if (!maVersions.containsKey(maName)){
			setVersion(maName);//store in the hash map
		}			
		int setThisVersion = ((Integer)maVersions.get(maName)).intValue(); //the version number to be set

		if(out){
			if(checkedAutoOut && textMa.getText().length() != 0){
				if (setThisVersion!=0){
					// outAutoName is set before setText because setText fires the textOut
					// listener, which keeps auto mode only if the text equals outAutoName. With
					// version 3 and model "model", the name is "modelOUT_3.out".
					outAutoName = new StringBuffer(maName).
						append("OUT_").
						append(setThisVersion).
						append(".out").toString();
					textOut.setText(outAutoName);
				}
				else{ //set to zero
					// Version 0 means no numbered file exists yet, giving the unnumbered
					// "modelOUT.out".
					outAutoName = new StringBuffer(maName).
					append("OUT.out").toString();
					textOut.setText(outAutoName);
				}
			}
		}
		if(log){
			if(checkedAutoLog && textMa.getText().length() != 0) {
				if (setThisVersion!=0){
					
					// As for out, logAutoName must be set before setText so the log listener
					// recognises the text as generated, e.g. "modelLOG_3.log".
					logAutoName = new StringBuffer(maName).//generating the log file name
						append("LOG_").
						append(setThisVersion).
						append(".log").toString();
					textLog.setText(logAutoName);
				}
				else{
					logAutoName = new StringBuffer(maName).//generating the log file name
					append("LOG.log").toString();
					textLog.setText(logAutoName);
				}
			}
		}	
	}
	/**
	 * Lays the controls out on a 10-column grid, so creation order decides placement. Each section
	 * has a label spanning all columns, then a checkbox, a field spanning 8 and a Browse button.
	 * Checkbox listeners use the field's enabled state, not the checkbox, as the current value and
	 * mirror it into the static flag.
	 */
	protected Control createDialogArea(Composite parent) {
		composite = (Composite)super.createDialogArea(parent);			
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 10; //number of columns in simulation dialog
		composite.setLayout(gridLayout);
		Label label1 = new Label(composite, SWT.NONE);
		label1.setText(message1);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan = 10;
		label1.setLayoutData(gridData);
		label1.setFont(parent.getFont());
		textMa = new Text(composite, SWT.BORDER|SWT.SINGLE);
		// Typing a model name regenerates the enabled out and log names. With the event option on,
		// it also selects the .ev file of the same base name if one exists.
		textMa.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				int offset = getMaOffset(textMa);	            	   
				if(textOut.getEnabled())//if the checkBox is checked  
					setSimuFileNames(true, false);
				if(textLog.getEnabled()) 	
					setSimuFileNames(false, true);					
				if(textEv.getEnabled()){//if the checkBox is checked
					String name = textMa.getText().substring(0,offset);
					String eventFileNames[] =  getFileNames("ev");
					getFileNames("ma");
					if(eventFileNames[0] != null){//if there are event files in the directory 
						for(int i=0; i < eventFileNames.length; i++) {
							if(eventFileNames[i] != null && eventFileNames[i].equals(name)) {
								textEv.setText(new StringBuffer(name).append(".ev").toString());
								break;
							}////end inner if
						}////end for loop
					}////end outer if
				}////end if					
				simuButton.setEnabled(true);
				doneButton.setEnabled(true);
			}////end modifyText method
		});////end ModifyListener
	
		Color c = new Color(null,255,255,255);
		textMa.setBackground(c);
		GridData gridData3 = new GridData();
		gridData3.horizontalSpan = 9;
		gridData3.horizontalAlignment = GridData.CENTER;
		gridData3.grabExcessHorizontalSpace = true;
		gridData3.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
		textMa.setLayoutData(gridData3);
		
		Button fileButtonMa = new Button(composite, SWT.PUSH);
		fileButtonMa.setText("Browse");
		fileButtonMa.setToolTipText("Select Ma File");
		GridData gridDataFBMa = new GridData();
		gridDataFBMa.horizontalAlignment = GridData.BEGINNING;
		fileButtonMa.setLayoutData(gridDataFBMa);
		// NewFileGui returns "" when the dialog is cancelled, which leaves the field unchanged;
		// only the file name is kept, not its folder.
		fileButtonMa.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				composite.setEnabled(false);
				OK2Close = false;
				String fileName = NewFileGui("*.ma");
				if (!fileName.equals("")) {
					textMa.setText(fileName);
				}
			}
		});
		
		//////Event File Selection		
		Label label2 = new Label(composite, SWT.WRAP);
		label2.setText(message2);
		GridData gridData4 = new GridData();
		gridData4.horizontalAlignment = GridData.BEGINNING;
		gridData4.horizontalSpan = 10;
		label2.setLayoutData(gridData4);
		label2.setFont(parent.getFont());
		checkBoxEv = new Button(composite,SWT.CHECK);
		GridData gridData5= new GridData();
		gridData5.horizontalAlignment=GridData.BEGINNING;
		checkBoxEv.setLayoutData(gridData5);		
		// Event detection runs only when the folder has a .ma file.
		if (getFileNames("ma")[0]!=null)
			checkEventFileExistence();
		checkBoxEv.setSelection(checkedEv); //checked if an event file was found
		checkBoxEv.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (textEv.getEnabled()){
					textEv.setEnabled(false);
					fileButtonEv.setEnabled(false);
					checkedEv=false;
					textEv.setBackground(null);
				}
				else{
					textEv.setEnabled(true);
					fileButtonEv.setEnabled(true);
					checkedEv=true;
					Color c = new Color(null,255,255,255);
					textEv.setBackground(c);
				}
			}
		});
		textEv = new Text(composite, SWT.BORDER|SWT.SINGLE);
		GridData gridData6 = new GridData();
		gridData6.horizontalAlignment = GridData.FILL;
		gridData6.horizontalSpan = 8;
		textEv.setLayoutData(gridData6);
		// The stored checkedEv decides whether the event field starts enabled.
		// setInitialEventFileName runs before the modify listener is added, at a point when the
		// button bar and simuButton do not exist yet.
		textEv.setEnabled(checkedEv);
		if(checkedEv){
			setInitialEventFileName();
		}
		textEv.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
		    	       simuButton.setEnabled(true);
		    	       doneButton.setEnabled(true);
		       }
		});				
		

		fileButtonEv = new Button(composite, SWT.PUSH);
		fileButtonEv.setText("Browse");
		fileButtonEv.setToolTipText("Select *.ev File");
		GridData gridDataFBEv = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gridDataFBEv.horizontalAlignment = GridData.BEGINNING;
		fileButtonEv.setLayoutData(gridDataFBEv);
		fileButtonEv.setEnabled(checkedEv);
		fileButtonEv.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				composite.setEnabled(false);
				simuButton.setEnabled(false);
				doneButton.setEnabled(false);
				saveBatButton.setEnabled(false);
				loadBatButton.setEnabled(false);
				OK2Close = false;
				String fileName = NewFileGui("*.ev");
				if(!fileName.equals("")) {
					textEv.setText(fileName);
				}
			}
		});
	//Autogenerate names
		Label labelAuto = new Label(composite, SWT.WRAP);
		labelAuto.setText(messageAuto);
		GridData gridDataAuto = new GridData();
		gridDataAuto.horizontalAlignment = GridData.BEGINNING;
		gridDataAuto.horizontalSpan = 10;  
		labelAuto.setLayoutData(gridDataAuto);
		labelAuto.setFont(parent.getFont());
		autoNameOut = new Button(composite,SWT.CHECK);
		autoNameOut.setText("Out");
		GridData gridDataAutoNameOut= new GridData();
		gridDataAutoNameOut.horizontalAlignment=GridData.BEGINNING;
		gridDataAutoNameOut.horizontalSpan=1;
		autoNameOut.setLayoutData(gridDataAutoNameOut);
		// Auto naming for out can only be chosen while the out option is on.
		autoNameOut.setSelection(checkedAutoOut);
		autoNameOut.setEnabled(checkedOut);
		stdOutText="";
		// Reads the box's selection into the static flag; unticking restores the last hand-typed
		// name.
		autoNameOut.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				boolean checked=((Button)e.getSource()).getSelection();
				checkedAutoOut=checked;				
				if (checkedAutoOut)
					setSimuFileNames(true, false);
				else 
					textOut.setText(stdOutText);				
			}
		});
		autoNameLog = new Button(composite,SWT.CHECK);
		autoNameLog.setText("Log");
		GridData gridDataAutoNameLog= new GridData();
		gridDataAutoNameLog.horizontalAlignment=GridData.FILL;
		gridDataAutoNameLog.horizontalSpan=1;
		autoNameLog.setLayoutData(gridDataAutoNameLog);
		autoNameLog.setSelection(checkedAutoLog);
		autoNameLog.setEnabled(checkedLog);
		stdLogText="";		
		// Toggles the flag instead of reading the box, so it depends on the flag and the box
		// staying in step.
		autoNameLog.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				checkedAutoLog=!checkedAutoLog;				
				if(checkedAutoLog) 
					setSimuFileNames(false, true);
				else
					textLog.setText(stdLogText);				
			}
		});
		
		//////Out File Selection
		Label label3 = new Label(composite, SWT.WRAP);
		label3.setText(message3);
		GridData gridData7 = new GridData();
		gridData7.horizontalAlignment = GridData.BEGINNING;
		gridData7.horizontalSpan = 10;
		label3.setLayoutData(gridData7);
		label3.setFont(parent.getFont());
		checkBoxOut = new Button(composite,SWT.CHECK); //Toggle Out Check Box
		GridData gridData8= new GridData();
		gridData8.horizontalAlignment=GridData.BEGINNING;
		checkBoxOut.setLayoutData(gridData8);
		checkBoxOut.setSelection(checkedOut);
		checkBoxOut.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Turning out off also unticks auto naming but keeps checkedAutoOut, which
				// restores the tick when out is turned on again.
				if (textOut.getEnabled()){
					textOut.setEnabled(false);
					autoNameOut.setEnabled(false);
					autoNameOut.setSelection(false);
					fileButtonOut.setEnabled(false);
					checkedOut=false;
				}
				else {
					checkedOut=true;
					textOut.setEnabled(true);
					autoNameOut.setEnabled(true);
					autoNameOut.setSelection(checkedAutoOut);
					fileButtonOut.setEnabled(true);
				}
			}
		});
		textOut = new Text(composite, SWT.BORDER|SWT.SINGLE);
		GridData gridData9 = new GridData();
		gridData9.horizontalAlignment = GridData.FILL;
		gridData9.horizontalSpan = 8;
		textOut.setLayoutData(gridData9);
		textOut.setEnabled(checkedOut);
		// Typing over a generated name turns auto naming off and unticks the box, keeping the
		// typed text. The latest hand-typed name is then written to ProjectParameters.txt, a path
		// relative to the process's working directory; write errors are ignored.
		textOut.addModifyListener(new ModifyListener() {//modifyListener
				public void modifyText(ModifyEvent e) {
					if (checkedAutoOut ==false) {
						stdOutText = textOut.getText();
					}
					else if ((outAutoName.equals(textOut.getText())) == false) {
						stdOutText = textOut.getText();
						checkedAutoOut = !checkedAutoOut;
						autoNameOut.setSelection(false);
					}
					try {
						BufferedWriter out = new BufferedWriter(new FileWriter("ProjectParameters.txt"));
						out.write(stdOutText);
						out.close();
					} 
					catch (IOException e1) {
					}
				}
		});				
		
		fileButtonOut = new Button(composite, SWT.PUSH);
		fileButtonOut.setText("Browse");
		fileButtonOut.setToolTipText("Select *.out File");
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
				String fileName = NewFileGui("*.out");
				if(!fileName.equals("")) {
					textOut.setText(fileName);
				}
			}
		});
		fileButtonOut.setEnabled(checkedOut);
		
		//////Log File Selection	
		Label label4 = new Label(composite, SWT.WRAP);
		label4.setText(message4);
		GridData gridData10 = new GridData();
		gridData10.horizontalAlignment = GridData.BEGINNING;
		gridData10.horizontalSpan = 10;
		label4.setLayoutData(gridData10);
		label4.setFont(parent.getFont());
		checkBoxLog = new Button(composite,SWT.CHECK); //Toggle Log Check Box
		GridData gridData11= new GridData();
		gridData11.horizontalAlignment=GridData.BEGINNING;
		checkBoxLog.setLayoutData(gridData11);
		checkBoxLog.setSelection(checkedLog);
		checkBoxLog.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (textLog.getEnabled()){
					textLog.setEnabled(false);
					autoNameLog.setEnabled(false);
					autoNameLog.setSelection(false);
					fileButtonLog.setEnabled(false);
					checkedLog=false;
				}
				else{
					checkedLog=true;
					textLog.setEnabled(true);
					autoNameLog.setEnabled(true);
					autoNameLog.setSelection(checkedAutoLog);
					fileButtonLog.setEnabled(true);
				}
			}
		});
		textLog = new Text(composite, SWT.BORDER|SWT.SINGLE);
		GridData gridData12 = new GridData();
		gridData12.horizontalAlignment = GridData.FILL;
		gridData12.horizontalSpan = 8;
		textLog.setLayoutData(gridData12);
		textLog.setEnabled(checkedLog);
		// Fills the log field from the first line of ProjectParameters1.txt, the file the log
		// listener writes. This happens before that listener is added, and a missing file only
		// prints a stack trace.
		if (checkedLog){
			try{
				BufferedReader batchReader = new BufferedReader(new FileReader("ProjectParameters1.txt"));
				String logFileName=batchReader.readLine();
				stdLogText=logFileName;
				textLog.setText(stdLogText);
			}catch(Exception e1){e1.printStackTrace();}			
		}
		// Same rule as the out field, but the name is stored in ProjectParameters1.txt.
		textLog.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (checkedAutoLog ==false) 
					stdLogText = textLog.getText();
				else if (!logAutoName.equals(textLog.getText())) {
					stdLogText = textLog.getText();
					checkedAutoLog = !checkedAutoLog;
					autoNameLog.setSelection(false);
				}
				try {
					BufferedWriter out = new BufferedWriter(new FileWriter("ProjectParameters1.txt"));
					out.write(stdLogText);
					out.close();
				} 
				catch (IOException e1) {
				}
			}
		});			
		
		fileButtonLog = new Button(composite, SWT.PUSH);
		fileButtonLog.setText("Browse");
		fileButtonLog.setToolTipText("Select Log File");
		GridData gridDataFBLog = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gridDataFBLog.horizontalAlignment = GridData.BEGINNING;
		fileButtonLog.setLayoutData(gridDataFBLog);
		fileButtonLog.setEnabled(checkedLog);
		fileButtonLog.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				composite.setEnabled(false);
				simuButton.setEnabled(false);
				doneButton.setEnabled(false);
				saveBatButton.setEnabled(false);
				loadBatButton.setEnabled(false);
				OK2Close = false;
				String fileName = NewFileGui("*.log");
				if(!fileName.equals("")) {
					textLog.setText(fileName);
				}
			}
		});
		
		
		//////Time parameter
		Label label5 = new Label(composite, SWT.WRAP);
		label5.setText(message5);
		GridData gridData13 = new GridData();
		gridData13.horizontalAlignment = GridData.BEGINNING;
		gridData13.horizontalSpan = 10;
		label5.setLayoutData(gridData13);
		label5.setFont(parent.getFont());
		
		checkBoxTime = new Button(composite,SWT.CHECK); //Toggle Time Check Box
		GridData gridData14= new GridData();
		gridData14.horizontalAlignment=GridData.BEGINNING;
		checkBoxTime.setLayoutData(gridData14);
		checkBoxTime.setSelection(checkedTime);
		checkBoxTime.addSelectionListener(new SelectionAdapter() {//selectionAdapter
				public void widgetSelected(SelectionEvent e) {
					if (textTime1.getEnabled()){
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
		textTime1 = new Text(composite, SWT.BORDER|SWT.SINGLE);
		textTime1.setTextLimit(2);
		GridData gridData15 = new GridData();
		gridData15.widthHint = 15;
		gridData15.heightHint= 13;
		textTime1.setLayoutData(gridData15);
		textTime1.setEnabled(checkedTime);
		textTime1.setToolTipText("Hours");
		textTime1.setText("00");
		// Arrow keys step the hours and wrap within 0..99: "99" up gives "00", and "00" down gives
		// "99". Text that is not a number clears the field on any key, and the two-character limit
		// keeps typed values to two digits.
		textTime1.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {	
				try{
					Integer time = new Integer(textTime1.getText());
					if(e.keyCode== SWT.ARROW_UP){
						time = new Integer(time.intValue()+1);
						if (time.intValue()>99)
							textTime1.setText("00");
						else
							textTime1.setText(time.toString());
					}//end if up
					if(e.keyCode== SWT.ARROW_DOWN){
						time = new Integer(time.intValue()-1);
						if (time.intValue()<0)
							textTime1.setText("99");
						else
							textTime1.setText(time.toString());
					}//end if down
				}//end try
				catch(NumberFormatException e1){textTime1.setText("");}
				catch(Exception e1){e1.printStackTrace();}
			}//keyPressed
			public void keyReleased(KeyEvent e) {}
		});//keyListener	
		colon1 = new Label(composite,SWT.NONE);
		colon1.setText(":");
		
		textTime2 = new Text(composite, SWT.BORDER|SWT.SINGLE);
		textTime2.setTextLimit(2);
		gridData15 = new GridData();
		gridData15.widthHint = 15;
		gridData15.heightHint= 13;
		textTime2.setLayoutData(gridData15);
		textTime2.setEnabled(checkedTime);
		textTime2.setToolTipText("Minutes");
		textTime2.setText("00");
		// Same stepping for minutes, also wrapping within 0..99.
		textTime2.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {	
				try{
					Integer time = new Integer(textTime2.getText());
					if(e.keyCode== SWT.ARROW_UP){
						time = new Integer(time.intValue()+1);
						if (time.intValue()>99)
							textTime2.setText("00");
						else
							textTime2.setText(time.toString());
					}//end if up
					if(e.keyCode== SWT.ARROW_DOWN){
						time = new Integer(time.intValue()-1);
						if (time.intValue()<0)
							textTime2.setText("99");
						else
							textTime2.setText(time.toString());
					}//end if down
				}//end try
				catch(NumberFormatException e1){textTime2.setText("");}
				catch(Exception e1){e1.printStackTrace();}
			}//keyPressed
			public void keyReleased(KeyEvent e) {}
		});//keyListener	
		
		colon2 = new Label(composite,SWT.NONE);
		colon2.setText(":");
	
		textTime3 = new Text(composite, SWT.BORDER|SWT.SINGLE);
		textTime3.setTextLimit(2);
		gridData15 = new GridData();
		gridData15.widthHint = 15;
		gridData15.heightHint= 13;
		textTime3.setLayoutData(gridData15);
		textTime3.setEnabled(checkedTime);
		textTime3.setToolTipText("Seconds");
		textTime3.setText("00");
		// Same 0..99 stepping for seconds.
		textTime3.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {	
				try{
					Integer time = new Integer(textTime3.getText());
					if(e.keyCode== SWT.ARROW_UP){
						time = new Integer(time.intValue()+1);
						if (time.intValue()>99)
							textTime3.setText("00");
						else
							textTime3.setText(time.toString());
					}//end if up
					if(e.keyCode== SWT.ARROW_DOWN){
						time = new Integer(time.intValue()-1);
						if (time.intValue()<0)
							textTime3.setText("99");
						else
							textTime3.setText(time.toString());
					}//end if down
				}//end try
				catch(NumberFormatException e1){textTime3.setText("");}
				catch(Exception e1){e1.printStackTrace();}
			}//keyPressed
			public void keyReleased(KeyEvent e) {}
		});//keyListener	
		
		colon2 = new Label(composite,SWT.NONE);
		colon2.setText(":");
		
		textTime4 = new Text(composite, SWT.BORDER|SWT.SINGLE);
		textTime4.setTextLimit(3);
		textTime4.setText("000");
		gridData15 = new GridData();
		gridData15.widthHint = 20;
		gridData15.heightHint= 13;
		textTime4.setLayoutData(gridData15);
		textTime4.setToolTipText("Milliseconds");
		textTime4.setEnabled(checkedTime);
		// Milliseconds wrap within 0..999 to match the three-character limit, so "999" up gives
		// "000".
		textTime4.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {	
				try{
					Integer time = new Integer(textTime4.getText());
					if(e.keyCode== SWT.ARROW_UP){
						time = new Integer(time.intValue()+1);
						if (time.intValue()>999)
							textTime4.setText("000");
						else
							textTime4.setText(time.toString());
					}//end if up
					if(e.keyCode== SWT.ARROW_DOWN){
						time = new Integer(time.intValue()-1);
						if (time.intValue()<0)
							textTime4.setText("999");
						else
							textTime4.setText(time.toString());
					}//end if down
				}//end try
				catch(NumberFormatException e1){textTime4.setText("");}
				catch(Exception e1){e1.printStackTrace();}
			}//keyPressed
			public void keyReleased(KeyEvent e) {}
		});//keyListener

		//////Advance parameters box
		Label label6 = new Label(composite, SWT.WRAP);
		label6.setText(message6);
		GridData gridData16 = new GridData();
		gridData16.horizontalAlignment = GridData.BEGINNING;
		gridData16.horizontalSpan = 10;
		label6.setLayoutData(gridData16);
		label6.setFont(parent.getFont());
	
		checkBoxAdv = new Button(composite,SWT.CHECK); //Toggle Advance Parameters Check Box
		GridData gridData17= new GridData();
		gridData17.horizontalAlignment=GridData.BEGINNING;
		checkBoxAdv.setLayoutData(gridData17);
		checkBoxAdv.setSelection(checkedAdv);
		checkBoxAdv.setToolTipText("This field will allow you to enter parameters in addition to command line");
		checkBoxAdv.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (textAdv.getEnabled()){
					textAdv.setEnabled(false);
					checkedAdv=false;
				}
				else{
					textAdv.setEnabled(true);
					checkedAdv=true;
				}
			}
		});
		textAdv = new Text(composite, SWT.BORDER|SWT.SINGLE);
		GridData gridData18 = new GridData();
		gridData18.horizontalAlignment = GridData.FILL;
		gridData18.grabExcessHorizontalSpace = true;
		gridData18.horizontalSpan = 9;
		textAdv.setLayoutData(gridData18);
		textAdv.setEnabled(checkedAdv);
		String toolTipMsg = "Enter desired parameters manually. \n" +
				"Example: to add event file, type\n" +
				"     -e\"[your_file_name].ev\"\n" +
				"NOTE: Separate the entries by putting a space between them";
		textAdv.setToolTipText(toolTipMsg);

		Label label8 = new Label(composite, SWT.WRAP);
		label8.setText(message7);
		GridData gridData19 = new GridData();
		gridData19.horizontalAlignment = GridData.BEGINNING;
		gridData19.horizontalSpan = 10;
		label8.setLayoutData(gridData19);
		label8.setFont(parent.getFont());
			
		checkBoxComment = new Button(composite, SWT.CHECK); // Toggle comment box
		GridData gridData20 = new GridData();
		gridData20.horizontalAlignment = GridData.BEGINNING;
		checkBoxComment.setLayoutData(gridData20);
		// The comment box starts off in every new dialog, whatever checkedComment holds.
		checkBoxComment.setSelection(false);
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
		textComment = new Text(composite, SWT.BORDER|SWT.SINGLE);
		GridData gridData21 = new GridData();
		gridData21.horizontalSpan = 9;
		gridData21.horizontalAlignment = GridData.FILL;
		gridData21.grabExcessHorizontalSpace = true;
		textComment.setLayoutData(gridData21);
		textComment.setEnabled(false);

		//////Save Settings button 
		saveBatButton = new Button(composite, SWT.PUSH);
		saveBatButton.setText("Save as .bat");
		saveBatButton.setToolTipText("Save Settings to batch file");
		GridData gridDataSBB = new GridData();
		gridDataSBB.horizontalAlignment = GridData.END;
		gridDataSBB.horizontalSpan = 9;
		saveBatButton.setLayoutData(gridDataSBB);
		// Locks everything before SaveBatchFileGui, which restores the controls and OK2Close on
		// its exits.
		saveBatButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				composite.setEnabled(false);				
				simuButton.setEnabled(false);
				doneButton.setEnabled(false);				
				killButton.setEnabled(false);
				saveBatButton.setEnabled(false);
				loadBatButton.setEnabled(false);
				OK2Close = false;
				SaveBatchFileGui("*.bat"); 
			}
		});
		//////LoadSettings button 
		loadBatButton = new Button(composite, SWT.PUSH);
		loadBatButton.setText("Load .bat");
		loadBatButton.setToolTipText("Load Batch from file");
		GridData gridDataLBB = new GridData();
		gridDataLBB.horizontalAlignment = GridData.BEGINNING;
		loadBatButton.setLayoutData(gridDataLBB);
		// Parses a batch in the format SaveBatchFileGui writes: a cd line, the simulator line,
		// then a "rem" comment line. Each recognised argument fills its field and ticks its
		// checkbox. It is also recorded, so that the leftover text can become the advanced
		// parameters.
		loadBatButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				//The Load in settings option currently available only from batch files
				//This reads in values from the batch file and places them into the dialog box on the screen
			try {
					String command;
					String[] excludeFromAdvancedFieldText = new String[6];
					String advancedFieldText;//either will be null or will have a value
					int excludeIndex = 0;//to denote the number of parameters that are correctly used
					loadBatButton.setEnabled(false);
					OK2Close = false;
					// A cancelled choice gives "", so the folder itself is opened and the failure
					// lands in the catch at the end, after which the button is enabled again.
					String batFileName = NewFileGui("*.bat");
					//path and filename are passed in
					BufferedReader batchReader = 
						new BufferedReader(new FileReader(new StringBuffer(path.toString()).append(batFileName).toString()));
					// Reading past the end gives null, so a file without a simulator line throws
					// at the trim below and the outer catch ends the load.
					command = batchReader.readLine();
					// A saved batch file starts with a "cd" line, so lines are skipped until the
					// one naming the simulator executable; the "cd" line is skipped even when the
					// project's path holds "simu".
					while(!command.trim().contains("simu") || command.trim().startsWith("cd")) { //if it is the parameter file
						command = batchReader.readLine();
					}//end while
					// Looks for the first line starting with "rem" after the command; its text
					// after the four characters "rem " becomes the comment, so "rem first run"
					// gives "first run". Reaching the end of the file first throws a
					// NullPointerException, caught here, which leaves the comment box as it was.
					try {	//for the comments 
						int n=1;
						String comments = batchReader.readLine();//read the line after the command
						while(!comments.trim().startsWith("rem")) {
							n++;
							comments = batchReader.readLine();
							n++;
						}//end while
						if (comments.substring(4).length() != 0) {//take out the rem from comment
							textComment.setText(comments.substring(4));
							checkedComment = true;
							checkBoxComment.setSelection(checkedComment);
							textComment.setEnabled(checkedComment);
						} else {//no comments
							checkedComment = false;
							checkedComment = false;
							checkBoxComment.setSelection(checkedComment);
							textComment.setEnabled(checkedComment);
						}//end else
					} catch (NullPointerException e1) {e1.printStackTrace();}
					// The lowercase copy is only for finding flags and extensions in any case;
					// text is cut from command itself, which keeps its case at the same indexes
					// for plain ASCII text.
					String tempCommand = command.toLowerCase();
					int indexStartMa = tempCommand.indexOf(" -m\"");
					int indexEndMa = tempCommand.indexOf(".ma\"");
					int indexStartEv = tempCommand.indexOf(" -e\"");
					int indexEndEv = tempCommand.indexOf(".ev\"");
					int indexStartOut = tempCommand.indexOf(" -o\"");
					int indexEndOut = tempCommand.indexOf(".out\"");
					int indexStartLog = tempCommand.indexOf(" -l\"");
					int indexEndLog = tempCommand.indexOf(".log\"");
					// The time indexes chain through the colons. For ' -t"01:30:00:000"' the hour
					// runs from after ' -t"' to the first colon, each later part starts one past
					// the previous colon, and the milliseconds end at the closing quote.
					// secondIndexStart and mSecondIndexStart equal the end of the part before
					// them.
					int hourIndexStart = tempCommand.indexOf(" -t\"");
					int hourIndexEnd = tempCommand.indexOf(":",hourIndexStart);
					int minuteIndexStart = tempCommand.indexOf(":",hourIndexStart);
					System.out.println(new StringBuffer("minute ").append(minuteIndexStart).toString());
					int minuteIndexEnd = tempCommand.indexOf(":",minuteIndexStart+1);
					int secondIndexStart = tempCommand.indexOf(":",minuteIndexEnd);
					int secondIndexEnd = tempCommand.indexOf(":",secondIndexStart+1);
					int mSecondIndexStart = tempCommand.indexOf(":",secondIndexEnd); 
					int mSecondIndexEnd = tempCommand.indexOf("\"",mSecondIndexStart);
					int endAdvancedFieldText;	
					if ((hourIndexStart!=-1) && (mSecondIndexEnd!=-1)) {//if we found both milliseconds and hours, then the time parameter exists
						endAdvancedFieldText = command.indexOf(" ", mSecondIndexStart);
					}//end if
					else if (hourIndexStart==-1) {
						endAdvancedFieldText = command.indexOf(" ", indexEndLog);
					}//end else
					if (indexStartMa != -1) {//if there is a parameter 
						// Cuts from after ' -m"' up to the closing quote, so ' -m"model.ma"' gives
						// "model.ma"; the whole piece, including the leading space, is recorded
						// for exclusion.
						String maFieldText = command.substring(indexStartMa + " -m\"".length(),indexEndMa+".ma\"".length()-1); 
						textMa.setText(maFieldText);
						int maFieldTextLength = maFieldText.length();
						excludeFromAdvancedFieldText[excludeIndex] = command.substring(indexStartMa,indexEndMa+".ma\"".length());
						excludeIndex++;
					}//end if
					else
						textMa.setText("");
					if (indexStartEv != -1) {
						checkedEv = true;
						checkBoxEv.setSelection(checkedEv);
						textEv.setEnabled(checkedEv);
						fileButtonEv.setEnabled(checkedEv);
						textEv.setText(command.substring(indexStartEv + " -e\"".length(),indexEndEv+".ev\"".length()-1));
						excludeFromAdvancedFieldText[excludeIndex] = command.substring(indexStartEv,indexEndEv+".ev\"".length());
						excludeIndex++;
						endAdvancedFieldText = indexEndEv + ".ev\"".length();
					}
					else {
						checkedEv = false;
						checkBoxEv.setSelection(checkedEv);
						textEv.setEnabled(checkedEv);
						fileButtonEv.setEnabled(checkedEv);
						textEv.setText("");
					}//end else
					//out parameter
					if (indexStartOut != -1) {
						// The end offset uses ' -o"'.length(), which is 4 like ".out", so '
						// -o"run.out"' gives "run.out", and the excluded piece runs through the
						// closing quote.
						textOut.setText(command.substring(indexStartOut + " -o\"".length(),indexEndOut+" -o\"".length()));
						checkedOut = true;
						checkBoxOut.setSelection(checkedOut);
						textOut.setEnabled(checkedOut);
						fileButtonOut.setEnabled(checkedOut);
						excludeFromAdvancedFieldText[excludeIndex] =command.substring(indexStartOut,indexEndOut+" -o\"".length()+1);
						excludeIndex++;
						endAdvancedFieldText = indexEndOut + " -o\"".length()+1;
					}//end if
					else {
						textOut.setText("");
						checkedOut = false;
						checkBoxOut.setSelection(checkedOut);
						textOut.setEnabled(checkedOut);
						fileButtonOut.setEnabled(checkedOut);
					}//end else
					//log parameter
					if (indexStartLog != -1) {
						// As for out, ' -l"'.length() equals ".log".length(), so ' -l"run.log"'
						// gives "run.log".
						textLog.setText(command.substring(indexStartLog + " -l\"".length(),indexEndLog+" -l\"".length()));
						checkedLog = true;
						checkBoxLog.setSelection(checkedLog);
						textLog.setEnabled(checkedLog);
						fileButtonLog.setEnabled(checkedLog);
						excludeFromAdvancedFieldText[excludeIndex] =command.substring(indexStartLog,indexEndLog+" -l\"".length()+1);
						excludeIndex++;
						endAdvancedFieldText = indexEndLog + " -l\"".length()+1;
					}//end if
					else {
						textLog.setText("");
						checkedLog = false;
						checkBoxLog.setSelection(checkedLog);
						textLog.setEnabled(checkedLog);
						fileButtonLog.setEnabled(checkedLog);
					}
					//time parameter
					if (hourIndexStart != -1) {
						// With ' -t"01:30:00:000"' the four boxes get "01", "30", "00" and "000";
						// the whole quoted argument is excluded from the advanced text.
						textTime1.setText(command.substring(hourIndexStart + " -t\"".length(),hourIndexEnd));
						textTime2.setText(command.substring(minuteIndexStart + 1,minuteIndexEnd));
						textTime3.setText(command.substring(secondIndexStart + 1,secondIndexEnd));
						textTime4.setText(command.substring(mSecondIndexStart + 1,mSecondIndexEnd));
						checkedTime = true;
						checkBoxTime.setSelection(checkedTime);
						textTime1.setEnabled(checkedTime);
						textTime2.setEnabled(checkedTime);
						textTime3.setEnabled(checkedTime);
						textTime4.setEnabled(checkedTime);
						excludeFromAdvancedFieldText[excludeIndex]= command.substring(hourIndexStart,mSecondIndexEnd+1);
						excludeIndex++;
						endAdvancedFieldText = mSecondIndexEnd + 1;
					}//end if
					else {
						// With no time argument the boxes reset to zero and the option is turned
						// off, which, as the label says, means no stop time.
						textTime1.setText("00");
						textTime2.setText("00");
						textTime3.setText("00");
						textTime4.setText("000");
						checkedTime = false;
						checkBoxTime.setSelection(checkedTime);
						textTime1.setEnabled(checkedTime);
						textTime2.setEnabled(checkedTime);
						textTime3.setEnabled(checkedTime);
						textTime4.setEnabled(checkedTime);
					}
				//advanced field
					advancedFieldText = getAdvancedFieldText(command,excludeFromAdvancedFieldText);//may be nothing or a text value
					if (advancedFieldText.length() != 0) { //if there is any new information entered check
						checkedAdv = true;
						checkBoxAdv.setSelection(checkedAdv);
						textAdv.setEnabled(checkedAdv);
						textAdv.setText(advancedFieldText.trim());
					} else {
						textAdv.setText("");
						checkedAdv = false;
						checkBoxAdv.setSelection(checkedAdv);
						textAdv.setEnabled(checkedAdv);
					}
				} catch (Exception error) {
					error.printStackTrace();
				}
				// Runs after success or failure, so the dialog is usable again.
				loadBatButton.setEnabled(true);
				OK2Close = true;
			}
		});
		errorMessageLabel = new Label(composite, SWT.NONE);
		errorMessageLabel.setFont(parent.getFont());
		return composite;
	}
	
	/**
	 * While OK2Close is false the dialog stays open, yet true is returned, so callers cannot tell
	 * a refused close from a real one.
	 */
	public boolean close() {
		boolean returnValue;
		if (OK2Close) {
			returnValue = super.close();
			return returnValue;
		}
		else {
			return true; //don't close the dialog if OK2Close is false;
		}
	}//end close method
	/**
	 * replaces the trailing digits of fileName with n
	 * @param fileName
	 * @param n
	 * @return
	 */
	private String setDigit(String fileName, int n){
		// Swaps the trailing run of digits for n: "run12" with 3 gives "run3", "run" gives "run3",
		// and an all-digit "123" gives just "3".
		String tempFileName = new String(fileName);
		char c;
		int i;
		for(i=fileName.length()-1; i >= 0; i--){
			c = tempFileName.charAt(i);
			if (c < '0' || c > '9')
				break;
		}//end for loop
		tempFileName = tempFileName.trim();
		String tempString = new String(Integer.toString(n));
		if(i < 0)
			return tempString;
		tempFileName = tempFileName.substring(0, i + 1);
		return tempFileName.concat(tempString);
	}//end
	/**
	 * finds out what version this file has
	 * @param fileName
	 * @return
	 */
	private String testString(String fileName){
		// Returns the trailing digits of fileName, or "0" when there are none: "run12" gives "12",
		// "run" gives "0", and "42" gives "42".
		String tempString = new String(fileName);
		String number = new String("");
		char c;
		int i;
		for(i=fileName.length()-1; i >= 0; i--){
			c = tempString.charAt(i);
			if (c < '0' || c > '9')
				break;
		}//end for
		if(i == fileName.length()-1)
			number = "0";
		else if (i == -1)
			number = new String(fileName);
		else
			number = tempString.substring(i+1);
		number = number.trim();
		return number;
	}//end testString
	/**
	 * returns the next free version number for the given batch file name
	 * @param batName
	 * @return
	 */
	private int getNextBatVersion(String batName){
		// Looks for names of the form "<batName>_<n>" and returns the highest n plus one: with
		// "setup_1.bat" and "setup_4.bat" present, "setup" gets 5, and with none it gets 1. Names
		// without an underscore or with a non-numeric tail are skipped.
		String[] batList = getFileNames("bat");
		int latestVersion = 0;
		for (int i=0; i<batList.length && batList[i]!=null; i++){
			int startSequence = batList[i].lastIndexOf("_");	//get index of the last _					
			String sequence = batList[i].substring(startSequence+1);//get all the digits after the last _
			int number = getFileVersion(sequence);
			if (startSequence!=-1 && number!=-1){//can be found, only for 'user-edited' batch files cannot be found
				String baseName = batList[i].substring(0,startSequence);//string up to the last _
				if (baseName.equals(batName) && number>latestVersion)
					latestVersion = number;
			}
		}
		latestVersion++;//increase by one, will start with 1
		return latestVersion;
	}
	//opens a file dialog and returns the selected file name
	final String NewFileGui(String filter) {
		// Locks the dialog around the modal FileDialog, which opens in the project folder with the
		// single filter given; open() blocks until it closes. Afterwards the controls and OK2Close
		// are restored. Only the chosen file's name is returned, or "" when cancelled.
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
	}////end NewFileGui method
	
	//for saving the .bat file
	final void SaveBatchFileGui(String filter) {
		String[] param = new String[10];
		// The command is collected and validated before any file dialog opens, so bad inputs stop
		// the save with the error box already shown.
		String command = collectParameters();
		if (command==null){
			composite.setEnabled(true);
			doneButton.setEnabled(true);
			simuButton.setEnabled(true);
			saveBatButton.setEnabled(true);
			loadBatButton.setEnabled(true);
			OK2Close = true;			
			return;
		}//end if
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
			// Strips a ".bat" in any case so the extension is added exactly once: "Run.BAT" is
			// written as "Run.bat".
			if(fileName.toUpperCase().endsWith(".BAT")){
				fileName = fileName.substring(0,fileName.length() - 4);
			}////end if
			if(fileName.equals("")) {
				fileDialog.setFilterPath("");
				fileDialog.setFilterExtensions(null);
				composite.setEnabled(true);
				simuButton.setEnabled(true);
				doneButton.setEnabled(true);				
				saveBatButton.setEnabled(true);
				loadBatButton.setEnabled(true);
				OK2Close = true;
				return;
			}////end if
			
			File existFile = new File(new StringBuffer(path.toString()).
					append(fileName).
					append(".bat").toString());			
			boolean cancelled=false;
			// For an existing file, the "batchChoice" preference decides: 3 asks through
			// OverwriteGui (0 cancel, 1 overwrite, 2 new version), 2 always saves a new numbered
			// version, and any other value overwrites. Ticking don't-ask-again stores the chosen
			// answer.
			if (existFile.exists()){//is a warning dialog
				IPreferenceStore store=ZalraVikPlugin.getDefault().getPreferenceStore();	
				if (store.getInt("batchChoice")==3){//ask the user
					OverwriteGui ovG = new OverwriteGui(parent);
					ovG.open();
					if (ovG.buttonPressed()==0){//cancel
						System.out.print("canceled saving bat");
						cancelled=true;
						composite.setEnabled(true);
						simuButton.setEnabled(true);
						doneButton.setEnabled(true);
						saveBatButton.setEnabled(true);
						loadBatButton.setEnabled(true);
						OK2Close = true;
					}
					if (ovG.buttonPressed()==2){//save as a new version
						int newVersion = getNextBatVersion(fileName);
						// For example, "setup" with "setup_4.bat" present becomes "setup_5".
						fileName = new StringBuffer(fileName).append("_").append(newVersion).toString();
						MessageBox mbox = new MessageBox(parent, SWT.OK|SWT.ICON_INFORMATION);
						mbox.setText("Saving File");
						mbox.setMessage(new StringBuffer("The file has been saved as ").append(fileName).append(".bat").toString());
						mbox.open();
						composite.setEnabled(true);
						simuButton.setEnabled(true);
						doneButton.setEnabled(true);
						saveBatButton.setEnabled(true);
						loadBatButton.setEnabled(true);
						//do not set okToClose to True
						if (ovG.noAskAgain()){
							store.setValue("batchChoice", 2);
						}
						showSaveBatTips(store);
					}
					if (ovG.buttonPressed()==1){//overwrite
						//overwrites current
						if (ovG.noAskAgain()){//if from the previous warning we want to keep it overwriting
							store.setValue("batchChoice", 1);
						}					
					}
				}
				else if (store.getInt("batchChoice")==2){
						int newVersion = getNextBatVersion(fileName);
						fileName = new StringBuffer(fileName).append("_").append(newVersion).toString();
						showSaveBatTips(store);
				}	
			}			

			if (cancelled==false){//if not cancel
				composite.setEnabled(false);
				simuButton.setEnabled(false);
				doneButton.setEnabled(false);
				OK2Close = false;
				// Writes the command (its cd and simulator lines), a "rem" line with the comment,
				// and "pause"; the Load button's parser expects this layout.
				FileWriter batchFile = new FileWriter(new StringBuffer(path.toString()).
													append(fileName).
													append(".bat").toString());
				System.out.println(new StringBuffer(path.toString()).append(fileName).append(".bat").toString());
				param[0]=new StringBuffer("-m").append(textMa.getText()).toString();
				System.out.println(command);
				batchFile.write(new StringBuffer(command).append("\n").toString());
				batchFile.write(new StringBuffer("rem ").append(textComment.getText()).append("\n").toString());
				// the dos prompt window remains open until a key is pressed
				batchFile.write("pause");
				batchFile.close();
				composite.setEnabled(true);
				simuButton.setEnabled(true);
				doneButton.setEnabled(true);
				saveBatButton.setEnabled(true);
				loadBatButton.setEnabled(true);
				OK2Close = true;
			 }////end overwrite if
		}////end try 
		catch (Exception e) {
			e.printStackTrace();
			// The dialog is usable again after a failed save.
			composite.setEnabled(true);
			simuButton.setEnabled(true);
			doneButton.setEnabled(true);
			saveBatButton.setEnabled(true);
			loadBatButton.setEnabled(true);
			OK2Close = true;
		}////end catch
	}////end SaveBatchFileGui
	
	/**
	 * Shows the tip on automatic "_n" batch file names while setChoice is 3 (ask).
	 */
	private void showSaveBatTips(IPreferenceStore store) {
		// Shown only while "setChoice" is 3; ticking don't-ask-again stores 1, which stops later
		// tips.
		if (store.getInt("setChoice") == 3) {
			SaveBatTips tips = new SaveBatTips(parent);
			tips.open();
			if (tips.noAskAgain())
				store.setValue("setChoice", 1);
		}
	}
	
}////end SimuGui class
