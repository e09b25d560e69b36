/*
 * Plays one sample array through a SourceDataLine on its own thread, repeats times. Each pass
 * converts the samples to 16-bit bytes and writes them in 65536-byte chunks, and failures are
 * reported through application.showError. The volatile stop flag is read before each pass.
 */
import javax.sound.sampled.SourceDataLine;

public class ThreadPlay extends Thread {
	MuSingWave application;
	int[] in;
	int repeats;
	SourceDataLine theSDL;
	volatile boolean stop = false;
	public ThreadPlay(
		MuSingWave app,
		int[] newIn,
		int newRepeats,
		SourceDataLine newTheSDL) {
		application = app;
		in = newIn;
		repeats = newRepeats;
		theSDL = newTheSDL;
	}
	public void run() {
		for (int i = 0; i < repeats; i++) {
			if (!stop) {
				theSDL.start();
				play(in);
			}
		}
	}

	/**
	 * For example, 150000 bytes gives two full chunks and a final write of 18928 bytes; each write
	 * blocks until the line accepts the data.
	 */
	private void play(int[] in) {

		byte[] out = SoundUtilities.intArrayToByteArray(in);
		int playBufferSize = 65536;
		int chunkNumber = out.length / playBufferSize;
		int remainderLength = out.length % playBufferSize;

		try {
			theSDL.start();
			for (int j = 0; j < chunkNumber; j++) {
				theSDL.write(out, j * playBufferSize, playBufferSize);
			}
			theSDL.write(out, chunkNumber * playBufferSize, remainderLength);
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
}
