/*
 * Runs a shell script through LocalCDDServer's CommandRunThread and checks the server's output
 * text area. Lines from both stdout and stderr arrive there ending in CR LF. Setting stopRunning
 * once the first line shows keeps the later lines out.
 */
package gui.cdd.local;

import java.io.File;
import java.io.FileWriter;

/**
 * CommandRunThread copies a command's output and error lines into the server's text area.
 */
public class OutputCopierTest {

	static LocalCDDServer.CommandRunThread run(LocalCDDServer server, String script) throws Exception {
		File file = File.createTempFile("copier", ".sh");
		FileWriter writer = new FileWriter(file);
		writer.write(script);
		writer.close();
		// The inner thread is created on this server instance, and the checks read that same
		// server's text area.
		LocalCDDServer.CommandRunThread thread = server.new CommandRunThread("sh " + file);
		thread.start();
		return thread;
	}

	public void testBothStreamsReachTheTextArea() throws Exception {
		LocalCDDServer server = new LocalCDDServer();
		LocalCDDServer.CommandRunThread thread = run(server, "echo out1\necho err1 1>&2\necho out2\n");
		thread.join(30000);
		String text = server.textSimuOutput.getText();
		if (!text.contains("out1\r\n") || !text.contains("out2\r\n") || !text.contains("err1\r\n"))
			throw new AssertionError(text);
	}

	public void testStopRunningStopsTheCopying() throws Exception {
		LocalCDDServer server = new LocalCDDServer();
		// The one-second sleep gives the test time to set stopRunning before "second" is printed.
		LocalCDDServer.CommandRunThread thread = run(server, "echo first\nsleep 1\necho second\necho third\n");
		// Polls for the first line for up to 300 × 100 ms, that is 30 seconds, before stopping the
		// copying.
		for (int i = 0; i < 300 && !server.textSimuOutput.getText().contains("first"); i++)
			Thread.sleep(100);
		thread.stopRunning = true;
		thread.join(30000);
		String text = server.textSimuOutput.getText();
		if (!text.equals("first\r\n"))
			throw new AssertionError(text);
	}
}
