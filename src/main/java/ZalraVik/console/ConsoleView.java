package ZalraVik.console;

import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class ConsoleView extends ViewPart{

	@Override
	public void createPartControl(Composite parent) {
		TextViewer tv = new TextViewer(parent,
				SWT.V_SCROLL | SWT.WRAP);

		// All console views share the one document, which scrolls this newest viewer.
		tv.setDocument(ConsoleDocument.getCDOS(tv));
		tv.setEditable(false);
	}

	@Override
	public void setFocus() {

	}

}
