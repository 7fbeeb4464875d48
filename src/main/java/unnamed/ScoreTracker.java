/*
 * Holds the scoring state for one time range of a song, splits the range into segments and scores
 * it. The score compares the loudness measured in a FlagBar's audio buffer with a base level.
 */
package unnamed;

public class ScoreTracker{
	int matchCount = 0;
	private int windowSize = 300;
	int sampleCount = 0;
	int silentCount = 0;
	int noteCount = 0;
	int pitchCount = 0;
	int timeCount = 0;
	public int rangeStart = 0;
	public int rangeEnd = 0;
	int hitCount = 0;
	int level = 0; 
	
	private int score = 0;
	private int tolerance = 0;
	private TimeSpan[] segments = null;
	int durationMs = 0;
	double baseLevel = 0;
	private double currentLevel = 0; 

    boolean scoring = false;
    boolean started = false;
	int lastIndex = 0;
	int lastValue = 0; 
	boolean paused = false;   
	boolean ready = false;

	// Splits the duration into 100 ms segments; the last one ends at rangeEnd.
	final void buildSegments() {
		durationMs = Math.abs(durationMs);
		// durationMs 250 from rangeStart 1000 gives n = 2: segments 1000–1100 and 1100–1200, then
		// a last one from 1200 to rangeEnd. Below 100 ms, only that last segment exists, starting
		// at rangeStart.
		int n = durationMs / 100; 
		
		segments = new TimeSpan[n+1];
		for (int i = 0; i < n; i++) {
			segments[i] = new TimeSpan();
			segments[i].id = rangeStart + i * 100;
			segments[i].lineIndex = rangeStart + (i + 1) * 100;
			// Times in ms become buffer indices at 88.2 per ms, so 1000 ms maps to 88200.
			segments[i].startIndex = (int) (segments[i].id * 88.2f);
			segments[i].endIndex = (int) (segments[i].lineIndex * 88.2f);
		}
		
		segments[segments.length-1] = new TimeSpan();
		segments[segments.length-1].id =  segments.length-1 > 0 ? segments[segments.length-1-1].lineIndex : rangeStart;
		segments[segments.length-1].lineIndex = rangeEnd;
		segments[segments.length-1].startIndex = (int) (segments[segments.length-1].id * 88.2f);
		segments[segments.length-1].endIndex = (int) (segments[segments.length-1].lineIndex * 88.2f);
	}
	
	public int getScore(){
		return score;
	}
	
	
	public void computeScore(FlagBar view){ 
			double v = 0;  
			int vCount = 0;
			// Averages the absolute values of every 100th buffer entry below FlagBar.scoreCursor,
			// then resets the cursor for the next range.
			for(int j=0;j<FlagBar.scoreCursor;j++){
				if(j%100 !=0){
					continue;
				}
				
				if(view.audioBuffer==null||(j >=view.audioBuffer.length)){
					continue;
				}
				v=v+Math.abs(view.audioBuffer[j]);
				vCount++;
			}
			
			FlagBar.scoreCursor = 0;
			// Level in decibels is 20·log10 of the mean. The score drops by the percentage gap
			// from baseLevel: base 60 and current 54 give 90. It is forced to 0 when negative or
			// when nothing was sampled.
			currentLevel = Math.log10(v/(double)vCount)*20;
			FlagBar.placeWord(this,currentLevel,true);
			 score = 100-(int)(Math.abs(baseLevel-currentLevel)*100/((double)baseLevel));
			 score =  (score >=0 && vCount > 0)?score:0;
	}
	 
	public boolean isReady(){
		return ready;
	}
	
	public TimeSpan[] getSegments(){
		return this.segments;
	}
	
	public int getLevel(){
		return level;
	}
}
