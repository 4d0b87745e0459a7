/*
 * Sets up the coupling editor's viewer, listing its content types and building a presentation
 * reconciler that colours the text. Default-type regions are repaired by one cseScanner, built
 * lazily and cached, whose unmatched text takes the DEFAULT colour. Comment partitions get a
 * single-token scanner that paints everything in the COMMENT colour. All colours come from the
 * ColorManager passed to the constructor.
 */
package ZalraVik.couplingSyntaxEditor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.BufferedRuleBasedScanner;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

/**
 *          This is the configuration for the top level cdEdtitor .
 *	It contains all the default configuration values.
 * 
 *
 */
public class cseConfiguration extends SourceViewerConfiguration {
	private ColorManager colorManager;
	private cseScanner syntaxScanner;

	/**
	 * Very basic Scanner for highlighting.
	 *
	 */
	static class SingleTokenScanner extends BufferedRuleBasedScanner {
		public SingleTokenScanner(TextAttribute attribute) {
			// The scanner applies no rules, so every character returns this one token and a whole
			// partition is coloured uniformly.
			setDefaultReturnToken(new Token(attribute));
		}
	}

	/**
	 * Constructor for setting color scheme
	 * @param colorManager
	 */
	public cseConfiguration(ColorManager colorManager) {
		this.colorManager = colorManager;
	}
	/** 
	 * This method gets the all the different types of content.
	 */
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		return new String[] { IDocument.DEFAULT_CONTENT_TYPE,
				csePartitionScanner.CD_COMMENT, csePartitionScanner.CD_DEFAULT };
	}

	/**
	 * Actual Scanner for the file
	 * 
	 * @return
	 */
	protected cseScanner getCDScanner() {
		// The scanner is created once and reused, so repeated calls to getPresentationReconciler
		// share the same scanner.
		if (syntaxScanner == null) {
			syntaxScanner = new cseScanner(colorManager);
			syntaxScanner.setDefaultReturnToken(new Token(
					new TextAttribute(
						colorManager.getColor(ICDColorConstants.DEFAULT))));
		}
		return syntaxScanner;
	}

	public IPresentationReconciler getPresentationReconciler(
			ISourceViewer sourceViewer) {
		PresentationReconciler reconciler = new PresentationReconciler();

		DefaultDamagerRepairer dr = new DefaultDamagerRepairer(getCDScanner());
		reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
		reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);

		// Comment partitions need no rules, because the entire region takes the comment colour.
		dr = new DefaultDamagerRepairer(
				new SingleTokenScanner(
						new TextAttribute(
								colorManager.getColor(ICDColorConstants.COMMENT))));
		reconciler.setDamager(dr, csePartitionScanner.CD_COMMENT);
		reconciler.setRepairer(dr, csePartitionScanner.CD_COMMENT);

		return reconciler;
	}

}
