package unnamed;

/**
 * Integer ids of views, held as compile-time constants that javac copies into the code using them,
 * so callers must be recompiled after any value changes.
 */
public final class ViewIds
{
	public static final int btnClose = 2131427853;
	public static final int btnSend = 2131427854;
	public static final int etEdit = 2131427862;
	public static final int flPic = 2131427859;
	public static final int ivDelPic = 2131427861;
	public static final int ivImage = 2131427860;
	public static final int llImage = 2131427855;
	public static final int ll_text_limit_unit = 2131427857;
	public static final int rlTitle = 2131427852;
	public static final int rlTotal = 2131427856;
	public static final int tv_text_limit = 2131427858;

}
