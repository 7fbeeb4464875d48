/*
 * Advances a two-line lyric display for a Karaoke on each lyric update.
 */
package unnamed;

import com.garreno.ntc.widget.Karaoke;

public class LyricSyncListener implements LyricProgressListener {
	final Karaoke karaoke;

	public LyricSyncListener(Karaoke karaoke) {
		this.karaoke = karaoke;
	}

	@Override
	public void onLyricUpdate(LyricNode node, int currentTime) {
		if (karaoke.lyricFile == null) {
			return;
		}

		// If currentTime runs more than 1000 ahead of wordIndex, or lyrics are loading, both
		// lines' progress is cleared and nothing advances.
		if (currentTime - karaoke.wordIndex > 1000 || karaoke.loading) {
			Karaoke.getTopLrcView(karaoke).setProgWidth(0);
			Karaoke.getBottomLrcView(karaoke).setProgWidth(0);
			return;
		}
		// The passed node is replaced by the file's next line; the filled view then swaps with the
		// other, so lines alternate between top and bottom.
		node = karaoke.lyricFile.nextLine();

		if (node != null) {
			Karaoke.getCurrentLrcView(karaoke).setLrc(node); 
		}
		if (Karaoke.getCurrentLrcView(karaoke) == Karaoke.getTopLrcView(karaoke)) {

			Karaoke.setCurrentLrcView(karaoke, Karaoke.getBottomLrcView(karaoke));

		} else {

			Karaoke.setCurrentLrcView(karaoke, Karaoke.getTopLrcView(karaoke));
		}

	}

}
