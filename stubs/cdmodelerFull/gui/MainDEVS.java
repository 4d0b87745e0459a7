package gui;

import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Plain stand-in for the DEVS modeller (gui.MainDEVS in CDModeler.jar), an outside graphical
 * editor of coupled models. It edits nothing: it opens a window that says so and ends when that
 * window is closed.
 */
public class MainDEVS {
	public static void main(String[] args) {
		JFrame frame = new JFrame("DEVS modeller stand-in");
		frame.add(new JLabel("Stand-in for the DEVS modeller, started in " + System.getProperty("user.dir") + ": the modeller is not included."));
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}
}
