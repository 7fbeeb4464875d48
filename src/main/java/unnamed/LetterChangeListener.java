/*
 * Receives the letter string each time the touched letter changes.
 */
package unnamed;

public interface LetterChangeListener {
    public void onTouchingLetterChanged(String s);
}
