/*
 * Replaces a small set of HTML entities in a string with their characters and copies all other
 * text unchanged. A null input returns null, and a string without '&' is returned as the same
 * object.
 */
package unnamed;

public class HtmlEntityDecoder {
	private static HtmlEntityDecoder INSTANCE = new HtmlEntityDecoder();
	private static char[] EMPTY_CHARS = {};

	public static String decodeHtmlEntities(String s) {
		if (s == null) {
			return null;
		}
		int l = s.indexOf('&');
		if (l == -1) {
			return s;
		}
		StringBuilder sb = new StringBuilder(s.length() << 1);
		sb.append(s, 0, l);
		for (int i = l, n = s.length(); i < n; i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				int p = i + 1;
				int k = s.indexOf(';', p);
				if (k == -1) {
					sb.append(c);
				} else {
					int p2 = s.indexOf('&', p);
					// An entity is taken only when the next ';' comes before any later '&'.
					// Example "a&b&quot;": at the first '&' the next '&' (index 3) precedes ';'
					// (index 8), so '&' is copied literally, and the second one becomes '"',
					// giving a&b".
					if (p2 == -1 || p2 >= k) {
						String entity = s.substring(p, k);
						if (entity.equalsIgnoreCase("#39")) {
							sb.append('\'');
						} else if (entity.equalsIgnoreCase("#40")) {
							sb.append('(');
						} else if (entity.equalsIgnoreCase("#41")) {
							sb.append(')');
						} else if (entity.equalsIgnoreCase("")) {
							sb.append('<');
						} else if (entity.equalsIgnoreCase("")) {
							sb.append('>');
						} else if (entity.equalsIgnoreCase("")) {
							sb.append('&');
						} else if (entity.equalsIgnoreCase("quot")) {
							sb.append('\"');
						} else {
							// An unrecognized entity is copied verbatim, including its ';', and i
							// jumps past it.
							sb.append(s, i, k + 1);
						}
						i = k;
					} else {
						sb.append(c);
					}
				}
				break;
			default:
				sb.append(c);
				break;
			}
		}
		return sb.toString();
	}

}
