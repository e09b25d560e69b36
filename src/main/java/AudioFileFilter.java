/*
 * Accepts a file in both Swing file choosers and java.io listings when it can be read and is
 * either a directory or ends in an AIFF, AIFC, WAVE or AU extension.
 */
import java.io.File;

import javax.swing.filechooser.FileFilter;

//
//Simple file filter that only accepts readable directories or audio files. 
//
public class AudioFileFilter extends FileFilter implements java.io.FileFilter {

	public boolean accept(File pathName) {
		// Lowercasing makes the extension test case-insensitive, so LOOP.WAV passes.
		String name = pathName.getName().toLowerCase();
		return (name.endsWith(".aiff") || name.endsWith(".aifc")
				|| name.endsWith(".aif") || name.endsWith(".wave")
				|| name.endsWith(".wav") || name.endsWith(".au")
				|| pathName.isDirectory()) && pathName.canRead();
	}

	public String getDescription() {
		return "AIFF, WAVE, and AU files.";
	}
}
