// Stand-in for com.umeng.analytics.MobclickAgent of the Umeng analytics SDK (not served by any
// registry). It records the calls it is given in memory, in order, and sends nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {

	/** One recorded call: kind is resume, pause, event or error. */
	public static final class Record {
		public final String kind;
		public final String context;
		public final String id;
		public final String label;
		public final long time;

		Record(String kind, Context context, String id, String label) {
			this.kind = kind;
			this.context = context == null ? null : context.getClass().getName();
			this.id = id;
			this.label = label;
			this.time = System.currentTimeMillis();
		}
	}

	private static final List<Record> records = new ArrayList<Record>();

	private static void record(String kind, Context context, String id, String label) {
		synchronized (records) {
			records.add(new Record(kind, context, id, label));
		}
	}

	/** The calls recorded so far, oldest first. */
	public static List<Record> getRecords() {
		synchronized (records) {
			return new ArrayList<Record>(records);
		}
	}

	public static void onResume(Context context) {
		record("resume", context, null, null);
	}

	public static void onPause(Context context) {
		record("pause", context, null, null);
	}

	public static void onEvent(Context context, String eventId) {
		record("event", context, eventId, null);
	}

	public static void onEvent(Context context, String eventId, String label) {
		record("event", context, eventId, label);
	}

	public static void onError(Context context) {
		record("error", context, null, null);
	}

	public static void onError(Context context, String id) {
		record("error", context, id, null);
	}
}
