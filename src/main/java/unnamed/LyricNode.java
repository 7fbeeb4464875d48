/*
 * One node of a lyric structure: its text and timing values, links to a parent and a next node,
 * and the document that owns it, which is fixed at construction. The word arrays start out null.
 */
package unnamed;

public class LyricNode {
    public String text;
    public String label;
    public int start;
    public int end;
    public int level;
    public LyricNode parent;
    public LyricNode next;
    public String tag;
    final LyricDocument owner;
    public int[] offsets;
    public int[] lengths;
    public String[] words;

    public LyricNode(final LyricDocument document) {
        this.offsets = null;
        this.lengths = null;
        this.words = null;
        this.owner = document;
    }
}
