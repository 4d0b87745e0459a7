/*
 * Prepares a workspace copy of regression projects by running the shell commands rm, cp and mkdir
 * and polling the file system until each command's effect appears. deleteProject removes an
 * earlier copy, and setupTestfolders then copies the source tree, waits until every project folder
 * under Models holds as many files as its source, and calls resultsFileStructure. That method
 * creates Results/<project> for each project and moves its .out and .log files there as orig.out
 * and orig.log. doCheck is separate: it reads one project's model file and checks each component
 * type against the names listed in register.cpp.
 */
package RegressionTest.buttons;

import ZalraVik.console.StreamHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public abstract class ResetFolders {
	// Will delete an existing project
	public static boolean deleteProject(IWorkspaceRoot root, String path) {
		try {
			// The name is a folder directly under the workspace location.
			String deletePath = root.getLocation().append(new StringBuffer("/").append(path).toString())
			.toString();
			File deleteFolder = new File(deletePath);
			if (deleteFolder.exists() == true) {
				
				// exec returns as soon as the process starts, so the method cannot tell when rm
				// has finished from this call.
				Process movTestFileProc = Runtime.getRuntime().exec(
					new StringBuffer().append("rm -r ").append(deletePath).toString());

				// Both output streams of the child are read on their own threads so the child
				// cannot stall on a full pipe.
				StreamHandler rmDerrorHandler = new StreamHandler(movTestFileProc.getErrorStream(), "ERROR", true);
				StreamHandler rmDoutputHandler = new StreamHandler(movTestFileProc.getInputStream(), "OUTPUT", true);
				rmDerrorHandler.start();
				rmDoutputHandler.start();
				
				// This empty loop polls until rm has removed the folder, so true is returned only
				// after the folder is gone.
				while (new File(deletePath).exists() == true) {}
				System.out.println("File has been deleted");
			}
			
			
			
		}
		catch (Exception e) {
			// Any exception from path building or exec is printed and reported as false; a folder
			// that does not exist returns true with nothing done.
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Copies the folder at path into the workspace root, blocks until the copy looks complete,
	 * then builds the Results layout; false means the source is missing, cp could not start, or
	 * the Results step failed.
	 */
	public static boolean setupTestfolders(IWorkspaceRoot root, String path) {
		try {
			File RegressionFiles = new File(path);
			// The source tree must exist, or the user gets an error box and nothing is copied.
			if (RegressionFiles.exists() == false) {
				MessageBox messageBox = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.OK);
				messageBox.setMessage("CD++ plugin does NOT contain require projects to start test " );
				messageBox.setText("ERROR");
				messageBox.open();
				return false;
			}
			
			// Using the array form of exec keeps each path as one argument, and cp -R places the
			// folder under the workspace root with its own last name.
			Process movTestFileProc = Runtime.getRuntime().exec(
							new String[] {"cp", "-R", path, root.getLocation().toString()});
			StreamHandler errorHandler = new StreamHandler(movTestFileProc.getErrorStream(), "ERROR", true);
			StreamHandler outputHandler = new StreamHandler(movTestFileProc.getInputStream(), "OUTPUT", true);
			errorHandler.start();
			outputHandler.start();

		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		// The substring starts at the last "/", so it keeps the slash; a path ending in
		// "/DevsRegression" gives the workspace location plus "/DevsRegression".
		String resultsFolder = root.getLocation().append(path.substring(path.lastIndexOf("/"), path.length())).toString();
		File ModelsFolder = new File(resultsFolder.concat(File.separator + "Models"));
		System.out.println(ModelsFolder.toString());
		File[] newRegression = ModelsFolder.listFiles();
		boolean check = false;
		// cp runs asynchronously, so this loop spins until both the copied folder and its Models
		// subfolder exist.
		while ((new File(resultsFolder).exists() == false) || (ModelsFolder.exists() == false)) {
		}

		// Entries are paired by array index. Any pair that differs leaves check false, so the
		// loop ends only when every pair matches.
		while (check == false) {
			newRegression = ModelsFolder.listFiles();
			if (newRegression != null) {
				File[] OrigRegression = (new File(path.concat(File.separator + "Models"))).listFiles();
				// Example: if the source has 3 projects with 5, 4 and 6 files and the copy so far
				// has 5, 2 and 6, index 1 sets check false and the whole listing is read again.
				if (OrigRegression.length == newRegression.length) {
					check = true;
					for (int i = 0; i < OrigRegression.length; i++) {
						File[] origFiles = OrigRegression[i].listFiles();
						File[] newFiles = newRegression[i].listFiles();
						if (origFiles != null && newFiles != null) {
							if (origFiles.length == newFiles.length) {
								System.out.println(new StringBuffer().append("done checking project: ")
										.append(newRegression[i].getName()).toString());
							}
							else {
								check = false;
							}
						}
						else {
							check = false;
						}
					}
				}
				else {
					check = false;
					System.out.println(new StringBuffer().append("ORIG files")
							.append(OrigRegression.length).append(" NEW files").append(newRegression.length)
									.toString());
				}
			}
			else {
				check = false;
				// listFiles returns null when Models cannot be listed, and the loop then tries
				// again.
				System.out.println("\nnull");
			}
		}
		// This is reached only after the counts match, so the moved .out and .log files are
		// already in place.
		return resultsFileStructure(root, resultsFolder);
	}

	/**
	 * Returns false if Models cannot be listed or any project throws, and stops at the first
	 * project that fails.
	 */
	private static boolean resultsFileStructure(IWorkspaceRoot root, String path) {
		File RegressionProjects = new File(path.concat(File.separator + "Models" + File.separator));
		File results = new File(path.concat(File.separator + "Results"));

		File[] projects = RegressionProjects.listFiles();
		if (projects != null) {
			for (int i = 0; i < projects.length; i++) {
				try {
				
					File[] projectFiles = projects[i].listFiles();
					
					String directory = results.toString().concat(new StringBuffer().append(File.separator).append(projects[i].getName()).toString());
					System.out.println(directory);
					// mkdir -p creates both Results and Results/<project> in one call when neither
					// exists yet.
					Process mkdir = Runtime.getRuntime().exec(new String[] {"mkdir", "-p", directory});
					
					
					StreamHandler errorHandler = new StreamHandler(mkdir.getErrorStream(), "ERROR", true);
					StreamHandler outputHandler = new StreamHandler(mkdir.getInputStream(), "OUTPUT", true);
					errorHandler.start();
					outputHandler.start();
					
					// mkdir also runs asynchronously, so this loop polls until the folder exists
					// and prints its name on each pass.
					while ((new File(directory).exists() == false)) {
						System.out.println(directory);
					}
					
					// If an entry of Models is a plain file, listFiles gives null, the loop
					// throws, and the catch returns false.
					for (int j = 0; j < projectFiles.length; j++) {
						// Uppercasing makes "run.OUT" and "run.out" match alike.
						String extention = getExtention(projectFiles[j].toString()).toUpperCase();
						if (extention.equals("OUT")) {
							String destination = results.toString().concat(new StringBuffer().append("/").append(projects[i].getName()).append("/orig.out").toString());
							// The source is deleted only once cp has ended.
							Runtime.getRuntime().exec(new String[] {"cp", projectFiles[j].toString(), destination}).waitFor();
							new File(projectFiles[j].toString()).delete();
						}
						if (extention.equals("LOG")) {
							String destination = results.toString().concat(new StringBuffer().append("/").append(projects[i].getName()).append("/orig.log").toString());
							Runtime.getRuntime().exec(new String[] {"cp", projectFiles[j].toString(), destination}).waitFor();
							new File(projectFiles[j].toString()).delete();
						}										
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
		}
		else {
			System.out.println("The project directory was not created");
			return false;
		}
		return true;
	}

	/**
	 * Takes everything after the last dot in the whole path. "a.b/run.out" gives "out". With no
	 * dot, lastIndexOf is -1 and the whole path is returned.
	 */
	private static String getExtention(String thisPath) {
		int start = thisPath.lastIndexOf(".");
		return thisPath.substring(start + 1, thisPath.length());
	}

	/**
	 * Returns true only when the project has a .ma or .MA file and every type named after "@" on
	 * its components lines is registered; any exception also gives false.
	 */
	public static boolean doCheck(IWorkspaceRoot root, String projectPath) {
		boolean needCompile = true;
		// The internal folder sits under plugins, beside the workspace folder, so one segment is
		// removed from the workspace location first.
		IPath internalPath = root.getLocation().removeLastSegments(1).append("/plugins/CD++Builder_1.1.0/internal/");
		// The name is projectPath followed directly by "simu.exe", with no separator added between
		// them.
		File simuFile = new File(new StringBuffer().append(projectPath).append("simu.exe").toString());
		File projectFolder = new File(projectPath);
		File[] projectFiles = projectFolder.listFiles();
		ArrayList typeFiles;
		String line;
		if (simuFile.exists())
			simuFile.delete();
		try {
			FileReader register = new FileReader(internalPath.append("register.cpp").toFile());
			root.getFileForLocation(internalPath.append("register.cpp"));
	
			File maFile = null;
			typeFiles = new ArrayList();
			
			// Only the first model file found is checked; if the folder cannot be listed,
			// projectFiles is null and the catch returns false.
			for (int i = 0; i < projectFiles.length; i++) {
				if (projectFiles[i].isFile()) {
					if (projectFiles[i].getName().endsWith(".MA") || projectFiles[i].getName().endsWith(".ma")) {
						maFile = projectFiles[i];
						break;
					}
				}
			}
	
			if (maFile == null)
				return false;
	
			BufferedReader br = new BufferedReader(register);
			while ((line = br.readLine()) != null) {
				// Each matching line gives the text between its first and last double quote, so a
				// line containing ("queue") adds queue.
				if (line.indexOf("NewAtomicFunction") != -1) {
					typeFiles.add(line.substring(line.indexOf('\"') + 1, line.lastIndexOf('\"')));
				}
			}
			// "ggad" is always accepted as a type, whether or not register.cpp lists it.
			typeFiles.add("ggad");
			InputStream is = new FileInputStream(maFile);
			br = new BufferedReader(new InputStreamReader(is));
			while ((line = br.readLine()) != null) {
				if (line.trim().startsWith("components")) {
					int currentIndex = 0;
					int lastIndex = line.lastIndexOf("@");
					if (lastIndex == -1) {
						continue;
					}
					// The added space ends the last type name. Example: for "components : a@Queue
					// b@Proc" the first pass finds the @ before Queue, the second reaches the last
					// @ and gives Proc, and the loop stops.
					line = line.concat(" ");
					while (currentIndex != lastIndex) {
						needCompile = true;
						currentIndex = line.indexOf("@", currentIndex + 1);
						String type = line.substring(currentIndex + 1, line.indexOf(" ", currentIndex));
						for (int i = 0; i < typeFiles.size(); i++) {
							// Case is ignored, so "queue" matches "Queue".
							if (type.equalsIgnoreCase((String) typeFiles.get(i))) {
								System.out.println(type);
								System.out.println(typeFiles.get(i));
								// found the type file
								needCompile = false;
								break;
							}
						}
						// The first type that matches no registered name ends the check with
						// false.
						if (needCompile == true)
							return false;
					}
				}
			}
			is.close();
			br.close();
		}
		catch (Exception e1) {
			e1.printStackTrace();
			System.out.println("\nError in ResetFolder::docheck()");
			return false;
		}
		return true;
	}

}
