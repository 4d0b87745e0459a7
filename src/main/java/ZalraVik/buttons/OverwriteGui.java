/*
 * Modal question dialog that asks whether to overwrite an existing file, cancel, or pick a name
 * automatically, with a checkbox to stop asking. A button press stores a result code and the
 * checkbox state, then closes the dialog. After that the caller reads both through buttonPressed()
 * and noAskAgain().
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

public class OverwriteGui extends Dialog
{
//
//
// Private data


  private String title;

  private String message;

  private Button overwrite;
  private Button cancel;
  private Button automatic;
  private Button noAskAgain;

  private boolean runVmode;
  private boolean dontAskBool;

  
  /**
   * Stays -1 when the dialog is closed without any of its three buttons, for example by the
   * window's close box.
   */
  private int bPressed = -1;

//
//
// Constructors


  public OverwriteGui(Shell parentShell)
  {
    // Call parent 
    super(parentShell);
    this.title   = "File currently exists";
    this.message = "Would you like to overwrite, cancel, or automate the file name";
  }

	public int buttonPressed()
	{
		return bPressed;
	}

//
//
// Events


  protected void buttonPressed(int buttonId) 
  {
    // 88 and 99 are this dialog's own ids. Results: cancel 0, overwrite 1, automatic 2.
    if(buttonId == IDialogConstants.CANCEL_ID)
    {
		// cancel
		bPressed = 0;
		// The checkbox is read before close() because closing disposes the dialog's widgets.
		dontAskBool = noAskAgain.getSelection();
		close();
    }
    if(buttonId == 88)
    {
		// overwrite
    	bPressed = 1;
		dontAskBool = noAskAgain.getSelection();
		close();
    }
	if(buttonId == 99)
	{
		// automatic
		bPressed = 2;
		dontAskBool = noAskAgain.getSelection();
		close();
	}
  }


//
//
// Methods


  protected void configureShell(Shell shell)
  {
    super.configureShell(shell);
    if (title != null) shell.setText(title);
  }


  protected void createButtonsForButtonBar(Composite parent) 
  {
    // The ids 88 and 99 must match the checks in buttonPressed(int); a button with any other id
    // would set no result and not close the dialog.
    overwrite = createButton(parent, 88, "Overwrite", true);
    cancel = createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, true);	
	automatic = createButton(parent, 99, "Automatic", true);
	
	noAskAgain = new Button(parent, SWT.CHECK);
	noAskAgain.setText("Don't ask me again");
  }
  
  protected Control createDialogArea(Composite parent)
  {
    Composite composite = (Composite)super.createDialogArea(parent);
    GridLayout gridLayout = new GridLayout();
    gridLayout.numColumns = 1;
    composite.setLayout(gridLayout);

    //
    // Create message label
    Label messageLabel = new Label(composite,SWT.NONE);
    messageLabel.setText(message);
    GridData gridData = new GridData();
    gridData.horizontalAlignment = GridData.FILL;
    gridData.horizontalSpan = 3;
    messageLabel.setLayoutData(gridData);
    messageLabel.setFont(parent.getFont());

    return composite;
  }
public boolean runInVMode()
{
	return runVmode;
}

/**
 * False until a button press copies the checkbox state, so closing the window by other means
 * leaves it false.
 */
public boolean noAskAgain()
{
	return dontAskBool;
}
}
