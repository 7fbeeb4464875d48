/*
 * Holds a style resource id as a compile-time constant that is inlined into callers.
 */
package unnamed;

public final class StyleRes
{
	public static final int ContentOverlay = 2131296256;

}
