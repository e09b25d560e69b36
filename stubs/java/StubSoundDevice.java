/*
 * Stand-in for a sound card: a mixer provider whose one mixer gives SourceDataLines for 16-bit
 * signed PCM. A line plays nothing aloud; write takes as long as the audio lasts while the line
 * is started, and returns at once once it is stopped or flushed. When the system property
 * stub.sound.out names a file, every line appends the bytes written to it to that file.
 */
import java.io.FileOutputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class StubSoundDevice extends MixerProvider {

	static final Mixer.Info MIXER_INFO =
		new Mixer.Info("Stand-in sound device", "stubs", "Plays into a file", "1") { };

	static final DataLine.Info LINE_INFO = new DataLine.Info(SourceDataLine.class,
		new AudioFormat[] { pcm16(true), pcm16(false) },
		AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);

	static final Device DEVICE = new Device();

	static AudioFormat pcm16(boolean bigEndian) {
		int any = AudioSystem.NOT_SPECIFIED;
		return new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, any, 16, any, any, any, bigEndian);
	}

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { MIXER_INFO };
	}

	public Mixer getMixer(Mixer.Info info) {
		if (!MIXER_INFO.equals(info)) {
			throw new IllegalArgumentException("Not this provider's mixer: " + info);
		}
		return DEVICE;
	}

	/** Nothing to open, control or synchronize: the lines are the device's only work. */
	static class Device extends Basic implements Mixer {
		Device() {
			super(new Line.Info(Mixer.class));
		}

		public Mixer.Info getMixerInfo() {
			return MIXER_INFO;
		}

		public Line.Info[] getSourceLineInfo() {
			return new Line.Info[] { LINE_INFO };
		}

		public Line.Info[] getTargetLineInfo() {
			return new Line.Info[0];
		}

		public Line.Info[] getSourceLineInfo(Line.Info info) {
			return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
		}

		public Line.Info[] getTargetLineInfo(Line.Info info) {
			return new Line.Info[0];
		}

		public boolean isLineSupported(Line.Info info) {
			return info.matches(LINE_INFO);
		}

		public Line getLine(Line.Info info) {
			if (!isLineSupported(info)) {
				throw new IllegalArgumentException("Unsupported line: " + info);
			}
			AudioFormat[] formats = ((DataLine.Info) info).getFormats();
			return new Output(formats.length > 0 ? formats[0] : null);
		}

		public int getMaxLines(Line.Info info) {
			return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
		}

		public Line[] getSourceLines() {
			return new Line[0];
		}

		public Line[] getTargetLines() {
			return new Line[0];
		}

		public void synchronize(Line[] lines, boolean maintainSync) {
			throw new IllegalArgumentException("Synchronization is not supported");
		}

		public void unsynchronize(Line[] lines) {
		}

		public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
			return false;
		}
	}

	/** A line that takes the audio's time to play and optionally records it. */
	static class Output extends Basic implements SourceDataLine {
		private AudioFormat format;
		private boolean running = false;
		private boolean writing = false;
		private long flushes = 0;

		Output(AudioFormat format) {
			super(LINE_INFO);
			this.format = format;
		}

		public void open(AudioFormat newFormat, int bufferSize) {
			open(newFormat);
		}

		public void open(AudioFormat newFormat) {
			format = newFormat;
			open();
		}

		/**
		 * Unlike a real SourceDataLine, write never blocks for buffer space and needs no open or
		 * started line; before start or after stop it returns at once.
		 */
		public int write(byte[] b, int off, int len) {
			record(b, off, len);
			double seconds = len / (double) format.getFrameSize() / format.getSampleRate();
			long end = System.nanoTime() + (long) (seconds * 1e9);
			synchronized (this) {
				long flushesBefore = flushes;
				writing = true;
				try {
					long left;
					while (running && flushes == flushesBefore
							&& (left = end - System.nanoTime()) > 0) {
						wait(left / 1000000 + 1);
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				} finally {
					writing = false;
				}
			}
			return len;
		}

		private static void record(byte[] b, int off, int len) {
			String out = System.getProperty("stub.sound.out");
			if (out == null) {
				return;
			}
			synchronized (StubSoundDevice.class) {
				try (FileOutputStream file = new FileOutputStream(out, true)) {
					file.write(b, off, len);
				} catch (IOException e) {
					throw new IllegalStateException("Cannot record to " + out, e);
				}
			}
		}

		public synchronized void start() {
			running = true;
		}

		public synchronized void stop() {
			running = false;
			notifyAll();
		}

		public synchronized void flush() {
			flushes++;
			notifyAll();
		}

		/**
		 * This drain returns at once, whereas a real line's drain blocks until its queued data has
		 * played.
		 */
		public void drain() {
		}

		public synchronized boolean isRunning() {
			return running;
		}

		public synchronized boolean isActive() {
			return running && writing;
		}

		public AudioFormat getFormat() {
			return format;
		}

		public int getBufferSize() {
			return AudioSystem.NOT_SPECIFIED;
		}

		/**
		 * available always gives 0, where a real line reports its free buffer bytes, so code that
		 * writes only that much writes nothing here.
		 */
		public int available() {
			return 0;
		}

		/**
		 * Positions stay at 0, while a real line counts the frames it has played.
		 */
		public int getFramePosition() {
			return 0;
		}

		public long getLongFramePosition() {
			return 0;
		}

		public long getMicrosecondPosition() {
			return 0;
		}

		public float getLevel() {
			return AudioSystem.NOT_SPECIFIED;
		}
	}

	/** The Line members both kinds share: open or closed, with no controls or listeners. */
	abstract static class Basic implements Line {
		private final Line.Info info;
		private boolean open = false;

		Basic(Line.Info info) {
			this.info = info;
		}

		public Line.Info getLineInfo() {
			return info;
		}

		public void open() {
			open = true;
		}

		public void close() {
			open = false;
		}

		public boolean isOpen() {
			return open;
		}

		public Control[] getControls() {
			return new Control[0];
		}

		public boolean isControlSupported(Control.Type control) {
			return false;
		}

		public Control getControl(Control.Type control) {
			throw new IllegalArgumentException("No controls: " + control);
		}

		/**
		 * Listeners are ignored, so none gets the OPEN, START or STOP events a real line sends.
		 */
		public void addLineListener(LineListener listener) {
		}

		public void removeLineListener(LineListener listener) {
		}
	}
}
