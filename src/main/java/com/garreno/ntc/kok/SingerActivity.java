/*
 * Shows the singers of one category as a list with a letter index bar beside it. The category
 * comes from the launching intent: it sets the title and picks the code that GetSingerTask passes
 * to the database query on a worker thread. That task leaves the cursor and a letter-to-row table
 * in shared fields, then installs the adapter on the UI thread. Touching a letter jumps the list
 * through that table, scrolling highlights the letter of the top row, and tapping a row reports
 * the click and opens AlbumDetailActivity for that singer.
 */
package com.garreno.ntc.kok;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.garreno.ntc.kok.adapter.NewSingerApater;
import com.garreno.ntc.widget.RightCharacterListView;

import unnamed.ApiRequests;
import unnamed.HttpRequest;
import unnamed.LetterChangeListener;
import unnamed.ThreadedTask;

public class SingerActivity extends ListActivity {
	private static final String TAG = "SingerActivity";
	public final static String EXTRA_SINGER_TYPE = "extra_singer_type";
	public final static String EXTRA_ALBUM = "extre_album";

	public static final int SINGER_TYPE_MALE = 0;
	public static final int SINGER_TYPE_FEMALE = 1;
	public static final int SINGER_TYPE_GROUP = 2;
	public static final int SINGER_TYPE_OVERSEA = 3;
	private TextView mTitle;
	private int mSingerType;

	/**
	 * First cursor row for each index letter: slots 0 to 25 hold 'a' to 'z', slot 26 holds other
	 * characters, and -1 means no row starts with that letter.
	 */
	int[] position = new int[27];
	Cursor cursor;
	NewSingerApater newApapter;
	RightCharacterListView letterListView;
	ListView listView;

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.back:
				finish();
			default:
				break;
			}
		}
	};

	/**
	 * Falls back to the male category when the intent carries no type; updateTitle also starts the
	 * load, so mTitle must be found before it runs.
	 */
	private void initWidget() {
		Intent signerIntent = getIntent();
		mSingerType = signerIntent.getIntExtra(EXTRA_SINGER_TYPE,
				SINGER_TYPE_MALE);

		findViewById(R.id.back).setOnClickListener(onClickListener);
		mTitle = (TextView) findViewById(R.id.title_content);
		updateTitle();

		letterListView = (RightCharacterListView) findViewById(R.id.letter_listview);
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		listView = getListView();
		listView.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 更新当前列表所在的按钮的换色
				cursor.moveToPosition(listView.getFirstVisiblePosition());
				letterListView.setColor(cursor.getString(4).toUpperCase());
			}
			
		});
	}

	/**
	 * Sends a click report for the singer with no callback, so nothing here waits for or reads the
	 * reply.
	 */
	private void singerClick(String singer) {
		HttpRequest req = new HttpRequest();
		ApiRequests.reportSingerClick(req, singer);
		
		ThreadedTask task = new ThreadedTask(req, null);
		task.performRequest();
	}
	/**
	 * Each category sets its title and starts the task with its own query code, e.g.
	 * SINGER_TYPE_GROUP runs it with "4"; an unknown type sets no title and loads nothing.
	 */
	private void updateTitle() {
		switch (mSingerType) {
		case SINGER_TYPE_MALE: {
			mTitle.setText("华人男星");
			new GetSingerTask(this).execute("1");
			break;
		}
		case SINGER_TYPE_FEMALE: {
			mTitle.setText("华人女星");
			new GetSingerTask(this).execute("2");
			break;
		}
		case SINGER_TYPE_GROUP: {
			mTitle.setText("华人组合");
			new GetSingerTask(this).execute("4");
			break;
		}
		case SINGER_TYPE_OVERSEA: {
			mTitle.setText("海外歌星");
			new GetSingerTask(this).execute("8");
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.singer_activity);
		initWidget();
	}

	@Override
	protected void onDestroy() {
		// Only once GetSingerTask has made the adapter: until then its worker thread reads the cursor.
		if (newApapter != null && cursor != null) {
			cursor.close();
		}
		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// 读取被点击的那一行
		cursor.moveToPosition(position);
		// Column 1 is both the reported value and the "extre_singer" extra, while column 2 becomes
		// the "singer_name" extra.
		singerClick(cursor.getString(1));
		Intent intent = new Intent(this, AlbumDetailActivity.class);
		intent.putExtra("extra_type", 0);
		intent.putExtra("singer_name", cursor.getString(2));
		intent.putExtra("extre_singer",
				cursor.getString(1));
		startActivity(intent);
	}

	public class LetterListViewListener implements LetterChangeListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// '#'表示特殊符号
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Letters map to slots by lower-casing, so "C" selects position[2]; a slot
					// still at -1 leaves the list where it is, and '#' jumps to the last row.
					if (s.equals("#")) {
						if (listView.getCount() > 0)
							listView.setSelection(
									listView.getCount() - 1);
					} else if (position[(s.toLowerCase().charAt(0)) - 'a'] >= 0) {
						listView.setSelection(position[(s
								.toLowerCase().charAt(0)) - 'a']);
					}
				}
			});
		}
	}

	/**
	 * Runs the query off the UI thread and writes straight into the activity's cursor and position
	 * fields; the adapter is created only in onPostExecute on the UI thread, which is what
	 * onDestroy checks for.
	 */
	static class GetSingerTask extends AsyncTask<String, Void, String> {

		final SingerActivity activity;
		GetSingerTask(SingerActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		
		}

		@Override
		protected String doInBackground(String... params) {
			activity.cursor = KOKApplication.sqlDataBase.querySingersByType(params[0]);
		
			// Cleared before scanning, so letters absent from this category stay at -1 and entries
			// from an earlier load do not survive.
			for(int n=0;n<27;n++){
				activity.position[n] = -1;
			}
		
			if (activity.cursor != null) {
				String pre = null;
				while (activity.cursor.moveToNext()) {
					String cur = activity.cursor.getString(4);
					// Only a change in column 4 records a row: for values "a","a","b", slot 0 gets
					// 0 and slot 1 gets 2. Any first character outside 'a' to 'z' lands in slot
					// 26, and a later value with the same first letter overwrites the earlier row.
					if (!cur.equals(pre)) {
						if ((cur.toLowerCase()).charAt(0) - 'a' < 27
								&& (cur.toLowerCase()).charAt(0) - 'a' >= 0) {
							activity.position[(cur.toLowerCase()).charAt(0) - 'a'] = activity.cursor.getPosition();
						} else {
							// 特殊字符
							activity.position[26] = activity.cursor.getPosition();
						}
						pre = cur;
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread after doInBackground, so the adapter sees the finished cursor
			// and position table; until this point newApapter stays null.
			activity.newApapter = new NewSingerApater(activity, activity.cursor);
			activity.setListAdapter(activity.newApapter);
			super.onPostExecute(result);
		}
	}
}
