package ZalraVik.couplingSyntaxEditor;

import org.eclipse.jface.text.rules.IWordDetector;

/**
 * Words start with a letter or "@" and go on with letters, digits and "_".
 */
public class cseWordDetector implements IWordDetector {

	public boolean isWordStart(char c) {
		// "@" can only start a word, so "q@Queue" is read as "q" and "@Queue".
		return Character.isLetter(c) || c == '@';
	}

	public boolean isWordPart(char c) {
		return Character.isLetterOrDigit(c) || c == '_';
	}
}
