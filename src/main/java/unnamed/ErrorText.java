/*
 * Maps numeric error codes to localized messages from string resources, one resource per code in
 * the 10000–10008, 10011 and 11000–11007 groups. Any other code returns null, so callers get no
 * message for it.
 */
package unnamed;

import android.content.Context;

public class ErrorText {
	/**
	 * context supplies the resources. A code such as 10009 or 10010 matches no case and yields
	 * null.
	 */
	public static final String getErrorMessage(Context context, int code) {
		String error = null;
		switch (code) {
		case 10000:
			error = context.getString(R.string.error_10000);
			break;
		case 10001:
			error = context.getString(R.string.error_10001);
			break;
		case 10002:
			error = context.getString(R.string.error_10002);
			break;
		case 10003:
			error = context.getString(R.string.error_10003);
			break;
		case 10004:
			error = context.getString(R.string.error_10004);
			break;
		case 10005:
			error = context.getString(R.string.error_10005);
			break;
		case 10006:
			error = context.getString(R.string.error_10006);
			break;
		case 10007:
			error = context.getString(R.string.error_10007);
			break;
		case 10008:
			error = context.getString(R.string.error_10008);
			break;
		case 10011:
			error = context.getString(R.string.error_10011);
			break;
		case 11000:
			error = context.getString(R.string.error_11000);
			break;
		case 11001:
			error = context.getString(R.string.error_11001);
			break;
		case 11002:
			error = context.getString(R.string.error_11002);
			break;
		case 11003:
			error = context.getString(R.string.error_11003);
			break;
		case 11004:
			error = context.getString(R.string.error_11004);
			break;
		case 11005:
			error = context.getString(R.string.error_11005);
			break;
		case 11006:
			error = context.getString(R.string.error_11006);
			break;
		case 11007:
			error = context.getString(R.string.error_11007);
			break;
		}
		return error;
	}
}
