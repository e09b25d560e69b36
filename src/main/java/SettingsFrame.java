/*
 * Builds the Swing settings window and hands its current values to the application through
 * getters. The left column holds a tree that mirrors the drums directory, a tempo field with a BPM
 * or Samples mode, and the time signature. The right column holds the mutation checkboxes,
 * sliders, playback repeats and save format. Selecting or unselecting a tree node spreads to its
 * whole subtree, and the selection after each change is kept in paths, which getDrumPaths turns
 * into file paths. getTempo only reflects the chosen time signature after setTimeSignature has
 * copied it into timeSignatureValue.
 */
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Acts as its own listener for the tree, the tempo field and the loop slider, so every handler
 * below shares the fields of one instance.
 */
public class SettingsFrame extends JFrame implements
	TreeExpansionListener, TreeSelectionListener, ChangeListener, ActionListener, CaretListener {

	/**
	 * Receives clearRenderedBeatArray calls whenever the tempo text or the loop slider changes.
	 */
	MuSingWave application;

	/**
	 * Beats per bar read by getTempo; stays 0 until setTimeSignature copies getTimeSignature into
	 * it.
	 */
	int timeSignatureValue = 0;

	JTree tree;
	/**
	 * Selection saved after each cascading change, restored after a collapse and read by
	 * getDrumPaths. It is null until the first selection event, which the constructor's selection
	 * of the root causes.
	 */
	TreePath[] paths;
	/**
	 * Set by treeCollapsed; while true, valueChanged restores paths instead of cascading.
	 */
	boolean collapsed = false;

	/**
	 * getTempo reads this text as beats per minute or as a raw sample count, depending on which
	 * radio button is selected.
	 */
	JTextField BPMText = new JTextField("120", 7);
	JComboBox repeats =
		new JComboBox(new String[] { "1", "2", "4", "8", "16" });

	JComboBox saveFormatCombo =
		new JComboBox(new String[] { "AIFF", "AU", "WAVE" });

	JRadioButton bpm = new JRadioButton("BPM", true);
	JRadioButton samples = new JRadioButton("Samples", false);
	/**
	 * getTimeSignature maps the index to beats: "1/4" at index 0 gives 1, "8/4" at index 7 gives
	 * 8.
	 */
	JComboBox timeSignature =
		new JComboBox(new String[] {
			"1/4",
			"2/4",
			"3/4",
			"4/4",
			"5/4",
			"6/4",
			"7/4",
			"8/4" });

	JCheckBox effectsOn = new JCheckBox("Effects Enabled", null, true);

	JCheckBox muMutes = new JCheckBox("Mutes", null, true);
	JCheckBox muScores = new JCheckBox("Patterns", null, true);
	JCheckBox muPans = new JCheckBox("Pans", null, true);
	JCheckBox muLevels = new JCheckBox("Levels", null, true);
	JCheckBox muInstruments = new JCheckBox("Instruments", null, true);
	JCheckBox muVelocities = new JCheckBox("Velocities", null, true);
	JCheckBox muEffects = new JCheckBox("Effects", null, true);
	/**
	 * Ranges are mu 1 to 100, density and effects 0 to 100, loop 0 to 200; the getters return the
	 * raw slider value.
	 */
	JSlider muSlider = new JSlider(JSlider.VERTICAL, 1, 100, 33);
	JSlider densitySlider = new JSlider(JSlider.VERTICAL, 0, 100, 50);
	JSlider effectsSlider = new JSlider(JSlider.VERTICAL, 0, 100, 20);
	JSlider loopSlider = new JSlider(JSlider.VERTICAL, 0, 200, 75);

	/**
	 * drumTree runs first among the panel builders, and it sets tree and paths before anything
	 * else can read them.
	 */
	public SettingsFrame(MuSingWave app) {
		super("Settings");
		application = app;

		addWindowListener(new MuWindowProperties());

		Container mp = getContentPane();
		mp.setLayout(new BoxLayout(mp, BoxLayout.X_AXIS));

		JPanel leftPanel = new JPanel();
		leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
		JPanel rightPanel = new JPanel();
		rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));

		leftPanel.add(drumTree());
		leftPanel.add(bpmPart());
		leftPanel.add(miscPart());
		rightPanel.add(muSelection());
		rightPanel.add(sliders());
		rightPanel.add(repeats());
		rightPanel.add(saveFormat());

		leftPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		rightPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

		mp.add(leftPanel);
		mp.add(rightPanel);

		pack();
	}

	private JComponent drumTree() {

		String mainDirectory = "drums";
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(mainDirectory);
		DefaultTreeModel treeModel = new DefaultTreeModel(root);
		tree = new JTree(treeModel);
		// Stops selection from expanding ancestors, so selecting a subtree under a closed folder
		// leaves that folder closed.
		tree.setExpandsSelectedPaths(false);
		tree.setShowsRootHandles(true);

		tree.addTreeSelectionListener(this);
		tree.addTreeExpansionListener(this);
		new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				int selRow = tree.getRowForLocation(e.getX(), e.getY());
				TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
				if (selRow != -1) {
					if (e.getClickCount() == 1) {
						treeSingleClick(selPath);
					} else if (e.getClickCount() == 2) {
					}
				}
			}
		};

		// The model is filled before selecting, so the cascade below reaches every file node.
		defineTree(mainDirectory, treeModel, root);
		// Selecting the root fires valueChanged, which cascades to all descendants and stores
		// paths, so every drum starts selected.
		deepSelectChildren(root);

		tree.expandRow(0);

		JScrollPane jsp = new JScrollPane(tree);

		EmptyBorder spacing = new EmptyBorder(5, 5, 5, 5);
		TitledBorder drumSelection =
			new TitledBorder(spacing, "Drum Selection", TitledBorder.LEFT, TitledBorder.TOP);
		jsp.setBorder(drumSelection);
		return jsp;
	}

	final void treeSingleClick(TreePath selPath) {
		int nodeNum = selPath.getPathCount();
		String filePath = "";
		for (int i = 0; i < nodeNum; i++) {
		}
	}

	/**
	 * Recursively mirrors a directory under parent, one node per entry accepted by
	 * AudioFileFilter, descending into subdirectories. The root call uses the relative name drums,
	 * resolved against the working directory.
	 */
	private void defineTree(String fileName, DefaultTreeModel dtm, DefaultMutableTreeNode parent) {

		String s = File.separator;
		File ourFile = new File(fileName + s);
		File[] directoryFiles = ourFile.listFiles(new AudioFileFilter());
		// listFiles returns null when the path is not a readable directory; the parent node then
		// stays a leaf.
		if (directoryFiles == null)
			return;

		for (int i = 0; i < directoryFiles.length; i++) {
			DefaultMutableTreeNode newNode =
				new DefaultMutableTreeNode(directoryFiles[i].getName());
			// Inserting through the model at index i fires insert events and keeps the order that
			// listFiles returned.
			dtm.insertNodeInto(newNode, parent, i);
				
			if (directoryFiles[i].isDirectory()) {
				defineTree(
					fileName + s + directoryFiles[i].getName() + s,
					dtm,
					newNode);
			}
		}
		return;
	}

	/**
	 * Flags the collapse so that valueChanged undoes the selection change JTree makes for it,
	 * rather than cascading it.
	 */
	public void treeCollapsed(TreeExpansionEvent event) {
		// JTree changes the selection on collapse only where a descendant of the path is selected.
		TreePath[] selected = tree.getSelectionModel().getSelectionPaths();
		for (int i = 0; i < selected.length; i++) {
			// isDescendant is true when the argument equals or lies below the collapsed path. A
			// selected root has a null parent, which gives false.
			if (event.getPath().isDescendant(selected[i].getParentPath())) {
				collapsed = true;
			}
		}
		return;
	}

	public void treeExpanded(TreeExpansionEvent event) {
		return;
	}

	/**
	 * Events arrive both from the user and from the addSelectionPath and removeSelectionPath calls
	 * below, so cascades recurse through this method.
	 */
	public void valueChanged(TreeSelectionEvent e) {
		// Restoring fires further events. The flag clears at the first event that adds a path, and
		// paths keeps its saved value.
		if (collapsed) {
			tree.setSelectionPaths(paths);
			if (e.isAddedPath()) {
				collapsed = false;
			}
		} else {
			// Only the event's first changed path is cascaded; the recursive calls reach its
			// descendants.
			TreePath tp = e.getPath();
			if (e.isAddedPath()) {
				deepSelectChildren(
					(TreeNode) tp.getPathComponent(tp.getPathCount() - 1));
			} else {
				deepUnSelectChildren(
					(TreeNode) tp.getPathComponent(tp.getPathCount() - 1));
			}
			// The model gives an empty array where nothing is selected; the tree would give null.
			paths = tree.getSelectionModel().getSelectionPaths();
		}
	}

	/**
	 * Each newly added path fires valueChanged, which recurses again from that node. Re-adding a
	 * path that is already selected fires no event, so the recursion ends at the leaves.
	 */
	private void deepSelectChildren(TreeNode endNode) {
		// The cast holds because defineTree builds the tree only from DefaultMutableTreeNode.
		tree.addSelectionPath(
			new TreePath(((DefaultMutableTreeNode) endNode).getPath()));
		if (!endNode.isLeaf()) {
			int childCount = endNode.getChildCount();
			for (int i = 0; i < childCount; i++) {
				deepSelectChildren(endNode.getChildAt(i));
			}
		} else {
			return;
		}

	}

	/**
	 * Mirrors deepSelectChildren; removing a path that is not selected fires no event.
	 */
	private void deepUnSelectChildren(TreeNode endNode) {
		tree.removeSelectionPath(
			new TreePath(((DefaultMutableTreeNode) endNode).getPath()));
		if (!endNode.isLeaf()) {
			int childCount = endNode.getChildCount();
			for (int i = 0; i < childCount; i++) {
				deepUnSelectChildren(endNode.getChildAt(i));
			}
		} else {
			return;
		}
	}

	/**
	 * Fires when Enter is pressed in BPMText.
	 */
	public void actionPerformed(ActionEvent ex) {
		if (ex.getSource().equals(BPMText)) {
			application.clearRenderedBeatArray();
		}
	}

	/**
	 * Every caret move in BPMText, including each typed character, discards the application's
	 * rendered beats.
	 */
	public void caretUpdate(CaretEvent e) {
		application.clearRenderedBeatArray();
	}

	/**
	 * Registered only on loopSlider, so only the loop slider triggers this.
	 */
	public void stateChanged(ChangeEvent ex) {
		application.clearRenderedBeatArray();
	}

	private JComponent bpmPart() {
		BPMText.addActionListener(this);
		BPMText.addCaretListener(this);
		// The group makes bpm and samples exclusive; getTempo checks bpm.isSelected.
		ButtonGroup bGroup = new ButtonGroup();
		bGroup.add(this.bpm);
		bGroup.add(this.samples);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
		buttonPanel.add(this.bpm);
		buttonPanel.add(this.samples);

		JSeparator vertLine = new JSeparator(SwingConstants.VERTICAL);

		EmptyBorder spacing = new EmptyBorder(5, 5, 5, 5);
		TitledBorder tempoBorder = new TitledBorder("Tempo");

		// Caps the field's size, which the horizontal BoxLayout would otherwise stretch.
		BPMText.setMaximumSize(new Dimension(100, 20));
		vertLine.setBorder(spacing);
		buttonPanel.setBorder(spacing);
		
		JPanel out = new JPanel();
		out.setLayout(new BoxLayout(out, BoxLayout.X_AXIS));
		out.add(BPMText);
		out.add(vertLine);
		out.add(buttonPanel);
		out.setBorder(tempoBorder);
		return out;
	}

	private JComponent miscPart() {
		JPanel out = new JPanel();
		out.setLayout(new BoxLayout(out, BoxLayout.X_AXIS));

		TitledBorder sigBorder = new TitledBorder("Time Signature");
		// 4/4 is index 3, so getTimeSignature gives 4 by default.
		timeSignature.setSelectedItem("4/4");
		timeSignature.setBorder(sigBorder);
		out.add(timeSignature);
		return out;
	}

	private JComponent muSelection() {
		JPanel out = new JPanel();
		out.setLayout(new BoxLayout(out, BoxLayout.Y_AXIS));

		TitledBorder itemsBorder = new TitledBorder("Mutation Items");

		out.add(muScores);
		out.add(muInstruments);
		out.add(muMutes);
		out.add(muPans);
		out.add(muLevels);
		out.add(muVelocities);
		out.setBorder(itemsBorder);
		out.setAlignmentX(0.5f);
		return out;
	}

	private JComponent sliders() {
		loopSlider.addChangeListener(this);
		JPanel out = new JPanel();
		out.setLayout(new BoxLayout(out, BoxLayout.X_AXIS));

		CompoundBorder muBorder =
			new CompoundBorder(new TitledBorder("Mu"), new EmptyBorder(3, 1, 3, 1));
		CompoundBorder densityBorder =
			new CompoundBorder(new TitledBorder("Dens"), new EmptyBorder(3, 7, 3, 7));
		CompoundBorder loopBorder =
			new CompoundBorder(new TitledBorder("Loop"), new EmptyBorder(3, 7, 3, 7));

		muSlider.setBorder(muBorder);
		densitySlider.setBorder(densityBorder);
		loopSlider.setBorder(loopBorder);
			
		muSlider.setToolTipText("Mutation rate");
		densitySlider.setToolTipText("Beat density");
		loopSlider.setToolTipText("Loop volume");
		out.add(muSlider);
		out.add(densitySlider);
		out.add(loopSlider);
		out.setAlignmentX(0.5f);
		return out;
	}

	private JComponent repeats() {
		JPanel out = new JPanel();
		out.setLayout(new BoxLayout(out, BoxLayout.X_AXIS));

		TitledBorder repeatsBorder = new TitledBorder("Playback Repeats");
		// "2" is index 1, so getRepeats returns 2 by default.
		repeats.setSelectedItem("2");
		repeats.setBorder(repeatsBorder);
		out.add(repeats);
		return out;
	}

	private JComponent saveFormat() {
		JPanel out = new JPanel();
		out.setLayout(new BoxLayout(out, BoxLayout.X_AXIS));

		TitledBorder formatBorder = new TitledBorder("Save Format");
		saveFormatCombo.setSelectedItem("AIFF");
		saveFormatCombo.setBorder(formatBorder);
		out.add(saveFormatCombo);
		return out;
	}

	/**
	 * Builds file paths from the saved selection, keeping leaves only, and joins node names with
	 * File.separator. For example, drums, kicks and a.wav give drums/kicks/a.wav on Unix. Empty
	 * directories are leaves too, so they are included.
	 */
	public String[] getDrumPaths() {
		Vector tempOut = new Vector(paths.length);
		for (int i = 0; i < paths.length; i++) {
			Object[] currentPath = paths[i].getPath();
			if (((TreeNode) currentPath[currentPath.length - 1]).isLeaf()) {
				String drumPath = "";
				for (int j = 0; j < currentPath.length - 1; j++) {
					drumPath +=
						(currentPath[j].toString() + File.separator);
				}
				drumPath += currentPath[currentPath.length - 1].toString();

				tempOut.add(drumPath);
			}
		}
		// toArray fills this array when it fits. An empty selection therefore returns a length-one
		// array holding null.
		String[] out = new String[1];
		return (String[]) tempOut.toArray(out);
	}

	/**
	 * In BPM mode this returns (2646000 × timeSignatureValue) / bpm, truncated: 4 beats at "120"
	 * gives 88200. In Samples mode the text is returned as an integer. Unparsable text gives
	 * (10584000 × timeSignatureValue) / 120, which is 352800 for 4 beats.
	 */
	public int getTempo() {
		
		String bpmString = this.BPMText.getText();
		int out = 0;
		boolean unparsable = false;
		if (this.bpm.isSelected()) {
			
			try {
				Float.parseFloat(bpmString);
				// The int product is divided as a float. With 4 beats, "0" yields Infinity, which
				// the cast turns into Integer.MAX_VALUE; with 0 beats it yields NaN, which casts
				// to 0.
				out = (int) ((2646000 * this.timeSignatureValue) / Float.parseFloat(bpmString));
			} catch (NumberFormatException e) {
				unparsable = true;
			}
		} else {
			// x stays 0 when parsing fails, but the fallback below replaces it.
			int x = 0;
			try {
				x = Integer.parseInt(bpmString);
			} catch (NumberFormatException e) {
				unparsable = true;
			}
			out = x;
		}
		if (unparsable) {
			out = (10584000 * this.timeSignatureValue) / 120;
		}
		return out;
	}

	public int getTimeSignature() {
		return timeSignature.getSelectedIndex() + 1;
	}
	public boolean getEffectsStatus() {
		return effectsOn.isSelected();
	}
	public boolean getMuScores() {
		return muScores.isSelected();
	}
	public boolean getMuMutes() {
		return muMutes.isSelected();
	}
	public boolean getMuPans() {
		return muPans.isSelected();
	}
	public boolean getMuLevels() {
		return muLevels.isSelected();
	}
	public boolean getMuInstruments() {
		return muInstruments.isSelected();
	}
	public boolean getMuVelocities() {
		return muVelocities.isSelected();
	}
	public boolean getMuEffects() {
		return muEffects.isSelected();
	}

	public int getMuLevel() {
		return muSlider.getValue();
	}
	public int getDensityLevel() {
		return densitySlider.getValue();
	}
	public int getLoopLevel() {
		return loopSlider.getValue();
	}
	public int getEffectsLevel() {
		return effectsSlider.getValue();
	}
	public int getRepeats() {
		// Index i gives 2^i, matching the labels; "8" at index 3 gives 8.
		return (int) Math.pow(2, repeats.getSelectedIndex());
	}
	public String getSaveFormat() {
		return saveFormatCombo.getItemAt(saveFormatCombo.getSelectedIndex()).toString();
	}
	/**
	 * Must run before getTempo for the tempo to use the chosen time signature.
	 */
	public void setTimeSignature() {

		this.timeSignatureValue = this.getTimeSignature();
	}

}
