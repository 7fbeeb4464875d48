/*
 * After a global layout, removes the layout listener the ViewFlow holds and applies the flow's
 * initial selection, so the selection is set once the views are laid out.
 */
package unnamed;

import android.view.ViewTreeObserver;

import com.garreno.ntc.widget.ViewFlow;

public class ViewFlowLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{
	
	public ViewFlowLayoutListener(ViewFlow flow) {
		viewFlow = flow;
	}

	@Override
	public void onGlobalLayout() {
		viewFlow.getViewTreeObserver().removeGlobalOnLayoutListener(ViewFlow.getLayoutListener(viewFlow));
		viewFlow.setSelection(ViewFlow.getInitialSelection(viewFlow));
	}
	
	final ViewFlow viewFlow;
}
