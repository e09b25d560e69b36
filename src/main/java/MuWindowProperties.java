/*
 * Ends the whole program when the window it is attached to is closing.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class MuWindowProperties extends WindowAdapter 
{
  public void windowClosing(WindowEvent ev) 
  {
    System.exit(0);
  }
}
