import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Starts the program once per test run as main does, in the tests' own working directory, with
 * the stand-in sound device recording what is played, and drives it as a user would.
 */
public class Ui {
	static final File PLAYED = new File("played.raw");
	static MuSingWave app;
	static JFrame frame;
	static MuMenu menu;
	static String startMessage;
	static String startGeneration;

	static synchronized MuSingWave app() throws Exception {
		if (app == null) {
			System.setProperty("stub.sound.out", PLAYED.getAbsolutePath());
			delete(new File("data"));
			delete(new File("saved"));
			Thread main = new Thread(() -> MuSingWave.main(new String[0]));
			main.start();
			startMessage = dismiss();
			main.join(30000);
			frame = (JFrame) window(w -> w instanceof JFrame && "MuSingWave".equals(((JFrame) w).getTitle()));
			menu = (MuMenu) frame.getJMenuBar();
			app = menu.application;
			startGeneration = menu.ef.generationLabel.getText();
		}
		return app;
	}

	/**
	 * Puts the Settings back to their defaults and all drums selected, but for a tempo in samples
	 * (a beat lasts samples / 44100 s) and one playback.
	 */
	static void settings(int samples) throws Exception {
		app();
		SettingsFrame sf = menu.sf;
		edt(() -> {
			sf.tree.clearSelection();
			sf.tree.addSelectionRow(0);
			sf.samples.setSelected(true);
			sf.BPMText.setText("" + samples);
			sf.repeats.setSelectedIndex(0);
			sf.timeSignature.setSelectedItem("4/4");
			sf.saveFormatCombo.setSelectedItem("AIFF");
			sf.muSlider.setValue(33);
			sf.densitySlider.setValue(50);
			sf.loopSlider.setValue(75);
			for (AbstractButton b : new AbstractButton[] { sf.muMutes, sf.muScores, sf.muPans,
					sf.muLevels, sf.muInstruments, sf.muVelocities }) {
				b.setSelected(true);
			}
		});
		choose("Unload Loop");
		click(menu.ef.stopButton);
	}

	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Chooses a menu item as a user does; it runs later on the event thread. */
	static void choose(String item) throws Exception {
		for (int m = 0; m < menu.getMenuCount(); m++) {
			JMenu jm = menu.getMenu(m);
			for (int i = 0; i < jm.getItemCount(); i++) {
				JMenuItem it = jm.getItem(i);
				if (it != null && it.getText().equals(item)) {
					click(it);
					return;
				}
			}
		}
		throw new AssertionError("no menu item " + item);
	}

	static void click(AbstractButton b) throws Exception {
		SwingUtilities.invokeLater(b::doClick);
		edt(() -> { });
		edt(() -> { });
	}

	static Window window(Predicate<Window> p) throws Exception {
		for (int i = 0; i < 400; i++) {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && p.test(w)) {
					return w;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no such window");
	}

	static <T> T find(Container c, Class<T> type) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) {
				return type.cast(k);
			}
			if (k instanceof Container) {
				T t = find((Container) k, type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Waits for a message box, closes it and gives its text. */
	static String dismiss() throws Exception {
		JDialog d = (JDialog) window(w -> w instanceof JDialog && find((JDialog) w, JOptionPane.class) != null);
		String text = String.valueOf(find(d, JOptionPane.class).getMessage());
		edt(d::dispose);
		return text;
	}

	/** Answers the open file chooser with f. */
	static void answer(File f) throws Exception {
		JDialog d = (JDialog) window(w -> w instanceof JDialog && find((JDialog) w, JFileChooser.class) != null);
		JFileChooser fc = find(d, JFileChooser.class);
		edt(() -> {
			fc.setSelectedFile(f);
			fc.approveSelection();
		});
		edt(() -> { });
	}

	/**
	 * Once nothing more has come of what played before, runs the action and gives the bytes played
	 * once at least n have come and none follow.
	 */
	static byte[] played(Action action, int n) throws Exception {
		long before;
		do {
			before = PLAYED.length();
			Thread.sleep(200);
		} while (PLAYED.length() != before);
		PLAYED.delete();
		action.run();
		long last = -1;
		for (int i = 0; i < 400 && (PLAYED.length() < n || PLAYED.length() != last); i++) {
			last = PLAYED.length();
			Thread.sleep(100);
		}
		return Files.readAllBytes(PLAYED.toPath());
	}

	interface Action {
		void run() throws Exception;
	}

	/** Saves the active beat into an empty saved/ and gives the files written, sorted. */
	static File[] save() throws Exception {
		delete(new File("saved"));
		choose("Save Beat");
		try (java.util.stream.Stream<java.nio.file.Path> s = Files.walk(new File("saved").toPath())) {
			return s.map(java.nio.file.Path::toFile).filter(File::isFile).sorted().toArray(File[]::new);
		}
	}

	/** The first saved file whose name ends so; the mix sorts before its folder's files. */
	static File savedFile(File[] saved, String end) {
		for (File f : saved) {
			if (f.getName().endsWith(end)) {
				return f;
			}
		}
		throw new AssertionError("nothing saved ending " + end);
	}

	static byte[] audio(File f) throws Exception {
		try (javax.sound.sampled.AudioInputStream in = javax.sound.sampled.AudioSystem.getAudioInputStream(f)) {
			return in.readAllBytes();
		}
	}

	/** Loads as the loop a mono file of the given frames, every sample at value. */
	static File loadLoop(int frames, int value) throws Exception {
		int[] samples = new int[frames];
		java.util.Arrays.fill(samples, value);
		javax.sound.sampled.AudioFormat mono = new javax.sound.sampled.AudioFormat(44100f, 16, 1, true, true);
		File f = new File("loop.wav");
		javax.sound.sampled.AudioSystem.write(SoundUtilities.intArrayToAudioInputStream(samples, mono),
			javax.sound.sampled.AudioFileFormat.Type.WAVE, f);
		choose("Load Loop");
		answer(f);
		return f;
	}

	static String name(File f) {
		return f.getName().substring(0, f.getName().lastIndexOf('.'));
	}

	/** Collects the texts of the labels and buttons inside c. */
	static void texts(Container c, java.util.List<String> out) {
		for (Component k : c.getComponents()) {
			if (k instanceof javax.swing.JLabel) {
				out.add(((javax.swing.JLabel) k).getText());
			}
			if (k instanceof AbstractButton) {
				out.add(((AbstractButton) k).getText());
			}
			if (k instanceof Container) {
				texts((Container) k, out);
			}
		}
	}

	static boolean onPath(String command) {
		for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
			if (new File(dir, command).canExecute()) {
				return true;
			}
		}
		return false;
	}

	static Beat beat(int i) throws Exception {
		return (Beat) ((java.util.Vector) field(app(), "beatVector")).get(i);
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static void delete(File f) {
		File[] in = f.listFiles();
		if (in != null) {
			for (File k : in) {
				delete(k);
			}
		}
		f.delete();
	}
}
