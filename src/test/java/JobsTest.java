import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JTabbedPane;

import org.junit.Test;

/** One test for each job the program offers, driven through its windows and menus. */
public class JobsTest {

	@Test
	public void startShowsDefaultsMessageThenMainWindowWithFirstFamily() throws Exception {
		MuSingWave app = Ui.app();
		assertTrue(Ui.startMessage, Ui.startMessage.contains("Using Default preferences"));
		JTabbedPane tabs = Ui.find(Ui.frame.getContentPane(), JTabbedPane.class);
		assertEquals("Evolve", tabs.getTitleAt(0));
		assertEquals("Settings", tabs.getTitleAt(1));
		assertEquals("File", Ui.menu.getMenu(0).getText());
		assertEquals("Play", Ui.menu.getMenu(1).getText());
		assertEquals("Evolve", Ui.menu.getMenu(2).getText());
		assertEquals("Generation: 1", Ui.startGeneration);
		for (int i = 0; i < 5; i++) {
			boolean[] mutes = app.getMuteArray(i);
			assertEquals(8, mutes.length);
			for (int j = 0; j < 8; j++) {
				assertEquals(mutes[j], Ui.menu.ef.chanelBoxes[i][j].isSelected());
			}
		}
	}
}
