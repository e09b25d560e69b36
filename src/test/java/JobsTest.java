/*
 * Drives the application through its menus, buttons and settings controls, with one test per job.
 * The jobs are starting up, making a new beat family, playing one beat, all beats or one channel,
 * stopping, evolving, saving, opening, loading a loop, choosing drums and tempo, the About and
 * registration windows, purchase, quit and the sample effects. Most tests compare played audio as
 * byte arrays, assert that the same beat played twice gives the same bytes, and tie expected
 * lengths to the tempo value they set.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.swing.JTabbedPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

/** One test for each job the program offers, driven through its windows and menus. */
public class JobsTest {

	/**
	 * Tempo value used by most tests; they expect one beat to be T frames of 4 bytes each, so BEAT
	 * is 4410 * 4 = 17,640 bytes.
	 */
	static final int T = 4410;
	static final int BEAT = T * 4;

	/**
	 * Each channel box of the first family must match its beat's mute entry, across five beats of
	 * eight channels each.
	 */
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

	@Test
	public void newBeatFamilyFollowsTheSettingsAndStartsAtBeatOne() throws Exception {
		// Evolving and then choosing beat 3 leaves state that a new family must reset: the
		// generation goes back to 1 and beat 1 is selected again.
		Ui.settings(T);
		Ui.choose("Evolve Active Beat");
		Ui.choose("Play Beat 3");
		// The mute arrays are held by reference so that the later assertNotSame shows each beat
		// returns a new array, not a changed one.
		List<boolean[]> before = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			before.add(Ui.app.getMuteArray(i));
		}
		Ui.edt(() -> {
			// With 2/4 each rhythm has 8 steps, and with density 0 a hit may fall only on a
			// pattern's first step, which is step 0 or 4.
			Ui.menu.sf.densitySlider.setValue(0);
			Ui.menu.sf.timeSignature.setSelectedItem("2/4");
		});
		Ui.choose("New Beat Family");
		assertEquals(1, Ui.app.generationNumber);
		assertEquals("Generation: 1", Ui.menu.ef.generationLabel.getText());
		assertTrue(Ui.menu.ef.beatButtons[0].isSelected());
		List<String> drums = Arrays.asList(Ui.menu.sf.getDrumPaths());
		for (int i = 0; i < 5; i++) {
			assertNotSame(before.get(i), Ui.app.getMuteArray(i));
			Beat b = Ui.beat(i);
			assertTrue(drums.containsAll(Arrays.asList(b.getChanelInstruments())));
			for (Rhythm r : b.getChanels()) {
				boolean[] score = r.getScore();
				assertEquals(8, score.length);
				for (int s = 0; s < score.length; s++) {
					assertTrue("density 0 leaves only the pattern's first hit", !score[s] || s % 4 == 0);
				}
			}
		}
	}

	@Test
	public void playBeatPlaysItRepeatsTimesAndMakesItActive() throws Exception {
		Ui.settings(T);
		Ui.edt(() -> Ui.menu.sf.repeats.setSelectedItem("2"));
		// With repeats at 2 the click must give exactly two beats, the second an exact copy of the
		// first and not silence, and beat 2 must end up selected.
		byte[] two = Ui.played(() -> Ui.click(Ui.menu.ef.beatButtons[1]), 2 * BEAT);
		assertEquals(2 * BEAT, two.length);
		assertArrayEquals(Arrays.copyOf(two, BEAT), Arrays.copyOfRange(two, BEAT, 2 * BEAT));
		assertTrue(Ui.menu.ef.beatButtons[1].isSelected());
		assertFalse(Arrays.equals(new byte[BEAT], Arrays.copyOf(two, BEAT)));
		// The Play button replays the active beat, beat 2, so its bytes must equal those of the
		// click.
		assertArrayEquals(two, Ui.played(() -> Ui.click(Ui.menu.ef.playButton), 2 * BEAT));
		Ui.edt(() -> Ui.menu.sf.repeats.setSelectedItem("1"));
		// With repeats back at 1, the menu item must give one beat equal to the first half of the
		// earlier recording, and it must differ from beat 4.
		byte[] once = Ui.played(() -> Ui.choose("Play Beat 2"), BEAT);
		assertArrayEquals(Arrays.copyOf(two, BEAT), once);
		assertFalse(Arrays.equals(once, Ui.played(() -> Ui.choose("Play Beat 4"), BEAT)));
	}

	@Test
	public void playAllPlaysEachBeatInTurnAndStopsWhenChosenAgain() throws Exception {
		// At 22050 each beat is 88,200 bytes, which is long enough to poll the selected beat
		// button every 20 ms while it plays.
		int t = 22050;
		Ui.settings(t);
		List<Integer> shown = new ArrayList<>();
		Ui.edt(() -> Ui.menu.ef.beatButtons[0].setSelected(true));
		Ui.PLAYED.delete();
		Ui.choose("Play All Beats");
		// Polling ends once all five beats have been recorded (5 * 22050 * 4 = 441,000 bytes) or
		// after 500 rounds of 20 ms, about 10 seconds.
		for (int k = 0; k < 500 && Ui.PLAYED.length() < 5L * t * 4; k++) {
			for (int i = 0; i < 5; i++) {
				if (Ui.menu.ef.beatButtons[i].isSelected() && !shown.contains(i)) {
					shown.add(i);
				}
			}
			Thread.sleep(20);
		}
		// Beats must have been shown in order 1 to 5, and the recording must be the five
		// single-beat recordings laid end to end.
		assertEquals(Arrays.asList(0, 1, 2, 3, 4), shown);
		byte[] all = Files.readAllBytes(Ui.PLAYED.toPath());
		for (int i = 0; i < 5; i++) {
			int n = i;
			byte[] one = Ui.played(() -> Ui.choose("Play Beat " + (n + 1)), t * 4);
			assertArrayEquals(one, Arrays.copyOfRange(all, i * t * 4, (i + 1) * t * 4));
		}

		// Choosing Play All again after 300 ms must stop it, so a second later at most two beats'
		// worth of bytes may have been written.
		Ui.PLAYED.delete();
		Ui.choose("Play All Beats");
		Thread.sleep(300);
		Ui.choose("Play All Beats");
		Thread.sleep(1000);
		assertTrue(Ui.PLAYED.length() <= 2 * t * 4);
	}

	@Test
	public void channelButtonPlaysThatChannelOfTheActiveBeat() throws Exception {
		Ui.settings(T);
		Ui.played(() -> Ui.choose("Play Beat 2"), BEAT);
		boolean[] mutes = Ui.app.getMuteArray(1);
		// Finds the first channel of beat 2 whose mute entry is true; the loop needs at least one
		// true entry, which RulesTest checks for beats.
		int ch = 0;
		while (!mutes[ch]) {
			ch++;
		}
		int n = ch;
		// One channel is expected as T * 2 bytes, half a beat, matching the channel file saved
		// with the suffix _ch plus its index.
		byte[] mono = Ui.played(() -> Ui.click(Ui.menu.ef.chanelButtons[n]), T * 2);
		assertEquals(T * 2, mono.length);
		assertArrayEquals(mono, Ui.audio(Ui.savedFile(Ui.save(), "_ch" + ch + ".AIFF")));
	}

	@Test
	public void stopOrChoosingThePlayingBeatAgainEndsAllThatIsPlaying() throws Exception {
		// At 44100 one beat is 176,400 bytes and 16 repeats keep sound coming. Each way of
		// stopping is therefore tried mid-play: Stop, choosing the playing beat again, and Play
		// followed by Stop.
		Ui.settings(44100);
		Ui.edt(() -> Ui.menu.sf.repeats.setSelectedItem("16"));
		Ui.Action stop = () -> Ui.click(Ui.menu.ef.stopButton);
		Ui.Action beatOne = () -> Ui.choose("Play Beat 1");
		Ui.Action play = () -> Ui.click(Ui.menu.ef.playButton);
		for (Ui.Action[] steps : new Ui.Action[][] { { stop }, { beatOne }, { play, stop } }) {
			Ui.PLAYED.delete();
			beatOne.run();
			for (Ui.Action step : steps) {
				Thread.sleep(500);
				step.run();
			}
			// After a 300 ms settle, the length must not grow over the next 1.5 s, and it must
			// stay below one beat per step plus one; for two steps that is 3 * 176,400 bytes.
			Thread.sleep(300);
			long stopped = Ui.PLAYED.length();
			Thread.sleep(1500);
			assertEquals(stopped, Ui.PLAYED.length());
			assertTrue(stopped < (steps.length + 1) * 44100 * 4);
		}
	}

	@Test
	public void evolveMakesTheOthersMutantsOfTheChosenBeatBySettings() throws Exception {
		Ui.settings(T);
		int generation = Ui.app.generationNumber;
		// With every mutation switch off, evolving must make the other four copies of beat 2, with
		// the same mutes, pans and sound. Beat 2 itself stays the same object and the generation
		// rises by one.
		Ui.edt(() -> {
			Ui.menu.sf.muMutes.setSelected(false);
			Ui.menu.sf.muScores.setSelected(false);
			Ui.menu.sf.muPans.setSelected(false);
			Ui.menu.sf.muLevels.setSelected(false);
			Ui.menu.sf.muInstruments.setSelected(false);
			Ui.menu.sf.muVelocities.setSelected(false);
		});
		Beat chosen = Ui.beat(1);
		Ui.click(Ui.menu.ef.evolveButtons[1]);
		assertEquals(generation + 1, Ui.app.generationNumber);
		assertEquals("Generation: " + (generation + 1), Ui.menu.ef.generationLabel.getText());
		assertSame(chosen, Ui.beat(1));
		byte[] chosenAudio = Ui.played(() -> Ui.choose("Play Beat 2"), BEAT);
		for (int i : new int[] { 0, 2, 3, 4 }) {
			assertNotSame(chosen, Ui.beat(i));
			assertArrayEquals(chosen.getChanelMutes(), Ui.beat(i).getChanelMutes());
			assertArrayEquals(chosen.getPans(), Ui.beat(i).getPans(), 0);
			int n = i;
			assertArrayEquals(chosenAudio, Ui.played(() -> Ui.choose("Play Beat " + (n + 1)), BEAT));
		}

		// A mute mutation at rate 100 with density 0 must leave each other beat with exactly one
		// playing channel, and the boxes must show it. The menu evolve works on beat 2, the beat
		// just played.
		Ui.edt(() -> {
			Ui.menu.sf.muMutes.setSelected(true);
			Ui.menu.sf.muSlider.setValue(100);
			Ui.menu.sf.densitySlider.setValue(0);
		});
		Ui.choose("Play Beat 2");
		Ui.choose("Evolve Active Beat");
		assertEquals(generation + 2, Ui.app.generationNumber);
		for (int i : new int[] { 0, 2, 3, 4 }) {
			int playing = 0;
			for (int j = 0; j < 8; j++) {
				playing += Ui.app.getMuteArray(i)[j] ? 1 : 0;
				assertEquals(Ui.app.getMuteArray(i)[j], Ui.menu.ef.chanelBoxes[i][j].isSelected());
			}
			assertEquals(1, playing);
		}
	}

	@Test
	public void saveBeatWritesMixChannelsAndBeatInTheChosenFormat() throws Exception {
		Ui.settings(T);
		// A WAVE save must write the mix as a two-channel file inside a folder that sits under one
		// named saved. Its frame count must equal the played bytes divided by 4.
		Ui.edt(() -> Ui.menu.sf.saveFormatCombo.setSelectedItem("WAVE"));
		byte[] played = Ui.played(() -> Ui.choose("Play Beat 4"), BEAT);
		File[] saved = Ui.save();
		File mix = Ui.savedFile(saved, ".WAVE");
		assertTrue(mix.getParentFile().getParentFile().getName().equals("saved"));
		AudioFileFormat format = AudioSystem.getAudioFileFormat(mix);
		assertEquals(AudioFileFormat.Type.WAVE, format.getType());
		assertEquals(2, format.getFormat().getChannels());
		assertEquals(played.length / 4, format.getFrameLength());
		boolean[] mutes = Ui.app.getMuteArray(3);
		int channels = 0;
		// A channel file must exist exactly for each true mute entry, so the save holds those
		// channels plus the mix and the .musg beat file.
		for (int j = 0; j < 8; j++) {
			channels += mutes[j] ? 1 : 0;
			assertEquals(mutes[j], new File(mix.getParent(), Ui.name(mix) + "/" + Ui.name(mix) + "_ch" + j + ".WAVE").exists());
		}
		assertEquals(channels + 2, saved.length);
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(Ui.savedFile(saved, ".musg")))) {
			Beat b = (Beat) in.readObject();
			assertArrayEquals(mutes, b.getChanelMutes());
			assertArrayEquals(Ui.beat(3).getChanelInstruments(), b.getChanelInstruments());
		}
	}

	@Test
	public void openBeatMakesItBeatOneOfANewFamilyWithItsLoop() throws Exception {
		Ui.settings(T);
		// The loop sets the beat length, so beat 5 plays 6000 * 4 = 24,000 bytes rather than BEAT.
		File loop = Ui.loadLoop(6000, 1000);
		byte[] played = Ui.played(() -> Ui.choose("Play Beat 5"), 6000 * 4);
		Beat b = Ui.beat(4);
		File musg = Ui.savedFile(Ui.save(), ".musg");
		// Unloading the loop and evolving change the state that opening must replace. Opening must
		// bring the loop path back from the file and restart at generation 1, with the opened beat
		// first and four distinct beats after it.
		Ui.choose("Unload Loop");
		Ui.choose("Evolve Active Beat");
		Ui.choose("Open Beat");
		Ui.answer(musg);
		assertEquals(loop.getAbsolutePath(), Ui.app.loop);
		assertEquals(1, Ui.app.generationNumber);
		assertEquals("Generation: 1", Ui.menu.ef.generationLabel.getText());
		assertArrayEquals(b.getChanelMutes(), Ui.app.getMuteArray(0));
		assertArrayEquals(b.getChanelInstruments(), Ui.beat(0).getChanelInstruments());
		assertArrayEquals(played, Ui.played(() -> Ui.choose("Play Beat 1"), 6000 * 4));
		for (int i = 1; i < 5; i++) {
			assertNotSame(Ui.beat(0), Ui.beat(i));
		}
	}

	@Test
	public void loopSetsTheLengthAndIsMixedAtTheLoopLevelUntilUnloaded() throws Exception {
		Ui.settings(T);
		Ui.loadLoop(6000, 1000);
		// At loop level 0 the played audio must equal the _nl file written by the save, and level
		// 100 must change it. After unloading, a beat is BEAT bytes again.
		Ui.edt(() -> Ui.menu.sf.loopSlider.setValue(0));
		byte[] silentLoop = Ui.played(() -> Ui.choose("Play Beat 1"), 6000 * 4);
		assertEquals(6000 * 4, silentLoop.length);
		File[] saved = Ui.save();
		assertArrayEquals(silentLoop, Ui.audio(Ui.savedFile(saved, "_nl.AIFF")));
		Ui.edt(() -> Ui.menu.sf.loopSlider.setValue(100));
		byte[] withLoop = Ui.played(() -> Ui.choose("Play Beat 1"), 6000 * 4);
		assertFalse(Arrays.equals(silentLoop, withLoop));
		Ui.choose("Unload Loop");
		assertEquals(BEAT, Ui.played(() -> Ui.choose("Play Beat 1"), BEAT).length);
	}

	@Test
	public void settingsChooseTheDrumsAndTempoThatBeatsAreMadeWith() throws Exception {
		Ui.settings(T);
		SettingsFrame sf = Ui.menu.sf;
		// Deselecting the root path leaves no drums chosen; a new family must still replace beat
		// 1.
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) sf.tree.getModel().getRoot();
		TreePath all = new TreePath(root.getPath());
		Beat before = Ui.beat(0);
		Ui.edt(() -> sf.tree.removeSelectionPath(all));
		Ui.choose("New Beat Family");
		assertNotSame("a family without drums", before, Ui.beat(0));
		Ui.edt(() -> sf.tree.addSelectionPath(all));
		DefaultMutableTreeNode hats = null;
		// The hats folder holds two entries, and deselecting it leaves only the kick and the
		// snare, which every later beat must use.
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i).toString().equals("hats")) {
				hats = (DefaultMutableTreeNode) root.getChildAt(i);
			}
		}
		assertEquals(2, hats.getChildCount());
		TreePath folder = new TreePath(hats.getPath());
		Ui.edt(() -> sf.tree.removeSelectionPath(folder));
		List<String> drums = Arrays.asList(sf.getDrumPaths());
		assertEquals(2, drums.size());
		assertTrue(drums.contains("drums" + File.separator + "kick.wav"));
		assertTrue(drums.contains("drums" + File.separator + "snare.wav"));
		// 480 beats per minute is four times the 120 that RulesTest shows giving 88200, so a beat
		// here is 22050 frames, or 88,200 bytes.
		Ui.edt(() -> {
			sf.bpm.setSelected(true);
			sf.BPMText.setText("480");
		});
		Ui.choose("New Beat Family");
		for (int i = 0; i < 5; i++) {
			assertTrue(drums.containsAll(Arrays.asList(Ui.beat(i).getChanelInstruments())));
		}
		assertEquals(22050 * 4, Ui.played(() -> Ui.choose("Play Beat 1"), 22050 * 4).length);
	}

	@Test
	public void aboutBoxShowsTheProgramAndRegistersRefusingWrongInput() throws Exception {
		Ui.app();
		Ui.choose("About MuSingWave...");
		GNFX_AboutBox about = (GNFX_AboutBox) Ui.window(w -> w instanceof GNFX_AboutBox);
		List<String> texts = new ArrayList<>();
		Ui.edt(() -> Ui.texts(about.getContentPane(), texts));
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("MuSingWave 1.0.7",
			Ui.app.copyright_str, Ui.app.thanks_str, "Unregistered copy",
			"Register", "Purchase", "Home Page", "Close")));

		// Entering with only the first name must be refused with a fill-in message, and a wrong
		// code with an incorrect-code message, leaving the application unregistered.
		Ui.click(about.register);
		GNFX_Register register = (GNFX_Register) Ui.window(w -> w instanceof GNFX_Register);
		Ui.edt(() -> register.first.setText("Ann"));
		Ui.click(register.enter);
		assertTrue(Ui.dismiss().contains("Please fill in all fields."));
		Ui.edt(() -> {
			register.last.setText("Li");
			register.code.setText("12345");
		});
		Ui.click(register.enter);
		assertTrue(Ui.dismiss().contains("Incorrect code"));
		assertFalse(Ui.app.isRegistered());
		Ui.edt(register::dispose);
		Ui.click(about.close);
		assertFalse(about.isShowing());
	}

	@Test
	public void purchaseShowsTheVendorAddressWhereNoBrowserStarts() throws Exception {
		// Runs only where xdg-open is not on the path; purchase must then show a message that
		// gives the purchase address.
		assumeFalse(Ui.onPath("xdg-open"));
		Ui.app();
		Ui.choose("About MuSingWave...");
		GNFX_AboutBox about = (GNFX_AboutBox) Ui.window(w -> w instanceof GNFX_AboutBox);
		Ui.click(about.purchase);
		assertTrue(Ui.dismiss().contains("www.vendor.example/</font> to purchase"));
		Ui.edt(about::dispose);
	}

	@Test
	public void quitSavesThePreferencesThenExits() throws Exception {
		Ui.app();
		Ui.app.prefs.setFirst("Quitter");
		// The old preferences file is deleted first, so the file read afterwards can only have
		// come from the quit.
		new File("data/Prefs").delete();
		List<Integer> exits = new ArrayList<>();
		// The security manager allows every permission but turns System.exit into a recorded
		// status and an exception, so the test keeps running. The finally block removes it even if
		// choosing the item throws.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int status) {
				exits.add(status);
				throw new SecurityException("kept running for the test");
			}
		});
		try {
			Ui.choose("Quit MuSingWave");
		} finally {
			System.setSecurityManager(null);
		}
		// Exactly one exit must have been asked for, with status 0.
		assertEquals(Arrays.asList(0), exits);
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream("data/Prefs"))) {
			assertEquals("Quitter", ((GNFX_Prefs) in.readObject()).getFirst());
		}
	}

	@Test
	public void effectsWorkOnSampleArrays() {
		// The expected arrays fit fadeOut scaling sample i of n by (n - i) / n, giving 8, 6, 4, 2
		// from four 8s, and fadeIn scaling by i / n. They also fit echo with delay 2 and 0.5
		// adding half of sample i - 2, so the 10 at index 2 becomes 15.
		assertArrayEquals(new int[] { 8, 6, 4, 2 }, Effects.fadeOut(new int[] { 8, 8, 8, 8 }));
		assertArrayEquals(new int[] { 0, 2, 4, 6 }, Effects.fadeIn(new int[] { 8, 8, 8, 8 }));
		assertArrayEquals(new int[] { 3, 2, 1 }, Effects.backwards(new int[] { 1, 2, 3 }));
		assertArrayEquals(new int[] { 10, 0, 15, 0 }, Effects.echo(new int[] { 10, 0, 10, 0 }, 2, 0.5));
		assertArrayEquals(new int[] { 0, 4, 4, 4 }, Effects.smooth(new int[] { 0, 9, 9, 4 }));
		assertArrayEquals(new int[] { 2, 4, 3, 3, 5, 5 }, Effects.lowerOctave(new int[] { 2, 4, 6, 8, 10, 12 }));
		assertArrayEquals(new int[] { 4, 0, -4, 0 }, Effects.tremeloSine(new int[] { 4, 4, 4, 4 }, 1));
		assertArrayEquals(new int[] { 2, 4, 6, 8 }, Effects.flanger(new int[] { 1, 2, 3, 4 }, 1, 0));
		assertArrayEquals(new int[] { 1, 3, 3, 3 }, Effects.cyclicBend(new int[] { 1, 2, 3, 4 }, 1, 1));
		assertArrayEquals(new int[] { 1 }, Effects.none(new int[] { 1 }));
	}
}
