package unnamed;

import android.view.View;

/**
 * Callback that receives the selected view and an int argument.
 */
public interface ViewSelectListener
{

    public abstract void onViewSelected(View view, int i);
}
