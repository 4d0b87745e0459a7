package ZalraVik.console;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.widgets.Display;

/**
 * Drains one stream of a process line by line, so that the process never blocks on a full pipe.
 * In verbose mode, and always for the "ERROR" stream, each line is appended to the console.
 * With a workspace root (the compile job) it records that the error stream spoke and puts
 * compiler messages "file:line:...: error ..." on the workspace file as problem markers.
 */
public class StreamHandler extends Thread {

	private static final Pattern COMPILER_ERROR =
		Pattern.compile("(.+?):(\\d+):(?:\\d+:)? *(?:fatal )?error:? *(.*)");

	private InputStream is;
	private String type;
	private boolean vMode;
	private IWorkspaceRoot root;
	private boolean errors = false;

	public StreamHandler(InputStream is, String type, boolean vMode) {
		this.is = is;
		this.type = type;
		this.vMode = vMode;
	}

	/**
	 * @param newBuild true for the first step of a build: the problem markers of the last build
	 *            are removed first.
	 */
	public StreamHandler(InputStream is, String type, boolean vMode,
			IWorkspaceRoot root, boolean newBuild) {
		this(is, type, vMode);
		this.root = root;
		if (newBuild) {
			try {
				// Removes problem markers from every resource under the root, not only one
				// project. A failure is printed and the handler still drains the stream.
				root.deleteMarkers(IMarker.PROBLEM, false, IResource.DEPTH_INFINITE);
			} catch (Exception e) {
				System.out.println(e);
			}
		}
	}

	public void run() {
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line;
			while ((line = br.readLine()) != null) {
				// Every line also goes to standard output, prefixed with the stream's type.
				System.out.println(type + ">" + line);
				if (type.equals("ERROR")) {
					// Any line on the error stream counts, so warnings alone also make getErrors()
					// true.
					errors = true;
					if (root != null) {
						mark(line);
					}
				}
				if (vMode || type.equals("ERROR")) {
					final String text = line + "\n";
					// This thread is not the UI thread, so console updates are queued on the
					// display. asyncExec keeps them in line order.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							ConsoleDocument.getCDOS().set(text);
						}
					});
				}
			}
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	private void mark(String line) throws Exception {
		Matcher m = COMPILER_ERROR.matcher(line);
		if (!m.matches()) {
			return;
		}
		// A path that is not inside the workspace gives null or a missing file, and the line gets
		// no marker.
		IFile file = root.getFileForLocation(new Path(m.group(1)));
		if (file == null || !file.exists()) {
			return;
		}
		IMarker marker = file.createMarker(IMarker.PROBLEM);
		marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
		marker.setAttribute(IMarker.LINE_NUMBER, Integer.parseInt(m.group(2)));
		marker.setAttribute(IMarker.MESSAGE, m.group(3));
	}

	/**
	 * Waits until the stream is drained, then tells whether the error stream spoke.
	 */
	public boolean getErrors() {
		try {
			// An interrupt ends the wait early, and the flag is then only what was seen so far.
			join();
		} catch (InterruptedException e) {
		}
		return errors;
	}
}
