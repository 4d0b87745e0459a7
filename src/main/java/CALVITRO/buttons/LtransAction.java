package CALVITRO.buttons;

import ZalraVik.console.ConsoleDocument;

import org.eclipse.core.resources.IContainer;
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

public class LtransAction extends Action implements IWorkbenchWindowActionDelegate {
	IContainer container;

	/**
	 * The constructor.
	 */
	public LtransAction() {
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
		// Any exception in this block, including a bad selection string or a failed view lookup,
		// ends in the same "Project Not Selected" message.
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
			// The selection text is parsed as a string: for "[L/proj/sub/model.ma]" this keeps
			// "proj/sub", the text between the first and last slash. A project "[P/proj]" was
			// made "[P/proj/]" above and keeps "proj"; an empty selection throws and the outer
			// catch runs.
			selectPath = selectPath.substring(selectPath.indexOf("/") + 1,
			selectPath.lastIndexOf("/"));
			// 将项目目录的绝对PATH保存在projectPath中
			projectPath = projectPath.append(new StringBuffer(selectPath)
			.append("/").toString());
			// 将internal文件夹的绝对PATH保存在 internalPath中
			IPath internalPath = root.getLocation()
			.removeLastSegments(1);
			// The internal folder sits under the parent of the workspace root, for example
			// "/eclipse/workspace" becomes "/eclipse/plugins/CD++Builder_1.1.0/internal/".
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
			// This drops the second character of the path, so "C:/ws/proj/" becomes "C/ws/proj/".
			StringBuffer internalpath = new StringBuffer(String
			.valueOf(internalPath.toString().charAt(0))).append(internalPath
			.toString().substring(2));
			//用于获得Window的本体
			Shell parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
			.getShell();

			// 清空控制台
			cdos.clear();

			// 显示GUI对话框
			LtransGUI dialog = new LtransGUI(parent, projectPath, internalPath);

			// 对话框实例化以及显示
			dialog.create();
			// The refresh below runs after open returns, so files written by the dialog show up in
			// the navigator. DEPTH_ONE reaches only the folder's direct children.
			dialog.open();
			dialog.close();

			//刷新本地文件目录以显示文件修改的结果
			container.refreshLocal(IResource.DEPTH_ONE, null);
		}catch (Exception e) {
			// 如果没有工程被选中，弹出对话框提示用户
			MessageBox npGui = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.OK);
			// This box is parented to a new Shell rather than to the workbench window.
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
		// The delegate entry point ignores the proxy action and runs the same logic as the menu
		// action.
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
