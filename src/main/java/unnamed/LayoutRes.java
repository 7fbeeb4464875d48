/*
 * Holds a layout resource id as a compile-time constant that is inlined into callers.
 */
package unnamed;

public final class LayoutRes
{
	public static final int share_mblog_view = 2130903120;
}
