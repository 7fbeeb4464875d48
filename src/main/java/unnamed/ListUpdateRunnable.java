/*
 * Pushes the dialog's song list into its adapter, then ends the pending load in the page loader.
 */
package unnamed;

class ListUpdateRunnable implements Runnable
{

	public void run()
	{
		// An empty list shows the empty view (0 is VISIBLE) and hides the refresh view (8 is
		// GONE); a non-empty list leaves both as they are.
		if (CommonUtils.isCollectionEmpty(selectionRequestCallback.dialog.songs))
		{
			selectionRequestCallback.dialog.emptyView.setVisibility(0);
			selectionRequestCallback.dialog.refreshView.setVisibility(8);
		}
		selectionRequestCallback.dialog.adapter.setData(selectionRequestCallback.dialog.songs);
		selectionRequestCallback.dialog.adapter.notifyDataSetChanged();
		selectionRequestCallback.dialog.pageLoader.finishPendingLoad();
	}

	ListUpdateRunnable(SelectionRequestCallback selectionrequestcallback)
	{
		super();
		selectionRequestCallback = selectionrequestcallback;
	}

	final SelectionRequestCallback selectionRequestCallback;
}
