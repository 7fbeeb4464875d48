/*
 * Receives the vertical pull offset, in pixels, from a scrolling view.
 */
package unnamed;

public interface ScrollListener {
    public void onScrolled(int offsetY);
}
