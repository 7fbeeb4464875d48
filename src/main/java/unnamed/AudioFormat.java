package unnamed;

/**
 * Lists the supported formats; formatId goes into slot 0 of the AudioConfig settings.
 */
public enum AudioFormat
{
  AAC(1),
  MP3(2),
  OGG(3);
  
  final int formatId;

  private AudioFormat(int formatId)
  {
	  this.formatId = formatId;
  }

}
