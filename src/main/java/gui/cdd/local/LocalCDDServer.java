package gui.cdd.local;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A window that shows what a command run on this machine writes, both streams in one text area.
 */
public class LocalCDDServer extends JFrame {

	JTextArea textSimuOutput = new JTextArea();
	JScrollPane jscrollSimuOutput = new JScrollPane(textSimuOutput);

	public LocalCDDServer() {
		super("Simulation output");
		getContentPane().add(jscrollSimuOutput);
		setSize(600, 400);
	}

	/**
	 * Runs a command and copies its output and error lines into the server's text area until the
	 * streams end or stopRunning is set.
	 */
	public class CommandRunThread extends Thread {
		/**
		 * The outer window whose text area the copiers write into.
		 */
		final LocalCDDServer server = LocalCDDServer.this;
		/**
		 * volatile, so a stop set on another thread is seen by the copier threads.
		 */
		volatile boolean stopRunning = false;
		private String command;

		public CommandRunThread(String command) {
			this.command = command;
		}

		public void run() {
			try {
				// exec(String) splits the command on whitespace without a shell, so quotes and
				// pipes are not interpreted.
				Process process = Runtime.getRuntime().exec(command);
				Thread output = new Thread(new InputLineCopier(this, new BufferedReader(
						new InputStreamReader(process.getInputStream()))));
				Thread error = new Thread(new ErrorLineCopier(this, new BufferedReader(
						new InputStreamReader(process.getErrorStream()))));
				// Both streams are read at once so that neither pipe fills and blocks the process.
				output.start();
				error.start();
				output.join();
				error.join();
			} catch (Exception e) {
				System.err.println(e.toString());
			}
		}
	}
}
