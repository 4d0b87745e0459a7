/*
 * Counts as whitespace exactly the characters that Character.isWhitespace accepts.
 */
package ZalraVik.couplingSyntaxEditor;

import org.eclipse.jface.text.rules.IWhitespaceDetector;

public class cseWhitespaceDetector implements IWhitespaceDetector {

	public boolean isWhitespace(char c) {
		return Character.isWhitespace(c);
	}
}
