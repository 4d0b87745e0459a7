/*
 * Asks with a modal Yes/No dialog whether to run in verbose mode, with a "Don't ask me again"
 * checkbox. Either button stores the answer in runVmode, copies the checkbox state, sets
 * buttonPressed and closes the dialog. After open() returns, isPressed() tells a real answer from
 * a dismissal. runInVMode() and noAskAgain() then give the choices.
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

public class verboseGui extends Dialog
{
    private String title, message;	
	private Button yes, no , noAskAgain;
	private boolean runVmode;
	private boolean dontAskBool;
	/**
	 * This stays false when the window is closed without Yes or No. runVmode and dontAskBool then
	 * keep the false values set in the constructor.
	 */
	private boolean buttonPressed = false;
	
	
	public verboseGui(Shell parentShell)
	{
		super(parentShell);
		title = "Verbose Mode?";
		message = "Would you like to run in verbose mode?";
		dontAskBool = false;
		buttonPressed = false;
		runVmode = false;
	}
	
	protected void configureShell(Shell shell) {
	    super.configureShell(shell);
	    if (title != null)
	      shell.setText(title);
	  }
    protected void buttonPressed(int buttonId) {
    	
    	if (buttonId == IDialogConstants.NO_ID){
    		this.runVmode = false;
    		// The checkbox is read before close(), since close() disposes the widgets.
    		dontAskBool = noAskAgain.getSelection();
    		buttonPressed = true;
        	close();
    	}
    	else if (buttonId == IDialogConstants.YES_ID){
    		// This branch matches the NO branch except that it records true for verbose mode.
    		this.runVmode = true;
    		dontAskBool = noAskAgain.getSelection();
    		buttonPressed = true;
    		close();
    	}
    	
    }
	  protected void createButtonsForButtonBar(Composite parent) {
		    yes = createButton(parent, IDialogConstants.YES_ID, IDialogConstants.YES_LABEL, true);
		    // Both buttons are created as default, so the shell's default button ends up being No,
		    // the later of the two.
		    no = createButton(parent, IDialogConstants.NO_ID, IDialogConstants.NO_LABEL, true);
		    // The checkbox is not made through createButton, so it carries no id and never
		    // triggers buttonPressed.
		    noAskAgain = new Button(parent, SWT.CHECK);
		    noAskAgain.setText("Don't ask me again");
		  }
	    protected Control createDialogArea(Composite parent) {
	    Composite composite = (Composite) super.createDialogArea(parent);
	    GridLayout gridLayout = new GridLayout();
	    gridLayout.numColumns = 1;
	    composite.setLayout(gridLayout);
	    
	    Label messageLabel = new Label(composite, SWT.NONE);
	    messageLabel.setText(message);
	    GridData gridData = new GridData();
	    gridData.horizontalAlignment = GridData.FILL;
	    gridData.horizontalSpan = 3;
	    messageLabel.setLayoutData(gridData);
	    messageLabel.setFont(parent.getFont());
	    return composite;
	  }
		public boolean isPressed(){
			return buttonPressed;
		}
		public boolean runInVMode(){
			return runVmode;
		}
		public boolean noAskAgain(){
			return dontAskBool;
		}
}
