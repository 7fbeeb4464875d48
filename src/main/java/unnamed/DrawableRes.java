/*
 * Integer ids of drawable resources, held as compile-time constants that javac copies into every
 * caller, so callers must be recompiled after any value changes.
 */
package unnamed;

public final class DrawableRes
{
	public static final int bg_btn = 2130837505;
	public static final int bg_content = 2130837506;
	public static final int bg_delwords = 2130837507;
	public static final int bg_delwords_nor = 2130837508;
	public static final int bg_delwords_sel = 2130837509;
	public static final int bg_title = 2130837510;
	public static final int close_normal = 2130837526;
	public static final int close_press = 2130837527;
	public static final int close_selector = 2130837528;
	public static final int del_pic = 2130837567;
	public static final int dialog_bg = 2130837569;
	public static final int dota = 2130837570;
	public static final int icon = 2130837574;
	public static final int icon_delwords = 2130837581;
	public static final int image_background = 2130837582;
	public static final int title_logo = 2130837828;

}
