package unnamed;

/**
 * Contract for an encoder that is fed raw byte ranges and configured through an IntStore.
 */
public abstract interface AudioEncoder
{
  public abstract ByteBuf encode(byte[] buffer, int offset, int length);

  public abstract byte[] readOutput();

  public abstract void setParameters(IntStore config);
}
