/*
 * One wave control point: its bounds, current position and direction, which WavePainter reads and
 * moves.
 */
package unnamed;

public class WavePoint {
	int bottom;
	int right;
	int top;
	int halfWidth;
	int currentX;
	int currentY;
	boolean movingDown;
	private int halfHeight;

	private int speed = 100;
	private int left;

	public WavePoint(int left, int bottom, int right, int top) {
		// initial the points
		this.left = left;
		this.bottom = bottom;
		this.right = right;
		this.top = top;

		initPosition(left, bottom, right, top);
	}

	private void initPosition(int left, int bottom, int right, int top) {
		halfWidth = (right - left) / 2;
		halfHeight = (top - bottom) / 2;

		// start at half the area's width and height
		currentX = halfWidth;
		// Uses half-sizes, not the area's centre: left 100 and right 300 give x 100, and top 0
		// with bottom 100 gives y -50, which WavePainter's first update snaps to top before moving
		// down.
		currentY = halfHeight;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

}
