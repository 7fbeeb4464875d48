/*
 * When the data changes, finds the adapter position of the view shown at the flow's current buffer
 * slot and makes that position current, then rebuilds the flow's views.
 */
package unnamed;

import android.database.DataSetObserver;
import android.view.View;

import com.garreno.ntc.widget.ViewFlow;

public class ViewFlowDataObserver extends DataSetObserver
{
	  public ViewFlowDataObserver(ViewFlow viewFlow1)
	{
		viewFlow = viewFlow1;
	}

	  public void onChanged()
	{
		View view = viewFlow.getChildAt(ViewFlow.getCurrentBufferIndex(viewFlow));
		if (view != null)
		{
			for (int i = 0; i < ViewFlow.getFlowAdapter(viewFlow).getCount(); i++)
			{
				// The first equal item wins; when no view is shown or no item matches, the adapter
				// index stays as it was.
				if (!view.equals(ViewFlow.getFlowAdapter(viewFlow).getItem(i)))
				{
					continue;
				}
				ViewFlow.setCurrentAdapterIndex(viewFlow, i);
				break;
			}

		}
		ViewFlow.resetViews(viewFlow);
	}

	  public void onInvalidated()
	{
	}

	  final ViewFlow viewFlow;
}
