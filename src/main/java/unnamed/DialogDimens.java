/*
 * Integer ids of dialog dimension resources; as compile-time constants they are copied into the
 * code that uses them, so callers must be recompiled after a value changes.
 */
package unnamed;

public final class DialogDimens
{
	public static final int dialog_bottom_margin = 2131230723;
	public static final int dialog_btn_close_right_margin = 2131230724;
	public static final int dialog_btn_close_top_margin = 2131230725;
	public static final int dialog_left_margin = 2131230720;
	public static final int dialog_right_margin = 2131230722;
	public static final int dialog_title_height = 2131230727;
	public static final int dialog_title_logo_left_margin = 2131230726;
	public static final int dialog_top_margin = 2131230721;

}
