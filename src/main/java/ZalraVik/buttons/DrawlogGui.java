package ZalraVik.buttons;

import ZalraVik.ZalraVikPlugin;
import ZalraVik.console.ConsoleDocument;
import ZalraVik.console.StreamHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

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
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

/**
 * The dialog opens through the inherited JFace open(), which calls configureShell,
 * createDialogArea and then createButtonsForButtonBar, so every text field and checkbox exists
 * before the button bar is built. Presses in the bar arrive at buttonPressed with the button's id,
 * and the Kill button also has a listener of its own.
 */
public class DrawlogGui extends Dialog {
  private boolean initialVersionSetup = true;
  /**
   * Set once by the constructor to 0, which is the result of parsing the string "0" through
   * getFileVersion.
   */
  private int latestDrawFileVersion;
  /**
   * Holds the last listing of the working directory's members. Each getFileNames call replaces it
   * and reads it straight back.
   */
  private IResource [] drawFiles;
  private IContainer container;
  /**
   * Workspace root taken from the active page's input by the constructor; getFileNames resolves
   * the working directory through it.
   */
  private IWorkspaceRoot root;
  private IPath projectPath;
  /**
   * Maps a model base name (the model text without .ma) to the version number that setDrwName puts
   * in the generated .drw name. setVersion computes an entry once, on first use, and it is then
   * reused, so .drw files written later in the same dialog do not move it.
   */
  private HashMap maVersions;
  
  /**
   * Static, so it holds the parent shell of the most recently constructed dialog.
   */
  private static Shell parentShell;
  /**
   * Starts as the shell passed to the constructor and is replaced in configureShell by the
   * dialog's own shell. The FileDialogs opened later by NewFileGui and SaveBatchFileGui are
   * therefore children of this dialog.
   */
  private Shell parent;
  private String title;
  private String modelMessage;
  private String logMessage;
  private String timeMessage;
  private String coupleMessage;
  private String widthMessage;
  private String precisionMessage;
  private String sliceMessage;
  private String zeroMessage;
  private String outputMessage;
  private String outputAutoNameMessage;
  /**
   * The option values are static, so every DrawlogGui instance shares them. buttonPressed
   * reassigns them from the widgets on each Drawlog press, and collectParameters reassigns some of
   * them when saving.
   */
  private static String modelValue;
  private static String logValue;
  private static String timeValue;
  private static String coupleValue;
  private static String widthValue;
  private static String precisionValue;
  private static String sliceValue;
  /**
   * Package-visible because RunDrawlog reads it after the process ends to find the .drw file to
   * open. It holds the name buttonPressed validated, with .drw appended when it was missing.
   */
  static String outputValue;
  Button loadBatButton;
  Button saveBatButton;
  Button drawlogButton;
  Button closeButton;
  Button killButton;
  private Button fileButtonOutput;
  private Button fileButtonModel;
  private Button fileButtonLog;
  /**
   * True when a file whose name matches the model text, ignoring case, is among the working
   * directory members. The model text listener recomputes it on each change, and buttonPressed
   * refuses to run when it is false.
   */
  private boolean modelExist;
  private Label colon1;
  private Label colon2;
  private Label colon3;
  Text modelText;
  Text logText;
  
  /**
   * The four time fields are enabled and disabled together by checkBoxTime. buttonPressed and
   * collectParameters look at whether textTime1 is enabled to decide if a -t option is added.
   */
  Text textTime1; //hours
  Text textTime2;  //minutes
  Text textTime3; //seconds
  Text textTime4; //milliseconds
  private Combo coupleCombo;
  
  Text outputText;
  Text widthText;
  Text precisionText;
  Text sliceText;
  Button zeroCheckBox;
  private Button autoNameDrw;
  /**
   * These static options outlive the dialog. createDialogArea initialises each checkbox and the
   * enabled state of its field from them, and the listeners write them back, so the next dialog
   * opens with the last choices.
   */
  static boolean zeroValue = true;
  static boolean checkedTime=false; 
  static boolean checkedWidth=true;
  static boolean checkedPrecision=true;
  static boolean checkedSlice=false;
  static boolean checkedAutoDrw=false;
  /**
   * Last output name produced by setDrwName. The output text listener compares the field with it
   * to tell a generated name from a user edit.
   */
  private static String drwAutoName;
  /**
   * Output name last typed while auto naming was off, or typed over the generated one. It is
   * restored into the field when auto naming is switched off.
   */
  static String stdDrwText;
  Button checkBoxTime;
  Button widthCheckBox;
  Button precisionCheckBox;
  Button sliceCheckBox;
  /**
   * Set by RunDrawlog on its own thread once the process starts, and read by the Kill listener on
   * the UI thread. It is null before the first run.
   */
  Process drawlogProcess;
  /**
   * Working directory: model, log, output and batch files are looked up here, and it is the
   * current directory of the launched process. Save and Load append a file name straight to
   * path.toString(), so that string must end in a separator for those files to land inside the
   * directory.
   */
  IPath path;
  /**
   * Prefix placed directly before drawlog.exe, with nothing in between, both in the run's batch
   * file and in the saved one, so it must end with a separator.
   */
  private IPath internalPath;
  /**
   * Raised by the Kill listener. RunDrawlog checks it once the process has ended, writes the kill
   * message and lowers it again for the next run.
   */
  boolean drawlogKilled=false;
  
  /**
   * Writes a line to the plugin console. The background thread and getFileNames pass it to
   * Display.syncExec so that the console document is changed on the UI thread.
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

  private RunDrawlog rDrawlog;
  Composite composite;
  /**
   * While false, close() reports success without closing. It is lowered while a file dialog, a
   * save or a load is in progress and raised again when that finishes.
   */
  boolean OK2Close = true;
  private int n;

  /**
   * Carries out one drawlog run off the UI thread, so the dialog stays responsive and the Kill
   * button can be pressed. Widgets are touched only inside Display.syncExec blocks, and a failure
   * at any step ends in the catch, which gives the buttons back.
   */
  static class RunDrawlog extends Thread {
    IWorkspaceRoot root;
    String command;
    Dialog d;
    final DrawlogGui gui;
    public RunDrawlog(DrawlogGui gui,String command, Dialog d, IWorkspaceRoot root) {
      this.gui = gui;
      this.command = command;
      this.root = root;
      this.d = d;
    }
    
