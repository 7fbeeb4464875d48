/*
 * Selection listener that can also be given a ViewFlow and its outer and inner width and height.
 */
package unnamed;

import com.garreno.ntc.widget.ViewFlow;

public interface ViewFlowController extends ViewSelectListener {

	void setViewFlow(ViewFlow flow); 
	
	void setBounds(int width,int height,int innerW,int innerH);
}
