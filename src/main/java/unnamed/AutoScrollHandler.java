/*
 * Steps a ViewFlow forward one screen per message, wrapping back to the first, and queues the next
 * step after the flow's interval.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.garreno.ntc.widget.ViewFlow;

public class AutoScrollHandler extends Handler
{

	public AutoScrollHandler(ViewFlow viewFlow1)
	{
		super();
		viewFlow = viewFlow1;
	}

	public void handleMessage(Message message)
	{
		// With no children, no message is sent again, so the scrolling loop stops here.
		if (viewFlow.getChildCount() == 0)
		{
			return;
		} else
		{
			// advance to the next screen and schedule the following step
			ViewFlow.scrollToScreen(viewFlow, (1 + ViewFlow.getCurrentScreen(viewFlow)) % viewFlow.getChildCount());
			sendMessageDelayed(ViewFlow.getAutoScrollHandler(viewFlow).obtainMessage(0), ViewFlow.getAutoScrollInterval(viewFlow));
			return;
		}
	}

	final ViewFlow viewFlow;
}