    public void run() {
      try {
        ConsoleDocument.getCDOS();
        // Resolved before launching so that the same container can be refreshed after the run and
        // again after the batch file is removed.
        IContainer container = ResourcesPlugin.getWorkspace().getRoot().getContainerForLocation(gui.path);        
        // The batch file holds a single line: the quoted executable followed by the command. The
        // command's trailing " >name.drw" lets cmd redirect drawlog's standard output into the
        // result file. For the command " -m'life.ma' -c'life' -l'life.log' >life.drw" the line
        // reads "<internalPath>drawlog.exe" -m'life.ma' -c'life' -l'life.log' >life.drw.
        FileWriter tempFile = new FileWriter(gui.path.append("tempDraw.bat").toString());        
        System.out.println("tempFile.write: \"" + gui.internalPath + "drawlog.exe\" " + command);
        tempFile.write("\"" + gui.internalPath + "drawlog.exe\" " + command);
        tempFile.close();
        // cmd /c runs the batch with gui.path as the working directory, so the relative model, log
        // and output names in the command resolve there.
        gui.drawlogProcess = Runtime.getRuntime().exec("cmd /c tempDraw.bat", null, gui.path.toFile());
        // Both pipes are drained on their own threads. A child process whose output is not read
        // can block once the pipe buffer fills, and waitFor would then not return.
        StreamHandler outputHandler = new StreamHandler(gui.drawlogProcess.getInputStream(), "OUTPUT", true);
        StreamHandler errorHandler = new StreamHandler(gui.drawlogProcess.getErrorStream(), "ERROR", true);
        outputHandler.start();
        errorHandler.start();
        // Blocks only this thread until drawlog ends, whether it finishes normally or is stopped
        // through Kill.
        gui.drawlogProcess.waitFor();
        // Refreshing one level makes the new .drw file visible to the workspace before the editor
        // is opened for it.
        container.refreshLocal(IResource.DEPTH_ONE,null);
        // A second process deletes the temporary batch file; its pipes are drained the same way
        // before waiting on it.
        Process remove=Runtime.getRuntime().exec("rm tempDraw.bat",null,gui.path.toFile());
        outputHandler = new StreamHandler(remove.getInputStream(), "OUTPUT", true);
        errorHandler = new StreamHandler(remove.getErrorStream(), "ERROR", true);
        outputHandler.start();
        errorHandler.start();
        remove.waitFor();
        container.refreshLocal(IResource.DEPTH_ONE,null);
        
        // Runs on the UI thread while this thread waits for it. It restores the idle button state,
        // closes the dialog and shows the output file.
        Display.getDefault().syncExec(new Runnable() {
          public void run() {
            gui.closeButton.setEnabled(true);
            gui.killButton.setEnabled(false);
            gui.drawlogButton.setEnabled(true);
            // d is the dialog itself, so this call goes through DrawlogGui.close and does nothing
            // while OK2Close is false.
            d.close();
            // The output name comes from the static outputValue and is resolved against the
            // working directory.
            IFile file = root.getFileForLocation(gui.path.append(DrawlogGui.outputValue));
            IEditorPart editor = null;
            IEditorInput input = new FileEditorInput(file);
            IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            // An editor already showing the file is brought forward. Otherwise the default text
            // editor opens the file without taking focus, because activate is false.
            if (page != null) {              
              editor = page.findEditor(input);
              if (editor != null) {  
                page.bringToTop(editor);
              } else {
                try {
                  editor = page.openEditor(input,"org.eclipse.ui.DefaultTextEditor", false);
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            }
            try {
              file.refreshLocal(IResource.DEPTH_ONE, null);
            } catch (CoreException e) {
              e.printStackTrace();
            }
          }
        });
        // After a kill the batch file may still exist, so it is deleted through the workspace API
        // before the kill message is written. The flag is then reset so that the next run starts
        // clean.
        if (gui.drawlogKilled) {
        if(ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(gui.path.append("tempDraw.bat")).exists()){    
        container.refreshLocal(IResource.DEPTH_ONE, null);
        ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(gui.path.append("tempDraw.bat")).delete(true, null);
        }
          Display.getDefault().syncExec(gui.new conWrite("***User has killed the simulation***\n"));
          gui.drawlogKilled = false;
        }
        
        // Written after every run that gets this far, whether it was killed or not.
        Display.getDefault().syncExec(gui.new conWrite("Drawlog file created\n"));
      } catch (Throwable T) {
        T.printStackTrace();
        // A failed run gives the buttons back, so that the dialog can be used or closed.
        Display.getDefault().syncExec(new Runnable() {
          public void run() {
            ConsoleDocument.getCDOS().set(new StringBuffer("***Simulation stopped: ").append(T).append("***\n").toString());
            gui.closeButton.setEnabled(true);
            gui.killButton.setEnabled(false);
            gui.drawlogButton.setEnabled(true);
          }
        });
      }
    }
  }
  
  /**
   * Reads the workspace root from the active page's input, so it must be called on the UI thread
   * with an active workbench page whose input is the workspace root; otherwise the cast fails. No
   * widgets are built here; they come later from open().
   */
  public DrawlogGui(Shell parent,IPath internalPath,IPath path) {
    super(parent);
        this.parent = parent;
        parentShell = this.parent;
        this.title = "Drawlog";
        this.modelMessage = "Coupled model file name (.ma)";
        this.coupleMessage = "Cellular model name";
        this.logMessage = "Log file name(.log)";
        this.outputAutoNameMessage ="Generate name for output (\".drw\") file";
        this.outputMessage ="Output file name (.drw)";
        this.timeMessage = "stop time (hh:mm:ss:ms)\n(NOTE: unchecked time option means 'infinity' as stop time)";
        this.widthMessage= "Enter the width";
        this.precisionMessage= "Enter the number of digits after the decimal";
        this.sliceMessage= "Number of slice (s) when used as 3D Models";
        this.zeroMessage= "Do not print the zero value";
        this.path=path;
        this.internalPath=internalPath;
    root = (IWorkspaceRoot)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput();
    projectPath = root.getLocation();
    container = root.getContainerForLocation(projectPath);
    latestDrawFileVersion = getFileVersion("0");
    maVersions = new HashMap();
  }
  
    /**
     * For the Drawlog (PROCEED_ID) button this validates the form and starts a run; for CLOSE_ID
     * it closes the dialog. Validation problems are thrown as Exceptions, and their message
     * becomes the text of the error box in the catch, which also puts the buttons back into the
     * idle state. Any other id, such as Kill's STOP_ID, only reaches the refresh and the inherited
     * handler.
     */
    protected void buttonPressed(int buttonId) {
        try {
          // Each slot holds a fixed option (model, couple, log, time, width, precision, slice,
          // zero) and unused slots stay null, so the options are always joined in this order.
          String[] param = new String[10];  
          if (buttonId == IDialogConstants.CLOSE_ID) {
           
              // Execution carries on after close() through the PROCEED check to the container
              // refresh and the inherited handler.
              close();
            }

          // Drawlog button
          if(buttonId == IDialogConstants.PROCEED_ID) {
          
            // check model file
            //--------------------------------------------
            modelValue =modelText.getText().trim();
            
            if (modelValue.length() == 0) {
              throw new Exception("Enter ma file");
            }
            
            // Takes the last three characters. A name shorter than three characters makes
            // substring throw, and the catch reports that like any validation error.
            String ma=modelValue.substring(modelValue.length()-3);

            // When the name lacks a .ma ending in any case, the extension is appended, so life
            // becomes life.ma. setText fires the model listener, which recomputes modelExist for
            // the new name before it is checked just below.
            if(!ma.equalsIgnoreCase(".ma"))
            {
              modelValue=modelValue.concat(".ma");
              modelText.setText(modelValue);
            }   

          if (!modelExist) {
            throw new Exception("model file does not exist");
          }
            
            //check log file
            //--------------------------------------------
            logValue = logText.getText().trim();
            if (logValue.length() == 0) 
              throw new Exception("Enter log file");
            
            // This check is case-sensitive, so run.LOG becomes run.LOG.log.
            if(!logValue.endsWith(".log")) 
            {
              logValue=logValue.concat(".log");
              logText.setText(logValue);
            }
            
            // check whether  log file exists
             IWorkspaceRoot root = (IWorkspaceRoot)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput();
             IFile fileHandle = null;
             // The log must be among the working directory members; names are compared ignoring
             // case.
             IResource[] files = root.getContainerForLocation(path).members();
       
            for (int i=0;i<files.length;i++) {
              if (files[i] instanceof IFile ) {
                if (files[i].getName().equalsIgnoreCase(logValue)) {
                  fileHandle=(IFile )files[i];
              break;
                }
              }
            }
             if (fileHandle==null)
             throw new Exception("Log file doest not exist");
             

            //check couple 
            //--------------------------------------------
             coupleValue = coupleCombo.getText();
            // The couple name comes from the combo text, so a typed name is accepted as well as
            // one read from the .ma file.
            if (coupleValue.length() == 0) {
              throw new Exception("Enter couple file");
            }
            
            //Simulation time
            //--------------------------------------------
            timeValue = textTime1.getText().trim() + ":" + textTime2.getText().trim() + ":" + textTime3.getText().trim() + ":" + textTime4.getText().trim();
            widthValue = widthText.getText().trim();
            precisionValue = precisionText.getText();
            sliceValue = sliceText.getText().trim();
            zeroValue = zeroCheckBox.getSelection();
            outputValue = outputText.getText().trim();
            if (outputValue.length() == 0) {
              throw new Exception("Enter output value");
            }
           
       if ( !(outputValue.endsWith(".drw"))){
          outputValue = outputValue.concat(".drw");
          outputText.setText(outputValue);
        } 
        // Values are wrapped in single quotes, as in -m'life.ma'.
        param[0] = "-m'" + modelValue + "'";
        param[1] = "-c'" + coupleValue + "'";
        param[2] = "-l'" + logValue + "'";
        // Each time field must parse as an integer, and the untrimmed text is what gets parsed. So
        // 01 passes, while 1a or an empty field fails with Invalid time input. The fields 01, 30,
        // 00 and 000 give -t'01:30:00:000'.
        if (this.textTime1.getEnabled()) {
          try {
            new Integer(textTime1.getText());
            new Integer(textTime2.getText());
            new Integer(textTime3.getText());
            new Integer(textTime4.getText());
          } catch (Exception e) {
            throw new Exception("Invalid time input");
          }
          param[3] = "-t'" + timeValue + "'";
        } 
        // Width, precision and slice are required only when their fields are enabled, and each is
        // passed as typed without a numeric check.
        if (this.widthText.isEnabled()) {
          if(widthValue.length()==0) {
            throw new Exception("Width value not entered");
          }
          param[4] = "-w'" + widthValue + "'";
        }
        if(this.precisionText.isEnabled()) {
          if   (precisionValue.length()==0) {
              throw new Exception("Precision value not entered");
          }
          param[5] = "-p'" + precisionValue + "'";
        }
        if(this.sliceText.isEnabled()) {
          if(sliceValue.length()==0) {
              throw new Exception("Use as 3D model not entered");
          }
          param[6] = "-f'" + sliceValue + "'";
        }
        // -0 takes no value and is added when the zero checkbox is ticked.
        if (zeroValue) {
          param[7] = "-0";
        } 
        String combine="";
       // Joins the non-null slots in order, each preceded by a space. Model life.ma, couple life,
       // log life.log, width 5 and zero give " -m'life.ma' -c'life' -l'life.log' -w'5' -0".
       for(int n=0;n<8;n++) {
        if (param[n]!=null)
          combine = combine + " " + param[n];
      }
        // The redirection is part of the command, so cmd, not Java, writes drawlog's output to the
        // .drw file.
        String command = combine + " >" + outputValue;
        System.out.println("command: " + command);
        // run drawlog. 
        killButton.setEnabled(true);
        drawlogButton.setEnabled(false);
        closeButton.setEnabled(false);
        // The dialog is passed both as the gui whose fields the thread uses and as the dialog the
        // thread closes at the end.
        rDrawlog = new RunDrawlog(this,command, this, root);
        rDrawlog.start();
      
       }
          // Reached for every button id. For a run it refreshes right after the thread starts,
          // before any output exists.
          IContainer container = ResourcesPlugin.getWorkspace().getRoot().getContainerForLocation(path);
          container.refreshLocal(IResource.DEPTH_ONE,null);
          // The inherited handler acts only on the OK and Cancel ids, and this dialog creates
          // neither button, so the call has no visible effect here.
          super.buttonPressed(buttonId);
          
        } catch(Exception  e) {
          e.printStackTrace();
          // The error box is parented to a new Shell rather than to the dialog.
          MessageBox mb = new MessageBox(new Shell(), SWT.APPLICATION_MODAL | SWT.RETRY | SWT.ICON_ERROR);
          mb.setText("Simulation Stopped");
          mb.setMessage(e.getMessage());
          mb.open();
          closeButton.setEnabled(true);
          killButton.setEnabled(false);
          drawlogButton.setEnabled(true);
        }  
     }
    /**
     * Keeps the dialog's own shell in parent, for use as the parent of later FileDialogs, and sets
     * the window title.
     */
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        parent = shell;
        if (title != null) {
            shell.setText(title);
        }
      }
    protected void createButtonsForButtonBar(Composite parent) {

        // buttonPressed switches to the running state, where only Kill is enabled.
        drawlogButton = createButton(parent, IDialogConstants.PROCEED_ID, "Drawlog", true);
        closeButton = createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
        killButton = createButton(parent, IDialogConstants.STOP_ID, "Kill", true);
        // Runs alongside the buttonPressed call that createButton's own listener makes for
        // STOP_ID. It restores the idle buttons at once and destroys the cmd process. It then
        // searches the ps output for lines containing the working directory path minus its first
        // two characters, and runs kill -9 on each one. The process id is the first word after
        // skipping two characters, so a line "  4321 pts/0 ..." yields 4321.
        killButton.addSelectionListener(new SelectionAdapter() {
          public void widgetSelected(SelectionEvent e) {
              closeButton.setEnabled(true);
              killButton.setEnabled(false);
              drawlogButton.setEnabled(true);
              if (drawlogProcess != null) drawlogProcess.destroy();
              try{
                 Process lookProcess=Runtime.getRuntime().exec("ps");
                 BufferedReader bf=new BufferedReader(new InputStreamReader(lookProcess.getInputStream()));
                 String msg=null;
                 while(( msg=bf.readLine())!=null)
                 {
                         
                         if(msg.indexOf(path.toString().substring(2))!=-1)
                         {
                          msg =msg.substring(2).trim();
                          Runtime.getRuntime().exec("kill -9 " +msg.substring(0,msg.indexOf(" ")) );
                          
                         }
                         
                 }
             }
              catch (IOException e1)
              {
                 e1.printStackTrace();
              }
              // Set after the kill attempts; RunDrawlog reads it once waitFor returns.
              drawlogKilled = true;
            }});
        // Kill is usable only during a run. Focus goes to the model field, which createDialogArea
        // has already created.
        killButton.setEnabled(false);
        modelText.setFocus();
    }
    /**
     * The label spans all ten grid columns, so it sits on a row of its own above its field. It
     * takes the font of the dialog area's parent.
     */
    private Label createLabel(Composite parent,Composite composite,String message) {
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
     * Creates a single-line bordered field that spans size columns, grows with the dialog and asks
     * for about 300 dialog units of width.
     */
    private Text createText (Composite composite,int size) {
      Text text = new Text(composite, SWT.BORDER | SWT.SINGLE);
      GridData gridData = new GridData();
      gridData.horizontalSpan = size;
      gridData.horizontalAlignment = GridData.FILL;
      gridData.grabExcessHorizontalSpace = true;
      gridData.widthHint = this.convertHorizontalDLUsToPixels(300);
      text.setLayoutData(gridData);
      return text;
    }
    /**
     * Creates a push button labelled Browse with the given tooltip; callers attach the selection
     * listener.
     */
    private Button createFileButton(Composite composite,String description) {
      final Button fileButton = new Button(composite, SWT.PUSH);
      fileButton.setText("Browse");
      fileButton.setToolTipText(description);
      GridData gridData = new GridData();
      gridData.horizontalAlignment = GridData.BEGINNING;
      fileButton.setLayoutData(gridData);
      return fileButton;
    }
    /**
     * Creates a checkbox that takes one column, with its initial selection set; callers attach the
     * toggle logic.
     */
    private Button createCheckBoxButton(Composite composite,boolean checked) {
      Button checkBox = new Button(composite,SWT.CHECK );
      GridData gridData = new GridData();
      gridData.horizontalAlignment = GridData.BEGINNING;
      checkBox.setLayoutData(gridData);
      checkBox.setSelection(checked);
      return checkBox;
    }
    /**
     * Returns true when the field is blank after trimming. In that case it shows an error naming
     * the parameter and puts the whole dialog back in its idle state (the form, every button
     * except Kill, and OK2Close), so callers need only return null.
     */
    private boolean isEmpty(String parameter,Text textBox) {
      String value = textBox.getText().trim();
      if(value.length() == 0) {
        MessageBox mbox = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.OK);
        mbox.setText("Error");
        mbox.setMessage(parameter + " is not entered"); 
        mbox.open();
        this.composite.setEnabled(true);
        closeButton.setEnabled(true);
        killButton.setEnabled(false);
        drawlogButton.setEnabled(true);
        saveBatButton.setEnabled(true);
        loadBatButton.setEnabled(true);
        this.OK2Close=true;
        closeButton.setEnabled(true);
        killButton.setEnabled(false);
        drawlogButton.setEnabled(true);
        return true;
      } 
      return false;
    }
    /**
     * When OK2Close is false the dialog stays open and true is still returned. The Close button
     * and RunDrawlog's final close both pass through here.
     */
    public boolean close() {
      if (OK2Close) {
        boolean returnValue=super.close();
        return returnValue;
      } else {
        return true;
      }
    }
    /**
     * Replaces the run of trailing digits with n: ("run12", 7) gives run7, ("run", 7) gives run7,
     * and ("123", 7) gives 7. The loop leaves i at the last non-digit, or at -1 when every
     * character is a digit.
     */
    private String setDigit(String fileName, int n) {
      
      String tempFileName = new String(fileName);
      int i ;
      for ( i=fileName.length()-1; i>=0; i--) {
        char c = tempFileName.charAt(i);
        if (c<'0' || c>'9') break;
      }
      
      tempFileName= tempFileName.trim();
      
      String tempString = new String(Integer.toString(n));
      if (i<0) return tempString;
      tempFileName=tempFileName.substring(0,i+1);
      return tempFileName.concat(tempString);
    }
    
