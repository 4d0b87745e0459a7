package ZalraVik.console;

import org.eclipse.jface.text.AbstractDocument;
import org.eclipse.jface.text.DefaultLineTracker;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.ITextStore;
import org.eclipse.jface.text.TextViewer;

/**
 * Singleton document backing the console view; new text is appended to the existing content.
 */
public class ConsoleDocument extends AbstractDocument {

	/**
	 * Shared by every console view; it scrolls the last viewer passed to getCDOS.
	 */
	private static ConsoleDocument cdos;
	private TextViewer tv;
	
	private ConsoleDocument(TextViewer tv){
		this.tv = tv;
		setTextStore(newTextStore());
		setLineTracker(new DefaultLineTracker());
		completeInitialization();
	}

	public static ConsoleDocument getCDOS(TextViewer tv) {
		if (cdos == null) {
			new Document();
			cdos = new ConsoleDocument(tv);
		}
		cdos.tv = tv;
		return cdos;
	}
 
	public static ConsoleDocument getCDOS(){
		return cdos;
	}

	public void set(String s){
		// Once past 50 lines, the first two characters are dropped before appending, so the text
		// stays bounded only loosely.
		if (this.getNumberOfLines() > 50){
			sizeTrunacate();
		}
		super.set(get() + s);
		// Scrolls the viewer so the newly appended last line is visible.
		tv.setTopIndex(tv.getDocument().getNumberOfLines());
	}
	
	public void clear(){
		super.set("");
	}
	
	protected ITextStore newTextStore(){
		// The initial capacity of 2500 characters only sizes the buffer; it is not a limit.
		return new ConsoleOutputTextStore(2500);
	}
	
	private void sizeTrunacate(){
		try{
			// Any failure here, such as a document shorter than two characters, is swallowed and
			// the text left as is.
			String data = get(2,this.getLength() - 2);
			super.set(data);
		}
		catch (Exception e){
			
		}
	}
	
	
	}
