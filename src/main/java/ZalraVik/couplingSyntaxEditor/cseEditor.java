/*
 * A text editor for coupling files that owns a ColorManager, passes it to the viewer configuration
 * and disposes it before disposing itself.
 */
package ZalraVik.couplingSyntaxEditor;

import org.eclipse.ui.editors.text.TextEditor;

/**
 * 
 	 * Default Editor for maml files.....
 */
public class cseEditor  extends TextEditor {

	private ColorManager colorManager;
	
	public cseEditor() {
		super();
		this.colorManager = new ColorManager();
		setSourceViewerConfiguration(new cseConfiguration(colorManager));
		setDocumentProvider(new cseDocumentProvider());
	}
	public void dispose() {
		colorManager.dispose();
		super.dispose();
	}
	
}
