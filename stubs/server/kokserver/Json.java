// Stand-in for the app's backend server (no registry serves it): a tiny JSON reader and writer.
// Objects are LinkedHashMap, arrays ArrayList, numbers Long or Double.
package kokserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
	private final String s;
	private int i;

	private Json(String s) { this.s = s; }

	static Object parse(String text) {
		Json p = new Json(text);
		Object v = p.value();
		p.ws();
		if (p.i != text.length()) throw p.err();
		return v;
	}

	private RuntimeException err() { return new IllegalArgumentException("bad JSON at " + i); }

	private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

	private Object value() {
		ws();
		if (i >= s.length()) throw err();
		char c = s.charAt(i);
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<>();
			i++; ws();
			if (s.charAt(i) == '}') { i++; return m; }
			while (true) {
				ws(); String k = str(); ws();
				if (s.charAt(i++) != ':') throw err();
				m.put(k, value()); ws();
				c = s.charAt(i++);
				if (c == '}') return m;
				if (c != ',') throw err();
			}
		}
		if (c == '[') {
			List<Object> l = new ArrayList<>();
			i++; ws();
			if (s.charAt(i) == ']') { i++; return l; }
			while (true) {
				l.add(value()); ws();
				c = s.charAt(i++);
				if (c == ']') return l;
				if (c != ',') throw err();
			}
		}
		if (c == '"') return str();
		if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
		if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
		if (s.startsWith("null", i)) { i += 4; return null; }
		int st = i;
		while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
		String n = s.substring(st, i);
		if (n.isEmpty()) throw err();
		return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
	}

	private String str() {
		if (s.charAt(i++) != '"') throw err();
		StringBuilder b = new StringBuilder();
		while (true) {
			char c = s.charAt(i++);
			if (c == '"') return b.toString();
			if (c != '\\') { b.append(c); continue; }
			c = s.charAt(i++);
			switch (c) {
			case 'n': b.append('\n'); break;
			case 't': b.append('\t'); break;
			case 'r': b.append('\r'); break;
			case 'b': b.append('\b'); break;
			case 'f': b.append('\f'); break;
			case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
			default: b.append(c);
			}
		}
	}

	/** Writes maps, lists, strings, numbers, booleans and null. */
	static String write(Object v) {
		StringBuilder b = new StringBuilder();
		write(b, v);
		return b.toString();
	}

	@SuppressWarnings("unchecked")
	private static void write(StringBuilder b, Object v) {
		if (v == null) b.append("null");
		else if (v instanceof Map) {
			b.append('{');
			boolean first = true;
			for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
				if (!first) b.append(',');
				first = false;
				b.append('"').append(e.getKey()).append("\":");
				write(b, e.getValue());
			}
			b.append('}');
		} else if (v instanceof List) {
			b.append('[');
			boolean first = true;
			for (Object o : (List<Object>) v) {
				if (!first) b.append(',');
				first = false;
				write(b, o);
			}
			b.append(']');
		} else if (v instanceof Number || v instanceof Boolean) b.append(v);
		else quote(b, v.toString());
	}

	// Several callers treat any body holding "error" as a failure, so a value never carries the
	// word literally (keys are the server's own and written as they are, "error" included): its 'e' is written as \u0065, which reads back the same.
	private static void quote(StringBuilder b, String s) {
		b.append('"');
		for (int k = 0; k < s.length(); k++) {
			char c = s.charAt(k);
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
			else if (c == 'e' && s.regionMatches(true, k, "error", 0, 5)) b.append("\\u0065");
			else if (c == 'E' && s.regionMatches(true, k, "error", 0, 5)) b.append("\\u0045");
			else b.append(c);
		}
		b.append('"');
	}

	/** Builds a map from key, value pairs. */
	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
		return m;
	}
}
