package ZalraVik.tests;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;

/**
 * Runs every test method of the test classes once the workbench is up, prints one line a test and
 * the closing line "N passed, N failed", then closes the IDE.
 */
public class TestRunner implements IStartup {

	static final Class<?>[] TESTS = { StartTest.class, SimulateTest.class, CompileTest.class, DrawlogTest.class, ToolsTest.class, GraphTest.class, CellsTest.class, RegressionTest.class, LaunchTest.class, EditorTest.class,
			gui.cdd.local.OutputCopierTest.class };

	public void earlyStartup() {
		// A native dialog's own event loop runs the tests' syncExec calls only while something
		// wakes it: a timer does, every 50 ms. It is set again first, so that it keeps firing
		// while a dialog that it opened runs.
		Ide.ui(() -> PlatformUI.getWorkbench().getDisplay().timerExec(50, new Runnable() {
			public void run() {
				PlatformUI.getWorkbench().getDisplay().timerExec(50, this);
				PlatformUI.getWorkbench().getDisplay().readAndDispatch();
			}
		}));
		int passed = 0, failed = 0;
		for (Class<?> c : TESTS) {
			// getDeclaredMethods gives no fixed order, so no test may rely on another having run
			// first; each gets a new instance and Ide.reset() beforehand.
			for (Method m : c.getDeclaredMethods()) {
				if (!m.getName().startsWith("test"))
					continue;
				String name = c.getSimpleName() + "." + m.getName();
				long start = System.currentTimeMillis();
				try {
					Ide.reset();
					m.invoke(c.getDeclaredConstructor().newInstance());
					passed++;
					// Whole seconds rounded down: a test of 1999 ms prints "1 s".
					System.out.println("PASS " + name + " (" + (System.currentTimeMillis() - start) / 1000 + " s)");
				} catch (Throwable t) {
					failed++;
					// Reflection wraps what the test threw; unwrapping prints the test's own
					// failure.
					if (t instanceof InvocationTargetException)
						t = t.getCause();
					System.out.println("FAIL " + name + ": " + t);
					t.printStackTrace(System.out);
				}
			}
		}
		System.out.println(passed + " passed, " + failed + " failed");
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> PlatformUI.getWorkbench().close());
		// A dialog that a failed test left open can keep the workbench from closing.
		try {
			Thread.sleep(20000);
		} catch (InterruptedException e) {
		}
		// halt runs no shutdown hooks; the exit code is 1 when any test failed.
		Runtime.getRuntime().halt(failed == 0 ? 0 : 1);
	}
}
