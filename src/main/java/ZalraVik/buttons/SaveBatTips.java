/*
 * Shows a modal tip dialog with fixed instructions for naming saved BAT files, one OK button and a
 * "Don't ask me again" checkbox. JFace builds it by calling configureShell, createDialogArea and
 * createButtonsForButtonBar. Pressing OK sets bPressed to 0 and copies the checkbox state before
 * the dialog closes. Callers read buttonPressed() and noAskAgain() after open() returns.
 */
package ZalraVik.buttons;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class SaveBatTips extends Dialog {
	private String title;
	private String message;
	private Button proceed;
	private Button ok;
	private Button automatic;
	private Button noAskAgain;
	private boolean runVmode;
	private boolean dontAskBool;
	/**
	 * Only pressing OK changes this value, so closing the window any other way leaves it at -1.
	 */
	private int bPressed = -1; // 0 for ok and -1 for nothing pressed
	
	public SaveBatTips (Shell parentShell){
		super(parentShell);
		title = "Saving BAT file tip...";
		message = "To automate naming of BAT files, follow these instructions:\n\n" +
				"\t\t-- Select this file in 'Save As' window and click <Save> button.\n\n" +
				"\t\t-- When prompted to select action, click <Automatic> button\n" +
				"\nThe created vesrion of the *.bat file will be as follows:\n\n" +
				"\t\t\"[file_name].bat\" will be renamed to \"[file_name]_[id].bat\"";
	}

	/**
	 * This overload returns the state recorded here, not the JFace return code.
	 */
	public int buttonPressed(){
		return bPressed;
	}
	protected void buttonPressed(int buttonId) {
		if (buttonId == Dialog.OK){
	        bPressed = 0;
	        // The checkbox has to be read before close(), because close() disposes the shell and
	        // its widgets, after which getSelection() would throw.
	        dontAskBool = noAskAgain.getSelection();
		    close();
		}
	    
	}
	protected void configureShell(Shell shell) {
	    super.configureShell(shell);
	    if (title != null)
	      shell.setText(title);
	  }
	protected void createButtonsForButtonBar(Composite parent) {
	    // Creating the button with the OK id routes its clicks to buttonPressed(int), and passing
	    // true makes it the default button for Enter.
	    ok = createButton(parent, OK, IDialogConstants.OK_LABEL, true);
	    // The checkbox is a plain SWT button with no dialog id, so toggling it never reaches
	    // buttonPressed. Its state is read only when OK is pressed.
	    noAskAgain = new Button(parent, SWT.CHECK);
	    noAskAgain.setText("Don't ask me again");
	}
	  protected Control createDialogArea(Composite parent) {
	    Composite composite = (Composite) super.createDialogArea(parent);
	    GridLayout gridLayout = new GridLayout();
	    gridLayout.numColumns = 1;
	    composite.setLayout(gridLayout);
	    
	    Label messageLabel = new Label(composite, SWT.NONE);
	    // The embedded newlines and tabs make this one label show the whole multi-line instruction
	    // text.
	    messageLabel.setText(message);
	    GridData gridData = new GridData();
	    gridData.horizontalAlignment = GridData.FILL;
	    gridData.horizontalSpan = 3;
	    messageLabel.setLayoutData(gridData);
	    messageLabel.setFont(parent.getFont());
	    return composite;
	  }
	  public boolean runInVMode(){
		  return runVmode;
	  }
	  public boolean noAskAgain(){
		  return dontAskBool;
	  }
}
