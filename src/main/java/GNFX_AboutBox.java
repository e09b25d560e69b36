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

/**
* Window that shows the program's name, version, copyright and registration, with the ways to
* register, purchase and reach the home page.
*/
public class GNFX_AboutBox extends JFrame implements ActionListener
{
	/**
	* Constructs the window and adds action listeners, centred on the screen.
	* @param app The application-level MuSingWave object.
	*/
    public GNFX_AboutBox(MuSingWave app)
    {
        super("About " + app.appName);
        application = app;

        // Overriding getInsets gives the outer panel a fixed 10-pixel margin on every side without
        // needing a border.
        JPanel out = new JPanel()
        {
          	Insets insets = new Insets(10, 10, 10, 10);
          	public Insets getInsets(){return insets;}
        };

        URL imageURL = ClassLoader.getSystemResource("logo_black.png");
        Image im = Toolkit.getDefaultToolkit().getImage(imageURL);
        JLabel smallLogo = new JLabel(new ImageIcon(im));
        smallLogo.setAlignmentX(.5f);

        // The name comes from the preferences only when the application reports a registration;
        // otherwise the unregistered text stays.
        String owner = "Unregistered copy";
        if(application.isRegistered()){
        	owner = "Registered to " + application.prefs.getFirst() + " " + application.prefs.getLast();
        }

        JPanel center = new JPanel();
        	center.setLayout(new GridLayout(4, 1));
        	center.add(new JLabel(application.appName + " " + application.versionNumber, JLabel.CENTER));
        	center.add(new JLabel(application.copyright_str, JLabel.CENTER));
        	center.add(new JLabel(application.thanks_str, JLabel.CENTER));
        	center.add(new JLabel(owner, JLabel.CENTER));

        JPanel south = new JPanel();
        	south.add(register);
        	south.add(purchase);
        	south.add(homePage);
        	south.add(close);
        register.addActionListener(this);
        purchase.addActionListener(this);
        homePage.addActionListener(this);
        close.addActionListener(this);

        Container cp = getContentPane();
        	out.setLayout(new BoxLayout(out, BoxLayout.Y_AXIS));
        	out.add(smallLogo);
        	out.add(center);
        	out.add(south);
        	cp.add(out);

        // Each side is capped by the screen, so on a 1024 by 768 screen the window is 400 by 275
        // with its corner at (312, 247). On a screen narrower than 400 it takes the full width and
        // its left edge is 0.
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		int frameWidth = Math.min(400, d.width);
		int frameHeight = Math.min(275, d.height);

		setSize(frameWidth, frameHeight);
		setLocation((d.width/2) - (frameWidth/2), (d.height/2) - (frameHeight/2));
		setResizable(false);
        setVisible(true);
    }

   /**
   * Handles the button presses
   */
    public void actionPerformed(ActionEvent e)
    {
		if(e.getSource().equals(register)){
			application.register();
		}
		if(e.getSource().equals(purchase)){
			application.purchase();
		}
		if(e.getSource().equals(homePage)){
			application.homePage();
		}
		if(e.getSource().equals(close)){
			dispose();
		}
    }

    MuSingWave application;
    /**
     * These initialisers run after the super call and before the rest of the constructor body, so
     * the buttons exist when the constructor adds them and registers listeners.
     */
    JButton register = new JButton("Register");
    JButton purchase = new JButton("Purchase");
    JButton homePage = new JButton("Home Page");
    JButton close = new JButton("Close");
}
