/*
 * Opens a MakerandGUI dialog for the folder picked in the Resource Navigator. run() parses the
 * selection's string form into a folder path and a selected file name. It then builds that
 * folder's absolute path and an internal path beside the workspace, and requires a .ma or .MA file
 * directly in the folder. If none is found it shows an error and stops; otherwise it clears the
 * console, runs the dialog and refreshes the folder one level deep. Any other exception ends in a
 * "Project Not Selected" box.
 */
package CALVITRO.buttons;

import ZalraVik.console.ConsoleDocument;

import java.util.ArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

public class MakerandAction extends Action implements IWorkbenchWindowActionDelegate {
	IContainer container;
	/**
	 * Set on each run; null when a folder is selected or the selected name fails the ending test
	 * below.
	 */
	String maFileName;

	/**
	 * The constructor.
	 */
	public MakerandAction() {
		setText("BmpTranslator");
		setDescription("convert image data to value");
	}

	/**
	 * The action has been activated. The argument of the
	 * method represents the 'real' action sitting
	 * in the workbench UI.
	 * @see IWorkbenchWindowActionDelegate#run
	 */
	public void run() {
		try {
			// 查看范例插件的Show View实现，保证使用Show View后，控制台View能够出现
			PlatformUI.getWorkbench().getActiveWorkbenchWindow()
			.getActivePage().showView("ConsoleView");
			// 获得CDOS，以方便输出操作过程
			ConsoleDocument cdos = ConsoleDocument.getCDOS();

			// 获得%Workspace%的根目录
			IWorkspaceRoot root = (IWorkspaceRoot) PlatformUI.getWorkbench()
			.getActiveWorkbenchWindow().getActivePage().getInput();
			// 获得%Workspace%的根目录PATH
			IPath projectPath = root.getLocation();
			// 获得选择项目的相对PATH
			String selectPath = PlatformUI.getWorkbench()
			.getActiveWorkbenchWindow().getSelectionService()
			.getSelection("org.eclipse.ui.views.ResourceNavigator")
			.toString();
			// A selected folder or project is itself the working folder.
			if (root.findMember(selectPath.substring(selectPath.indexOf("/"), selectPath.length()-1)) instanceof IContainer) selectPath = selectPath.replace("]", "/]");
			// Text after the last slash up to the bracket: "model.ma" for "[L/proj/sub/model.ma]",
			// but "" for a folder, whose added slash sits just before the bracket.
			maFileName = selectPath.substring(selectPath.lastIndexOf("/")+1, selectPath.lastIndexOf("]"));
			// For "[L/proj/sub/model.ma]" this keeps "proj/sub". A project "[P/proj]", made
			// "[P/proj/]" above, keeps "proj"; an empty selection throws into the outer catch.
			selectPath = selectPath.substring(selectPath.indexOf("/") + 1,
			selectPath.lastIndexOf("/"));
			// 将项目目录的绝对PATH保存在projectPath中
			projectPath = projectPath.append(new StringBuffer(selectPath)
			.append("/").toString());
			// 将internal文件夹的绝对PATH保存在 internalPath中
			IPath internalPath = root.getLocation()
			.removeLastSegments(1);
			// The workspace location minus its last segment is the folder above it, so a workspace
			// at /opt/ide/ws gives a path under /opt/ide/plugins/.
			internalPath = internalPath
			.append("/plugins/CD++Builder_1.1.0/internal/");
			System.out.println(new StringBuffer("Internal Path")
			.append(internalPath).toString());
			// 获得项目目录对应的容器
			IContainer container = root.getContainerForLocation(projectPath);

			// workbench内的PATH修正
			StringBuffer projectpath = new StringBuffer(String
			.valueOf(projectPath.toString().charAt(0))).append(projectPath
			.toString().substring(2));
			StringBuffer internalpath = new StringBuffer(String
			.valueOf(internalPath.toString().charAt(0))).append(internalPath
			.toString().substring(2));

			// Only the last two letters are checked, so "model.ma" is kept, and the "" from a
			// folder becomes null, which goes to the dialog as is.
			if(!(maFileName.endsWith("ma")||maFileName.endsWith("MA")))
				maFileName = null;
			
			//用于获得Window的本体
			Shell parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
			.getShell();

			// 寻找模型文件(.ma)
			try {
				IFile maFile = null;
				java.util.List fileList = new ArrayList();
				// Lists direct members only; a location with no workspace container makes this
				// call throw, and the catch below reports that as a missing model file.
				IResource[] projectFiles = root.getContainerForLocation(projectPath).members();
				for(int j = 0;j < projectFiles.length;j++) {
					if ( projectFiles[j] instanceof IFile &&
							( projectFiles[j].getName().endsWith(".ma") ||
							projectFiles[j].getName().endsWith(".MA") ) ) {
						maFile = (IFile) projectFiles[j];
						// The match is only a presence check and is not passed on, so the first
						// one found is enough.
						break;
					}
				}
				if (maFile == null) {
					throw new NullPointerException();
				}
			}catch (Exception e) {
				MessageBox noSimu = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
				noSimu.setMessage("File not found");
				noSimu.setText("Model file Not Found(.ma)");
				noSimu.open();
				// Leaves before the console is cleared, the dialog opens or the folder is
				// refreshed.
				return;
			}
			
			
			// 清空控制台
			cdos.clear();

			// 显示GUI对话框
			MakerandGUI dialog = new MakerandGUI(parent, projectPath, internalPath,
			maFileName);

			// 对话框实例化以及显示
			dialog.create();
			dialog.open();
			dialog.close();

			//刷新本地文件目录以显示文件修改的结果
			container.refreshLocal(IResource.DEPTH_ONE, null);
		}catch (Exception e) {
			// 如果没有工程被选中，弹出对话框提示用户
			MessageBox npGui = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.OK);
			// Every exception from the outer block lands here, not only an empty selection; for
			// example, a page input that is not the workspace root also ends here.
			npGui.setMessage("You must select a file or project folder to start simulations! ");
			npGui.setText("Project Not Selected");
			npGui.open();
			ConsoleDocument.getCDOS().set(
			"Please select a project or folder from the navigator."
			);
		}
	}

	/**
	 * Runs this action when invoked through the delegate.
	 * @see IWorkbenchWindowActionDelegate#run
	 */
	public void run(IAction action) {
		run();
	}
	/**
	 * Nothing to dispose.
	 * @see IWorkbenchWindowActionDelegate#dispose
	 */
	public void dispose() {
	}
	/**
	 * @see IWorkbenchWindowActionDelegate#init
	 */
	public void init(IWorkbenchWindow window) {
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}
}
