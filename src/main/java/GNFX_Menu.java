import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Menu bar that handles the About and Quit items for the application; subclasses add their own.
 */
public class GNFX_Menu extends JMenuBar implements ActionListener
{
	/**
	* @param app The application-level MuSingWave object.
	*/
	public GNFX_Menu(MuSingWave app)
	{
		application = app;
	}

	/** Adds an item with this menu as its listener to the target menu.
	*/
	public void addMuMenuItem(String name, JMenu target)
	{
		JMenuItem item = new JMenuItem(name);
		item.addActionListener(this);
		target.add(item);
	}

	/** Adds an item with a command-key shortcut to the target menu.
	*/
	public void addMuMenuItem(String name, JMenu target, char shortcut)
	{
		addMuMenuItem(name, target);
		target.getItem(target.getItemCount() - 1).setAccelerator(
			KeyStroke.getKeyStroke(shortcut, InputEvent.META_MASK));
	}

	/** Sends About and Quit to the application.
	*/
	public void actionPerformed(ActionEvent ae)
	{
		String selectedItem = ae.getActionCommand();
		if (selectedItem.equals("About " + application.appName + "..."))
		{
			application.handleAbout();
		}
		if (selectedItem.equals("Quit " + application.appName))
		{
			application.handleQuit();
		}
	}

	private MuSingWave application;
}
