package ZalraVik.buttons;

import ZalraVik.console.ConsoleDocument;
import ZalraVik.console.StreamHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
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
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * GUI to set the simulation time, log and output file and configuration file
 */
public class SimuModelicaGUI 
extends Dialog{
	
	private Shell parent;
	private Composite composite;
	/**
	 * This field is never assigned; the running process is held in runCygwin.
	 */
	Process simuProcess;
	
	private String title,
		messageRoot,
		message,
		message1,
		message2,
		message3,
		message4,
		message5,
		message6,
		message7,
		moFile,
		logFile,
		configFile,
		outDir;
	
	Text textRoot,
		textMo,
		textLog,
		textConfig,
		textOutDir;
	
	private Text textTime1,
		textTime2,
		textTime3,
		textTime4,
		textWidth,
		textPrecision,
		textHyst,
		textQntm;
	
	private Button fileButtonRoot,
		fileButtonMo,
		fileButtonLog,
		fileButtonConfig,
		fileButtonOutDir;
	
	Button simuButton,
		killButton,
		doneButton;
	
	private boolean ok2Close;
	
	boolean simuKilled;
	private boolean isFieldEmpty = false;
	
	
	/**
	 * Written by the worker thread and read by the Kill handler on the UI thread.
	 */
	private Process runCygwin;
	
	/**
	 * Constructor
	 * @param parentShell
	 */
	public SimuModelicaGUI(Shell parentShell) {
		
		super(parentShell);
		
		// Set parent shell
		parent = parentShell;
		
		// Define title and label messages
		title = "Simulate Modelica *.mo file"; 
		messageRoot = "Select Eclipse root folder";
		message = "Select Modelica (*.mo) file"; 
		message1 = "Select output (log) file";
		message2 = "Select configuration file";
		message3 = "Select output directory";
		message4 = "Enter simulation stop time (hours:minutes:seconds:milliseconds):";
		message5 = "Enter W-idth and P-recision (form WW-PP) for showing numbers";
		message6 = "Enter simulator general hysteresis window";
		message7 = "Enter simulator general quantum";
		
		ok2Close = true;
	}
	
	/**
	 * Method Description: Sets the shell title.
	 */
	protected void configureShell(Shell shell) {
		
		super.configureShell(shell);
		// Set parent shell
		parent = shell;
		
		if (title != null)
			shell.setText(title);
	}
	
	/**
	 * This method configures and lays out the fields
	 */
	protected Control createDialogArea(Composite parent) {
						
		// Creates a composite
		composite = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout();
		// Ten columns: each label spans all ten, and each path field spans nine, which leaves one
		// column for its Browse button.
		gridLayout.numColumns = 10;
		composite.setLayout(gridLayout);
		
		// For editor Root Folder Location
		Label label = createLabel(parent, composite, messageRoot);
		GridData griddata = new GridData();
		griddata.horizontalAlignment = GridData.FILL;
		griddata.horizontalSpan = 10;
		label.setLayoutData(griddata);
		label.setFont(parent.getFont());
		
		textRoot = new Text(composite, SWT.SINGLE | SWT.BORDER);
		textRoot.setEditable(true);
		// This Color is created but never disposed, so it keeps holding its resource for the life
		// of the display.
		Color c = new Color(null,255,255,255);
		textRoot.setBackground(c);
		GridData gridDataRoot = new GridData();
		gridDataRoot.horizontalSpan  = 9;
		gridDataRoot.widthHint = convertHorizontalDLUsToPixels(300);
		textRoot.setLayoutData(gridDataRoot);
		
		fileButtonRoot = new Button(composite, SWT.PUSH);
		fileButtonRoot.setText("Browse");
		fileButtonRoot.setToolTipText("Select *.mo file");
		GridData gridDataFBRoot = new GridData();
		fileButtonRoot.setLayoutData(gridDataFBRoot);
		
		// Add listener for fileButtonRoot button
		fileButtonRoot.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String dirName = newDirGui();
				// Checks if Eclipse root folder is selected
				if (dirName != null && !dirName.equals(""))
					textRoot.setText(dirName);
			}
		});
		
		// For editor Mo Location
		label = createLabel(parent, composite, message);
		
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan = 10;
		label.setLayoutData(gridData);
		label.setFont(parent.getFont());
		
		textMo = new Text(composite, SWT.SINGLE | SWT.BORDER);
		textMo.setEditable(false);
		textMo.setBackground(c);
		GridData gridDataMo = new GridData();
		gridDataMo.horizontalSpan  = 9;
		gridDataMo.widthHint = convertHorizontalDLUsToPixels(300);
		textMo.setLayoutData(gridDataMo);
		
		fileButtonMo = new Button(composite, SWT.PUSH);
		fileButtonMo.setText("Browse");
		fileButtonMo.setToolTipText("Select *.mo file");
		GridData gridDataFBMo = new GridData();
		fileButtonMo.setLayoutData(gridDataFBMo);
		
		// Add listener for fileButtonMo button
		fileButtonMo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String fileName = NewFileGui("*.mo");
				// The text field is updated only when a file name was actually chosen. A cancelled
				// dialog yields a path ending in a backslash, so the part after the last backslash
				// is empty.
				String temp = fileName.substring(fileName.lastIndexOf("\\")+1);
				// Checks if *.mo file is selected
				if (!temp.equals(""))
					textMo.setText(fileName);
			}
		});
		
		// For editor Log Location
		label = createLabel(parent, composite, message1);
		
		GridData gridData1 = new GridData();
		gridData1.horizontalAlignment = GridData.FILL;
		gridData1.horizontalSpan = 10;
		label.setLayoutData(gridData1);
		label.setFont(parent.getFont());
		
		textLog = new Text(composite, SWT.SINGLE | SWT.BORDER);
		textLog.setEditable(false);
		textLog.setBackground(c);
		GridData gridData2 = new GridData();
		gridData2.horizontalSpan  = 9;
		gridData2.widthHint = convertHorizontalDLUsToPixels(300);
		textLog.setLayoutData(gridData2);
		
		fileButtonLog = new Button(composite, SWT.PUSH);
		fileButtonLog.setText("Browse");
		fileButtonLog.setToolTipText("Select log File");
		GridData gridDataFBLog = new GridData();
		fileButtonLog.setLayoutData(gridDataFBLog);
		
		// Add listener for fileButtonLog button
		fileButtonLog.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String fileName = NewFileGui("*.log");
				String temp = fileName.substring(fileName.lastIndexOf("\\")+1);
				// Checks if log file is selected
				if (!temp.equals(""))
					textLog.setText(fileName);
			}
		});		
		
		// For configuration file
		label = createLabel(parent, composite, message2);
		
		textConfig = new Text(composite, SWT.SINGLE | SWT.BORDER);
		textConfig.setEditable(false);
		textConfig.setBackground(c);
		GridData gridData3 = new GridData();
		gridData3.horizontalSpan  = 9;
		gridData3.grabExcessHorizontalSpace = true;
		gridData3.widthHint = convertHorizontalDLUsToPixels(300);
		textConfig.setLayoutData(gridData3);
		
		fileButtonConfig = new Button(composite, SWT.PUSH);
		fileButtonConfig.setText("Browse");
		fileButtonConfig.setToolTipText("Select configuration file");
		GridData gridDataFBConfig = new GridData();
		gridDataFBConfig.horizontalAlignment = GridData.BEGINNING;
		fileButtonConfig.setLayoutData(gridDataFBConfig);
		
		// Add listener for fileButtonConfig button
		fileButtonConfig.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e) {
				String fileName = NewFileGui("*.txt");
				String temp = fileName.substring(fileName.lastIndexOf("\\")+1);
				// Checks if configuration file is selected
				if (!temp.equals(""))
					textConfig.setText(fileName);
			}
		});	
		
		// For output directory
		label = createLabel(parent, composite, message3);
		
		textOutDir = new Text(composite, SWT.SINGLE | SWT.BORDER);
		textOutDir.setEditable(false);
		textOutDir.setBackground(c);
		GridData gridData4 = new GridData();
		gridData4.horizontalSpan  = 9;
		gridData4.grabExcessHorizontalSpace = true;
		gridData4.widthHint = convertHorizontalDLUsToPixels(300);
		textOutDir.setLayoutData(gridData4);
		
		fileButtonOutDir = new Button(composite, SWT.PUSH);
		fileButtonOutDir.setText("Browse");
		fileButtonOutDir.setToolTipText("Select output directory");
		GridData gridDataFBOut = new GridData();
		gridDataFBOut.horizontalAlignment = GridData.BEGINNING;
		fileButtonOutDir.setLayoutData(gridDataFBOut);
		
		// Add listener for fileButtonOutDir button
		fileButtonOutDir.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e) {
				String dirName = newDirGui();
				// Checks if output directory is selected
				if (dirName != null && !dirName.equals(""))
					textOutDir.setText(dirName);
			}
		});	
		
		// For Simulation stop time
		label = new Label(composite, SWT.WRAP);
		label.setText(message4);
		GridData gridData5 = new GridData();
		gridData5.horizontalAlignment = GridData.BEGINNING;
		gridData5.horizontalSpan = 10;
		label.setLayoutData(gridData5);
		label.setFont(parent.getFont());
		
		textTime1 = new Text(composite,SWT.SINGLE | SWT.BORDER);
		textTime1.setTextLimit(2);
		GridData gridData6 = new GridData();
		gridData6.widthHint = 15;
		gridData6.heightHint = 13;
		textTime1.setLayoutData(gridData6);
		textTime1.setToolTipText("Hours");
		textTime1.setText("00");
		textTime1.addKeyListener(new KeyListener()	{
			
			/** This method handles the event fired when the user presses a key; arrow up/down change the value*/
			public void keyPressed(KeyEvent e)	{
			
				try	{
					
					Integer time = new Integer(textTime1.getText());
					
					// Each press steps the value by one and wraps around within 00 to 99.
					if(e.keyCode == SWT.ARROW_UP) {
					
						time = new Integer(time.intValue() + 1);
						
						if(time.intValue() > 99)
							textTime1.setText("00");
						else
							textTime1.setText(time.toString());
					}
					
					if(e.keyCode == SWT.ARROW_DOWN) {
					
						time = new Integer(time.intValue() - 1);
						
						if(time.intValue() < 0)
							textTime1.setText("99");
						else
							textTime1.setText(time.toString());
					}
				}
				catch(NumberFormatException e1)	{
					
					// Text that is not an integer, including an empty field, is cleared on the
					// next key press. This handler runs before the typed character is inserted.
					textTime1.setText("");
				}
				
				catch (Exception e1)	{
					e1.printStackTrace();
				}
			}
			
			/** This method handles the event fired when a key is released*/
			public void keyReleased(KeyEvent e) {
				
			}
		});
		
		Label colon1 = new Label(composite,SWT.NONE);
		colon1.setText(":");
		
		textTime2 = new Text(composite,SWT.SINGLE | SWT.BORDER);
		textTime2.setTextLimit(2);
		GridData gridData7 = new GridData();
		gridData7.widthHint = 15;
		gridData7.heightHint = 13;
		textTime2.setLayoutData(gridData7);
		textTime2.setToolTipText("Minutes");
		textTime2.setText("00");
		textTime2.addKeyListener(new KeyListener()	{
			
			/** This method handles the event fired when the user presses a key; arrow up/down change the value*/
			public void keyPressed(KeyEvent e)	{
				
				try	{
					
					Integer time = new Integer(textTime2.getText());
					
					if(e.keyCode == SWT.ARROW_UP) {
					
						time = new Integer(time.intValue() + 1);
						
						if(time.intValue() > 99)
							textTime2.setText("00");
						else
							textTime2.setText(time.toString());
					}
					
					if(e.keyCode == SWT.ARROW_DOWN) {
						
						time = new Integer(time.intValue() - 1);
						
						if(time.intValue() < 0)
							textTime2.setText("99");
						else
							textTime2.setText(time.toString());
					}
				}
				catch(NumberFormatException e1)	{
					
					textTime2.setText("");
				}
				
				catch (Exception e1)	{
					
					e1.printStackTrace();
				}
			}
			/** This method handles the event fired when a key is released*/
			public void keyReleased(KeyEvent e) {
			
			}
		});
		
		Label colon2 = new Label(composite,SWT.NONE);
		colon2.setText(":");
		
		textTime3 = new Text(composite,SWT.SINGLE | SWT.BORDER);
		textTime3.setTextLimit(2);
		GridData gridData8 = new GridData();
		gridData8.widthHint = 15;
		gridData8.heightHint = 13;
		textTime3.setLayoutData(gridData8);
		textTime3.setToolTipText("Seconds");
		textTime3.setText("00");
		textTime3.addKeyListener(new KeyListener()	{
			
			/** This method handles the event fired when the user presses a key; arrow up/down change the value*/
			public void keyPressed(KeyEvent e)	{
				
				try	{
					
					Integer time = new Integer(textTime3.getText());
					
					if(e.keyCode == SWT.ARROW_UP) {
					
						time = new Integer(time.intValue() + 1);
						
						if(time.intValue() > 99)
							textTime3.setText("00");
						else
							textTime3.setText(time.toString());
					}
					
					if(e.keyCode == SWT.ARROW_DOWN) {
					
						time = new Integer(time.intValue() - 1);
						
						if(time.intValue() < 0)
							textTime3.setText("99");
						else
							textTime3.setText(time.toString());
					}
				}
				catch(NumberFormatException e1)	{
					
					textTime3.setText("");
				}
				
				catch (Exception e1)	{
					
					e1.printStackTrace();
				}
			}
			/** This method handles the event fired when a key is released*/
			public void keyReleased(KeyEvent e) {
			
			}
		});
		
		Label colon3 = new Label(composite,SWT.NONE);
		colon3.setText(":");
		
		textTime4 = new Text(composite,SWT.SINGLE | SWT.BORDER);
		textTime4.setTextLimit(3);
		textTime4.setText("000");
		GridData gridData9 = new GridData();
		gridData9.widthHint = 20;
		gridData9.heightHint = 13;
		textTime4.setLayoutData(gridData9);
		textTime4.setToolTipText("Milliseconds");
		textTime4.addKeyListener(new KeyListener()	{
			
			/** This method handles the event fired when the user presses a key; arrow up/down change the value*/
			public void keyPressed(KeyEvent e)	{
			
				try	{
					
					Integer time = new Integer(textTime4.getText());
					
					if(e.keyCode == SWT.ARROW_UP) {
					
						time = new Integer(time.intValue() + 1);
						
						// Milliseconds wrap within 000 to 999 to match the three-character limit
						// on this field.
						if(time.intValue() > 999)
							textTime4.setText("000");
						else
							textTime4.setText(time.toString());
					}
					
					if(e.keyCode == SWT.ARROW_DOWN) {
					
						time = new Integer(time.intValue() - 1);
						
						if(time.intValue() < 0)
							textTime4.setText("999");
						else
							textTime4.setText(time.toString());
					}
				}
				catch(NumberFormatException e1)	{
					
					textTime4.setText("");
				}
				
				catch (Exception e1)	{
					
					e1.printStackTrace();
				}
			}
			
			/** This method handles the event fired when a key is released*/
			public void keyReleased(KeyEvent e) {
				
			}
		});
		
		// For W-idth and P-recision (form WW-PP) for showing numbers
		label = new Label(composite, SWT.NONE);
		label.setText(message5);
		GridData gridData10 = new GridData();
		gridData10.horizontalAlignment = GridData.BEGINNING;
		gridData10.horizontalSpan = 10;
		label.setLayoutData(gridData10);
		label.setFont(parent.getFont());
		
		textWidth = new Text(composite,SWT.SINGLE | SWT.BORDER);
		textWidth.setTextLimit(4);
		textWidth.setText("");
		GridData gridData11 = new GridData();
		gridData11.widthHint = 20;
		gridData11.heightHint = 13;
		textWidth.setLayoutData(gridData11);
		textWidth.addKeyListener(new KeyListener()	{
		
				/** This method handles the event fired when the user presses a key; clears non-numeric input*/
				public void keyPressed(KeyEvent e)	{
					
					try	{
						
						new Integer(textWidth.getText());
						
					}
					
					catch(NumberFormatException e1)	{
						
						// Text that is not an integer is cleared unless it contains a dot, so
						// decimal values can still be typed.
						if(textWidth.getText().indexOf(".") == -1)
							textWidth.setText("");
					}
					
					catch (Exception e1)	{
						
						e1.printStackTrace();
					}
				}
				
				/** This method handles the event fired when a key is released*/
				public void keyReleased(KeyEvent e) {
					
				}
			});
			
			Label hyphen = new Label(composite,SWT.NONE);
			hyphen.setText("-");
			
			textPrecision = new Text(composite,SWT.SINGLE | SWT.BORDER);
			textPrecision.setTextLimit(4);
			textPrecision.setText("");
			GridData gridData12 = new GridData();
			gridData12.widthHint = 20;
			gridData12.heightHint = 13;
			textPrecision.setLayoutData(gridData12);
			textPrecision.addKeyListener(new KeyListener()	{
					/** This method handles the event fired when the user presses a key; clears non-numeric input*/
				public void keyPressed(KeyEvent e)	{
						
						try	{
							
							new Integer(textPrecision.getText());
							
						}
						catch(NumberFormatException e1)	{
							
							if(textPrecision.getText().indexOf(".") == -1)
								textPrecision.setText("");
						}
						catch (Exception e1)	{
							
							e1.printStackTrace();
						}
					}
			
					/** This method handles the event fired when a key is released*/
					public void keyReleased(KeyEvent e) {
						
					}
			});
			
			Label hyst = new Label(composite, SWT.NONE);
			hyst.setText(message6);
			GridData gridData13 = new GridData();
			gridData13.horizontalAlignment = GridData.BEGINNING;
			gridData13.horizontalSpan = 10;
			hyst.setLayoutData(gridData13);
			hyst.setFont(parent.getFont());
			
			textHyst = new Text(composite,SWT.SINGLE | SWT.BORDER);
			textHyst.setTextLimit(5);
			textHyst.setText("");
			GridData gridData14 = new GridData();
			gridData14.widthHint = 18;
			gridData14.heightHint = 13;
			textHyst.setLayoutData(gridData14);
			textHyst.addKeyListener(new KeyListener()	{
			/** This method handles the event fired when the user presses a key; clears non-numeric input*/
				public void keyPressed(KeyEvent e)	{
					
					try	{
						
						new Integer(textHyst.getText());
						
					}
					catch(NumberFormatException e1)	{
						
						if(textHyst.getText().indexOf(".") == -1)
							textHyst.setText("");
					}
					catch (Exception e1)	{
						
						e1.printStackTrace();
					}
				}
						
				/** This method handles the event fired when a key is released*/
				public void keyReleased(KeyEvent e) {
					
				}
			});
			
			Label qntm = new Label(composite, SWT.NONE);
			qntm.setText(message7);
			GridData gridData15 = new GridData();
			gridData15.horizontalAlignment = GridData.BEGINNING;
			gridData15.horizontalSpan = 10;
			qntm.setLayoutData(gridData15);
			qntm.setFont(parent.getFont());
			
			textQntm = new Text(composite,SWT.SINGLE | SWT.BORDER);
			textQntm.setTextLimit(5);
			textQntm.setText("");
			GridData gridData16 = new GridData();
			gridData16.widthHint = 18;
			gridData16.heightHint = 13;
			textQntm.setLayoutData(gridData16);
			textQntm.addKeyListener(new KeyListener()	{
			/** This method handles the event fired when the user presses a key; clears non-numeric input*/
				public void keyPressed(KeyEvent e)	{
					
					try	{
						
						new Integer(textQntm.getText());
						
					}
					catch(NumberFormatException e1)	{
						
						if(textQntm.getText().indexOf(".") == -1)
							textQntm.setText("");
					}
					catch (Exception e1)	{
						
						e1.printStackTrace();
					}
				}
						
				/** This method handles the event fired when a key is released*/
				public void keyReleased(KeyEvent e) {
					
				}
			});
			
		
		return composite;
	}
	
	/**
	 * This method creates the buttons of the simulation dialog
	 */
	protected void createButtonsForButtonBar (Composite parent) {
		
		// Create Simulate button
		simuButton = createButton(parent, IDialogConstants.PROCEED_ID, IDialogConstants.PROCEED_LABEL,true); 
		// buttonPressed(10) puts the buttons into the running state when the run starts. The
		// worker thread or the Kill button sets them back.
		
		// Create Done button
		doneButton = createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
		
		
		// Create Kill button
		killButton = createButton(parent, IDialogConstants.STOP_ID, "Kill", true);
		killButton.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e) {
				// Destroying the bash process does not by itself stop the simulator it started,
				// which is why ps is scanned for the remaining cd++ processes below.
				if (runCygwin != null)
					runCygwin.destroy();
				try {
					// Kill the remaining cd++ processes listed by ps
					Process lookProcess = Runtime.getRuntime().exec("ps");
					BufferedReader bf = new BufferedReader(new InputStreamReader(lookProcess.getInputStream()));
					String msg = null;
					while ((msg = bf.readLine())!= null){
						// Only rows of the ps listing whose last text is "cd++" are treated as
						// simulator processes, and each one is sent kill -9.
						if (msg.endsWith("cd++")){
							// The first two characters of the row are dropped and the rest is
							// trimmed so that it starts with the process id. The id is then the
							// text before the first space; for a row "  1234  5678 ... cd++" the
							// id is 1234. This relies on that column layout of ps.
							msg = msg.substring(2).trim();
							Runtime.getRuntime().exec( new StringBuffer("kill -9 ").append(msg.substring(0,msg.indexOf(" "))).toString());
						}
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				
				doneButton.setEnabled(true);
				killButton.setEnabled(false);
				simuButton.setEnabled(true);
				// This flag tells the worker thread, once waitFor returns, to write the "killed"
				// notice to the console.
				simuKilled = true;
			}
		});	
		
		killButton.setEnabled(false);
	}
	
	/**
	 * Method Description: This method handles the Proceed and Close buttons of the simulation dialog.
	 */
	protected void buttonPressed(int buttonId) {
		
		String combine = "";
		
		// CLOSE_ID is the Close button made in createButtonsForButtonBar. ok2Close is set first
		// because close() only really closes when that flag is true.
		if (buttonId == IDialogConstants.CLOSE_ID) {
			ok2Close = true; 
			close();
		}
		
		// PROCEED_ID is the Simulate button: buttonPressed builds the command, switches the button
		// states and starts the worker.
		if (buttonId == IDialogConstants.PROCEED_ID) {
			
			// Collect parameters
			combine = collectParameters();
			
			// null means a required field, the root folder or the .mo file, was empty. isEmpty has
			// already shown the error and put the buttons back into their idle state.
			if(combine == null)
				return;
			
			// isFieldEmpty is never reset to false, so once any optional field has been left
			// empty, this notice appears on every later run too.
			if (isFieldEmpty) {
				MessageBox info = new MessageBox(parent, SWT.ICON_INFORMATION);
				info.setText("Missing information");
				info.setMessage("Default values will be used for fields left empty.");
				
				info.open();
			}
			
			System.out.println("combine: "+combine);
			// The dialog is passed both as gui and as d, so the worker closes this same dialog
			// when the simulation ends.
			killButton.setEnabled(true);
			simuButton.setEnabled(false);
			doneButton.setEnabled(false);
			RunSimuModelica rsimu = new RunSimuModelica(this, textRoot.getText(), combine, this);
			rsimu.start();
			
		}
		
		super.buttonPressed(buttonId);
	}
	
	/**
	 * This method collects the paraeters and return it in string form
	 * @return - string contating all the parameter
	 */
	private String collectParameters() {
		
		// The slots are joined in index order, and the .mo file in slot 7 always comes last as the
		// positional argument. Slots 1 to 6 begin with a space, and slot 0 does not, because it
		// comes first.
		String[] param = new String[8];
		
		
		// Check if Eclipse root folder is selected or not
		if (isEmpty("Eclipse root folder", textRoot)) {
			return null;
		}
		
		// Check if *.mo file is selected or not
		if (isEmpty("Modelica (*.mo)", textMo)) {
			return null;
		}
		
		
		// Paramter1 -Simulation stop time
		if((textTime1.getText().equals("00")) && 
			(textTime2.getText().equals("00")) &&
			(textTime3.getText().equals("00")) &&
			(textTime4.getText().equals("000"))) {
			
			// An all-zero stop time is treated as "not set", so the -t option is left out instead
			// of being passed as 00:00:00:000.
			param[0] = "";
			isFieldEmpty = true;
		}
			
		else {				    
			// Example: fields 01, 30, 00 and 500 give "-t 01:30:00:500".
			param[0] = "-t " + textTime1.getText() + ":" + textTime2.getText() +
	    	":" + textTime3.getText() + ":" + textTime4.getText();
		}
		
		// Parameter2 - Show numbers in the format 
		if((textWidth.getText().equals("")) ||
			(textPrecision.getText().equals(""))) {
			isFieldEmpty = true;
			param[1] = "";
		}
		
		else {
			param[1] = " -w " + textWidth.getText() + "-" + textPrecision.getText();
		}

		
		//Parameter3 -logSpecificFile.log
		if(textLog.getText().equals("")) {
			isFieldEmpty = true;
			
			param[2] = ""; 
		}
		
		else {
			String param2 = textLog.getText();
			// Backslashes become forward slashes, and the path is quoted, because the command is
			// run by bash, where backslashes act as escapes and spaces split words.
			param2 = param2.replace('\\', '/');
			param[2] = " -l \"" + param2 + "\"";
		}
		
		//-o<outputDir>
		if(textOutDir.getText().equals("")) {
			isFieldEmpty = true;
			param[3] = ""; 
		}
		
		else { 
			String param3 = textOutDir.getText();
			param3 = param3.replace('\\', '/');
			param[3] = " -o \"" + param3 + "\"";
		}
		
		// General quantum
		if(textQntm.getText().equals("")) {
			
			isFieldEmpty = true;
			param[4] = "";
		}
		
		else {
			
			// The quantum and hysteresis values are added without quotes, so they must contain no
			// spaces.
			param[4] = " -q " + textQntm.getText();
		}
		
		
		// General hysteresis
		if(textHyst.getText().equals("")) {
			
			isFieldEmpty = true;
			param[5] = "";
		}
		
		else {
			
			param[5] = " -y " + textHyst.getText();
		}
		
		// Configuration file
		if(textConfig.getText().equals("")) {
			isFieldEmpty = true;
			
			param[6] = ""; 
		}
		
		else {
			String param6 = textConfig.getText();
			param6 = param6.replace('\\', '/');
			param[6] = " -f \"" + param6 + "\"";
		}
		
		
		//moFile
		String param7 = textMo.getText();
		param7 = param7.replace('\\', '/');
		// The .mo path is quoted like the others, so a path with spaces stays one argument.
		param[7] = " \"" + param7 + "\"";
		
		
		String allParams = "";
		for(int n = 0; n < param.length; n++)
			allParams += param[n];
		
		return allParams;
	}
	
	/**
	 * Method Description: Closes the dialog only when closing is allowed.
	 */
	public boolean close() {
		
		// When ok2Close is false, the close request is ignored but still reported as successful.
		if (ok2Close){
			return super.close();
		}
		else
			return true;
	}
	
	/**
	 * This class is a separate thread to handle simulation process
	 *
	 */
	static class RunSimuModelica extends Thread {
		
		Dialog d;
		private String command;
		private String rootFolder;
		final SimuModelicaGUI gui;
		
		public RunSimuModelica(SimuModelicaGUI gui, String rootFolder, 
				String command, Dialog d){
			
			this.gui = gui;
			this.command = command;
			this.rootFolder = rootFolder;
			this.d = d;
		}
		/**
		 * This method runs a separate thread that handles the actual 
		 * simulation process
		 */
		public void run(){
			
			try {
				
				// The path ends in a separator, so appending "mcd++" gives the mcd++ folder under
				// internal; dropping the trailing separator would glue the two names together.
				IPath path = new Path(rootFolder).append("plugins/CD++Builder_1.1.0/internal/");
				
				// Creates bat files
				File a = new File(System.getProperty("java.io.tmpdir"), "tempSimuModelica.bat");
				
				FileWriter tempFile = new FileWriter(a);
				tempFile.write("cd " + "\"" + path.toString() + "mcd++" + "\"" +
						"\n" + "./mcd++ " + command);
				tempFile.close();
				// The script written above runs under bash, so its first line changes into the
				// mcd++ folder under the plugin's internal path and the second runs ./mcd++ with
				// the collected arguments. The handle is stored on the dialog so the Kill button
				// can destroy it while this thread is blocked in waitFor.
				gui.runCygwin = Runtime.getRuntime().exec(new String[] {"bash", a.getPath()});
				// Both the output and the error stream are drained on their own threads; a child
				// process that fills an unread pipe can block, and then waitFor would never
				// return.
				StreamHandler outputHandler = new StreamHandler(gui.runCygwin.getInputStream(), "OUTPUT", true);
				StreamHandler errorHandler = new StreamHandler(gui.runCygwin.getErrorStream(), "ERROR", true);
				
				outputHandler.start();
				errorHandler.start();
				
				// Blocks this worker thread, not the UI thread, until the script ends, whether it
				// finishes normally or is destroyed by Kill.
				gui.runCygwin.waitFor();
				
				// The script is deleted only after the process has ended, because bash reads it
				// while running. If an exception is thrown earlier, the file is left in place.
				a.delete();
				
				// Widgets may only be touched on the display thread, so the button reset and the
				// close run through syncExec. That reset undoes the state set when Simulate was
				// pressed.
				Display.getDefault().syncExec(new Runnable() {
					public void run(){						
						gui.doneButton.setEnabled(true);
						gui.killButton.setEnabled(false);
						gui.simuButton.setEnabled(true);
						d.close();
					}
				});
				
				// simuKilled is set by the Kill handler on the UI thread and read here on the
				// worker thread. It is cleared after the message is written, so the next run
				// starts with it false.
				if(gui.simuKilled) {
					
					Display.getDefault().syncExec(gui.new conWrite("***User has killed the simulation***\n"));
					gui.simuKilled = false;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				// A failed run gives the buttons back, so that the dialog can be used or closed.
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						ConsoleDocument.getCDOS().set(new StringBuffer("***Simulation stopped: ").append(e).append("***\n").toString());
						gui.doneButton.setEnabled(true);
						gui.killButton.setEnabled(false);
						gui.simuButton.setEnabled(true);
					}
				});
				System.out.println("Balle Balle shera!!!!");
			}
		}
	}
	/**
	 * This class writes a line on the Console
	 *
	 */
	class conWrite implements Runnable {
		
		String line;

		public conWrite(String line){
			this.line = line;			
		}
		public void run(){
			
			// Must run on the display thread; it is passed to syncExec by the worker thread.
			ConsoleDocument.getCDOS().set(line);				
		}
	}
	/**
 	* This method creates and set labels
 	* 
 	* @return label
 	*/
	private Label createLabel(Composite parent, Composite composite, String message) {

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
 	* This method displays a file dialog for the given extension filter
 	* 
 	* @return file path and name
 	*/
	final String NewFileGui(String filter) {
		FileDialog fileDialog = new FileDialog(parent);
		String[] extention = new String[1];
		extention[0] = filter;
		fileDialog.setFilterPath("C:");
		fileDialog.setFilterExtensions(extention);
		fileDialog.open();
		System.out.println("Path"+fileDialog.getFilterPath());
		// The result is the filter path plus a backslash plus the file name. If the dialog is
		// cancelled, the file name is empty, so the string ends in a backslash; the callers check
		// for that case by testing that the text after the last backslash is empty.
		return fileDialog.getFilterPath()+"\\"+fileDialog.getFileName();
	}
	/**
	 * This method displays the Browse to Select a Direcory File dialog
	 * 
	 * @return Name of the selected directory
	 */
	final String newDirGui() {
		DirectoryDialog dirDialog = new DirectoryDialog(parent);
		dirDialog.setFilterPath("C:");
		// Returns null when the dialog is cancelled, which is why the callers test for null before
		// using the result.
		return dirDialog.open();
	}
	
	/**
	 * Method Description: This method returns true if current input
	 * is "" which is specified by its Parameter. 
	 */
	private boolean isEmpty(String parameter, Text textBox) {

		String value = textBox.getText();

		// Only a zero-length value counts as empty; text made only of spaces passes this check.
		if (value.length() == 0) {
			MessageBox mbox = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK | SWT.APPLICATION_MODAL);
			mbox.setText("Error");
			mbox.setMessage(parameter + " not selected");
			mbox.open();
			// The buttons are put in their idle state.
			composite.setEnabled(true);
			doneButton.setEnabled(true);
			killButton.setEnabled(false);
			simuButton.setEnabled(true);
			ok2Close = true;
			doneButton.setEnabled(true);
			killButton.setEnabled(false);
			simuButton.setEnabled(true);
			return true;
		} else
			return false;
		}
}
