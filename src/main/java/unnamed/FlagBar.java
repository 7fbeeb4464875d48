/*
 * Lays out and draws a scrolling bar of lyric syllables. loadScore parses the lyric source into
 * one ScoreTracker per syllable, places each one horizontally by time and, when a score file is
 * set, vertically by its level. updateScroll turns the shared static timeOffset into screen
 * positions, narrows the visible range and fires ScoreListener callbacks as words reach and pass
 * the playhead; draw then paints that range. The static heights and score range are shared by
 * every instance. setViewHeight and setLineHeight must set them before vertical placement means
 * anything.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Vector;

public class FlagBar {
	/**
	 * Static, so these heights are shared by every FlagBar; setViewHeight and setLineHeight both
	 * recompute trackHeight as viewHeight minus lineHeight.
	 */
	private static int viewHeight = 0;

	public static int lineHeight = 0;
	private static int trackHeight = 0;
	public static int timeOffset = 0;
	private static int cursorY = 0;
	public static int scoreCursor = 0, frameCount = 0;
	/**
	 * minScore and scoreRange map a level to a y offset in placeWord and updateCursor; loadScore
	 * recomputes both from the score file.
	 */
	private static double minScore = 100;
	private static double scoreRange = 0;

	/**
	 * Holds one ScoreTracker per syllable in lyric order, so an index here equals the word's
	 * lastIndex.
	 */
	private Vector words = new Vector();

	private LyricParser parser = new LyricParser();

	private String lyricsSource = null; // ksc
	/**
	 * Horizontal scale: the view width spans 3000 ms, so a width of 900 gives 0.3 px per ms.
	 */
	private float pixelsPerMs = 0;
	private int viewWidth = 0;
	/**
	 * Screen x of the playhead; a word is highlighted while its bar spans this x and scored once
	 * the bar has passed it.
	 */
	private int playheadX = 100;
	private int topY = 0;
	private Paint paint = new Paint();
	/**
	 * firstVisible..lastVisible is the inclusive range that draw and updateScroll walk.
	 */
	private int firstVisible = 0;
	private int lastVisible = -1; // -1表示不绘制
	private int wordCount = 0;

	private Drawable normalDrawable = null;// flag item
	private Drawable highlightDrawable = null;// hight light flag item
	private Drawable trackDrawable = null;// track line item
	private Drawable cursorDrawable = null;// frame item
	private Drawable markerDrawable = null;// score cursor

	private int trackItemHeight = 0;
	private ScoreListener listener = null;
	private String scorePath = null;
	private int lineCount = 0;
	
	public short[] audioBuffer = null;
	public int maxDuration = 0;
	private int cursorWidth = 0; 
	private int maxBufferSize = 0;
	
	private boolean paused = false;
	private boolean ready = false;
	private double maxScore = 0;

	public FlagBar(String lyricsSource) {
		this(10, lyricsSource);
	}

	public FlagBar(int viewWidth, String lyricsSource) {
		this.viewWidth = viewWidth;
		this.lyricsSource = lyricsSource;
		// Float division; integer division would make the scale 0 for any width under 3000.
		pixelsPerMs = viewWidth / 3000.0f;

		DebugLog.info("ratio:" + pixelsPerMs);

		this.paint.setColor(Color.RED);
		this.paint.setStrokeWidth(5);
	}

	/**
	 * Maps a level to a y offset in the track area, with higher levels nearer the top: trackHeight
	 * 200, minScore 40 and scoreRange 40 put level 60 at 200 - 100 = 100. The flag sends the
	 * result to timeCount, which draw uses for a passed word's track bar, or else to pitchCount,
	 * the word's own bar.
	 */
	static void placeWord(ScoreTracker word, double pitch, boolean updateTimePitch) {
		if (updateTimePitch) {
			word.timeCount = trackHeight - (int) (trackHeight * ((pitch - minScore) / scoreRange));
		} else {
			word.pitchCount = trackHeight - (int) (trackHeight * ((pitch - minScore) / scoreRange));
		}
	}

	/**
	 * Uses the same mapping as placeWord for the score marker, then clamps the result to
	 * 0..trackHeight so that pitches outside the score range stay inside the track area.
	 */
	public static void updateCursor(int pitch) {
		cursorY = trackHeight - (int) (trackHeight * ((pitch - minScore) / scoreRange));
		if (cursorY < 0) {
			cursorY = 0;
		} else if (cursorY > trackHeight) {
			cursorY = trackHeight;
		}
	}

	/**
	 * Keeps trackHeight in step with the new line height, but unlike setViewHeight it does not
	 * reposition the words.
	 */
	public static void setLineHeight(int lineHeight) {
		FlagBar.lineHeight = lineHeight;
		trackHeight = viewHeight - FlagBar.lineHeight;
		DebugLog.info("FlagBar.singleLineHeight:" + FlagBar.lineHeight + " trackAreaHeight:" + trackHeight + " height:" + viewHeight);
	}

	/**
	 * A null source or a null parse result sets paused and returns before the word list is
	 * cleared, so the previous words stay. Otherwise the method rebuilds the words, sizes and
	 * allocates the audio buffer and, if a score file is set, reads levels from it.
	 */
	public void loadScore() {
		timeOffset = 0;
		scoreCursor = 0;
		firstVisible = 0;
		lastVisible = -1;
		if (null == lyricsSource) {
			DebugLog.error("ksc is null");
			setPaused(true);
			return;
		}

		LyricDocument doc = (LyricDocument) parser.parser(this.lyricsSource);
		if (null == doc) {
			setPaused(true);
			return;
		}

		List lines = doc.getLines();
		this.words.clear();
		int syllableCount = 0;
		int cursor = 0, startPoint = 0, endPoint = 0, i = 0;
		ScoreTracker word = null;
		Random generator = new Random();
		lineCount = 0;
		int wordIndex = 0;
		for (Iterator iterator = lines.iterator(); iterator.hasNext();) {
			LyricNode line = (LyricNode) iterator.next();
			// Lines whose text is exactly this marker string produce no words and are not counted
			// in lineCount.
			if (!line.text.equals("●●●●")) {
				lineCount++;
				syllableCount = line.offsets.length;
				cursor = 0;
				startPoint = 0;
				for (i = 0; i < syllableCount; ++i) {
					word = new ScoreTracker();
					// The first syllable starts at line.end scaled to pixels, and each later one
					// starts where the previous one ended: with 0.3 px/ms, end 1000 and offsets
					// {200, 300}, the two syllables span 300..360 and 360..450.
					startPoint = cursor == 0 ? (int) (line.end * pixelsPerMs) : cursor;
					word.noteCount = startPoint;
					word.sampleCount = (int) (line.offsets[i] * pixelsPerMs);
					endPoint = word.noteCount + word.sampleCount;
					cursor = endPoint;
					// draw paints and updateScroll scores only words whose matchCount is 4.
					word.matchCount = 4;
					// Random height below topY + 20 within the track area; it stays unless a score
					// file's levels replace it through repositionWords.
					word.pitchCount = (int) (generator.nextFloat() * (trackHeight - 20) + topY + 20.0f);
					// rangeEnd gains line.end plus the durations of syllables 0..i, and rangeStart
					// steps back by this syllable's duration, so both stay in the ms units of
					// line.end.
					for (int k = 0; k <= i; ++k) {
						word.rangeEnd += line.offsets[k];
					}
					word.rangeEnd += line.end;
					word.rangeStart = word.rangeEnd - line.offsets[i];
					word.durationMs = line.offsets[i];

					// Both ms bounds are scaled by the same 88.2 factor that sizes maxBufferSize.
					word.hitCount = (int) (word.rangeStart * 88.2f);
					word.level = (int) (word.rangeEnd * 88.2f);
					word.buildSegments();

					word.lastValue = i;
					word.lastIndex = wordIndex++;
					// paused marks the first syllable of a line and ready marks the last; a
					// one-syllable line gets only paused because the else branch is skipped.
					if (i == 0) {
						word.paused = true;
					} else if (i == syllableCount - 1) {
						word.ready = true;
					}

					if (this.maxDuration < word.durationMs) {
						DebugLog.info("s:" + line.text + " word:" + i + " dur:" + word.durationMs);
						this.maxDuration = word.durationMs;
					}
					
					this.words.add(word);
				}
			}
		}
		// after load the ksc file
		setPaused(false);
		DebugLog.info("maxDur:" + this.maxDuration);
		// The buffer length is 1.5 times the longest syllable, scaled by 88.2 and rounded up: a
		// 2000 ms syllable gives ceil(3000 * 88.2) = 264600 shorts.
		maxBufferSize =(int) Math.ceil(( this.maxDuration +maxDuration*0.5f)*88.2f); //1.5 times of the max duration

		DebugLog.info("maxDur:" + this.maxDuration);
	    	rebuildBuffer();
		this.wordCount = this.words.size();
		DebugLog.info("scorePath" + this.scorePath);
		// Without a score path or file, ready becomes true and every word keeps its random height.
		if (this.scorePath == null) {
			setReady(true);

			return;
		}
		File file = new File(this.scorePath);
		if (!file.exists()) {
			setReady(true);

			return;
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			// Only the first line is read, as comma-separated levels in word order. An empty file
			// leaves line null, and the split then throws into the catch below, which sets ready
			// to true.
			String line = reader.readLine();
			String[] tt = line.split(",");
			minScore = 100;
			maxScore = 0;

			// When the counts match, level j goes to word j. Otherwise the branch below fills
			// missing levels with random values from 0..89 and ignores extra ones.
			if (this.wordCount == tt.length) {
				for (int j = 0; j < this.wordCount; ++j) {
					((ScoreTracker) this.words.get(j)).baseLevel = Double.parseDouble(tt[j]);
					
					// minScore and maxScore start from 100 and 0 on each load, set above.
					minScore = minScore < ((ScoreTracker) this.words.get(j)).baseLevel ? minScore : ((ScoreTracker) this.words.get(j)).baseLevel;
					maxScore = maxScore > ((ScoreTracker) this.words.get(j)).baseLevel ? maxScore : ((ScoreTracker) this.words.get(j)).baseLevel;
				}
				// Widens the range by 5 on each side unless a bound is near 0 or 100, and keeps
				// scoreRange at least 1 so placeWord's division stays finite: levels 40..70 give
				// minScore 35, maxScore 75 and scoreRange 40.
				minScore = Math.abs(minScore);
				minScore = minScore - 1 > 0 ? minScore - 5 : minScore;
				maxScore = Math.abs(maxScore);
				maxScore = maxScore + 1 < 100 ? maxScore + 5 : maxScore;
				scoreRange = maxScore - minScore;
				scoreRange = scoreRange <= 0 ? 1 : scoreRange;
				DebugLog.info("minScore:" + minScore + " maxScore:" + maxScore + " scoreRange" + scoreRange);

				repositionWords();
				// In the shown code, ready is set false only here and in the mismatch branch
				// below, both after levels have been applied.
				setReady(false);
			} else {

				Random generator2 = new Random();
				for (int j = 0; j < this.wordCount; ++j) {
			         if(j < tt.length)
			            ((ScoreTracker)this.words.get(j)).baseLevel  = Double.parseDouble(tt[j]);
			         else
			        	((ScoreTracker)this.words.get(j)).baseLevel = generator2.nextInt(90); // random level when the score file is short
			         
						minScore = minScore < ((ScoreTracker) this.words.get(j)).baseLevel ? minScore : ((ScoreTracker) this.words.get(j)).baseLevel;
						maxScore = maxScore > ((ScoreTracker) this.words.get(j)).baseLevel ? maxScore : ((ScoreTracker) this.words.get(j)).baseLevel;
				}
				minScore = Math.abs(minScore);
				minScore = minScore - 1 > 0 ? minScore - 5 : minScore;
				maxScore = Math.abs(maxScore);
				maxScore = maxScore + 1 < 100 ? maxScore + 5 : maxScore;
				scoreRange = maxScore - minScore;
				scoreRange = scoreRange <= 0 ? 1 : scoreRange;
				DebugLog.info("minScore:" + minScore + " maxScore:" + maxScore + " scoreRange" + scoreRange);
			         
			     repositionWords();     
				setReady(false);
			}
		} catch (Exception e) {
			setReady(true);

			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Nothing is drawn until updateScroll sets lastVisible again.
		firstVisible = 0;
		lastVisible = -1;
	}

	public void setScorePath(String scorePath) {
		this.scorePath = scorePath;
	}

	/**
	 * Draws the score marker centred at (playheadX, cursorY), then each visible word. Bars ahead
	 * of the playhead use the normal drawable and a bar spanning it uses the highlight drawable. A
	 * passed bar is drawn normally, with the track drawable added at its timeCount height. Last
	 * come the cursor bar and a translucent fill up to the middle of the cursor.
	 */
	public void draw(Canvas canvas) {
		if (markerDrawable == null || trackDrawable == null || normalDrawable == null || highlightDrawable == null)
			return;

		markerDrawable.setBounds(playheadX - markerDrawable.getIntrinsicWidth() / 2, cursorY - markerDrawable.getIntrinsicHeight() / 2, playheadX
				+ markerDrawable.getIntrinsicWidth() / 2, cursorY + markerDrawable.getIntrinsicHeight() / 2);
		markerDrawable.draw(canvas);

		ScoreTracker it = null;
		// When lastVisible is -1, as it is after loadScore and reset, this loop draws nothing.
		for (int i = firstVisible; i <= lastVisible && lastVisible >= 0; ++i) {
			it = (ScoreTracker) words.get(i);

			if (4 == it.matchCount) {
				// silentCount is the screen x from the last updateScroll; draw never moves a word
				// itself.
				if (it.silentCount > playheadX) {
					normalDrawable.setBounds(it.silentCount, it.pitchCount, it.silentCount + it.sampleCount, it.pitchCount + trackItemHeight);
					normalDrawable.draw(canvas);
				} else if (it.silentCount <= playheadX && it.silentCount + it.sampleCount >= playheadX) {
					highlightDrawable.setBounds(it.silentCount, it.pitchCount, it.silentCount + it.sampleCount, it.pitchCount + trackItemHeight);
					highlightDrawable.draw(canvas);
				} else if (it.silentCount + it.sampleCount < playheadX) {
					normalDrawable.setBounds(it.silentCount, it.pitchCount, it.silentCount + it.sampleCount, it.pitchCount + trackItemHeight);
					normalDrawable.draw(canvas);
					trackDrawable.setBounds(it.silentCount, it.timeCount, it.silentCount + it.sampleCount, it.timeCount + trackItemHeight);
					trackDrawable.draw(canvas);
				}
			}
		}
		if (cursorDrawable != null) {
			cursorDrawable.setBounds(this.playheadX, topY, this.playheadX + cursorWidth, topY + viewHeight);
			cursorDrawable.draw(canvas);
		}
		paint.setColor(Color.parseColor("#55000000"));// 半透明灰色
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawRect(0, topY, playheadX + cursorWidth / 2, topY + viewHeight, paint);
	}

	/**
	 * track and cursor must be non-null here because their intrinsic sizes set the bar height and
	 * the cursor width; draw checks only the other drawables.
	 */
	public void setDrawables(Drawable normal, Drawable highlight, Drawable track, Drawable cursor, Drawable marker) {
		normalDrawable = normal;
		highlightDrawable = highlight;
		trackDrawable = track;
		cursorDrawable = cursor;
		markerDrawable = marker;

		trackItemHeight = trackDrawable.getIntrinsicHeight();
		cursorWidth = cursorDrawable.getIntrinsicWidth();
	}

	public void setListener(ScoreListener listener) {
		this.listener = listener;
	}

	public void setPlayheadX(int pX) {
		playheadX = pX;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	/**
	 * Recomputes each word's pitchCount from its baseLevel, using the current trackHeight and
	 * score range.
	 */
	public void repositionWords() {

		for (int i = 0; i < wordCount; i++) {
			if (words == null) {
				continue;
			}
			if (words.get(i) == null) {
				continue;
			}
			placeWord((ScoreTracker) words.get(i), ((ScoreTracker) words.get(i)).baseLevel, false);
		}
	}

	public void setTopY(int topY) {
		this.topY = topY;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	/**
	 * Drops the old buffer and allocates maxBufferSize shorts. The cap test uses integer division,
	 * so only sizes of 4,194,304 or more are cut: 5,000,000 gives 4 and is capped to 3,145,728,
	 * while 4,000,000 gives 3 and is kept. An OutOfMemoryError leaves the buffer null and sets
	 * ready to true.
	 */
	public void rebuildBuffer() {
		releaseBuffer();
	        DebugLog.info("maxBufferSize:" + maxBufferSize);
	        	if(maxBufferSize/1024/1024> 3){
	        		DebugLog.info("maxBufferSize is to big resize it to 3m");
	        		this.maxBufferSize = 1024*3*1024;
	        	}
	            try
	            {
	            		audioBuffer = new short[maxBufferSize];
	            }
	            catch(OutOfMemoryError e)
	            {  
	            	audioBuffer = null; 
	            	setReady(true);
	            	
	            }
	}

	/**
	 * Words are repositioned only when trackHeight actually changes, because their heights depend
	 * on it.
	 */
	public void setViewHeight(int height) {
		viewHeight = height;
		int rep = trackHeight; 
		trackHeight = viewHeight - lineHeight;
		DebugLog.info("FlagBar.singleLineHeight:" + lineHeight + " trackAreaHeight:" + trackHeight + " height:" + viewHeight);
		if(rep != trackHeight){
			//reposition words
			repositionWords();
		}
	}

	public void releaseBuffer() {
		if(this.audioBuffer != null)
			audioBuffer = null;
	}

	/**
	 * Readies the bar for a new take: AudioWorker.start releases the buffer before its
	 * PlaybackThread calls this, so the buffer is built again and the scroll and score cursor go
	 * back to 0.
	 */
	public void reset() {
		timeOffset = 0;
		scoreCursor = 0;
		// Clearing scoring and started lets updateScroll fire onScoreBegin and onScored again for
		// every word.
		for (int i = 0; i < words.size(); ++i) {
			ScoreTracker w = (ScoreTracker) words.get(i);
			w.scoring = false;
			w.started = false;
		}
		firstVisible = 0;
		lastVisible = -1;
		rebuildBuffer();
	}

	/**
	 * Does nothing while timeOffset, in ms, is 0 or less. A word's screen x is its start minus the
	 * scrolled distance plus playheadX: noteCount 300, timeOffset 1000, 0.3 px/ms and playheadX
	 * 100 give x 100, right at the playhead.
	 */
	public void updateScroll() {
		if( timeOffset>0){
			ScoreTracker it = null;
			int offset = (int) (( timeOffset));
			for (int i = firstVisible; i <  wordCount; ++i) {
				it = (ScoreTracker) this.words.get(i);
				it.silentCount = (int) (it.noteCount - offset * pixelsPerMs+playheadX);
				// firstVisible moves to the latest word whose bar ended left of the screen, so
				// later scans start there. lastVisible becomes the first word starting past the
				// right edge and stays unchanged if no word does.
				if(it.silentCount + it.sampleCount <0){
					firstVisible = i;
				}
				if(it.silentCount > viewWidth){
					lastVisible = i;
					break;
				}
			}
			for (int i = firstVisible; i <= lastVisible && lastVisible >= 0; ++i) {
				it = (ScoreTracker) this.words.get(i);

				if (4 == it.matchCount) {
					// Each word fires onScoreBegin once when it reaches the playhead and onScored
					// once after it passes; the scoring and started flags block repeats until
					// reset.
					if (it.silentCount <= playheadX && it.silentCount + it.sampleCount >= playheadX) {
						if(listener != null && !it.scoring)
						{
							listener.onScoreBegin(playheadX, it.pitchCount);
							it.scoring = true;
						}
					}
					else if(it.silentCount+it.sampleCount < playheadX){
						if(listener != null && !it.started)
						{
							listener.onScored(it);
							it.started = true;
						}
					}
					
				}
			}
		}
	}

	public Vector<ScoreTracker> getWords() {
		return this.words;
	}
	public int getLineCount() {
		return this.lineCount;
	}
	public boolean isReady() {
		return this.ready;
	}
	
}
