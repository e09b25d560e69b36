import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * Evolve window for MuSingWave; its content pane becomes the Evolve tab. Each beat of the family
 * has a button that plays it, one that evolves the others from it, and boxes showing which of its
 * channels play. It is made before the application is ready, so the constructor only builds.
 */
public class EvolveFrame extends JFrame implements ActionListener {

	MuSingWave application;

	static final int BEATS = 5;
	static final int CHANELS = 8;

	JRadioButton[] beatButtons = new JRadioButton[BEATS];
	JButton[] evolveButtons = new JButton[BEATS];
	JCheckBox[][] chanelBoxes = new JCheckBox[BEATS][CHANELS];
	JButton[] chanelButtons = new JButton[CHANELS];
	JButton playButton = new JButton("Play");
	JButton playAllButton = new JButton("Play All");
	JButton stopButton = new JButton("Stop");
	JLabel generationLabel = new JLabel("Generation: 1");

	public EvolveFrame(MuSingWave app) {
		super("Evolve");
		application = app;

		Container mp = getContentPane();
		mp.setLayout(new BoxLayout(mp, BoxLayout.Y_AXIS));

		JPanel beats = new JPanel(new GridLayout(BEATS, 1));
		beats.setBorder(new TitledBorder("Beats"));
		ButtonGroup group = new ButtonGroup();
		for (int i = 0; i < BEATS; i++) {
			JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
			beatButtons[i] = new JRadioButton("Beat " + (i + 1));
			group.add(beatButtons[i]);
			row.add(listen(beatButtons[i]));
			for (int j = 0; j < CHANELS; j++) {
				chanelBoxes[i][j] = new JCheckBox();
				chanelBoxes[i][j].setEnabled(false);
				row.add(chanelBoxes[i][j]);
			}
			evolveButtons[i] = new JButton("Evolve");
			row.add(listen(evolveButtons[i]));
			beats.add(row);
		}

		JPanel chanels = new JPanel();
		chanels.setBorder(new TitledBorder("Play Channel of Active Beat"));
		for (int j = 0; j < CHANELS; j++) {
			chanelButtons[j] = new JButton("" + (j + 1));
			chanels.add(listen(chanelButtons[j]));
		}

		JPanel controls = new JPanel();
		controls.add(listen(playButton));
		controls.add(listen(playAllButton));
		controls.add(listen(stopButton));
		controls.add(generationLabel);

		mp.add(beats);
		mp.add(chanels);
		mp.add(controls);
		beatButtons[0].setSelected(true);
	}

	private AbstractButton listen(AbstractButton b) {
		b.setMargin(new Insets(2, 4, 2, 4));
		b.addActionListener(this);
		return b;
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		for (int i = 0; i < BEATS; i++) {
			if (source == beatButtons[i]) {
				play(i);
			}
			if (source == evolveButtons[i]) {
				evolve(i);
			}
		}
		for (int j = 0; j < CHANELS; j++) {
			if (source == chanelButtons[j]) {
				application.playRhythm(j);
			}
		}
		if (source == playButton) {
			application.playBeat();
		}
		if (source == playAllButton) {
			application.playAll();
		}
		if (source == stopButton) {
			application.stop();
		}
	}

	/** Shows beat n and plays it. */
	public void play(int n) {
		showBeat(n);
		application.playBeat(n);
	}

	public void evolve() {
		application.evolve();
	}

	/** Shows beat n and evolves the others from it. */
	public void evolve(int n) {
		showBeat(n);
		application.evolve(n);
	}

	/** Marks beat n as the one shown or playing; safe to call from a playing thread. */
	public void showBeat(final int n) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				beatButtons[n].setSelected(true);
			}
		});
	}

	public void startOver() {
		showBeat(0);
	}

	/** Shows the generation and which channels of each beat play. */
	public void setGeneration(int n) {
		generationLabel.setText("Generation: " + n);
		for (int i = 0; i < BEATS; i++) {
			boolean[] mutes = application.getMuteArray(i);
			for (int j = 0; j < CHANELS; j++) {
				chanelBoxes[i][j].setSelected(mutes[j]);
			}
		}
	}
}
