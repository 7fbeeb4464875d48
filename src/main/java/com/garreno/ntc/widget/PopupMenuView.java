/*
 * Shows a TextView with a down arrow. Tapping it opens a PopupWindow, inflated from
 * popup_menu_container, just below the view, and the arrow switches to its selected drawable until
 * the popup is dismissed. setItemTag tags a child item and sends its clicks to one shared
 * PopupItemClickListener. That listener and DismissPopupRunnable reach the popup and the menu
 * listener through the static accessors.
 */
package com.garreno.ntc.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garreno.ntc.R;

import unnamed.DismissPopupRunnable;
import unnamed.PopupClickListener;
import unnamed.PopupItemClickListener;

public class PopupMenuView extends TextView implements View.OnClickListener, PopupWindow.OnDismissListener
{
	private ViewGroup contentView;
	private PopupWindow popupWindow;
	private int layoutRes = R.layout.popup_menu_container;
	private int selectedIndex = -1;
    /**
     * Popup width in pixels, used both to size the window and to center it under this view.
     */
    private int popupWidth = 250;
    private OnClickListener itemClickListener;
    private PopupClickListener menuListener = null;
	
	public Handler handler = new Handler();
	public Runnable delayedTask = new DismissPopupRunnable(this);
	
	public PopupMenuView(Context context)
	{
		super(context);
		initMenu();
	}
	
	public PopupMenuView(final Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initMenu();
	}
	
	public PopupMenuView(final Context context,AttributeSet attrs,int defStyle)
	{
		super(context, attrs, defStyle);
		initMenu();
	}

	private void initMenu()
	{
		super.setOnClickListener(this);
		// Inflated with a null parent, so the root layout params in the XML are not applied, and
		// the window size comes from popupWidth instead.
		contentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(layoutRes, null);
		popupWindow = new PopupWindow(contentView, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A non-null background lets outside touches and the back key dismiss the popup on older
		// Android versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOnDismissListener(this);
		setCompoundDrawablePadding(5);
		setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.topbar_down_normal, 0);
		itemClickListener = new PopupItemClickListener(this);
	}

	/**
	 * An id that is not in the content view is ignored.
	 */
	public void setItemTag(int id, String tag)
	{
		View view = contentView.findViewById(id);
		if (view != null)
		{
			view.setTag(tag);
			view.setOnClickListener(itemClickListener);
		}
	}
	
	public void setMenuListener(PopupClickListener listener)
	{
		menuListener = listener;
	}

	// Static accessors for PopupItemClickListener and DismissPopupRunnable.
	public static PopupClickListener getMenuListener(PopupMenuView v) { return v.menuListener; }
	public static PopupWindow getPopupWindow(PopupMenuView v) { return v.popupWindow; }
	public static void setSelectedIndexOf(PopupMenuView v, int index) { v.selectedIndex = index; }

	@Override
	public void onDismiss()
	{
		setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.topbar_down_normal, 0);
	}

	@Override
	public void onClick(View view)
	{
		if (!popupWindow.isShowing())
		{
			setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.topbar_down_selected, 0);
			popupWindow.update();
			// The x offset centers the popup under this view: a view 150 pixels wide gives (-250 +
			// 150) / 2 = -50. The -10 moves it 10 pixels up over the view.
			popupWindow.showAsDropDown(view, (-popupWidth + getWidth()) / 2, -10);
		}
	}
}
