/*
 * Holds a fixed-capacity array of 16-bit samples linked to its recorder, with a position starting
 * at zero; clear drops the array.
 */
package unnamed;

public class AudioBuffer {
    final AudioRecorder owner;
    int position;
    int capacity = 0;
    short[] samples;

    public AudioBuffer(AudioRecorder recorder, int capacity) {
        owner = recorder;
        position = 0;
        this.capacity = capacity;
        samples = new short[this.capacity];
    }

    public void clear() {
        if (samples != null) {
            samples = null;
        }
    }
}
