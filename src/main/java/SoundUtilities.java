import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Mixer;

public class SoundUtilities {

	/** 
	 * Converts those 2 bytes to a signed integer (PCM_SIGNED sound).
	 * @param left The byte representing the most significant bits.
	 * @param right The byte representing the least significant bits.
	 * @return int representing that value.
	*/
	public static int bytesToInt(byte left, byte right) {
		return bytesToShort(left, right);
	} // end bytesToInt

	/** 
	 * Converts those 2 bytes to a signed short (PCM_SIGNED sound).
	 * @param left The byte representing the most significant bits.
	 * @param right The byte representing the least significant bits.
	 * @return short representing that value.
	*/
	public static short bytesToShort(byte left, byte right) {
		short l = left;
		short r = right;
		// Clears the sign extension from widening the byte, e.g. 0xFE becomes 254 rather than -2.
		r &= 0xff;
		// (0xFF, 0xFE) gives 0xFF00 | 0x00FE = -2, and (0x12, 0x34) gives 4660.
		l <<= 8; // keeps the sign
		return ((short) (l | r));
	} // end bytesToShort

	/** 
	 * Converts those 2 bytes to a signed short (PCM_SIGNED sound).
	 * @param ints containing bytes to be converted.
	 * @return short representing that value.
	*/
	public static short bytesToShort(int left, int right) {
		// Only the low 8 bits of each int are used.
		return (bytesToShort((byte) left, (byte) right));
	} // end bytesToShort

	/** 
	 * Converts an short to an array of bytes (PCM_SIGNED sound).
	 * @param s short int to be converted.
	 * @return bytes representing that value.
	*/
	public static byte[] shortToBytes(short s) {
		// Big-endian order, high byte first: -2 gives {0xFF, 0xFE}. The cast into bytes[1] keeps
		// the low 8 bits.
		byte[] bytes = new byte[2];
		short l = s;
		short r = s;
		l >>= 8; //keeps sign
		bytes[0] = (byte) l;
		bytes[1] = (byte) r;
		return bytes;
	} // end shortToBytes

	/** Returns the number of bits needed to hold q as a signed value. */
	public static int whichBitIndex(int q) {
		int answer = 0;
		if (q == 0) {
			answer = 0;
		}
		if (q == -1) {
			answer = 1;
		}
		// Finds the x whose range holds q. q = 5 is in [4, 8) at x = 3 and gives 4, and q = -2
		// gives 2. Values below -2^18 or at 2^18 and above match nothing and return 0, as q = 0
		// does.
		for (int x = 1; x <= 18; x++) {
			if ((-Math.pow(2, x) <= q && -Math.pow(2, x - 1) > q)
				|| (Math.pow(2, x - 1) <= q && Math.pow(2, x) > q)) {
				answer = x + 1;
				break;
			}

		}
		return answer;
	} // end whichBitIndex

	/**
	 * Converts an AudioInputStream which is of 16-bit depth to an array of int values
	 * @param ourSoundFile the AudioInputStream to read.
	 * @return array containing values of that sound.
	 */
	public static int[] audioInputStreamToIntArray(AudioInputStream ourSoundFile) {

		AudioFormat format = ourSoundFile.getFormat();
		long frameSize = format.getFrameSize();
		long frames = ourSoundFile.getFrameLength();
		int available = 0;

		try {
			available = ourSoundFile.available();
		} catch (IOException e) {
		}
		byte[] buffer = new byte[2]; //Assuming 16 bit depth
		// One int per 16-bit sample, channels interleaved. Stereo with frame size 4 gives 2 bytes
		// per sample, so 1000 available bytes give 500 entries. If available() throws, the array
		// is empty.
		int[] sampleArray =
			new int[(int) (available / (frameSize / format.getChannels()))];
		BufferedInputStream ourBufferedSoundFile =
			new BufferedInputStream(ourSoundFile);

		// Big-endian data has the high byte first, so the other branch swaps the pair.
		if (format.isBigEndian()) {
			for (int i = 0; i < sampleArray.length; i++) {
				try {
					ourBufferedSoundFile.read(buffer);
				} catch (Exception e) {
					break;
				}
				sampleArray[i] = bytesToInt(buffer[0], buffer[1]);
			}
		} else {
			for (int i = 0; i < sampleArray.length; i++) {
				try {
					ourBufferedSoundFile.read(buffer);
				} catch (Exception e) {
					break;
				}
				sampleArray[i] = bytesToInt(buffer[1], buffer[0]);
			}
		}

		try {
			ourSoundFile.close();
		} catch (Exception e) {
		}

		return sampleArray;
	} // end audioInputStreamToIntArray

	/**
	 * Returns the array scaled down if there was clipping.
	 * @param int[] in.
	 * @return int[] out, avoided clipping.
	 */
	public static int[] avoidClipping(int[] in) {
		// Scales the given array in place and returns it. Only a peak magnitude of 32767 or more
		// triggers scaling by 32767/peak: peak 65534 gives ratio 0.5, so 40000 becomes 20000. The
		// cast truncates toward zero.
		double max = 0;
		double shortMax = Short.MAX_VALUE;
		for (int i = 0; i < in.length; i++) {
			if (Math.abs(in[i]) > max) {
				max = Math.abs(in[i]);
			}
		}
		if (max >= shortMax) {
			System.out.println("avoidClipping activated");
			double ratio = shortMax / max;
			for (int i = 0; i < in.length; i++) {
				in[i] = (int) (in[i] * ratio);
				if (in[i] > Short.MAX_VALUE) {
					in[i] = Short.MAX_VALUE;
				}
				if (in[i] < Short.MIN_VALUE) {
					in[i] = Short.MIN_VALUE;
				}
			}
			return in;

		}
		return in;

	} // end avoidClipping

	/** 
	 * Converts integer array to a byte array for 16-bit sound (PCM_SIGNED sound).
	 * @param array of int values for those bytes.
	 * @return array of bytes representing the sound.
	 */
	public static byte[] intArrayToByteArray(int[] in) {
		// The caller's array is rescaled in place before conversion. Output is two big-endian
		// bytes per sample.
		byte[] out = new byte[in.length * 2];
		in = avoidClipping(in);
		byte[] buffer = new byte[2];
		for (int i = 0; i < in.length; i++) {
			buffer = shortToBytes((short) in[i]);
			out[i * 2] = buffer[0];
			out[i * 2 + 1] = buffer[1];
		}
		return out;
	} // end intArrayToByteArray

	/**
	 * Converts an integer array to an InputAudioStream with one avoid clipping.
	 * @param in Integer array.
	 * @param format the audio format.
	 * @return AudioInputStream adjusted to avoid clipping.
	 */
	public static AudioInputStream intArrayToAudioInputStream(
		int[] in,
		AudioFormat format) {
		// The bytes are 16-bit big-endian, so format must describe that.
		byte[] byteArray = intArrayToByteArray(in);
		ByteArrayInputStream byteStream = new ByteArrayInputStream(byteArray);
		AudioInputStream out =
			new AudioInputStream(byteStream, format, byteArray.length / format.getFrameSize());
		return out;
	} // end intArrayToAudioInputStream

	/** Prints available mixers for debugging */
	public static void printMixers() {
		Mixer.Info[] mixerInfo = AudioSystem.getMixerInfo();
		for (int i = 0; i < mixerInfo.length; i++) {
			System.out.println(mixerInfo[i].getName());
			System.out.println(mixerInfo[i].getVersion());
			System.out.println(mixerInfo[i].getVendor());
			System.out.println(mixerInfo[i].getDescription());
			System.out.println();
		}
	}
} //end SoundUtilities
