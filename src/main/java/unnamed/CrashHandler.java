/*
 * Installs itself as the process-wide uncaught exception handler and turns a crash into a report
 * file plus an on-screen notice. init must run before any crash, because it sets the static
 * context used by the report and the toast. On a crash the trace is printed, a toast thread
 * starts, a report with stack traces, app version and Build fields is written, and the process
 * exits after a short delay.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static Thread.UncaughtExceptionHandler defaultHandler;
	private static CrashHandler instance;
	static Context context;
	private static String crashDir = "/sdcard/";

	private CrashHandler() {
	}

	/**
	 * Calling init again keeps the same instance, but it replaces the saved previous handler with
	 * whatever is installed at that moment, which is then this handler itself.
	 */
	public static void init(Context context) {
		if (instance == null) {
			instance = new CrashHandler();
		}
		CrashHandler.context = context;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		crashDir = FileCache.resolveCacheDir(context, 8);
		Thread.setDefaultUncaughtExceptionHandler(instance);
	}

	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return true;
		}
		ex.printStackTrace();
		final String msg = ex.getLocalizedMessage();
		// The toast runs on its own thread, and that thread prepares a Looper, so it works from
		// whichever thread crashed.
		new RestartToast(this, msg).start();
		saveCrashReport(ex);
		
		return true;
	}

	private String saveCrashReport(Throwable ring) {
		final java.io.StringWriter localStringWriter = new java.io.StringWriter();
		PrintWriter lPrintWriter = new PrintWriter(localStringWriter);
		ring.printStackTrace(lPrintWriter);
		Throwable localThrowable = ring.getCause();
		// Prints each cause below the top trace in turn. The body ends with a return, so it runs
		// only once the cause chain is used up.
		while (true) {
			if (localThrowable != null) {
				localThrowable.printStackTrace(lPrintWriter);
				localThrowable = localThrowable.getCause();
				continue;
			}
			PackageInfo info;
			try {
				info = context.getPackageManager().getPackageInfo(
						context.getPackageName(), PackageManager.GET_ACTIVITIES);
				if (null != info) {
					String versionName = info.versionName;
					String versionCode = info.versionCode + "";
					lPrintWriter.append("\r\n" + versionName);
					lPrintWriter.append("\r\nversionCode=" + versionCode);
				}
			} catch (PackageManager.NameNotFoundException ex) {
				Log.e("CrashHandler", "Error while collect package info", ex);
			}
			// Appends every static field declared on Build as "name: value". A field that cannot
			// be read is logged and skipped.
			Field[] fields = Build.class.getDeclaredFields();
			for (Field field : fields) {
				try {
					field.setAccessible(true);
					lPrintWriter.append("\r\n" + field.getName() + ": "
							+ field.get(null));
				} catch (Exception ex) {
					Log.e("CrashHandler", "Error while collect crash info", ex);
				}
			}
			String reportString = localStringWriter.toString();
			lPrintWriter.close();
			String report = null;
			try {
				final long timestamp = System.currentTimeMillis();
				// The file name is crashDir, then "/crash-", then the current milliseconds. The
				// writer appends, and any write failure makes the method return null.
				report = crashDir + "/crash-" + timestamp + "";
				FileWriter writer = new FileWriter(report, true);
				writer.write(reportString);
				writer.flush();
				writer.close();
			} catch (Exception ex) {
				report = null;
				Log.e("CrashHandler", "an error occured while writing report file...", ex);
			}

			return report;
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (!handleException(ex) && defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
			return;
		}

		// Pauses three seconds so the toast has time to show before System.exit ends the process.
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}


		System.exit(16);
	}
}
