/*
 * Callback given a new visibility value together with an arbitrary parameter object.
 */
package unnamed;

public interface VisibilityListener { 

	void OnVisibleChanged(int visible,Object params);

}
