/*
 * Dialog listing checked records. It shows cached records first, requests page 0 of shares, and
 * loads page 1 on a footer refresh. SelectionRequestCallback turns each response into songs, and
 * ListUpdateRunnable pushes them into the adapter. The tag field keys the page cache that both of
 * them use, and onCreate must run before loadPage because the callback relies on pageLoader.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.garreno.ntc.kok.KOKApplication;
import com.garreno.ntc.kok.adapter.BestKokdapter;
import com.garreno.ntc.parser.RecordData;
import com.garreno.ntc.widget.PullToRefreshView;

import java.util.Iterator;
import java.util.List;

public class SingleSelectionDialog extends Dialog implements FooterRefreshListener
{

	public SingleSelectionDialog(Context context1, int theme, List list, String s, String s1)
	{
		super(context1, theme);
		songs = list;
		category = s;
		context = context1;
		extra = s1;
	}

	private void loadPage(int page, boolean isRetry)
	{
		SelectionRequestCallback requestCallback = new SelectionRequestCallback(this, context);
		HttpRequest httpRequest = new HttpRequest();
		// This is called before getCount and getPageSize are read, so the request uses the loader
		// state as this call leaves it.
		pageLoader.onLoadResult(page, isRetry);
		ApiRequests.loadShares(httpRequest, pageLoader.getCount(), pageLoader.getPageSize());
		requestTask = new ThreadedTask(httpRequest, requestCallback);
		requestTask.performRequest();
	}

	public Button getSecondButton()
	{
		return secondButton;
	}

	public Button getFirstButton()
	{
		return firstButton;
	}

	public List getSongs()
	{
		return songs;
	}

	/**
	 * Keeps only the records whose chk flag is 1: the list shown from the network and from the
	 * cached body alike.
	 */
	static void keepCheckedRecords(List records)
	{
		if (records == null)
			return;
		for (Iterator iterator = records.iterator(); iterator.hasNext(); )
			if (((RecordData) iterator.next()).chk != 1)
				iterator.remove();
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_selection_dialog);
		emptyView = findViewById(R.id.no_bestkok_alert);
		refreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		refreshView.setOnFooterRefreshListener(this);
		refreshView.blockPullUp();
		refreshView.clearAnimation();
		pageLoader = new ListLoadState(refreshView, 20);
		ListView listView = (ListView) findViewById(R.id.lvListItem);
		firstButton = (Button) findViewById(R.id.confirm);
		secondButton = (Button) findViewById(R.id.cancle);
		// 先显示缓存的数据
		songs = (List) jsonParser.parser(KOKApplication.pageStorage.load(tag));
		keepCheckedRecords(songs);
		adapter = new BestKokdapter(context, songs, category);
		adapter.setData(songs);
		listView.setAdapter(adapter);
		// Page 0 with retry set to true starts the first network load, once the cached list is
		// already bound to the adapter.
		loadPage(0, true);
	}

	protected void onStart()
	{
		super.onStart();
		// The buttons are looked up again on each start so the static fields point at this
		// dialog's buttons, even after another dialog replaced them.
		firstButton = (Button) findViewById(R.id.confirm);
		secondButton = (Button) findViewById(R.id.cancle);
	}

	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// The shared fields are cleared only while they still hold this dialog's confirm button,
		// so detaching an older dialog leaves a newer dialog's buttons in place.
		if (firstButton == findViewById(R.id.confirm))
		{
			firstButton = null;
			secondButton = null;
		}
	}

	public void onFooterRefresh(PullToRefreshView pulltorefreshview)
	{
		// A footer refresh always asks for page 1 with retry set to false; the count and page size
		// sent come from the loader.
		loadPage(1, false);
	}

	static RecordListParser jsonParser = new RecordListParser();
	/**
	 * Key for the page cache, and also the log tag used by SelectionRequestCallback.
	 */
	String tag = "SingleSelectionDialog";
	BestKokdapter adapter;
	private String category;
	private Context context;
	private String extra;
	/**
	 * Static, so every instance shares the buttons of the most recently shown dialog while its window is attached.
	 */
	static Button firstButton;
	static Button secondButton;
	View emptyView;
	List songs;
	ListLoadState pageLoader;
	PullToRefreshView refreshView;
	private ThreadedTask requestTask;

}