    /**
     * Returns the trailing digits of the name. drw15 gives 15, a name with no trailing digit
     * (including the empty name) gives "0", and an all-digit name such as 42 is returned whole.
     */
    private String testString(String fileName) {
     
          String tempString=new String(fileName);
          String number=new String("");
          int i ;
          for ( i=fileName.length()-1; i>=0; i--) {
            char c = tempString.charAt(i);
            if (c<'0' || c>'9') break;
          }
          
          if(i==fileName.length()-1) {
              number="0";
          }else if (i==-1) {
            
        number=new String(fileName);
      
          }else {
              number=tempString.substring(i+1);
            }
      number=number.trim();
      return number;
    }
    /**
     * Looks for the name among the working directory members, ignoring case. On a miss, or when
     * the listing fails, it shows an error box and returns false, leaving the buttons as they are.
     */
    private boolean checkFileExistence(String file, String errMsg) {
      IWorkspaceRoot root = (IWorkspaceRoot)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput();
      IFile fileHandle = null;
      try {
        IResource[] files = root.getContainerForLocation(path).members();
        for (int i=0;i<files.length;i++) {
          if (files[i] instanceof IFile ) {
            if (files[i].getName().equalsIgnoreCase(file)) {
              fileHandle=(IFile )files[i];
              break;
            }
          }
        }
        if (fileHandle==null) {
          MessageBox mbox = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.OK);
          mbox.setText("Error");
          mbox.setMessage(errMsg);
          mbox.open();
          return false;
        }else {
          return true;
        }
      } catch (CoreException e) {
        MessageBox mbox = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.OK);
        mbox.setText("Error");
        mbox.setMessage("Error occured while accessing file");
        mbox.open();
        e.printStackTrace();
        return false;
      }
    }
    
    /**
     * Appends the extension unless the name already ends with it in all lower or all upper case.
     * So life becomes life.ma and life.MA stays as it is, while life.Ma becomes life.Ma.ma.
     */
    public String checkExtention(Text name, String extention) {
      String fileName = name.getText().trim();
      if (fileName.endsWith(extention) || fileName.endsWith(extention.toUpperCase())) {
        return fileName;
      } else {
        return fileName.concat(extention);
      }
    }
    /**
     * Builds the contents of a batch file for Save: a cd /D line to the working directory, then a
     * drawlog line whose values are in double quotes rather than the single quotes buttonPressed
     * uses. It returns null after reporting the first problem; isEmpty has already restored the
     * buttons when the problem is a blank field. The options are written in the order model,
     * couple, time, log, width, precision, zero, slice, output.
     */
    private String  collectParameters() {
      String combine;
      String[] param = new String[10];
      //check if model file exists  
      //----------------------------------------------------
      if (isEmpty("Model file",modelText)) {
        this.composite.setEnabled (true);
        this.drawlogButton.setEnabled(true);
        closeButton.setEnabled(true);
        saveBatButton.setEnabled(true);
        return null;
      }
      
      // The existence check and the -m value both use the name with .ma added when it is missing.
      if (!checkFileExistence(checkExtention(modelText,".ma"),"MA file does not exist")) {
        return null;
      } else
      {
        param[0] = "-m\"" + checkExtention(modelText,".ma") + "\"";
      }
      
      // check couple Name
      //--------------------------------------------
      
        if (coupleCombo.getText().length()!=0) {
          param[1] = "-c\""+coupleCombo.getText()+"\"";
        }
      
      //check time
      //----------------------------------------------------
      if(this.textTime1.getEnabled()) {
        timeValue=textTime1.getText() + ":" + textTime2.getText() + ":" + textTime3.getText() + ":" + textTime4.getText();
        timeValue= timeValue.trim();
        // Because of short-circuit evaluation, only the first empty time field is reported.
        if(isEmpty("Time",textTime1) || isEmpty("Time",textTime2) ||
           isEmpty("Time",textTime3) || isEmpty("Time",textTime4)) {
           return null;
        }
      // The time is written without quotes, as in -t01:30:00:000, which is exactly the form the
      // Load parser expects.
      param[2]= "-t" + textTime1.getText() + ":" + textTime2.getText() + ":" + textTime3.getText() + ":" + textTime4.getText();
      }
        //----------------------------
        logValue = logText.getText().trim();
        if (isEmpty("Log file",logText)) {
          return null;
        } else {
          param[3] = "-l\"" + logText.getText()  + "\"";
        }
        if (!checkFileExistence(checkExtention(logText,".log"),"log file does not exist")) {
        return null;
        }
        
        if (this.widthText.getEnabled()) {
          widthValue=widthText.getText().trim();
          if (isEmpty("Width",widthText)) {
            return null;
          } else {
            param[4]= "-w\"" + widthText.getText()  + "\"";
          }
        } 
        if(this.precisionText.getEnabled()) {
          precisionValue=precisionText.getText().trim();
          if (isEmpty("Precision Value",precisionText)) {
            return null;
          } else {
            param[5]= "-p\"" + precisionText.getText()  + "\"";
          }
        } 
        if (zeroValue) {
            param[6]= "-0";
        } 
        if(this.sliceText.getEnabled()) {
          sliceValue= sliceText.getText().trim();
          if(isEmpty("Slice Value",sliceText)) {
            return null;
          } else {
            param[7]="-f\""+sliceText.getText()+"\"";
          }
        }
        if(this.outputText.getEnabled()) {
          outputValue=outputText.getText().trim();
          if (isEmpty("Output file",outputText)) {
            return null;
          } else {
          // The redirection goes last, so everything after > in the saved line is the output name.
          param[8]="> "+outputText.getText();
          } 
        }
        combine="";
        for(int i=0; i<9;i++) {
          if (param[i]!=null) {
            combine = combine + " " + param[i];
          }
        }
        // Prepends a cd /D line, which switches drive as well as directory, using the path with
        // backslashes. A path C:/work/ gives cd /D "C:\work\" on the first line, followed by the
        // quoted executable and the options on the second.
        combine = "cd /D \"" + convertPathToCmd(this.path.toString()) + "\"" + "\n" + "\"" + internalPath + "drawlog.exe" + "\" " + combine + " ";
        System.out.println("combine:" + combine);
        return combine;
    }
    
    /**
     * Opens a file dialog filtered to one pattern in the working directory, with the form locked
     * and OK2Close down, and restores both afterwards. It returns only the chosen file name,
     * without its directory, or an empty string when nothing was chosen. Callers ignore an empty
     * result and treat the name as relative to path.
     */
    final String NewFileGui(String filter) {
      this.composite.setEnabled(false);
      this.closeButton.setEnabled(false);
      drawlogButton.setEnabled(false);
      saveBatButton.setEnabled(false);
      loadBatButton.setEnabled(false);
      this.OK2Close=false;
      FileDialog fileDialog = new FileDialog(parent);
      String[] extention= new String[1];
      extention[0] = filter;
      fileDialog.setFilterPath(path.toString());
      fileDialog.setFilterExtensions(extention);
      fileDialog.open();
      this.composite.setEnabled(true);
      this.closeButton.setEnabled(true);
      this.drawlogButton.setEnabled(true);
      this.saveBatButton.setEnabled(true);
      this.loadBatButton.setEnabled(true);
      this.OK2Close=true;
      return fileDialog.getFileName();
    }
    /**
     * Returns one more than the largest N among .bat files named batName_N in the working
     * directory, or 1 when there are none. With run, run_1, run_3 and other_5 present, run gives
     * 4. Names without an underscore, or with a non-numeric tail after the last one, are skipped.
     * The loop stops at the first null because getFileNames packs its matches at the front.
     */
    private int getNextBatVersion(String batName) {
      String [] batList = getFileNames("bat");
      String sequence;
      int number;
      int latestVersion=0;
      int startSequence;
      String baseName;
      for (int i=0; i<batList.length && batList[i]!=null; i++) {
        startSequence = batList[i].lastIndexOf("_");
        sequence = batList[i].substring(startSequence+1);
        number = getFileVersion(sequence);
        if (startSequence==-1 || number==-1) continue;
        baseName=batList[i].substring(0, startSequence);
        if (baseName.equals(batName)&& number>latestVersion) latestVersion=number;
      }
      latestVersion++;
      return latestVersion;
    }
    
    /**
     * Saves the current options as a batch file chosen through a save dialog. The form is locked
     * while this works, and the exit paths put the buttons back and raise OK2Close.
     */
    final void SaveBatchFileGui(String filter) {
      String[] param = new String[10];
      String command = collectParameters();
      if(command==null) {
        this.composite.setEnabled(true);
        this.drawlogButton.setEnabled(true);
        saveBatButton.setEnabled(true);
        loadBatButton.setEnabled(true);
        closeButton.setEnabled(true);
        this.OK2Close=true;
        return;
      }
      this.composite.setEnabled(false);
      drawlogButton.setEnabled(false);
      closeButton.setEnabled(false);
      FileDialog fileDialog = new FileDialog(parent,SWT.SAVE);
      String[] extention= new String[1];
      extention[0] = filter;
      fileDialog.setFilterPath(this.path.toString());
      fileDialog.setFilterExtensions(extention);  
      if (fileDialog.open() == null) fileDialog.setFileName(""); // cancelled: the empty name checked below
      String fileName=fileDialog.getFileName();
        try  { 
          System.out.println(this.path.toString() + fileName);
          // strip the .bat extension
          if (fileName.endsWith(".bat")) fileName=fileName.substring(0,fileName.length()-4);
          //  user cancelled
          if(fileName=="") {
          
            fileDialog.setFilterPath("");
            fileDialog.setFilterExtensions(null);
            // enable buttons
            loadBatButton.setEnabled(true);
            this.composite.setEnabled(true);
            drawlogButton.setEnabled(true);
            saveBatButton.setEnabled(true);
            closeButton.setEnabled(true);
            this.OK2Close=true;
            return;
          }

          // check if bat exists
          File existFile = new File(this.path.toString() + fileName + ".bat");
          boolean cancelled = false;

          // bat already exists
          if (existFile.exists()) {
            // The batchChoice preference decides what happens to an existing file: 3 asks through
            // OverwriteGui, 2 saves under the next free _N name, and any other value falls through
            // to overwriting it.
            IPreferenceStore store=ZalraVikPlugin.getDefault().getPreferenceStore();
            if(store.getInt("batchChoice")==3) {
              OverwriteGui ovG = new OverwriteGui(new Shell());
              ovG.open();
              // In OverwriteGui's answer, 0 cancels, 2 saves a new version and 1 overwrites. With
              // noAskAgain ticked, 2 or 1 is stored as batchChoice, so later saves stop asking.
              if(ovG.buttonPressed()==0) {
                System.out.print("canceled saving bat");
                cancelled=true;
                loadBatButton.setEnabled(true);
                this.composite.setEnabled(true);
                drawlogButton.setEnabled(true);
                saveBatButton.setEnabled(true);
                closeButton.setEnabled(true);
                this.OK2Close=true;
              }
              if(ovG.buttonPressed()==2) {
                int newVersion = getNextBatVersion(fileName);
                // With run_1 and run_3 already present, run becomes run_4 and is written as
                // run_4.bat.
                fileName=fileName + "_" + newVersion;
                MessageBox mbox = new MessageBox(parent, SWT.ICON_INFORMATION | SWT.OK);
                mbox.setText("Saving File");
                mbox.setMessage("The file has been saved as " + fileName + ".bat");
                mbox.open();
                this.composite.setEnabled(true);
                drawlogButton.setEnabled(true);
                closeButton.setEnabled(true);
                saveBatButton.setEnabled(true);
                loadBatButton.setEnabled(true);
                if(ovG.noAskAgain()){
                  store.setValue("batchChoice",2);
                }
              }
              if(ovG.buttonPressed()==1 ){
                if(ovG.noAskAgain()){
                  store.setValue("batchChoice",1);
                }
              }
            } else if (store.getInt("batchChoice")==2) {
              int newVersion = getNextBatVersion(fileName);
              fileName=fileName + "_" + newVersion;
            }
          }
          // write batch file
          if(!cancelled) {
            this.composite.setEnabled(false);
            drawlogButton.setEnabled(false);
            closeButton.setEnabled(false);
            // The file holds the collected cd and drawlog lines followed by pause, which makes cmd
            // wait for a key after drawlog ends.
            FileWriter batchFile = new FileWriter(this.path.toString() + fileName + ".bat");
            System.out.println(this.path.toString() + fileName + ".bat");
            param[0]= "-m" + modelText.getText();
            System.out.println(command);
            String command2=command;
            System.out.println(command2);
            batchFile.write(command2 + "\n");
          batchFile.write("pause");
            batchFile.close();
            // enable the buttons
            loadBatButton.setEnabled(true);
            this.composite.setEnabled(true);
            drawlogButton.setEnabled(true);
            saveBatButton.setEnabled(true);
            closeButton.setEnabled(true);
            this.OK2Close=true;
          }
        }catch(Exception e) {
          e.printStackTrace();
          // The dialog is usable again after a failed save.
          loadBatButton.setEnabled(true);
          this.composite.setEnabled(true);
          drawlogButton.setEnabled(true);
          saveBatButton.setEnabled(true);
          closeButton.setEnabled(true);
          this.OK2Close=true;
        }
      
    }
    
    /**
     * Parses a base-10 integer and returns -1 when the text is not one: "007" gives 7, while ""
     * and "v2" give -1. Callers treat -1 as no version.
     */
    protected int getFileVersion(String sequence) {
      try {
        return Integer.parseInt(sequence, 10);
      } catch (NumberFormatException e) {
        return -1;
      }
    }
    
    // drw is first version
    // appendedDRW_<i> is i+1 th version
    private int getTypeOfFileVersion(String name, String maName ) {
      boolean needToClean=false; // remove "DRW" and see if the rest is equal to the current ma name
      int startIndex=0;
      String baseName;
      String sequence;
      int fileVersion;
      if (name.contains("DRW")) {
        startIndex=name.indexOf("DRW");
        needToClean = true;
      }
      if (needToClean) {
        int endIndex=startIndex+3;
        name=name.substring(0, startIndex) + name.substring(endIndex);                 
        if (name.equals(maName))
          return 0;
        int startSequence = name.lastIndexOf("_");
        if (startSequence==-1 && name.equals(maName)) return 0;
        if (startSequence==-1 && !name.equals(maName)) return -1;
        baseName=name.substring(0, startSequence);
        sequence = name.substring(startSequence+1);
        fileVersion = this.getFileVersion(sequence);
        if (fileVersion!=-1) {
          if (baseName.equals(maName)) {
            return fileVersion;
          } else {
            return -1;
          }
        }
      }
      return -1;
    }
    
    /**
     * Returns the largest version any listed name holds for maName, starting from the value
     * already stored for it, which setVersion sets to -1 beforehand. The map entry must exist, or
     * the unboxing fails. The loop stops at the first null slot.
     */
    private int traverseVersions(String [] list, String maName) {
      int versionToStore = ((Integer) this.maVersions.get(maName)).intValue();
      int checkVersion;
      for(int i=0; i<list.length && list[i]!=null; i++) {
        checkVersion=getTypeOfFileVersion(list[i],maName);
        if (checkVersion>versionToStore) {
          versionToStore=checkVersion;
        }
      }
      return versionToStore;
    }
    /**
     * Stores one more than the highest existing version. With no matching .drw file the model gets
     * 0, which means the plain DRW name; with lifeDRW and lifeDRW_2 present it gets 3.
     */
    private void setVersion(String maName) {
      this.maVersions.put(maName, new Integer(-1));
      String [] drwFileList = getFileNames("drw");
      int version1 = traverseVersions(drwFileList,maName);
       version1++;
      this.maVersions.put(maName, new Integer(version1));
    }
    
    /**
     * Picks a log base name for the model among .log files named maName + LOG, with an optional _N
     * tail after the last LOG. A numbered name replaces the pick only when its N beats every
     * earlier N, counting from 0, so lifeLOG_2 followed by lifeLOG_5 gives lifeLOG_5. A plain
     * maNameLOG replaces whatever was picked, so the order of members can matter. With no match
     * the first .log name is returned, and that is null when the directory has members but no .log
     * file.
     */
    private String setLogName(String maName) {
      String logList[]=getFileNames("log");
      String nameToSet="";
      String validNames[]= new String[logList.length];
      int n=0;
      int index;
      String rootName;
      String annex;
      String remainder;
      int maxValue=0;
      int value;
      for(int i=0; i<logList.length && logList[i]!=null;i++) {
        index = logList[i].lastIndexOf("LOG");
        if (index == -1) continue;
        rootName=logList[i].substring(0, index);
        if (rootName.equals(maName)) {
          validNames[n]=logList[i];
          annex = logList[i].substring(index+3);
          if (!annex.startsWith("_") && annex.length()==0) {
              nameToSet = validNames[n];
            } else if (annex.startsWith("_")) {
              remainder = annex.substring(1);
              value = getFileVersion(remainder);
              if (value!=-1 && value>maxValue) {
                maxValue = value;
                nameToSet = validNames[n];
              } else if (nameToSet=="") {
                nameToSet = validNames[n];
              }
            }
          n++;
        }
      }
      if (nameToSet==""){
        nameToSet=logList[0];
      }
      return nameToSet;
    }
    
    /**
     * Returns the base names of working directory files whose extension matches, ignoring case.
     * They are packed at the front of an array as long as the member list, and the remaining slots
     * hold null. For extension ma, life.MA gives offset 7-1-2 = 4 and the base name life. If the
     * listing fails, the error goes to the console and the previous listing is used.
     */
    protected String[] getFileNames(String extension) {
      String fileNames[];
      String fileNameWithExt;
      int count = 0;
      try {
        this.drawFiles = root.getContainerForLocation(path).members();
      } catch (CoreException e1) {
        Display.getDefault().syncExec(new conWrite("Problem in SimuGui.java:getFileName(extension:String):String[] - " + e1));
        e1.printStackTrace();
      }
      fileNames = new String[drawFiles.length];
      int offset;
      for (int i=0; i<drawFiles.length; i++) {
        if(drawFiles[i] instanceof IFile && drawFiles[i].getName().toUpperCase().endsWith("." + extension.toUpperCase())) {
          fileNameWithExt=drawFiles[i].getName();
          offset = fileNameWithExt.length()-1-extension.length();
          fileNames[count]=fileNameWithExt.substring(0, offset);
          count++;
        }
      }
      return fileNames;
    }
    /**
     * Turns forward slashes into backslashes for the cmd line, so C:/work/run becomes C:\work\run.
     */
    protected String convertPathToCmd( String path) {
      char c1='/';
      char c2='\\';
      return path.replace(c1, c2);
    }
      
  /**
   * Fills the output field with a generated name when auto naming is on and a model is entered.
   * For model life.ma, version 0 gives lifeDRW.drw and version 3 gives lifeDRW_3.drw. drwAutoName
   * is assigned before setText, so the output listener, which fires inside setText, sees the
   * generated name and keeps auto naming on.
   */
  final void setDrwName() {
  
      int offset=getMaOffset();
      String maName=modelText.getText().substring(0,offset);
      
      getFileNames("ma");
  
      // The version is worked out once per model base name and afterwards reused from maVersions.
      if(!this.maVersions.containsKey(maName)) {
        setVersion(maName);
      }
      int setThisVersion = ((Integer)this.maVersions.get(maName)).intValue();
      
      
      if (checkedAutoDrw && modelText.getText().length()!=0) {
        if (setThisVersion!=0) {
        
        drwAutoName=maName + "DRW_" + setThisVersion + ".drw";
        this.outputText.setText(drwAutoName);
      } else {
        drwAutoName=maName + "DRW.drw";
        this.outputText.setText(drwAutoName);
      }
  }
  }
  /**
   * Returns the length of the model text without a trailing .ma in any case, so life.MA and life
   * both give 4.
   */
  private int getMaOffset() {
    int offset;
    if (modelText.getText().length()>=3 && modelText.getText().toUpperCase().endsWith(".MA")) {
      offset=modelText.getText().length()-3;
    } else {
      offset=modelText.getText().length();
    }
    return offset;
  }
    /**
     * Builds the form on a ten-column grid, one row per option, and attaches the listeners that
     * tie the fields together. Some listeners refer to widgets created further down. This works
     * because no field carrying such a listener is given text within this method.
     */
    protected Control createDialogArea(Composite parent) {
    
    //create composite
    composite = (Composite)super.createDialogArea(parent);
    
    // create layout
    GridLayout gridLayout = new GridLayout();
    gridLayout.numColumns = 10;
    composite.setLayout(gridLayout);
    
    //model name 
    //--------------------------------
    
    createLabel(parent,composite,modelMessage);
    modelText = createText(composite,9);
    // Runs on each change of the model text, whether it is typed, browsed, corrected by Drawlog's
    // extension fix or loaded from a batch file. It clears the couple list. When text is present
    // it regenerates the output name (if auto naming is on) and picks a log file. It then
    // recomputes modelExist and refills the couple list from the file.
    modelText.addModifyListener( new ModifyListener() {
        public void modifyText( ModifyEvent e) {
          coupleCombo.removeAll();
          int offset=getMaOffset();
          if (modelText.getText().length()!=0) {
            String maName=modelText.getText().substring(0,offset);  
             if(checkedAutoDrw) {
              setDrwName();   
            }
            String logName = setLogName(maName);
            MessageBox mBox;
            // setLogName returns null when no .log file exists; the user is then told and the log
            // field is cleared. Otherwise the extension is added back to the base name.
            if (logName==null) {
            mBox = new MessageBox(new Shell(), SWT.ICON_INFORMATION | SWT.OK);
            mBox.setText("Looking for \"*.log\" file...");
            mBox.setMessage("No log files found!");
            mBox.open();
            }
            
            if (logName==null) {
              logText.setText(""); 
            } else {
              logText.setText(logName + ".log"); 
            }
            
          }
          modelExist=true;
          IWorkspaceRoot root = (IWorkspaceRoot)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput();          
          try {
            IFile dropFile = null;
            IResource[] files = root.getContainerForLocation(path).members();
            for (int i=0;i<files.length;i++) {
              if (files[i] instanceof IFile ) {
                if (files[i].getName().equalsIgnoreCase(modelText.getText())) {
                  dropFile =(IFile )files[i];
                  break;
                }
              }
            }        
            if (dropFile==null) {
              modelExist = false;
            } else {
              modelExist = true;
            }
            if (modelExist) {
          // Scans the .ma file line by line. A line starting with [ stores the text up to the last
          // ] as the current section. A line equal to type:cell, ignoring spaces and case, adds
          // that section to the list. So [life] followed by type : cell adds life, and the first
          // entry found is then selected.
          InputStream is = dropFile.getContents();
              BufferedReader br=new BufferedReader(new InputStreamReader(is));  
              String line;
              String couple = null;
          while((line = br.readLine()) != null) {
                if (line.startsWith("[")) {
                  couple = line.substring(1,line.lastIndexOf("]"));
                }
            if (line.replaceAll(" ","").equalsIgnoreCase("type:cell")){
                    coupleCombo.add(couple);
                  }
                 }
              if (coupleCombo.getItemCount()>0)
                coupleCombo.setText(coupleCombo.getItem(0));
              }
          } catch (Exception e1) {
            e1.printStackTrace();
          }
        }});    
 
    //-----model file button
    fileButtonModel = createFileButton (composite,"Select ma file");
    // Locks the form before asking for a file; NewFileGui locks it again and restores it when the
    // file dialog closes. An empty name means nothing was chosen, and the field is kept.
    fileButtonModel.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        composite.setEnabled(false);
        closeButton.setEnabled(false);
        killButton.setEnabled(false);
        drawlogButton.setEnabled(false);
        saveBatButton.setEnabled(false);
        loadBatButton.setEnabled(false);
        OK2Close=false;
        String fileName=NewFileGui("*.ma");
        if(!fileName.equals("")) 
        modelText.setText(fileName);
      }});
    
    // logname
    //--------------------------------
    
    createLabel( parent,composite, logMessage);
    logText=createText(composite,9);
    
    //----log file button
    fileButtonLog = createFileButton(composite,"Select log file");
    // Follows the same pattern as the model browse button, for the log field.
    fileButtonLog.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        composite.setEnabled(false);
        closeButton.setEnabled(false);
        killButton.setEnabled(false);
        drawlogButton.setEnabled(false);
        saveBatButton.setEnabled(false);
        loadBatButton.setEnabled(false);
        OK2Close=false;
        String fileName=NewFileGui("*.log");
        if(!fileName.equals("")) {
          logText.setText(fileName);
        }
      }});
    
    // auto filename out
    //--------------------------------------
    GridData gridDataAutoNameDrw;
    autoNameDrw = new Button(composite,SWT.CHECK );
    gridDataAutoNameDrw = new GridData();
    gridDataAutoNameDrw.horizontalAlignment = GridData.BEGINNING;
    gridDataAutoNameDrw.horizontalSpan = 1;
    autoNameDrw.setLayoutData(gridDataAutoNameDrw);
    autoNameDrw.setEnabled(true);
    autoNameDrw.setSelection(checkedAutoDrw);
      // Cleared for each new dialog, so switching auto naming off before any name has been typed
      // empties the output field.
      stdDrwText="";
      // Flips the static flag rather than reading the checkbox, then either generates a name or
      // restores the last one the user entered.
      autoNameDrw.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          checkedAutoDrw=!checkedAutoDrw;
          if(checkedAutoDrw) {
            setDrwName();
          } else {
            outputText.setText(stdDrwText);
          }
        } });
    
   
    Label labelAuto = new Label(composite ,SWT.WRAP);
    labelAuto.setText(outputAutoNameMessage);
    GridData gridDataAuto = new GridData();
        gridDataAuto.horizontalAlignment = GridData.FILL;
        gridDataAuto.horizontalSpan = 9;
        labelAuto.setLayoutData(gridDataAuto);
        labelAuto.setFont(parent.getFont());

    
    //outputname ==================
    createLabel( parent,composite, outputMessage);
    outputText= createText(composite,9);
    final Text outText=outputText;
    // Tracks user edits. With auto naming off, the text is remembered. With it on, any text other
    // than the generated name, such as a hand edit, turns auto naming off and unticks the box.
    outText.addModifyListener(new ModifyListener(){
        public void modifyText(ModifyEvent e) {
          if(!checkedAutoDrw) {
          stdDrwText=outputText.getText();
          } else {
            if (!outputText.getText().equals(drwAutoName)) {
              stdDrwText=outputText.getText();
              checkedAutoDrw=!checkedAutoDrw;
              autoNameDrw.setSelection(false);
            }
          }
        }
    });
    
    //-----output file button
    fileButtonOutput = createFileButton (composite,"Select output file");
    fileButtonOutput.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        composite.setEnabled(false);
        closeButton.setEnabled(false);
        killButton.setEnabled(false);
        drawlogButton.setEnabled(false);
        saveBatButton.setEnabled(false);
        loadBatButton.setEnabled(false);
        OK2Close=false;
        String fileName=NewFileGui("*.drw");
        if(!fileName.equals("")) {
          outputText.setText(fileName);
        }
      }});
    
    //couple 
    //--------------------------------------
    createLabel( parent,composite, coupleMessage);
    GridData gridData12 = new GridData();
    coupleCombo = new Combo(composite,SWT.PUSH);
    gridData12.horizontalSpan = 10;
    gridData12.horizontalAlignment = GridData.FILL;
    gridData12.grabExcessHorizontalSpace = true;
    gridData12.widthHint = this.convertHorizontalDLUsToPixels(300);
    this.coupleCombo.setLayoutData(gridData12);
    
    Label label5 = new Label(composite,SWT.WRAP);
    label5.setText(timeMessage);
    GridData gridData13 = new GridData();
    gridData13.horizontalAlignment = GridData.BEGINNING;
    gridData13.horizontalSpan = 10;
    label5.setLayoutData(gridData13);
    label5.setFont(parent.getFont());


    //time
    //---------------------------------------
    checkBoxTime = new Button(composite,SWT.CHECK );
    GridData gridData14 = new GridData();
    gridData14.horizontalAlignment = GridData.BEGINNING;
    checkBoxTime.setLayoutData(gridData14);
    checkBoxTime.setSelection(checkedTime);
    // Toggles from the enabled state of textTime1 rather than from the checkbox selection, keeping
    // all four fields and checkedTime in step.
    checkBoxTime.addSelectionListener(
      new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          if(textTime1.getEnabled())
          {
            textTime1.setEnabled(false);
            textTime2.setEnabled(false);
            textTime3.setEnabled(false);
            textTime4.setEnabled(false);
            checkedTime=false;
          }
          else
          {
            textTime1.setEnabled(true);
            textTime2.setEnabled(true);
            textTime3.setEnabled(true);
            textTime4.setEnabled(true);
            checkedTime=true;
          }
          
      }});
    
    //time textboxes
    
    //----------------------------

    
    textTime1=new Text(composite,SWT.BORDER | SWT.SINGLE);
    textTime1.setTextLimit(2);
    GridData gridData15 = new GridData();
    gridData15.widthHint= 15;
    gridData15.heightHint=13;
    textTime1.setLayoutData(gridData15);
    textTime1.setEnabled(checkedTime); 
    textTime1.setToolTipText("Hours");
    textTime1.setText("00");
  
    // Arrow keys step the hour. Up from 09 gives 10 and up from 99 wraps to 00; down from 00 wraps
    // to 99. The new value is written without padding, so up from 04 gives 5. Text that is not an
    // integer makes the Integer constructor throw, and the exception is printed and ignored.
    textTime1.addKeyListener(new KeyListener() {
      public void keyPressed(KeyEvent e) {
        try {
          if (e.keyCode == SWT.ARROW_UP) {
            Integer time = new Integer(textTime1.getText());
            time = new Integer(time.intValue()+1);
            if (time.intValue()>99){ 
              textTime1.setText("00");
            }else {
              textTime1.setText(time.toString());
            }
          }
          if (e.keyCode == SWT.ARROW_DOWN) {
            Integer time = new Integer(textTime1.getText());
            time = new Integer(time.intValue()-1);
            if (time.intValue()<0) {
              textTime1.setText("99");
            } else {
              textTime1.setText(time.toString());
            }
          }
        } catch (Exception e1) {
          e1.printStackTrace();
        }
      }
      public void keyReleased(KeyEvent e) {
        
      }
    });
    
    colon1=new Label(composite ,SWT.NONE);
    colon1.setText(":");
    textTime2=new Text(composite,SWT.BORDER | SWT.SINGLE);
    textTime2.setTextLimit(2);
    gridData15 = new GridData();
    gridData15.widthHint= 15;
    gridData15.heightHint=13;
    textTime2.setLayoutData(gridData15);
    textTime2.setEnabled(checkedTime);
    textTime2.setToolTipText("Minutes");
    textTime2.setText("00");
    // Steps the same way as the hours field, so minutes also run from 0 to 99 and wrap.
    textTime2.addKeyListener(new KeyListener() {
      public void keyPressed(KeyEvent e) {
        try {
          if (e.keyCode == SWT.ARROW_UP) {
            Integer time = new Integer(textTime2.getText());
            time = new Integer(time.intValue()+1);
            if (time.intValue()>99){ 
              textTime2.setText("00");
            }else {
              textTime2.setText(time.toString());
              }
          }
          if (e.keyCode == SWT.ARROW_DOWN) {
            Integer time = new Integer(textTime2.getText());
            time = new Integer(time.intValue()-1);
            if (time.intValue()<0) {
              textTime2.setText("99");
            } else {
              textTime2.setText(time.toString());
            }
          }
        } catch (Exception e1) {
          e1.printStackTrace();
        }
    
  
  }
      public void keyReleased(KeyEvent e) {  
      }
    });
    
    colon2=new Label(composite,SWT.NONE);
    colon2.setText(":");
    textTime3=new Text(composite,SWT.BORDER | SWT.SINGLE);
    textTime3.setTextLimit(2);
    gridData15 = new GridData();
    gridData15.widthHint= 15;
    gridData15.heightHint=13;
    textTime3.setLayoutData(gridData15);
    textTime3.setEnabled(checkedTime);
    textTime3.setToolTipText("Seconds");
    textTime3.setText("00");
    // Seconds step the same way, from 0 to 99.
    textTime3.addKeyListener(new KeyListener() {
      public void keyPressed(KeyEvent e) {
        try {
          if (e.keyCode == SWT.ARROW_UP) {
            Integer time = new Integer(textTime3.getText());
            time = new Integer(time.intValue()+1);
            if (time.intValue()>99){ 
              textTime3.setText("00");
            }else {
              textTime3.setText(time.toString());
              }
          }
          if (e.keyCode == SWT.ARROW_DOWN) {
            Integer time = new Integer(textTime3.getText());
            time = new Integer(time.intValue()-1);
            if (time.intValue()<0) {
              textTime3.setText("99");
            } else {
              textTime3.setText(time.toString());
            }
          }
        } catch (Exception e1) {
          e1.printStackTrace();
        }
    
  
  }
      public void keyReleased(KeyEvent e) {  
      }
    });
    
    colon2=new Label(composite,SWT.NONE);
    colon2.setText(":");
    textTime4=new Text(composite,SWT.BORDER | SWT.SINGLE);
    // Milliseconds allow three digits and wrap between 999 and 000.
    textTime4.setTextLimit(3);
    textTime4.setText("000");
    gridData15 = new GridData();
    gridData15.widthHint= 20;
    gridData15.heightHint=13;
    textTime4.setLayoutData(gridData15);
    textTime4.setToolTipText("Milliseconds");
    textTime4.setEnabled(checkedTime);
    textTime4.addKeyListener(new KeyListener() {
      public void keyPressed(KeyEvent e) {
        try {
          if (e.keyCode == SWT.ARROW_UP) {
            Integer time = new Integer(textTime4.getText());
            time = new Integer(time.intValue()+1);
            if (time.intValue()>999){ 
              textTime4.setText("000");
            }else {
              textTime4.setText(time.toString());
              }
          }
          if (e.keyCode == SWT.ARROW_DOWN) {
            Integer time = new Integer(textTime4.getText());
            time = new Integer(time.intValue()-1);
            if (time.intValue()<0) {
              textTime4.setText("999");
            } else {
              textTime4.setText(time.toString());
            }
          }
        } catch (Exception e1) {
          e1.printStackTrace();
        }
      }
      public void keyReleased(KeyEvent e) { 
      }
    });
    
    //width
    //--------------------------
    createLabel(parent,composite,widthMessage);
    // The width, precision and slice checkboxes each toggle their field from its enabled state and
    // store the result in the matching static flag. buttonPressed and collectParameters read the
    // enabled state to decide whether the option is sent.
    this.widthCheckBox=this.createCheckBoxButton(composite,checkedWidth);
    widthCheckBox.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          if (widthText.getEnabled()) {
            widthText.setEnabled(false); 
            checkedWidth=false;
          } else {
            widthText.setEnabled(true); 
            checkedWidth=true;
          }
        }});
    widthText= createText(composite,9);
    widthText.setEnabled(checkedWidth);

    //precision
    //--------------------------
    createLabel(parent,composite,precisionMessage);
    this.precisionCheckBox=this.createCheckBoxButton(composite,checkedPrecision);
    precisionCheckBox.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          if (precisionText.getEnabled()) {
            precisionText.setEnabled(false); 
            checkedPrecision=false;
          } else {
            precisionText.setEnabled(true); 
            checkedPrecision=true;
          }
        }});
    
    precisionText = createText(composite,9);
    precisionText.setEnabled(checkedPrecision);

    
    
    //slice
    //--------------------------  
    createLabel(parent, composite,sliceMessage);
    sliceCheckBox = createCheckBoxButton(composite,checkedSlice);
    sliceCheckBox.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        if (sliceText.getEnabled()) {
          sliceText.setEnabled(false);
          checkedSlice=false;
        } else {
          sliceText.setEnabled(true);
          checkedSlice=true;
        }
      }});
    sliceText = createText(composite,9);
    sliceText.setEnabled(checkedSlice);
    
    //zero
    //----------------------------
    zeroCheckBox = createCheckBoxButton(composite,zeroValue);
    // Flips the static zeroValue instead of reading the selection; buttonPressed overwrites it
    // from the checkbox before using it.
    zeroCheckBox.addSelectionListener(
      new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          if (zeroValue) {
            zeroValue = false;
          } else {
            zeroValue=true;
          }
        }});
    Label label8 = new Label(composite,SWT.NONE);
    label8.setText(zeroMessage);
    GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.horizontalSpan = 9;
        label8.setLayoutData(gridData);
        label8.setFont(parent.getFont());
    
    //save as bat
    saveBatButton = new Button(composite,SWT.PUSH);
    saveBatButton.setText("Save as .bat");
    saveBatButton.setToolTipText("Save Settings to batch file");
    GridData gridDataSBB = new GridData();
    gridDataSBB.horizontalAlignment = GridData.END;
    gridDataSBB.horizontalSpan = 9;
    saveBatButton.setLayoutData(gridDataSBB);
    
    // Locks the dialog and drops OK2Close before saving; SaveBatchFileGui restores both when it
    // returns.
    saveBatButton.addSelectionListener(
      new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          loadBatButton.setEnabled(false);
          composite.setEnabled(false);
          drawlogButton.setEnabled(false);
          saveBatButton.setEnabled(false);
          closeButton.setEnabled(false);
          OK2Close=false;
          SaveBatchFileGui("*.bat");
        }});

    
    loadBatButton = new Button(composite,SWT.PUSH);
    loadBatButton.setText("Load .bat");
    loadBatButton.setToolTipText("Load Batch from file");
    GridData gridDataLBB= new GridData();
    gridDataLBB.horizontalAlignment = GridData.BEGINNING;

    loadBatButton.setLayoutData(gridDataLBB);
    // Reads a batch file and puts its options back into the form. The parser assumes the layout
    // Save writes: a flag, one quote character, the value, one closing quote, then a space.
    // Options missing from the line reset their fields and checkboxes.
    loadBatButton.addSelectionListener(
      new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          String fileName;
        try{
          loadBatButton.setEnabled(false);
          composite.setEnabled(false);
          drawlogButton.setEnabled(false);
          saveBatButton.setEnabled(false);
          closeButton.setEnabled(false);
          OK2Close=false;
        
          fileName=NewFileGui("*.bat");
          // A cancelled file dialog gives an empty name, so the reader opens the directory itself
          // and the exception is caught below. The form is restored after the try either way.
          BufferedReader batchReader = new BufferedReader(new FileReader(path.toString() + fileName));
          String command=batchReader.readLine();
          // A leading ..\ on the first line is removed.
          if(command.trim().startsWith("..\\")){
            command=command.substring(3).trim();
          }
          // Skips lines until one mentions drawlog or starts with pause. A file written by Save
          // has the cd line first and the drawlog line second.
          while (!command.startsWith("pause")) {
            if(command.contains("drawlog")){
              break;
          }
            command=batchReader.readLine();
          }
            if(command.contains("drawlog")==false) {
          
          MessageBox mbox = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.OK);
        mbox.setText("Error");
        mbox.setMessage("This is not a Drawlog file");
        mbox.open();
        try{
          
        composite.setEnabled(true);
        closeButton.setEnabled(true);
        killButton.setEnabled(false);
        drawlogButton.setEnabled(true);
        saveBatButton.setEnabled(true);
        loadBatButton.setEnabled(true);
        OK2Close=true;
        mbox.wait();
          } catch(InterruptedException exc){
            exc.printStackTrace();
          }
        }
          // Take the line -m"life.ma" -c"life" -t01:30:00:000 -l"life.log" -w"5" -p"2" -0 >
          // life.drw. The model runs from three past -m to the end of .ma, giving life.ma. The
          // couple runs from three past -c to one before the next space, giving life. The log runs
          // to the end of .log, giving life.log.
          int indexStartMa=command.indexOf("-m");
          int indexEndMa=command.indexOf(".ma");
          int indexStartCouple=command.indexOf("-c");
          int indexEndCouple=command.indexOf(" ",indexStartCouple);
          int indexWidth=command.indexOf("-w");
          int indexEndWidth;
          
          int indexStartLog=command.indexOf("-l");
          int indexEndLog=command.indexOf(".log");
          
          // The time fields are cut at successive colons. Two past -t up to the first colon gives
          // 01, then come 30 and 00, and the milliseconds run to the next space, giving 000. The
          // -t value must therefore be unquoted and followed by a space.
          int hourIndexStart=command.indexOf("-t");
          int hourIndexEnd=command.indexOf(":",hourIndexStart);
          int minuteIndexStart=command.indexOf(":",hourIndexStart);
          int minuteIndexEnd=command.indexOf(":",minuteIndexStart+1);
          int secondIndexStart=command.indexOf(":",minuteIndexEnd);
          int secondIndexEnd=command.indexOf(":",secondIndexStart+1);
          int mSecondIndexStart=command.indexOf(":",secondIndexEnd);
          int mSecondIndexEnd=command.indexOf(" ",mSecondIndexStart+1);
          
          int indexPrecision=command.indexOf("-p");
          int indexSlice=command.indexOf("-f");
          int indexOutput=command.indexOf(">");
          
          if(indexStartMa!=-1){
            modelText.setText(command.substring(indexStartMa+3,indexEndMa+3).trim());
          }
          else{
            modelText.setText("");
          }
          if(indexStartCouple!=-1){
            coupleCombo.setText(command.substring(indexStartCouple+3,indexEndCouple-1));
          }
          
          // Everything after > is the output name, trimmed, giving life.drw.
          if(indexOutput!=-1){
            outputText.setText(command.substring(indexOutput+1).trim());
          }
          else{
            outputText.setText("");
          }
          if(indexStartLog!=-1){
            logText.setText(command.substring(indexStartLog+3,indexEndLog+4));
          }
          else{
            logText.setText("");
          }
          if(hourIndexStart!=-1)
          {
            textTime1.setText(command.substring(hourIndexStart+2,hourIndexEnd));
            textTime2.setText(command.substring(minuteIndexStart+1,minuteIndexEnd));
            textTime3.setText(command.substring(secondIndexStart+1,secondIndexEnd));
            textTime4.setText(command.substring(mSecondIndexStart+1,mSecondIndexEnd));
            checkedTime=true;
            checkBoxTime.setSelection(checkedTime);
            textTime1.setEnabled(checkedTime);
            textTime2.setEnabled(checkedTime);
            textTime3.setEnabled(checkedTime);
            textTime4.setEnabled(checkedTime);
          }
          else{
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
          
          // Width, precision and slice drop the closing quote by ending one character before the
          // next space, so -w"5" gives 5.
          if(indexWidth!=-1){
            indexEndWidth=command.indexOf(" ",indexWidth);
            widthText.setText(command.substring(indexWidth+3,indexEndWidth-1));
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
          if(indexPrecision!=-1){
            int precisionEnd=command.indexOf(" ",indexPrecision);
            precisionText.setText(command.substring(indexPrecision+3,precisionEnd-1));
            checkedPrecision=true;
            precisionCheckBox.setSelection(true);
            precisionText.setEnabled(true);
          }
          else{
            precisionText.setText("");
            checkedPrecision=false;
            precisionCheckBox.setSelection(false);
            precisionText.setEnabled(false);
          }
          if(indexSlice!=-1){
            int sliceEnd=command.indexOf(" ",indexSlice);
            sliceText.setText(command.substring(indexSlice+3,sliceEnd-1));
            checkedSlice=true;
            sliceCheckBox.setSelection(true);
            sliceText.setEnabled(true);
          }
          else{
            sliceText.setText("");
            checkedSlice=false;
            sliceCheckBox.setSelection(false);
            sliceText.setEnabled(false);
          }
          // Zero is switched on when -0 appears anywhere in the line.
          if(command.indexOf("-0")!=-1){
            zeroValue=true;
            zeroCheckBox.setSelection(true);
          }
          else{
            zeroValue=false;
            zeroCheckBox.setSelection(false);
          }
        }
        catch(Exception error){
          error.printStackTrace();
        }
        // Runs after the try, whether it succeeded or threw an Exception, so the form becomes
        // usable again.
        composite.setEnabled(true);
        loadBatButton.setEnabled(true);
        drawlogButton.setEnabled(true);
        closeButton.setEnabled(true);
        saveBatButton.setEnabled(true);
        OK2Close=true;
      }});
    
    return composite;
    }

}
