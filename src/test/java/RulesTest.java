/*
 * Checks the model and utility rules directly. These are that a beat keeps a playing channel, that
 * mutation keeps levels and velocities in range, how density picks hit steps, tempo parsing and
 * its fallback, and registration refusals. They also cover 16-bit sample conversion in both byte
 * orders, clipping avoidance and the file filters. Each test uses fixed seeds or inputs, so a
 * failure message names the case that broke.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules, branches and error paths that the jobs rest on. */
public class RulesTest {

	static final String[] DRUMS = { "drums/kick.wav", "drums/snare.wav" };

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void aBeatAlwaysHasAPlayingChannel() {
		// For each of 200 seeds a new beat must have at least one true mute entry, and a mutation
		// with only the mute switch on must leave exactly one.
		for (long seed = 0; seed < 200; seed++) {
			Beat b = new Beat(seed, DRUMS, null, 0, 20, 4);
			assertTrue("made " + seed, playing(b) >= 1);
			b.mutate(100, 0, 20, null, true, false, false, false, false, false, false);
			assertEquals("mutated " + seed, 1, playing(b));
		}
	}

	static int playing(Beat b) {
		int n = 0;
		for (boolean m : b.getChanelMutes()) {
			n += m ? 1 : 0;
		}
		return n;
	}

	@Test
	public void mutationKeepsLevelsAndVelocitiesInBounds() {
		Beat b = new Beat(7, DRUMS, null, 50, 20, 4);
		// Over 300 rounds of level and velocity mutation, every level must stay within 0.25 to 4
		// and every velocity at most 127.
		for (int i = 0; i < 300; i++) {
			b.mutate(100, 50, 20, null, false, false, false, false, true, true, false);
			for (double level : b.getLevels()) {
				assertTrue(level >= 0.25 && level <= 4);
			}
			for (Rhythm r : b.getChanels()) {
				for (int v : r.getVelocities()) {
					assertTrue(v <= 127);
				}
			}
		}
	}

	@Test
	public void densityZeroPlaysOnlyTheFirstHitAndHundredFillsEveryPattern() {
		for (long seed = 0; seed < 50; seed++) {
			// A pattern has no hits at density 0 and all four at 100. A 4-beat rhythm has 16
			// steps; at density 0 only the first step of each group of four may hit and step 0
			// always does, while at 100 every group's first step hits.
			assertArrayEquals(new boolean[4], new Pattern(seed, 0).returnArray());
			assertArrayEquals(new boolean[] { true, true, true, true }, new Pattern(seed, 100).returnArray());
			boolean[] sparse = new Rhythm(seed, 4, 0).getScore();
			boolean[] full = new Rhythm(seed, 4, 100).getScore();
			assertTrue(sparse[0]);
			for (int s = 0; s < 16; s++) {
				assertTrue(!sparse[s] || s % 4 == 0);
				assertTrue(full[s] || s % 4 != 0);
			}
		}
	}

	@Test
	public void tempoInBeatsPerMinuteInSamplesAndOnUnparsableText() throws Exception {
		SettingsFrame sf = new SettingsFrame(Ui.app());
		Ui.edt(() -> {
			// 120 beats per minute must give 88200, and text that does not parse gives 352800 in
			// either unit. In samples mode an integer is used as it stands, and repeats are read
			// back from the combo.
			sf.setTimeSignature();
			sf.BPMText.setText("120");
			assertEquals(88200, sf.getTempo());
			sf.BPMText.setText("abc");
			assertEquals(352800, sf.getTempo());
			sf.samples.setSelected(true);
			sf.BPMText.setText("1234");
			assertEquals(1234, sf.getTempo());
			sf.BPMText.setText("12.5");
			assertEquals(352800, sf.getTempo());
			sf.repeats.setSelectedItem("8");
			assertEquals(8, sf.getRepeats());
		});
		sf.dispose();
	}

