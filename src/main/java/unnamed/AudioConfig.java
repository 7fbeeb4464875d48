/*
 * Holds encoder settings in a seven-slot int array chosen by audio format: slot 0 format id, 1
 * sample rate, 2 channels, 3 quality, 4 bit depth, 5 bitrate. The constructor fills presets for
 * each format; OGG sets only slot 0 and leaves the rest at zero.
 */
package unnamed;

public class AudioConfig
{
	private AudioFormat format;
	private int settings[] = new int[7];
	
	public AudioConfig(AudioFormat format) {
		settings[0] = format.formatId;
		this.format = format;
		switch (this.format) {
		case AAC:
			configureAac();
			break;
		case MP3:
			configureMp3();
			break;
		case OGG:
			configureOgg();
			break;
		}
	}
	
	private void configureAac() {
		setSampleRate(44100);
		setChannels(2);
		setQuality(100);
		setBitrate(64);
	}
	
	private void configureMp3() {
		setSampleRate(11025);
		setChannels(1);
		setQuality(7);
		setBitDepth(3);
		setBitrate(64);
	}
	
	private void configureOgg() {}
	
	public void setBitDepth(int bitDepth) {
        this.settings[4] = bitDepth;
    }
	
	public void setQuality(int quality) {
        this.settings[3] = quality;
    }

    public void setChannels(int channels) {
        this.settings[2] = channels;
    }
    
    public void setBitrate(int rate) {
        this.settings[5] = rate;
    }
    
    public void setSampleRate(int sampleRate) {
        this.settings[1] = sampleRate;
    }
    
    /**
     * Returns the live array rather than a copy, so a caller's writes change this config.
     */
    public int[] getSettings() {
    	return settings;
    }
        
    public int getSampleRate(){
    	return this.settings[1];
    }
    
    public int getChannels() {
        return this.settings[2];
    }
}
