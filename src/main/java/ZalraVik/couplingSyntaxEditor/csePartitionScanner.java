/*
 * Splits a document into partitions: text from '%' to the end of the line becomes CD_COMMENT, and
 * double- or single-quoted strings become CD_DEFAULT. All other text stays in the default content
 * type.
 */
package ZalraVik.couplingSyntaxEditor;

import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;

/**
 * Partition Scanner rules for comments.
 *
 */
public class csePartitionScanner extends RuleBasedPartitionScanner {
	public final static String CD_COMMENT = "__cd_comment";
	public final static String CD_DEFAULT = "__cd_default";

	public csePartitionScanner() {

		IToken comment = new Token(CD_COMMENT);
		IToken sqstring = new Token(CD_DEFAULT);
		
		IPredicateRule[] rules = new IPredicateRule[3];
		// '%' is used as start of comment
		rules[0] = new EndOfLineRule("%", comment);

		// A backslash escapes the closing quote, and a string only matches if it closes on the
		// same line.
		rules[1] = new SingleLineRule("\"", "\"", sqstring, '\\');
		rules[2] = new SingleLineRule("'", "'", sqstring, '\\');
		setPredicateRules(rules);
	}
}
