/*
 * Callback told when scoring of an index range begins and when a tracker has scored.
 */
package unnamed;

public interface ScoreListener {

	void onScored(ScoreTracker tracker);
	
	void onScoreBegin(int startIndex,int endIndex);
}
