package unnamed;

/**
 * Thrown by AudioCoreJNI when the encoder is not set up or refuses its input.
 */
public class EncoderException extends Exception {
	private static final long serialVersionUID = 1L;

	public EncoderException(String message) {
		super(message);
	}
}
