import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Handles the File, Play and Evolve menus; About and Quit go to the parent menu.
 */
public class MuMenu extends GNFX_Menu implements ActionListener 
{
	MuSingWave application;
	/** 
	* Creates the Mu menu for the frame. Menu contains options for: About MuSingWave, New Beat Family, Open Beat, Save Beat, Load Loop, Unload Loop, Quit, Play options (Play All Beats, Play Beat N), and Evolve options (Evolve Active Beat, Evolve Beat N).
	* @param newParent Parent Frame, MuSingWave
	* @param app MuSingWave main object
	* @param newEf Link to the EvolveFrame
	* @param newSf Link to the SettingsFrame
	*/
	public MuMenu(JFrame newParent, MuSingWave app, EvolveFrame newEf, SettingsFrame newSf) 
	{
		super(app);
		application = app;
		parent = newParent;
		ef = newEf;
		sf = newSf;
	
		super.addMuMenuItem("About " + application.appName + "...", fileMenu);
		fileMenu.addSeparator();
		// The char widens to a key code, so shortcuts must be upper-case letters or digits, which
		// equal their key codes.
		addMuMenuItem("New Beat Family", 'N', fileMenu, command);
		addMuMenuItem("Open Beat", 'O', fileMenu, command);
		addMuMenuItem("Save Beat", 'S', fileMenu, command);
		addMuMenuItem("Load Loop", 'L', fileMenu, command);
		addMuMenuItem("Unload Loop", 'U', fileMenu, command);
		fileMenu.addSeparator();
		super.addMuMenuItem("Quit " + application.appName, fileMenu, 'Q');
		
		// Play shortcuts use the command mask.
		addMuMenuItem("Play All Beats", 'A', playMenu, command);
		addMuMenuItem("Play Beat 1", '1', playMenu, command);
		addMuMenuItem("Play Beat 2", '2', playMenu, command);
		addMuMenuItem("Play Beat 3", '3', playMenu, command);
		addMuMenuItem("Play Beat 4", '4', playMenu, command);
		addMuMenuItem("Play Beat 5", '5', playMenu, command);

		addMuMenuItem("Evolve Active Beat", 'E', evolveMenu, command);
		// Evolve Beat N uses the control mask so it does not clash with Play Beat N on the same
		// digit key.
		addMuMenuItem("Evolve Beat 1", '1', evolveMenu, control);
		addMuMenuItem("Evolve Beat 2", '2', evolveMenu, control);
		addMuMenuItem("Evolve Beat 3", '3', evolveMenu, control);
		addMuMenuItem("Evolve Beat 4", '4', evolveMenu, control);
		addMuMenuItem("Evolve Beat 5", '5', evolveMenu, control);
		
		add(fileMenu);
		add(playMenu);
		add(evolveMenu);	
	}//END constructor MuMenu

/** 
*  Action listener.  Determines which menu item was selected.
* @param ae ActionEvent
*/
	public void actionPerformed(ActionEvent ae) 
	{
		// The parent handles About and Quit before the checks below.
		super.actionPerformed(ae);
		String selectedItem = ae.getActionCommand();
			// These checks compare references. A match needs the action command to be the very
			// label literal used in the constructor, so the two texts must stay identical.
			if (selectedItem == "New Beat Family") 
			{
				// The evolve frame is reset before the application.
				ef.startOver();
				application.startOver();
			}//END if
			
			if (selectedItem == "Open Beat") 
			{
				application.openBeat();
			}//END if

			if (selectedItem == "Save Beat") 
			{
				application.save();
			}//END if
			
			if (selectedItem == "Load Loop") 
			{
				application.loadLoop();
			}//END if
			
			if (selectedItem == "Unload Loop") 
			{
				application.unloadLoop();
			}//END if			
			
			if (selectedItem == "Play All Beats") 
			{
				application.playAll();
			}//END if
			
			// Beat N maps to index N-1, so 1 to 5 become 0 to 4.
			if (selectedItem == "Play Beat 1") 
			{
				ef.play(0);
			}//END if
			
			if (selectedItem == "Play Beat 2") 
			{
				ef.play(1);
			}//END if

			if (selectedItem == "Play Beat 3") 
			{
				ef.play(2);
			}//END if

			if (selectedItem == "Play Beat 4") 
			{
				ef.play(3);
			}//END if

			if (selectedItem == "Play Beat 5") 
			{
				ef.play(4);
			}//END if

			if(selectedItem == "Evolve Active Beat")
			{
				ef.evolve();
			}//END if
			
			if(selectedItem == "Evolve Beat 1")
			{
				ef.evolve(0);
			}//END if
			
			if(selectedItem == "Evolve Beat 2")
			{
				ef.evolve(1);
			}//END if
			
			if(selectedItem == "Evolve Beat 3")
			{
				ef.evolve(2);
			}//END if
			
			if(selectedItem == "Evolve Beat 4")
			{
				ef.evolve(3);
			}//END if
			
			if(selectedItem == "Evolve Beat 5")
			{
				ef.evolve(4);
			}//END if
	}//END method actionPerformed

	private JMenu fileMenu = new JMenu("File");
	private JMenu playMenu = new JMenu("Play"); 
	private JMenu evolveMenu = new JMenu("Evolve");
	
	/**
	 * Fixed for the lifetime of the menu and shared by every command shortcut.
	 */
	private final int command = InputEvent.META_MASK;
	private final int control = InputEvent.CTRL_MASK;
	JFrame parent;
	EvolveFrame ef;
	SettingsFrame sf;
	
	private void addMuMenuItem(String name, char shortcut, JMenu target, int mask) 
	{
		JMenuItem item = new JMenuItem(name);
		item.setAccelerator(KeyStroke.getKeyStroke(shortcut, mask));
		item.addActionListener(this);
		target.add(item);
	}//END method addMuMenuItem
	
}//END Mu Menu
