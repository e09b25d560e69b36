/*
 * Shows a small window, centered on the screen, where the user types a first name, a last name and
 * a license code. When Enter is pressed with any field empty, an alert appears and nothing is
 * stored. Otherwise the three values are written into the application's prefs and checked with
 * isRegistered. On success the window closes and the application is marked registered, saved and
 * has its menus refreshed. On failure an alert asks the user to retry. Cancel only closes the
 * window.
 */
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
* Window that handles license input
*/

public class GNFX_Register extends JFrame implements ActionListener
{
	/**
	* Constructs the window and adds action listeners. Sets the size to an appropriate size for the screen.
	* @param app The application-level MuSingWave object.
	*/
    public GNFX_Register(MuSingWave app)
    {
        application = app;
        
        // This anonymous panel overrides getInsets so the whole layout keeps a 10-pixel margin on
        // every side.
        JPanel out = new JPanel()
        {
          	Insets insets = new Insets(10, 10, 10, 10);
          	public Insets getInsets(){return insets;}
        };	
        
       URL imageURL = ClassLoader.getSystemResource("logo_black.png");
            Image im = Toolkit.getDefaultToolkit().getImage(imageURL);
        JLabel smallLogo = new JLabel(new ImageIcon(im));
        smallLogo.setAlignmentX(.5f);
     	
        JPanel center = new JPanel();
        	center.setLayout(new GridLayout(3, 2, 10, 12));
        	// An alpha of 0 makes the grid transparent, so the outer panel's background shows
        	// through.
        	center.setBackground(new Color(0, 0, 0, 0));
        	JLabel firstLabel = new JLabel("First name: ", SwingConstants.RIGHT);
        	JLabel lastLabel = new JLabel("Last name: ", SwingConstants.RIGHT);
        	JLabel codeLabel = new JLabel("License code: ", SwingConstants.RIGHT);
        		// The text fields and buttons are created where they are declared, which runs
        		// before this constructor body, so they already exist here.
        		center.add(firstLabel);
        		center.add(first);
        		center.add(lastLabel);
        		center.add(last);
        		center.add(codeLabel);
        		center.add(code);
        		
        JPanel south = new JPanel();
        	south.setBackground(new Color(0, 0, 0, 0));
        	south.add(enter);
        	south.add(cancel);
        enter.addActionListener(this);
        cancel.addActionListener(this);
        
        Container cp = getContentPane();
        	out.setLayout(new BoxLayout(out, BoxLayout.Y_AXIS));
        	out.add(smallLogo);
        	out.add(center);
        	out.add(south);
        	cp.add(out);
        	
        //find screen
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();

		// The size is capped at the screen size. For example, a 1024x768 screen gives a 350x275
		// frame placed at (337, 247), because integer division makes 275/2 equal 137.
		int frameWidth = Math.min(350, d.width);
		int frameHeight = Math.min(275, d.height);

		setSize(frameWidth, frameHeight);
		setLocation((d.width/2) - (frameWidth/2), (d.height/2) - (frameHeight/2));
		
		first.requestFocus();
		
		setResizable(false);
        setVisible(true);

    }
    
   /**
   * Handles the button presses
   */
    public void actionPerformed(ActionEvent e)
    {		
		if(e.getSource().equals(enter)){
			String f = first.getText();
			String l = last.getText();
			String c = code.getText();
			
			if(f.length() == 0 || l.length() == 0 || c.length() == 0){
				application.showAlert("Please fill in all fields.");
				return;
			}
			
			// isRegistered reads these prefs fields, so they must be set before the check. After a
			// wrong code the typed values stay stored in prefs.
			application.prefs.setFirst(f);
			application.prefs.setLast(l);
			application.prefs.setCode(c);
			
			if(application.prefs.isRegistered()){
				// The window is closed first, and registered is set before saveState, so the saved
				// state includes the new flag.
				dispose();
				application.registered = true;
				application.saveState();
				application.updateMenus();
				application.showAlert("Thank you for registering!");
			} else {
				application.showAlert("Incorrect code. Please try again.<br>Also check to make sure your name is spelled correctly.");
			}
			
		}
		
		if(e.getSource().equals(cancel)){
			dispose();
		}
    }
    
    /**Opens a new register window for the same application
    */
    public void enterCode(){
    	// This opens another window and leaves the current one open.
    	new GNFX_Register(application);
    }
    
    MuSingWave application;
    JButton enter = new JButton("Enter");
    JButton cancel = new JButton("Cancel");
    JTextField first = new JTextField(16);
    JTextField last = new JTextField(16);
    JTextField code = new JTextField(16);
    
}
