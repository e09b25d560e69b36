/*
 * Stand-in for the third-party browser launcher that MuSingWave.purchase and homePage call.
 * It hands the address to the system's opener, xdg-open.
 */
import java.io.IOException;

public class BrowserLauncher {

	/** Opens url in the system's browser; IOException where the opener cannot start. */
	public static void openURL(String url) throws IOException {
		new ProcessBuilder("xdg-open", url).inheritIO().start();
	}
}
