/*
 * Receives scroll deltas, resets and settle targets from a scroll-child layout.
 */
package unnamed;

public interface ScrollChildCallback {
    void onScrollDelta(int delta);

    void onScrollReset();

    void onScrollSettle(int targetPosition);
}
