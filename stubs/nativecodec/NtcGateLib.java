// Stand-in for the native library lib_ntc_gate.so that com.garreno.ntc.audio.recorder.NTCGate
// loads (System.loadLibrary("_ntc_gate")) and calls through its native methods; the library can't
// be had. Under Robolectric, a shadow of NTCGate (test sources) hands the native methods that the
// app calls to the methods here: getNTCGate -> open, initNpShort -> initNoiseProfile,
// throughNTC -> process, closeNTCGate -> close. The work, in plain Java: a noise gate on the
// microphone (its floor learnt from the warm-up frames), an optional suppression of the
// accompaniment that leaks from the speaker into the microphone, and the mix of the gated voice
// into the accompaniment.
package nativecodec;

import java.util.HashMap;
import java.util.Map;

public class NtcGateLib {

	/** One open gate. */
	static final class Gate {
		final int frameSize;
		final int sampleRate;
		double noiseRms = 0;
		int noiseFrames = 0;
		double gain = 0;

		Gate(int frameSize, int sampleRate) {
			this.frameSize = frameSize;
			this.sampleRate = sampleRate;
		}
	}

	/** The gate opens when the voice is this many times louder (RMS) than the noise floor. */
	static final double OPEN_RATIO = 2.0;

	private static final Map<Integer, Gate> gates = new HashMap<Integer, Gate>();
	private static int nextHandle = 1;

	/**
	 * Opens a gate for frames of frameSize samples at sampleRate and returns its handle. fps is
	 * taken as given and not used.
	 */
	public static synchronized int open(int frameSize, int fps, int sampleRate) {
		int handle = nextHandle++;
		gates.put(handle, new Gate(frameSize, sampleRate > 0 ? sampleRate : 44100));
		return handle;
	}

	public static synchronized void close(int handle) {
		gates.remove(handle);
	}

	private static synchronized Gate gate(int handle) {
		Gate gate = gates.get(handle);
		if (gate == null) {
			throw new IllegalArgumentException("no open gate with handle " + handle);
		}
		return gate;
	}

	/**
	 * Learns the noise floor from a frame of microphone input taken before the song starts: the
	 * floor is the mean RMS of all such frames.
	 */
	public static void initNoiseProfile(int handle, short[] mic) {
		Gate gate = gate(handle);
		double rms = rms(mic, mic.length);
		gate.noiseRms = (gate.noiseRms * gate.noiseFrames + rms) / (gate.noiseFrames + 1);
		gate.noiseFrames++;
	}

	/**
	 * Mixes one frame: mic holds mono voice samples, accompaniment and out interleaved stereo
	 * (two shorts per mic sample). Unless leakOff (a headset is on, so the speaker can't reach
	 * the microphone), the part of the voice that follows the accompaniment is taken out first
	 * (a one-tap least-squares fit). The voice then passes the gate, whose gain rises over
	 * attack seconds and falls over release seconds (0 = at once), and is added to both
	 * channels, clipped to 16 bits. Returns the level of the gated voice in dB (20 log10 of its
	 * mean magnitude, 0 for silence), the scale of the score file's levels.
	 */
	public static int process(int handle, short[] mic, short[] accompaniment, short[] out,
			float attack, float release, boolean leakOff) {
		Gate gate = gate(handle);
		int n = Math.min(mic.length, Math.min(accompaniment.length / 2, out.length / 2));

		double[] voice = new double[n];
		for (int i = 0; i < n; i++) {
			voice[i] = mic[i];
		}
		if (!leakOff) {
			double dot = 0, energy = 0;
			for (int i = 0; i < n; i++) {
				double acc = (accompaniment[2 * i] + accompaniment[2 * i + 1]) / 2.0;
				dot += voice[i] * acc;
				energy += acc * acc;
			}
			double leak = energy > 0 ? Math.max(0, Math.min(1, dot / energy)) : 0;
			for (int i = 0; i < n; i++) {
				voice[i] -= leak * (accompaniment[2 * i] + accompaniment[2 * i + 1]) / 2.0;
			}
		}

		double sum = 0;
		for (int i = 0; i < n; i++) {
			sum += voice[i] * voice[i];
		}
		double voiceRms = n > 0 ? Math.sqrt(sum / n) : 0;
		double target = voiceRms > Math.max(gate.noiseRms * OPEN_RATIO, 1.0) ? 1.0 : 0.0;
		double up = attack > 0 ? 1.0 / (attack * gate.sampleRate) : 1.0;
		double down = release > 0 ? 1.0 / (release * gate.sampleRate) : 1.0;

		double level = 0;
		for (int i = 0; i < n; i++) {
			if (gate.gain < target) {
				gate.gain = Math.min(target, gate.gain + up);
			} else if (gate.gain > target) {
				gate.gain = Math.max(target, gate.gain - down);
			}
			double v = voice[i] * gate.gain;
			level += Math.abs(v);
			out[2 * i] = clip(accompaniment[2 * i] + v);
			out[2 * i + 1] = clip(accompaniment[2 * i + 1] + v);
		}
		level = n > 0 ? level / n : 0;
		return level >= 1 ? (int) Math.round(20 * Math.log10(level)) : 0;
	}

	private static double rms(short[] samples, int n) {
		double sum = 0;
		for (int i = 0; i < n; i++) {
			sum += (double) samples[i] * samples[i];
		}
		return n > 0 ? Math.sqrt(sum / n) : 0;
	}

	private static short clip(double v) {
		if (v > Short.MAX_VALUE) {
			return Short.MAX_VALUE;
		}
		if (v < Short.MIN_VALUE) {
			return Short.MIN_VALUE;
		}
		return (short) Math.round(v);
	}
}
