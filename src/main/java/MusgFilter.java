import java.io.File;

import javax.swing.filechooser.FileFilter;

/**IO file filter for MuSingWave song files
*@see MuSingWave
*/
public class MusgFilter extends FileFilter{
 
	public boolean accept(File pathName) 
	{
		String name = pathName.getName();
		name = name.toLowerCase();
		// The match ignores case. Directories pass so the user can browse into them.
		if (name.endsWith(".musg") || pathName.isDirectory()) 
		{
			// Unreadable files and folders are hidden.
			return pathName.canRead();
		} 
		else 
		{
			return false;
		}
	}//END public boolean accept
 
 
	public String getDescription() 
	{
		return "MuSingWave files.";
	}
}
