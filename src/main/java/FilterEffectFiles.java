import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the compiled effect classes in the effects folder.
 */
public class FilterEffectFiles implements FilenameFilter {

	public boolean accept(File dir, String name) {
		return name.endsWith(".class");
	}
}
