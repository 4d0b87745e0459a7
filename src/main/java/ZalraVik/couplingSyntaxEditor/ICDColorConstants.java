/*
 * Fixed foreground colours for the model editor; EditorTest compares comment, container and
 * keyword text against them.
 */
package ZalraVik.couplingSyntaxEditor;

import org.eclipse.swt.graphics.RGB;

/**
 * The colours of the model editor.
 */
public interface ICDColorConstants {
	RGB KEYWORD = new RGB(127, 0, 85);
	RGB DEFAULT = new RGB(0, 0, 0);
	RGB COMMENT = new RGB(63, 127, 95);
	RGB VARIABLE = new RGB(0, 0, 192);
	RGB CONTAINER = new RGB(128, 64, 0);
}
