package ca.gc.nrc.iit.pds.appgui.simulation;

/**
 * Plain stand-in for the client of the remote simulation service (SimServiceGUI.jar). No such
 * service can be reached from here, so it submits nothing: it says so on stderr and exits.
 */
public class Client {
	public static void main(String[] args) {
		System.err.println("Simulation service client stand-in: the remote simulation service cannot be reached from here, nothing was submitted.");
		System.exit(1);
	}
}
