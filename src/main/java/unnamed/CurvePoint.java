/*
 * Mutable point with float coordinates, created from integer arguments.
 */
package unnamed;

public class CurvePoint {

	float x, y;

	public CurvePoint(int i, int j) {
		this.x = i;
		this.y = j;
	}
}
