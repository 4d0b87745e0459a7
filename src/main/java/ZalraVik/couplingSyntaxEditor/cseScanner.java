package ZalraVik.couplingSyntaxEditor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;

/**
 * Different Rules for keywords for highlighter color.
 *  		Could be changed by changing rules.
 *			Separated into Keywords, Comments, Containers, Variable names.
 *
 * 
 */
public class cseScanner extends RuleBasedScanner {

	/**
	 * Keywords are matched as whole words through cseWordDetector.
	 */
	private static String[] fgKeyword = { "components", "in", "out", "Link"};
	private static String fgStart = "top";
	private static String fgOther = "@";
	
	/**
	 * Creates the Default Coloring Rules for File
	 * 
	 * @param manager
	 */
	public cseScanner(ColorManager manager) {
		IToken keyword = new Token(new TextAttribute(
				manager.getColor(ICDColorConstants.KEYWORD)));
		IToken string = new Token(new TextAttribute(
				manager.getColor(ICDColorConstants.DEFAULT)));
		IToken comment = new Token(new TextAttribute(
				manager.getColor(ICDColorConstants.COMMENT)));
		IToken variableName = new Token(new TextAttribute(
				manager.getColor(ICDColorConstants.VARIABLE)));
		IToken container = new Token(new TextAttribute(
				manager.getColor(ICDColorConstants.CONTAINER)));
				
		// Rules are tried in this order, so the comment rule wins over the others when text starts
		// with "%".
		List rules = new ArrayList();

		// Add rules for comments and containers.
		rules.add(new EndOfLineRule("%", comment));
		rules.add(new SingleLineRule("[", "]", container));

		// Add rule for single line Variable Names.
		rules.add(new EndOfLineRule(":", variableName));
		
		// Add rule for single line strings.
		rules.add(new SingleLineRule("\"", "\"", string,'\\'));
		rules.add(new SingleLineRule("'", "'", string,'\\'));
		
		// Add word rule for keywords and types.
		WordRule wordRule = new WordRule(new cseWordDetector(),variableName);
		
		// "top" is colored like containers rather than like keywords.
		wordRule.addWord(fgStart, container);
		
		for (int i = 0; i < fgKeyword.length; i++)
			wordRule.addWord(fgKeyword[i], keyword);
		// "@" is only matched if cseWordDetector accepts it as a word character.
		wordRule.addWord(fgOther,keyword);
		rules.add(wordRule);
	
		IRule[] result = new IRule[rules.size()];
		rules.toArray(result);
		setRules(result);
	}
}
