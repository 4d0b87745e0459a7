package ZalraVik;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The bundle activator. Its preference store holds the dialogs' choices: vModeChoice, setChoice
 * and batchChoice (1 yes, 2 no, 3 ask) and blenderPath.
 */
public class ZalraVikPlugin extends AbstractUIPlugin {

	/**
	 * Set by the constructor, so getDefault() returns null until the workbench has created the
	 * activator.
	 */
	private static ZalraVikPlugin plugin;

	public ZalraVikPlugin() {
		plugin = this;
	}

	public static ZalraVikPlugin getDefault() {
		return plugin;
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		IPreferenceStore store = getPreferenceStore();
		// 3 (ask) is the default, so each question is shown until the user stores a fixed answer.
		store.setDefault("vModeChoice", 3);
		store.setDefault("setChoice", 3);
		store.setDefault("batchChoice", 3);
		store.setDefault("blenderPath", "");
	}
}
