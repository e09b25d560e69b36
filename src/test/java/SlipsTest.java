/*
 * Guards three results. A new family must make beat 1 active for saving, evolving and playing.
 * Beats saved under 3/4 and 5/4 must open, play as before and keep their signature through
 * evolution, and saved AIFF, AU and WAVE files must hold as many frames as they claim.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.util.Arrays;

import javax.sound.sampled.AudioSystem;

import org.junit.Test;

/** Wrong results once given by the active beat index, rhythms' time signatures and saved lengths. */
public class SlipsTest {

	static final int T = 4410;

	@Test
	public void newFamilyMakesBeatOneActiveForSaveEvolveAndPlay() throws Exception {
		Ui.settings(T);
		Ui.played(() -> Ui.choose("Play Beat 3"), T * 4);
		Ui.choose("New Beat Family");
		// The save right after a new family must hold beat 1 rather than beat 3, which was active
		// before; beat 3 must sound different, or the comparison would prove nothing.
		byte[] saved = Ui.audio(Ui.savedFile(Ui.save(), ".AIFF"));
		byte[] one = Ui.played(() -> Ui.choose("Play Beat 1"), T * 4);
		assertArrayEquals(one, saved);
		byte[] three = Ui.played(() -> Ui.choose("Play Beat 3"), T * 4);
		assertFalse(Arrays.equals(one, three));

		// Evolving right after a new family must use beat 1 as the parent, so its mute array stays
		// the same object.
		Ui.choose("New Beat Family");
		Ui.choose("Play Beat 3");
		Ui.choose("New Beat Family");
		boolean[] first = Ui.app.getMuteArray(0);
		Ui.choose("Evolve Active Beat");
		assertSame(first, Ui.app.getMuteArray(0));
	}

	@Test
	public void beatsSavedInOtherTimeSignaturesOpenPlayAndEvolve() throws Exception {
		Ui.settings(T);
		for (String signature : new String[] { "3/4", "5/4" }) {
			Ui.edt(() -> Ui.menu.sf.timeSignature.setSelectedItem(signature));
			Ui.choose("New Beat Family");
			byte[] before = Ui.played(() -> Ui.choose("Play Beat 1"), T * 4);
			File musg = Ui.savedFile(Ui.save(), ".musg");
			Ui.edt(() -> Ui.menu.sf.timeSignature.setSelectedItem("4/4"));
			Ui.choose("New Beat Family");
			Ui.choose("Open Beat");
			Ui.answer(musg);
			assertArrayEquals(signature, before, Ui.played(() -> Ui.choose("Play Beat 1"), T * 4));
			for (int evolutions = 0; evolutions < 5; evolutions++) {
				Ui.choose("Evolve Beat 1");
			}
			// The leading digit is the beats per measure: 3/4 gives 3 beats and 12 steps per
			// rhythm, and 5/4 gives 5 beats and 20 steps.
			int beats = signature.charAt(0) - '0';
			for (int i = 1; i < 5; i++) {
				for (Rhythm r : Ui.beat(i).getChanels()) {
					assertEquals(beats, r.getTimeSignature());
					assertEquals(beats * 4, r.getScore().length);
				}
			}
			// Whatever the signature, beat 5 must still be T * 4 bytes long.
			assertEquals(T * 4, Ui.played(() -> Ui.choose("Play Beat 5"), T * 4).length);
		}
	}

	@Test
	public void savedFilesHoldTheFramesTheyClaim() throws Exception {
		Ui.settings(T);
		for (String format : new String[] { "AIFF", "AU", "WAVE" }) {
			Ui.edt(() -> Ui.menu.sf.saveFormatCombo.setSelectedItem(format));
			File[] saved = Ui.save();
			for (File f : saved) {
				if (f.getName().endsWith("." + format)) {
					// Each mix must claim T frames and hold T times its frame size in bytes.
					assertEquals(f.getName(), T, AudioSystem.getAudioFileFormat(f).getFrameLength());
					int frameSize = AudioSystem.getAudioFileFormat(f).getFormat().getFrameSize();
					assertEquals(f.getName(), T * frameSize, Ui.audio(f).length);
				}
			}
		}
	}
}
