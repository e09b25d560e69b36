/** 
 * Bunch of effects for audio mutation 
 * 
 */
public class Effects {

	Effects () {
	}

	/**
	 * Most effects work on the given array in place and return it, while backwards, flanger and
	 * cyclicBend return new arrays.
	 */
	public static int[] none(final int[] in) {
		return in;
	}

	public static int[] fadeIn(final int[] in) {
		final double doubleLength = in.length;
		for (int i = 0; i < in.length; i++) {
			// The gain rises linearly from 0 at the first sample to (n-1)/n at the last.
			final double factor = i / doubleLength;
			in[i] = (int) (in[i] * factor);

		}
		return in;
	}

	public static int[] fadeOut(final int[] in) {
		final double doubleLength = in.length;
		for (int i = 0; i < in.length; i++) {
			// The gain falls from 1 at the first sample to 1/n at the last.
			final double factor = (doubleLength - i) / doubleLength;
			in[i] = (int) (in[i] * factor);
		}
		return in;
	}

	public static int[] echo(final int[] in, final int numOfEchoes,
			final double decay) {

		// For 1000 samples and 4 echoes the delay is 250 samples; a count of 0 throws
		// ArithmeticException.
		final int delay = in.length / numOfEchoes;

		for (int i = delay; i < in.length; i++) {

			// Because the work is done in place, samples that already hold an echo feed later
			// ones, so each echo repeats with decay applied again.
			in[i] = in[i] + (int) (decay * in[i - delay]);

		}

		return in;
	}

	public static int[] smooth(final int[] in) {
		for (int i = 1; i < in.length - 1; i++) {
			// The previous sample has already been smoothed, so smoothing carries forward along
			// the array.
			in[i] = (int) ((in[i - 1] + in[i + 1]) / 2.0);
		}
		return in;
	}

	public static int[] backwards(final int[] in) {

		final int[] out = new int[in.length];
		for (int i = 0; i < in.length; i++) {
			out[i] = in[in.length - (i + 1)];
		}
		return out;
	}

	public static int[] flanger(final int[] in, final int cycles,
			final int swishDepth) {
		final int[] out = new int[in.length];

		System.arraycopy(in, 0, out, 0, in.length);

		final double depth = swishDepth;

		final double dLength = in.length;
		final double dCycles = cycles;
		for (int i = 0; i < in.length; i++) {

			// Over the whole array the read offset swings sinusoidally between -depth and +depth
			// for the given number of cycles.
			int offset = (int) Math.round(depth
					* Math.sin(Math.PI * i * dCycles * 2 / dLength));

			// Offsets that would read past the end fall back to the current sample.
			if ((i + offset) >= in.length) {
				offset = 0;
			}

			// Adds a shifted copy onto the original, so the signal can reach twice its input
			// amplitude.
			out[i] += in[i + offset];
		}

		return out;
	}

	public static int[] cyclicBend(final int[] in, final int cycles,
			final int swishDepth) {
		final int[] out = new int[in.length];

		final double depth = swishDepth;

		final double dLength = in.length;
		final double dCycles = cycles;
		for (int i = 0; i < in.length; i++) {

			int offset = (int) Math.round(depth
					* Math.sin(Math.PI * i * dCycles * 2 / dLength));

			if ((i + offset) >= in.length) {
				offset = 0;
			}

			out[i] = in[i + offset];
		}

		return out;
	}

	public static int[] tremeloSine(final int[] in, final int cycles) {
		final double dLength = in.length;
		final double dCycles = cycles;
		for (int i = 0; i < in.length; i++) {

			// Cosine starts the gain at full amplitude and passes through silence twice per cycle.
			final int sample = (int) Math.round(in[i]
					* Math.cos(Math.PI * i * dCycles * 2 / dLength));
			in[i] = sample;
		}

		return in;
	}

	public static int[] lowerOctave(final int[] in) {

		// stops at index 2 so that in[i / 2 - 1] stays inside the array
		for (int i = in.length - 1; i >= 2; i--) {
			// The loop runs downward because i/2 and i/2-1 are below i and so still hold their
			// original values; this stretches the first half of the array over the whole length.
			in[i] = (in[i / 2] + in[i / 2 - 1]) / 2;

		}
		return in;
	}

}