	@Test
	public void registrationRefusesAWrongCodeAndEmptyNames() {
		// A wrong code, or an empty first or last name, must each leave the preferences
		// unregistered.
		GNFX_Prefs prefs = new GNFX_Prefs(9679053L);
		assertFalse(prefs.isRegistered());
		prefs.setFirst("Ann");
		prefs.setLast("Li");
		prefs.setCode("1234567");
		assertFalse(prefs.isRegistered());
		prefs.setFirst("");
		assertFalse(prefs.isRegistered());
		prefs.setFirst("Ann");
		prefs.setLast("");
		assertFalse(prefs.isRegistered());
	}

	@Test
	public void sampleConversionsBothWaysAndBothByteOrders() throws Exception {
		// 0xFF then 0xFE, read high byte first, give 0xFFFE, which is -2 as a signed short; 0x12
		// then 0x34 give 0x1234, which is 4660.
		assertEquals(-2, SoundUtilities.bytesToShort((byte) 0xFF, (byte) 0xFE));
		assertEquals(4660, SoundUtilities.bytesToInt((byte) 0x12, (byte) 0x34));
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xFE }, SoundUtilities.shortToBytes((short) -2));
		int[] samples = { 0, 1, -1, 32766, -32767, 4660 };
		byte[] big = SoundUtilities.intArrayToByteArray(samples.clone());
		// Each sample becomes two bytes with the high byte first: 32766 is 0x7FFE, so 127 then -2,
		// and -32767 is 0x8001, so -128 then 1.
		assertArrayEquals(new byte[] { 0, 0, 0, 1, -1, -1, 127, -2, -128, 1, 0x12, 0x34 }, big);
		byte[] little = new byte[big.length];
		// Swapping each byte pair gives the little-endian form, which must decode to the same
		// samples when read with a little-endian format.
		for (int i = 0; i < big.length; i += 2) {
			little[i] = big[i + 1];
			little[i + 1] = big[i];
		}
		assertArrayEquals(samples, read(big, true));
		assertArrayEquals(read(big, true), read(little, false));
	}

	/**
	 * Wraps the bytes as a 44.1 kHz, 16-bit, signed mono stream whose frame count is half the byte
	 * count.
	 */
	static int[] read(byte[] bytes, boolean bigEndian) {
		AudioFormat mono = new AudioFormat(44100f, 16, 1, true, bigEndian);
		return SoundUtilities.audioInputStreamToIntArray(
			new AudioInputStream(new ByteArrayInputStream(bytes), mono, bytes.length / 2));
	}

	@Test
	public void avoidClippingScalesOnlyPeaksAtOrAboveFullScale() {
		// Peaks below full scale pass unchanged. A peak of 65534 halves everything, so 40000
		// becomes 20000 and -65534 becomes -32767.
		assertArrayEquals(new int[] { 100, -32766 }, SoundUtilities.avoidClipping(new int[] { 100, -32766 }));
		assertArrayEquals(new int[] { 20000, -32767, 0 }, SoundUtilities.avoidClipping(new int[] { 40000, -65534, 0 }));
	}

	@Test
	public void fileFiltersAcceptTheirFilesAndFolders() throws Exception {
		File folder = dir.newFolder("beats");
		AudioFileFilter audio = new AudioFileFilter();
		MusgFilter musg = new MusgFilter();
		// Audio extensions are matched whatever their case, both filters accept folders, and the
		// musg filter refuses a .wav.
		for (String name : new String[] { "a.WAV", "b.aiff", "c.aif", "d.aifc", "e.au", "f.wave" }) {
			assertTrue(name, audio.accept(dir.newFile(name)));
		}
		assertTrue(musg.accept(dir.newFile("g.MuSg")));
		assertTrue(audio.accept(folder));
		assertTrue(musg.accept(folder));
		File text = dir.newFile("h.txt");
		assertFalse(audio.accept(text));
		assertFalse(musg.accept(text));
		assertFalse(musg.accept(new File(folder, "i.wav")));
		File locked = dir.newFile("j.wav");
		// With all permissions removed, the audio filter must accept the file exactly when it is
		// still readable, so the check holds whether or not the test runs as root.
		Files.setPosixFilePermissions(locked.toPath(), java.util.Collections.emptySet());
		assertEquals(locked.canRead(), audio.accept(locked));
	}
}
