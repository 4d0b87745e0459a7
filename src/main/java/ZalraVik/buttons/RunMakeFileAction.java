/*
 * Builds the project or folder chosen in the resource navigator when the workbench action fires.
 * run(IAction) picks verbose or quiet output from a preference or a dialog. It derives the project
 * folder from the selection and the plugin's internal folder from the workspace location, then
 * hands both to makefileTasks inside a forked progress dialog. makefileTasks lists the folder's
 * .cpp files, writes a project Makefile by expanding markers in a template from the internal
 * folder, runs make there through cmd, and moves the resulting object files and simu.exe back into
 * the project. Console text and message boxes reach the UI thread through syncExec, and
 * cancellation or dependency errors come back to run(IAction) as InterruptedException.
 */
package ZalraVik.buttons;

import ZalraVik.ZalraVikPlugin;
import ZalraVik.console.ConsoleDocument;
import ZalraVik.console.StreamHandler;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/*
 * Our Main Class All Magic happens here!
 */

public class RunMakeFileAction extends Action implements
		IWorkbenchWindowActionDelegate {

	/**
	 * Wraps one console message so a background thread can post it with Display.syncExec; run
	 * executes on the UI thread and hands the text to ConsoleDocument's shared instance.
	 */
	public class conWrite implements Runnable {
		String line;

		public conWrite(String line) {
			this.line = line;
		}

		public void run() {
			ConsoleDocument.getCDOS().set(line);
		}
	}

	/*
	 * Builds the selected project: generates the Makefile, runs make and
	 * moves the created files into the project folder.
	 */
	class makefileTasks implements IRunnableWithProgress {
		boolean vMode;// states if the user wants the output to appear for
		// every
		// process;

		IPath projectPath; // projectPath= The File URL of the selected
		IPath internalPath; // internalPath = the plugin's internal folder
		IContainer container; // the selected project folder

		boolean simuexists = false; // states if simu.exe exists (default as
		// false)
		boolean makeexists = false; // states if Makefile exists (default as
		// false)
		String[] mainOFiles = { "queue.o", "main.o", "generat.o", "cpu.o",
				"transduc.o", "distri.o", "com.o", "linpack.o", "debug.o",
				"trafico.o" };
		String originalMakefile; // Name of Makefile
		/**
		 * Workspace root used to look up the project container again after the build, and passed
		 * to the make stream handlers.
		 */
		IWorkspaceRoot root;

		/**
		 * Each run of the action builds a fresh instance, so the flags and the mainOFiles entries
		 * nulled during a build start over on every run.
		 */
		public makefileTasks(boolean vMode, IContainer container,
				IPath projectPath, IPath internalPath, IWorkspaceRoot root) {
			super();
			/* Set all instance fields */
			this.vMode = vMode;
			this.container = container;
			this.projectPath = projectPath;
			this.internalPath = internalPath;
			this.root = root;
		}

		/**
		 * Runs on the progress dialog's worker thread through nine monitor steps: list sources,
		 * back up the old simu.exe, generate .d files, write the Makefile, run make, move outputs,
		 * clean up and scan again. Each later step reads files produced by an earlier one, so the
		 * order cannot be changed freely. A cancel check between steps throws
		 * InterruptedException, which is rethrown to the caller.
		 */
		public void run(IProgressMonitor monitor)
				throws InvocationTargetException, InterruptedException {
			try {

				// The worker thread may not touch widgets or the console document directly, so
				// every message goes through syncExec, which blocks until the UI thread has run
				// it.
				Display.getDefault().syncExec(
						new conWrite("Starting Compilation of Project...\n"));
				/*
				 * --------------------------------------------------------------
				 * --------------------------------------- Searching for the
				 * .cpp Files ----------------------------------------------
				 * --------------------------------------------
				 */
				{
					/* Searching, Generating, Arranging of .o files */
					Display.getDefault().syncExec(
							new conWrite("Searching for .cpp files...\n"));
					monitor.setTaskName("Building Project");
					// Nine units in total, matching the nine monitor.worked(1) calls on the
					// success path.
					monitor.beginTask("Building Project", 9);

					/* Sub-task 1: Searching for the CPP Files */
					monitor.subTask("Searching For CPP Files");
					monitor.worked(1);
					if (monitor.isCanceled())
						throw new InterruptedException(
								"User has cancelled the compilation");

					String[] cppFiles = (String[]) (null);
					// findMembers also sets simuexists and makeexists as a side effect. If
					// container is null, the listing fails inside findMembers and null comes back,
					// so cppFiles.length below throws the NullPointerException handled as 'no
					// project selected'.
					cppFiles = findMembers(container, cppFiles);
					// Generation of OBJS array and ignore main .o files
					String[] oFiles = new String[cppFiles.length];
					// cppFiles has one slot per folder member, with the .cpp names packed at the
					// front and null after them, so every loop over it skips null slots. The .o
					// name drops the last four characters: main.cpp becomes main.o.
					for (int i = 0; i < oFiles.length; i++) {
						if (cppFiles[i] != null) {
							oFiles[i] = new String(cppFiles[i].substring(0,
									cppFiles[i].length() - 4)
									+ ".o");
							for (int k = 0; k < mainOFiles.length; k++) {
								if (mainOFiles[k] != null) {
									// Same index and same length means the names are equal. A
									// project object with a default name, such as main.o, clears
									// that default so EXAMPLESOBJS does not list it twice.
									if ((oFiles[i]).indexOf(mainOFiles[k]) != -1
											&& (oFiles[i]).length() == mainOFiles[k]
											.length())
										mainOFiles[k] = null;
								}
							}
						}
					}

					/*
					 * --------------------------------------------------------
					 * --------------------------------------------------------
					 * -------------------------------------------- Collecting
					 * the .cpp sources for make --------------------------
					 * ----------------------
					 * --------------------------------------------------------
					 * --------------------------------------------
					 */
					// Converting path from windows to Unix-Readable code
					String parameters = new String("");
					// The /cygdrive/ forms go inside quoted command arguments, where spaces need
					// no escaping.
					String projectPathForUnix = forCygwin(projectPath);
					String internalPathForUnix = forCygwin(internalPath);
					System.out.println("internalPathForUnix: "
							+ internalPathForUnix);
					System.out
							.println("projectPathForUnix: " + projectPathForUnix);
					// Names come from getName and hold no '/', so index is -1 and the whole name
					// is kept. With a project folder of '/cygdrive/C/ws/my proj/', main.cpp adds '
					// /cygdrive/C/ws/my\ proj/main.cpp'. The result is the OBJS value passed to
					// both make runs.
					for (int i = 0; i < cppFiles.length; i++) {
						if (cppFiles[i] != null) {
							int index = cppFiles[i].lastIndexOf("/");
							parameters += " "
									+ toUnixPath(projectPath)
									+ cppFiles[i].substring(index + 1,
											cppFiles[i].length());
							System.out.println(parameters);
						}
					}
					// parameters stays empty only when no .cpp name was found. The method then
					// returns without throwing, so the dialog closes normally and no Makefile is
					// written.
					if (parameters.length() == 0) {
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								ConsoleDocument.getCDOS().set(
										".cpp files were not found in this project...\n");
								ConsoleDocument.getCDOS().set(
										"project compilation failed... \n");
								MessageBox PCGui = new MessageBox(new Shell(),
										SWT.ICON_ERROR | SWT.OK);
								PCGui
										.setMessage("There were no .cpp files found in your project, "
												+ "\n project compilation failed and will be canceled");
								PCGui.setText(".cpp files were not found");
								PCGui.open();
							}
						});
						System.out
								.println(".cpp files were not found in this project");
						return;
					}
					monitor.worked(1);
					if (monitor.isCanceled())
						throw new InterruptedException(
								"User has cancelled the compilation");

					/*
					 * --------------------------------------------------------
					 * --------------------------------------------------------
					 * ---------------------------------------- Removing Simu.exe
					 * if it exists in Project ------------------------
					 * ---------------------
					 * --------------------------------------------------------
					 * ---------------------------------------
					 */
					monitor.subTask("checking for existing Simu.exe...");
					monitor.worked(1);
					Display.getDefault().syncExec(
							new conWrite("checking for existing Simu.exe...\n"));
					// The old executable is copied to simuOriginal.exe and then deleted. The final
					// check for simu.exe can therefore only succeed if this build produced a new
					// one.
					if (simuexists) {
						System.out.println("It exist:   "
								+ projectPathForUnix);
						// backup existing simu.exe
						monitor.subTask("backing up old Simu.exe...");
						Display.getDefault().syncExec(
								new conWrite("Removing Simu.exe...\n"));
						// Commands go through cmd /c but call cp, rm, mv and make, so those tools
						// must be reachable from the Windows command shell.
						Process backupSProc = Runtime
								.getRuntime()
								.exec(
										"cmd /c cp \""
												+ projectPathForUnix
												+ "simu.exe\""
												+ " \""
												+ projectPathForUnix
												+ "simuOriginal.exe\"");
						System.out.println(projectPathForUnix);
						/* Assign the output to Console */
						StreamHandler BSPerrorHandler = new StreamHandler(
								backupSProc.getErrorStream(), "ERROR", this.vMode);
						StreamHandler BSPoutputHandler = new StreamHandler(
								backupSProc.getInputStream(), "OUTPUT",
								this.vMode);
						// Both pipes are drained on their own threads before waitFor. A pipe that
						// nobody reads can fill up and block the child process, and then waitFor
						// would never return.
						BSPerrorHandler.start();
						BSPoutputHandler.start();
						backupSProc.waitFor();

						// remove simu.exe
						Process removeSimuProc = Runtime.getRuntime().exec(
								"cmd /c rm \"" + projectPathForUnix
										+ "simu.exe\"");
						/* Assign the output to Console */
						StreamHandler RSPerrorHandler = new StreamHandler(
								removeSimuProc.getErrorStream(), "ERROR",
								this.vMode);
						StreamHandler RSPoutputHandler = new StreamHandler(
								removeSimuProc.getInputStream(), "OUTPUT",
								this.vMode);
						RSPerrorHandler.start();
						RSPoutputHandler.start();
						removeSimuProc.waitFor();
						// Cleared so that the scan after the build alone decides whether simu.exe
						// exists, because findMembers only ever sets this flag to true.
						simuexists = false;
					}
					if (monitor.isCanceled())
						throw new InterruptedException(
								"User has cancelled the compilation");

					/*
					 * --------------------------------------------------------
					 * --------------------------------------------------------
					 * -------------------------------------- Generating .d Files
					 * -------------------------
					 * ------------------------------------------------
					 * --------------------------------------------------------
					 * ------------------------------------------------
					 */
					monitor.subTask("Generating project dependencies...");
					monitor.worked(1);
					Display.getDefault().syncExec(
							new conWrite(
									"Generating project dependencies...\n"));
					// Must run before the Makefile is written, because the marker expansion below
					// reads one .d file per object from the internal folder. A reported error ends
					// the build here with a 'Compilation Error' interrupt.
					generateDependFiles(vMode, internalPathForUnix, parameters);
					monitor.worked(1);

					/*
					 * --------------------------------------------------------
					 * --------------------------------------------------------
					 * --------------------------------------- Generating the
					 * Makefile ---------------------------
					 * -------------------------------
					 * -----------------------------------------------
					 * ------
					 * --------------------------------------------------------
					 * --------------------------------------------
					 */
					monitor.subTask("Generating the makefile...");
					if (monitor.isCanceled())
						throw new InterruptedException(
								"User has cancelled the compilation");
					Display.getDefault().syncExec(
							new conWrite("Generating the makefile...\n"));

					// i holds the last character read as an int, or -1 at end of file; it starts
					// at 0 only so the loop is entered.
					int i = 0;
					char[] marker = new char[1];
					char character = '^';
					marker[0] = character;
					// The template comes from the internal folder, and the result overwrites
					// Makefile in the project folder. A missing template raises
					// FileNotFoundException, which is handled below with the internal-file
					// message.
					FileReader reader = new FileReader(internalPath
							+ "makefile1");
					FileWriter writer = new FileWriter(projectPath
							+ "Makefile");
					if (monitor.isCanceled())
						throw new InterruptedException(
								"User has cancelled the compilation");
					// reachedMarker is never reset once a '^' has been read, so from then on each
					// '|' character is treated as an insertion point.
					boolean reachedMarker = false;
					int Off_On = 0; // counts the "^|" markers met: 0 - object
									// list, 1 - compile rules, 2 - .d files
					int indexcounter = 0;
					// Copies the template one character at a time. Marker characters are echoed
					// too, and each matched '|' is followed by generated text.
					while (i != -1) {
						if (monitor.isCanceled())
							throw new InterruptedException(
									"User has cancelled the compilation");
						i = reader.read();
						// After a '^', the marker switches to '|' for the current character; any
						// other character switches it back to '^'.
						if (reachedMarker == true) {// if ^ appears
							character = '|';
							marker[0] = character;
							// if the '|' appears as well, then point where
							// OBJS array is to be added
							if (i == marker[0]) {
								// Trace of the first insertion: template text '^|x' is written as
								// '^|', a newline, 'EXAMPLESOBJS=  a.o main.o queue.o ...', a
								// newline and '#', then the '#' stored in i at the loop end, then
								// 'x'. The rest of the marker line thus becomes a Makefile
								// comment.
								writer.write("|" + '\n');
								i = 35;// like inserting # to Makefile
								// WRITE THE OBJS FILES ARRAY IN FOLLOWING LINE
								if (Off_On == 0) {
									// The project's objects come first, then each default object
									// name that no project source matched.
									writer.write("EXAMPLESOBJS= ");
									for (int j = 0; j < oFiles.length; j++) {
										if (oFiles[j] != null)
											writer.write(" " + oFiles[j]);
									}
									for (int k = 0; k < mainOFiles.length; k++) {
										if (mainOFiles[k] != null)
											writer.write(" " + mainOFiles[k]);
										if (monitor.isCanceled())
											throw new InterruptedException(
													"User has cancelled the compilation");
									}
									writer.write("\n#");
									Off_On++;
								}
								// COMPILES ALL .CPP files
								else if (Off_On == 1) {
									// Writes one rule per source, such as 'main.o:
									// /cygdrive/C/ws/my\ proj/main.cpp', followed by a
									// tab-indented compile command that uses make's $< for that
									// prerequisite. oFiles is indexed with the cppFiles index,
									// which works because both arrays share the same slots.
									for (indexcounter = 0; indexcounter < cppFiles.length; indexcounter++) {
										if (oFiles[indexcounter] != null) {
											int index = oFiles[indexcounter]
													.lastIndexOf("/");
											writer
													.write(oFiles[indexcounter]
															.substring(
																	index + 1,
																	oFiles[indexcounter]
																			.length())
															+ ": "
															+ toUnixPath(projectPath)
															+ cppFiles[indexcounter]
															+ '\n');
											writer
													.write("\t"
															+ "${CPP} -c ${LDFLAGS} ${INCLUDES_CPP} ${DEFINES_CPP} ${DEBUGFLAGS} ${CPPFLAGS} $<"
															+ " \n");
											if (monitor.isCanceled())
												throw new InterruptedException(
														"User has cancelled the compilation");
										}
									}
									Off_On++;
								}
								// INSERT THE .d files.
								else if (Off_On == 2) {
									// Off_On is not advanced here, so each further insertion point
									// copies the .d contents again. Each .d name is the object's
									// base name, so main.o reads main.d from the internal folder;
									// a missing file throws FileNotFoundException.
									for (int index3Counter = 0; index3Counter < oFiles.length; index3Counter++) {
										if (monitor.isCanceled())
											throw new InterruptedException(
													"User has cancelled the compilation");
										if (oFiles[index3Counter] != null) {
											int lastIndex = oFiles[index3Counter]
													.lastIndexOf("/");
											int cppIndex = oFiles[index3Counter]
													.lastIndexOf(".");
											FileReader dFiles = new FileReader(
													internalPath
															+ oFiles[index3Counter]
																	.substring(
																			lastIndex + 1,
																			cppIndex)
															+ ".d");
											int z = 0;
											while ((z = dFiles.read()) != -1)
												writer.write(z);
										}
									}
								}
							} else {
								// when char is different than ||
								character = '^';
								// With the marker back at '^', the check below reacts only to
								// another '^'.
								marker[0] = character;
							}
						}
						// if i is still '^' then
						if (i == marker[0]) {
							reachedMarker = true;
						}
						// End of file is checked after the marker logic so that -1 is never
						// written as a character.
						if (i == -1) {
							break;
						}
						writer.write(i);
					}// end of while loop

					// The Makefile is closed before make starts so that its full text is on disk.
					writer.close();
					reader.close();
					/*
					 * --------------------------------------------------------
					 * -------------------------------------------------- When
					 * makefile is done then make can be started
					 * ------------------------------
					 * --------------------------------
					 * ----------------------------------------------
					 * ----------------------------
					 * --------------------------------------------------
					 */
					monitor.worked(1);
					monitor.subTask("Running the makefile...");
					if (monitor.isCanceled())
						throw new InterruptedException(
								"User has cancelled the compilation");
					Display.getDefault().syncExec(
							new conWrite("Running the makefile...\n"));
					// Runs the Makefile in project folder
					System.out
							.println("makeProject: cmd  /c make -f \""
									+ projectPathForUnix
									+ "Makefile\" OBJS=\""
									+ parameters
									+ "\" -C \""
									+ internalPathForUnix
									+ "\"");
					// make reads the project's Makefile but runs with -C in the internal folder,
					// so objects and simu.exe are built there and must be moved back afterwards.
					// OBJS carries the escaped source list gathered earlier.
					Process makeProjectProc = Runtime
							.getRuntime()
							.exec(
									"cmd  /c make -f \""
											+ projectPathForUnix
											+ "Makefile\" OBJS=\""
											+ parameters
											+ "\" -C \""
											+ internalPathForUnix + "\"");
					System.out.println("parameters: " + parameters);
					/* Assign the output of makefile process to console */
					StreamHandler MPPerrorHandler = new StreamHandler(
							makeProjectProc.getErrorStream(), "ERROR",
							this.vMode, this.root, false);
					StreamHandler MPPoutputHandler = new StreamHandler(
							makeProjectProc.getInputStream(), "OUTPUT",
							this.vMode, this.root, false);
					MPPerrorHandler.start();
					MPPoutputHandler.start();
					makeProjectProc.waitFor();
					/*
					 * --------------------------------------------------------
					 * -------------------------------------------------- Moving
					 * .o Compiled files to project location
					 * ------------------------------
					 * --------------------------------
					 * ----------------------------------------------
					 * ----------------------------
					 * --------------------------------------------------
					 */
					if (monitor.isCanceled())
						throw new InterruptedException(
								"User has cancelled the compilation");
					monitor.worked(1);
					monitor.subTask("Transfering Object Files...");
					Display.getDefault().syncExec(
							new conWrite(
									"Transfering newly created project files...\n"));
					// Reuses i as a plain index. Only objects named after project sources are
					// moved; default objects listed from mainOFiles stay in the internal folder.
					for (i = 0; i < oFiles.length; i++) {
						if (oFiles[i] != null) {
							if (monitor.isCanceled())
								throw new InterruptedException(
										"User has cancelled the compilation");
							System.out
									.println("movObjProc: cmd /c mv \""
											+ internalPathForUnix
											+ oFiles[i]
											+ "\" \""
											+ projectPathForUnix + "\"");
							Process moveObjProc = Runtime.getRuntime().exec(
									"cmd /c mv \""
											+ internalPathForUnix + oFiles[i]
											+ "\" \""
											+ projectPathForUnix + "\"");
							/* Assign the output to Console */
							StreamHandler moPerrorHandler = new StreamHandler(
									moveObjProc.getErrorStream(), "ERROR",
									this.vMode);
							StreamHandler moPoutputHandler = new StreamHandler(
									moveObjProc.getInputStream(), "OUTPUT",
									this.vMode);
							moPerrorHandler.start();
							moPoutputHandler.start();
							moveObjProc.waitFor();
						}
					}
					monitor.worked(1);
					/* Sub-task 6: Finalize Project */
					monitor.subTask("Finalizing Project...");
					if (monitor.isCanceled())
						throw new InterruptedException(
								"User has cancelled the compilation");
					Display.getDefault().syncExec(
							new conWrite("Finalizing project...\n"));
					// The .d files are no longer needed once their text has been copied into the
					// Makefile and make has run.
					Process removeDFilesProc = Runtime.getRuntime().exec(
							"cmd /c rm -f \"" + internalPathForUnix
									+ "\"*.d");
					/* Assign the output of rm .d process to Console */
					StreamHandler rmDerrorHandler = new StreamHandler(
							removeDFilesProc.getErrorStream(), "ERROR",
							this.vMode);
					StreamHandler rmDoutputHandler = new StreamHandler(
							removeDFilesProc.getInputStream(), "OUTPUT",
							this.vMode);
					rmDerrorHandler.start();
					rmDoutputHandler.start();
					removeDFilesProc.waitFor();
					// If make did not create simu.exe there is nothing to move, and the scan below
					// reports the failure.
					Process moveSimuProc = Runtime.getRuntime().exec(
							"cmd /c mv \"" + internalPathForUnix
									+ "simu.exe\" " + " \""
									+ projectPathForUnix + "\"");
					/* Assign the output of move simu process to Console */
					StreamHandler msPerrorHandler = new StreamHandler(
							moveSimuProc.getErrorStream(), "ERROR", this.vMode);
					StreamHandler msPoutputHandler = new StreamHandler(
							moveSimuProc.getInputStream(), "OUTPUT",
							this.vMode);
					msPerrorHandler.start();
					msPoutputHandler.start();
					moveSimuProc.waitFor();

					// Refreshing one level lets the workspace see the files moved in by the
					// external commands before members() is listed again.
					container.refreshLocal(IResource.DEPTH_ONE, null);
					// This assigns the field, so the findMembers call below lists the freshly
					// looked-up container.
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							container = root
									.getContainerForLocation(projectPath);
						}
					});
					monitor.worked(1);

					// Called only to refresh simuexists; the returned list is discarded.
					findMembers(container, cppFiles); // refresh vals to find
					// simuexists.
					if (simuexists) {
						Display.getDefault().syncExec(
								new conWrite(
										"Simu was created, ready to to start simulations...\n"));
					} else {
						Display
								.getDefault()
								.syncExec(
										new conWrite(
												"ERROR - Simu was not created, Simulation cannot commence\n"));
					}

					monitor.done();
					return;
				} /*
				 * ---------------------------------------------------------------
				 * ------------------------------------------------- END OF COMPILATION &
				 * BUILDING
				 */
			} catch (NullPointerException e) {
				// Shown for any NullPointerException in the build, such as the one raised when no
				// container was resolved.
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						MessageBox npGui = new MessageBox(new Shell(),
								SWT.ICON_ERROR | SWT.OK);
						npGui
								.setMessage("You must select a file or project folder to start compiling! ");
						npGui.setText("Project Not Selected");
						npGui.open();
						ConsoleDocument
								.getCDOS()
								.set(
										"Compiling is terminated, Please select a project or folder from the navigator.");
					}
				});
			} catch (FileNotFoundException FNF) {
				FNF.printStackTrace();
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						MessageBox FNFGui = new MessageBox(new Shell(),
								SWT.ICON_ERROR | SWT.OK);
						FNFGui
								.setMessage("A File in the internal directory of the plugin is corrupted. "
										+ "\n Please re-install CD++ Builder. ");
						FNFGui.setText("Internal File Corrupted");
						FNFGui.open();
						ConsoleDocument
								.getCDOS()
								.set(
										"Compiling is terminated, a File in the internal directory of the plugin is corrupted. "
												+ "Please re-install CD++ Builder.");
					}
				});
			} catch (InterruptedException IE) {
				// Cancellation and 'Compilation Error' are passed on so the caller can report
				// them; any other exception is only printed.
				throw IE;
			} catch (Exception e) {
				System.out.println("Within the Runnable: " + e);
			}
		}

		/**
		 * Returns a new array sized to the member count, with .cpp names packed at the front, and
		 * records whether a makefile or simu.exe is present, ignoring case. The incoming array is
		 * returned only when listing fails, for example on a null container.
		 */
		private String[] findMembers(IContainer container, String[] cppFiles) {
			try {
				int cppCount = 0;
				IResource[] filesInProject = container.members();
				cppFiles = new String[filesInProject.length];
				for (int i = 0; i < filesInProject.length; i++) {
					// Matches any name ending in 'cpp', with case counted.
					if (filesInProject[i].getName().endsWith("cpp")) {
						cppFiles[cppCount] = filesInProject[i].getName();
						cppCount++;
					}
					if (filesInProject[i].getName().equalsIgnoreCase("makefile")) {
						this.makeexists = true;
						this.originalMakefile = filesInProject[i].getName();
					}
					if (filesInProject[i].getName().equalsIgnoreCase("simu.exe")) {
						this.simuexists = true;
					}
				}
				return cppFiles;
			} catch (Exception e) {
				System.out.println(e);
			}
			return cppFiles;
		}// END OF findmembers method.

		/*
		 * generateDependFiles: generates a ".d" dependency file for each
		 * referenced .cpp file by running "generalmakefile" in the plugin's
		 * internal folder.
		 */
		private void generateDependFiles(boolean runVmode,
				String internalPathForUnix, String parameters)
				throws IOException, InterruptedException {
			// Runs generalmakefile in the internal folder with the same OBJS list. HEY passes the
			// internal folder in its space-escaped form.
			String tempString = new String(
					"make -f generalmakefile HEY=\""
							+ toUnixPath(internalPath) + "\" OBJS=\""
							+ parameters + "\" -C \""
							+ internalPathForUnix + "\"");
			System.out.println(tempString);
			// The whole command is wrapped in quotes once more for cmd /c.
			Process genDepenProc = Runtime.getRuntime().exec(
					"cmd /c \"" + tempString + "\"");
			/* Assign the output of the dependency process to Console */
			StreamHandler GDPerrorHandler = new StreamHandler(genDepenProc
					.getErrorStream(), "ERROR", runVmode, root, true);
			StreamHandler GDPoutputHandler = new StreamHandler(genDepenProc
					.getInputStream(), "OUTPUT", runVmode, root, true);
			GDPerrorHandler.start();
			GDPoutputHandler.start();
			genDepenProc.waitFor();
			// Only the error-stream handler is asked. A true result becomes the 'Compilation
			// Error' interrupt, which run(IAction) answers by opening the Problems view.
			if (GDPerrorHandler.getErrors())
				throw new InterruptedException("Compilation Error");
		}// end of generateDependFiles Method

	}// end of subclass
	

	/**
	 * Escaped form for Makefile text: spaces become backslash-space, so 'C:/my proj/' becomes
	 * '/cygdrive/C/my\ proj/'. A null path throws a NullPointerException with its own message.
	 */
	public static String toUnixPath(IPath winPath) {
		if (winPath == null) {
			throw new NullPointerException(
					"ERROR: You're trying to convert a string that is NULL!");
		}
		String unixPath = forCygwin(winPath);
		unixPath = unixPath.replaceAll(" ", "\\\\ ");
		return unixPath;
	}

	/**
	 * The Cygwin form "/cygdrive/C/..." of a path with a drive letter; other paths stay as they are.
	 */
	static String forCygwin(IPath path) {
		if (path.getDevice() == null)
			return path.toString();
		// Worked example: 'C:/ws/proj' has device 'C:', so the result is '/cygdrive/' + 'C' +
		// '/ws/proj'. The drive letter keeps its case.
		return "/cygdrive/" + path.toString().charAt(0) + path.toString().substring(2);
	}

	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
	}

	/**
	 * Entry point of the action, running on the UI thread. It opens the console view, clears the
	 * console and saves all editors (the save may prompt), then sets up and launches the build. A
	 * failure to show the view is only printed and does not stop the build.
	 */
	public void run(IAction action) {
		try {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("ConsoleView");
		} catch (Exception e) {
			System.out.println("Your active page Console View didn't want to work :" + e);
		}
		/*
		 * Reset Console content
		 */
		ConsoleDocument.getCDOS().clear();
		PlatformUI.getWorkbench().saveAllEditors(true);
		/*
		 * Get active shell
		 */
		Shell parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell();
		// A vModeChoice of 3 means ask each time, 1 means always verbose, and any other value
		// means quiet.
		IPreferenceStore store = ZalraVikPlugin.getDefault()
				.getPreferenceStore();
		boolean vMode;
		/*
		 * Check if verbose is enable
		 */
		if (store.getInt("vModeChoice") == 3) {
			verboseGui vGui = new verboseGui(parent);
			vGui.create();
			vGui.open();
			// Closing the dialog without confirming ends the action before any build work starts.
			if (vGui.isPressed() == false) {
				return;
			}
			vGui.close();
			vMode = vGui.runInVMode();
			// With the don't-ask-again choice the answer is stored as 1 or 2, so later runs skip
			// the dialog.
			if (vGui.noAskAgain()) {
				if (vMode) {
					store.setValue("vModeChoice", 1);
				} else {
					store.setValue("vModeChoice", 2);
				}
			}
		} else if (store.getInt("vModeChoice") == 1) {
			vMode = true;
		} else {
			vMode = false;
		}
		/*
		 * DECLARE all main variables for processing
		 */
		IWorkspaceRoot root = (IWorkspaceRoot) PlatformUI
				.getWorkbench()
				.getActiveWorkbenchWindow()
				.getActivePage()
				.getInput();
		// Cutting the workspace location back to its last '/' gives its parent directory, which is
		// where the plugin's internal folder is looked for.
		String tempString = root.getLocation().toString();
		/* all necessary processes are at plugin's internal folder. */
		tempString = tempString.substring(0,
				tempString.lastIndexOf("/") + 1);
		// internalPath becomes the internal FileURL of the CD++Builder folder.
		IPath internalPath = new Path(
				tempString
						.concat("/plugins/CD++Builder_1.1.0/internal/"));
		// projectPath= The File URL of a project.
		IPath projectPath = root.getLocation();
		// Receive selection information from GUI, it'll be used to re-generate
		// project path from within selected project.
		String selectPath = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getSelectionService().getSelection(
						"org.eclipse.ui.views.ResourceNavigator").toString();
		// Strips everything up to the first '/' and the final character from the selection text,
		// so '[P/proj]' becomes 'proj'. The result is appended to the workspace location.
		selectPath = selectPath
				.substring(selectPath.indexOf("/") + 1, selectPath
						.length() - 1);
		projectPath = projectPath.append(selectPath + "/");

		IContainer container = root.getContainerForLocation(projectPath);
		IFile files = root.getFileForLocation(projectPath);
		// A selected file is replaced by its parent folder, so a build started from a source file
		// builds the folder that holds it.
		if (files != null) {
			if (files.exists()) { // check if file or folder
				projectPath = projectPath.removeLastSegments(1);
				projectPath = projectPath.append("/");
			}
			container = root.getContainerForLocation(projectPath);
		}// end of file selection section

		/* Open progress monitor window and run processes through it. */
		ProgressMonitorDialog pmDialog = new ProgressMonitorDialog(parent);
		try {
			// fork=true runs makefileTasks off the UI thread, and cancelable=true enables the
			// Cancel button that the task polls.
			pmDialog.run(true, true, new makefileTasks(vMode, container,
					projectPath, internalPath, root));
		} catch (InterruptedException IE) {
			// A dependency error opens the Problems view. Every interrupt message, including
			// cancellation, is then written to the console.
			if (IE.getMessage().equals("Compilation Error")) {
				try {
					PlatformUI.getWorkbench().getActiveWorkbenchWindow()
							.getActivePage().showView(
									"org.eclipse.ui.views.ProblemView");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			ConsoleDocument.getCDOS().set(IE.getMessage());
		} catch (Exception E) {
			System.out.println("Outside The Runnable: " + E);
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}
	
} // end of class
