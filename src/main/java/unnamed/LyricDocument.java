/*
 * Keeps the ordered lines that LyricParser adds and a cursor, currentIndex, that nextLine and
 * seekLine move.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class LyricDocument {

	private List lines = new ArrayList();
	public int currentIndex = 0;
	
	/**
	 * On the last line, or with no lines, returns null and leaves the cursor unchanged.
	 */
	public LyricNode nextLine() {
		
		if (currentIndex < lines.size() - 1)
		{
			currentIndex++;			
			return (LyricNode)lines.get(currentIndex);
		}
		
		
		
		return null;
	}
	
	
	/**
	 * Returns the first line whose level exceeds time, else the last line; with levels 1000, 2000,
	 * 3000, time 1500 gives index 1 and 5000 gives index 2; an empty document returns null.
	 */
	public LyricNode seekLine(int time)
	{		
		LyricNode line = null;
		
		for (int i = 0; i < lines.size(); i++)
		{
			line = (LyricNode)lines.get(i);
			
			if (time < line.level)
			{
				currentIndex = i;
				
				return line;
			}
		}
		
		
		if (lines.size() > 0)
		{
			currentIndex = lines.size() - 1;
			line = (LyricNode)lines.get(currentIndex);
		}
		
		
		return line;
	}
	
	public void addLine(LyricNode line)
	{
		if (line != null)
		{
			lines.add(line);
		}
	}
	
	public List getLines()
	{
		return lines;
	}
	
}
