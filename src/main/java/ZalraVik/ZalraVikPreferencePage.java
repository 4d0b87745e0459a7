/*
 * Adds one page to the preferences dialog whose single file field edits "blenderPath" in the
 * plug-in's own store, the same key that the activator defaults to an empty string.
 */
package ZalraVik;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * The plug-in's page in Window > Preferences: the program that the Blender item starts.
 */
public class ZalraVikPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public ZalraVikPreferencePage() {
		// GRID lays out each field editor's label, text and browse button in the columns of one
		// grid.
		super(GRID);
		setPreferenceStore(ZalraVikPlugin.getDefault().getPreferenceStore());
	}

	protected void createFieldEditors() {
		addField(new FileFieldEditor("blenderPath", "Blender program:", getFieldEditorParent()));
	}

	public void init(IWorkbench workbench) {
	}
}
