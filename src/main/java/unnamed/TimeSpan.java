/*
 * Holds inclusive start and end indexes for a span, plus an offset and a cursor that advances one
 * step at a time.
 */
package unnamed;

public class TimeSpan
{
  public int id = 0;
  protected int lineIndex = 0;
  protected int startIndex = 0;
  protected int endIndex = 0;
  protected int sortKey = 0;
  protected int flagBits = 0;
  private short[] leftSamples = null;
  private short[] rightSamples = null; 
  private int offset = 0;
  private int cursor = 0;
  private double gain = 0;
  private double pan = 0;
  
  public int getStartIndex()
  {
    return (startIndex);
  }
  
  public int getEndIndex()
  {
    return (endIndex);
  }
  
  /**
   * Both ends count: start 10 and end 19 give a length of 10.
   */
  public int getLength()
  {
    return ((endIndex - startIndex) + 1);
  }
  
  public int getOffset()
  {
    return (offset);
  }
  
  public int getCursor()
  {
    return (cursor);
  }
  
  public void advanceCursor()
  {
    ++cursor;
  }
  
}
