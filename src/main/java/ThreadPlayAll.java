/*
 * Plays every rendered beat in order on its own thread, calling ef.showBeat before each beat's
 * repeats. stopPlaying sets the volatile stop flag from another thread. run checks the flag
 * between beats and play checks it between chunks, so playback ends after the chunk already being
 * written.
 */
import javax.sound.sampled.SourceDataLine;

public class ThreadPlayAll extends Thread {

	MuSingWave application;
	int[][] renderedBeatArray;
	int repeats;
	SourceDataLine theSDL;
	EvolveFrame ef;
	volatile boolean stop = false;

	public ThreadPlayAll(
		MuSingWave app,
		int[][] newRenderedBeatArray,
		int newRepeats,
		SourceDataLine newTheSDL,
		EvolveFrame newEf) {
		application = app;
		renderedBeatArray = newRenderedBeatArray;
		repeats = newRepeats;
		theSDL = newTheSDL;
		ef = newEf;
	}

	public void run() {
		for (int i = 0; i < renderedBeatArray.length; i++) {
			if (!stop) {
				ef.showBeat(i);
				// This loop does not test stop, but once stop is set play writes nothing.
				for (int j = 0; j < repeats; j++) {
					theSDL.start();
					play(renderedBeatArray[i]);
				}
			}
		}
	}

	private void play(int[] in) {

		byte[] out = SoundUtilities.intArrayToByteArray(in);
		int playBufferSize = 65536;
		int chunkNumber = out.length / playBufferSize;
		// Equals out.length % playBufferSize; for example, 150000 bytes leaves 18928 after two
		// chunks.
		int remainderLength = out.length - playBufferSize * chunkNumber;
		try {

			for (int j = 0; j < chunkNumber && !stop; j++) {
				theSDL.write(out, j * playBufferSize, playBufferSize);
			}
			if (!stop) {
				theSDL.write(out, chunkNumber * playBufferSize, remainderLength);
			}
			return;

		} catch (OutOfMemoryError e) {
			application.showError(
				"Program out of memory.  Try quitting and restarting.");
		} catch (Exception e) {
			application.showError(
				"Play canceled; audio line could not open.\n\n"
					+ e.getMessage());
			e.printStackTrace();
		}

	}
	public void stopPlaying() {
		stop = true;
	}
}
