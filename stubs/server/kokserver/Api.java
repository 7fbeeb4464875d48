// Stand-in for the app's backend server (no registry serves it): the state it keeps and every
// reply to the app's ApiRequests, computed from the request, that state and data.json.
package kokserver;

import static kokserver.Json.obj;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

@SuppressWarnings("unchecked")
final class Api {
	static final String IMG = "http://images.example/img/", UPLOAD = "http://upload.example/";

	/** An error the app reads as {"error":{"code","message"}}. */
	@SuppressWarnings("serial")
	static final class Err extends RuntimeException {
		final int code;
		Err(int code, String msg) { super(msg); this.code = code; }
	}

	static final class User {
		String uid, name, email, passwd, address = "", birthday = "0", head, cover, best;
		int gender;
		Double lon, lat;
		final Set<String> follows = new LinkedHashSet<>();
		final Map<String, String> snsToken = new TreeMap<>(), snsUid = new TreeMap<>();
		final Map<Long, Long> medals = new LinkedHashMap<>(); // medal id -> time
		final List<Map<String, Object>> msgs = new ArrayList<>();
		final Map<String, Set<String>> flowersSent = new HashMap<>(); // day -> share ids
	}

	static final class Share {
		String id, uid, songId, songName, playUrl, vfile, platforms = "";
		int type, score, duration, chk = 1;
		long time, listen, flowers;
		List<Map<String, Object>> pics = new ArrayList<>();
	}

	static final class Comment {
		String id, uid, content, parent = "0", replyTo = "";
		long time, replies;
	}

	final Map<String, Object> data;
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, String> tokens = new HashMap<>();
	final Map<String, Share> shares = new LinkedHashMap<>();
	final Set<String> deleted = new HashSet<>(), pendingEnIds = new HashSet<>();
	final Map<String, List<Comment>> comments = new HashMap<>();
	final Map<String, Map<String, Object>> songs, singers, albums, contests, medals;
	final Map<String, Integer> clicks = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	final Map<String, String> md5Files = new HashMap<>();
	final long t0 = now();
	String ftpHost = "127.0.0.1";
	long seq = 900000;

	Api(Map<String, Object> data) {
		this.data = data;
		songs = index("songs", "id"); singers = index("singers", "id"); albums = index("albums", "id");
		contests = index("contests", "id"); medals = index("medals", "id");
		for (Map<String, Object> m : list(data, "users")) {
			User u = new User();
			u.uid = s(m, "uid"); u.name = s(m, "name"); u.email = s(m, "email"); u.passwd = s(m, "passwd");
			u.gender = i(m, "gender"); u.address = s(m, "address"); u.birthday = s(m, "birthday");
			if (m.get("lon") != null) { u.lon = d(m, "lon"); u.lat = d(m, "lat"); }
			users.put(u.uid, u);
		}
		for (Map<String, Object> m : list(data, "users"))
			for (Object f : (List<Object>) m.get("follows")) follow(users.get(s(m, "uid")), (String) f);
		for (Map<String, Object> m : list(data, "shares")) {
			Share sh = newShare(users.get(s(m, "uid")), s(m, "id"), i(m, "type"), s(m, "song"), null, i(m, "score"));
			sh.time = t0 - 3600L * i(m, "hours_ago");
			sh.listen = i(m, "listen");
		}
		for (Object o : (List<Object>) data.get("flowers")) {
			List<Object> p = (List<Object>) o;
			flower(users.get(p.get(0)), (String) p.get(1));
		}
		for (Map<String, Object> m : list(data, "comments"))
			comment(users.get(s(m, "uid")), s(m, "share"), s(m, "content"), "0");
	}

	// ---- small helpers ----
	static long now() { return System.currentTimeMillis() / 1000; }
	static String s(Map<String, Object> m, String k) { Object v = m.get(k); return v == null ? "" : v.toString(); }
	static int i(Map<String, Object> m, String k) { Object v = m.get(k); return v == null ? 0 : ((Number) v).intValue(); }
	static double d(Map<String, Object> m, String k) { return ((Number) m.get(k)).doubleValue(); }
	static List<Map<String, Object>> list(Map<String, Object> m, String k) { return (List<Map<String, Object>>) m.get(k); }
	static int num(String v, int def) { try { return Integer.parseInt(v.trim()); } catch (Exception e) { return def; } }
	static int qi(Map<String, String> q, String k) { return num(q.getOrDefault(k, "0"), 0); }
	List<Comment> cs(String id) { return comments.getOrDefault(id, List.of()); }
	static double dbl(String v) { try { return Double.parseDouble(v); } catch (Exception e) { return Double.NaN; } }

	Map<String, Map<String, Object>> index(String k, String id) {
		Map<String, Map<String, Object>> m = new LinkedHashMap<>();
		for (Map<String, Object> o : list(data, k)) m.put(s(o, id), o);
		return m;
	}

	static <T> List<T> page(List<T> l, Map<String, String> q) {
		int off = Math.max(0, qi(q, "offset")), cnt = num(q.getOrDefault("count", "20"), 20);
		return off >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(off, Math.min(l.size(), off + Math.max(0, cnt))));
	}

	static Map<String, Object> wrap(Object o) { return obj("data", o); }
	static Map<String, Object> img(String url, int w, int h) { return obj("url", url, "type", "main", "width", w, "height", h); }
	static Map<String, Object> url(String u) { return obj("url", u); }
	String id() { return String.valueOf(++seq); }
	static String day(long t) { return Instant.ofEpochSecond(t).atZone(ZoneId.systemDefault()).toLocalDate().toString(); }
	static <T> T found(T o, String what) { if (o == null) throw new Err(40400, what + " not found"); return o; }

	User auth(Map<String, String> q) {
		User u = tokens.containsKey(q.get("token")) ? users.get(tokens.get(q.get("token"))) : null;
		if (u == null) throw new Err(10007, "please log in");
		return u;
	}

	User viewer(Map<String, String> q) { String t = q.get("token"); return t == null ? null : users.get(tokens.get(t)); }

	// ---- shapes the parsers read ----
	Map<String, Object> song(String id, String base) {
		Map<String, Object> sd = songs.get(id);
		if (sd == null) return obj("songId", id, "songName", "");
		Map<String, Object> singer = singers.get(s(sd, "singer"));
		String m = base + "media/";
		return obj("songId", id, "songName", s(sd, "name"), "songUrl", m + "acc/" + id + ".aac", "originalSongUrl", m + "orig/" + id + ".aac",
			"kscUrl", m + "ksc/" + id + ".ksc", "scoreUrl", m + "score/" + id + ".txt", "picUrl", IMG + "song_" + id + ".jpg",
			"duration", i(sd, "duration"), "singer", obj("name", singer == null ? "" : s(singer, "name")));
	}

	Map<String, Object> singer(Map<String, Object> s) {
		return obj("id", s(s, "id"), "name", s(s, "name"), "description", s(s, "description"), "type", i(s, "type"),
			"first_letter", s(s, "first_letter"), "update_id", s(s, "update_id"), "quan_pin", s(s, "quan_pin"),
			"picUrl", img(IMG + "singer_" + s(s, "id") + ".jpg", 120, 120));
	}

	Map<String, Object> album(Map<String, Object> a) {
		return obj("id", s(a, "id"), "name", s(a, "name"), "description", s(a, "description"),
			"song_count", ((List<Object>) a.get("songs")).size(), "pic_url", url(IMG + "album_" + s(a, "id") + ".jpg"));
	}

	String head(User u) { return u.head != null ? u.head : IMG + "head_" + u.uid + ".jpg"; }

	String playUrl(Share s, String base) {
		if (s.type == 2) return base + "media/mv/" + s.id + ".json";
		return s.playUrl != null ? s.playUrl : base + "media/rec/" + s.id + ".mp3";
	}

	Map<String, Object> record(Share s, String base) {
		User u = users.get(s.uid);
		int lv = level(u);
		return obj("share_id", s.id, "share_type", s.type, "userId", s.uid, "username", u.name, "gender", u.gender, "level", lv,
			"rank_title", title(lv), "headurl", url(head(u)), "comment_index", s.id, "flowers", s.flowers, "listenNumber", s.listen,
			"comment_count", cs(s.id).size(), "score", s.score, "duration", s.duration, "chk", s.chk,
			"time", s.time, "content", obj("playUrl", playUrl(s, base), "picList", s.pics), "songInfo", songOf(s, base));
	}

	Map<String, Object> songOf(Share s, String base) {
		Map<String, Object> m = song(s.songId, base);
		if (!songs.containsKey(s.songId)) m.put("songName", s.songName);
		return m;
	}

	List<Share> sharesOf(String uid) {
		return shares.values().stream().filter(s -> s.uid.equals(uid)).sorted((a, b) -> Long.compare(b.time, a.time)).collect(Collectors.toList());
	}

	long received(User u) { return sharesOf(u.uid).stream().mapToLong(s -> s.flowers).sum(); }
	long exp(User u) { return 10L * sharesOf(u.uid).size() + 5 * received(u) + sharesOf(u.uid).stream().mapToLong(s -> s.listen).sum(); }
	int level(User u) { return 1 + (int) (exp(u) / 100); }

	String title(int level) {
		List<Object> t = (List<Object>) data.get("rank_titles");
		return (String) t.get(Math.min(level, t.size()) - 1);
	}

	long fans(User u) { return users.values().stream().filter(o -> o.follows.contains(u.uid)).count(); }

	Map<String, Object> user(User u, User viewer, String base) {
		List<Share> mine = sharesOf(u.uid);
		int lv = level(u);
		Map<String, Object> m = obj("uid", u.uid, "name", u.name, "gender", u.gender, "level", lv, "rank_title", title(lv),
			"email", u.email == null ? "" : u.email, "need_experience", 100 - exp(u) % 100, "phoneNumber", "",
			"isFollowed", viewer != null && viewer.follows.contains(u.uid) ? 1 : 0, "total_flower", received(u), "total_share", mine.size(),
			"total_foucs", u.follows.size(), "total_fans", fans(u), "headurl", url(head(u)),
			"coverurl", url(u.cover != null ? u.cover : IMG + "cover_" + u.uid + ".jpg"), "address", u.address,
			"birthday", (long) num(u.birthday, 0), "total_score", mine.stream().mapToLong(s -> s.score).sum(),
			"total_listen", mine.stream().mapToLong(s -> s.listen).sum(),
			"total_win_rate", mine.isEmpty() ? 0 : 100 * mine.stream().filter(s -> s.score >= 60).count() / mine.size());
		Share best = u.best == null ? null : shares.get(u.best);
		if (best != null) m.put("represent", record(best, base));
		List<Object> a = new ArrayList<>();
		u.medals.forEach((id, t) -> a.add(medal(id, t)));
		m.put("achievements", a);
		return m;
	}

	Map<String, Object> medal(long id, long time) {
		Map<String, Object> md = medals.get(String.valueOf(id));
		return obj("id", id, "medal_name", s(md, "name"), "pic_url", img(IMG + "medal_" + id + ".png", 80, 80),
			"description", s(md, "description"), "create_time", time);
	}

	Map<String, Object> comment(Comment c) {
		User u = users.get(c.uid);
		return obj("comment_id", c.id, "uid", c.uid, "uname", u.name, "content", c.content, "create_time", c.time, "gender", u.gender,
			"parent_id", c.parent, "reply_count", c.replies, "reply_to_uname", c.replyTo, "headurl", url(head(u)));
	}

	Map<String, Object> match(Map<String, Object> c, String base) {
		long start = t0 + 86400L * i(c, "start_days"), end = t0 + 86400L * i(c, "end_days");
		List<Object> sl = new ArrayList<>();
		for (Object id : (List<Object>) c.get("songs")) sl.add(song((String) id, base));
		return obj("id", s(c, "id"), "name", s(c, "name"), "isOver", now() > end ? 1 : 0, "time", day(start) + " - " + day(end),
			"description", s(c, "description"), "over_time", String.valueOf(end * 1000), "picUrl", url(IMG + "contest_" + s(c, "id") + ".jpg"), "songList", sl);
	}

	List<Share> contestShares(Map<String, Object> c, long from) {
		long start = Math.max(from, t0 + 86400L * i(c, "start_days")), end = t0 + 86400L * i(c, "end_days");
		List<Object> ids = (List<Object>) c.get("songs");
		return shares.values().stream().filter(s -> ids.contains(s.songId) && s.time >= start && s.time <= end)
			.sorted((a, b) -> a.score != b.score ? b.score - a.score : Long.compare(a.time, b.time)).collect(Collectors.toList());
	}

	List<Object> feeds(Collection<String> uids, String base) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (String uid : uids) {
			User u = users.get(uid);
			if (u == null) continue;
			Map<String, Object> owner = obj("owner", Long.parseLong(u.uid), "owner_name", u.name, "owner_gender", u.gender,
				"owner_headurl", img(head(u), 100, 100));
			for (Share s : sharesOf(uid)) {
				List<Object> cl = new ArrayList<>();
				for (Comment c : cs(s.id).stream().limit(3).collect(Collectors.toList()))
					cl.add(obj("comment_id", c.id, "uid", c.uid, "uname", users.get(c.uid).name, "content", c.content,
						"head_url", img(head(users.get(c.uid)), 100, 100), "create_time", c.time));
				Map<String, Object> f = obj("fid", "s" + s.id, "ftype", s.type == 2 ? 3 : 2);
				f.putAll(owner);
				f.put("create_time", s.time);
				f.put("share_data", obj("share_id", s.id, "share_type", s.type, "song_name", songOf(s, base).get("songName"),
					"content", obj("playUrl", playUrl(s, base), "kscUrl", songOf(s, base).get("kscUrl"), "picList", s.pics),
					"comment_index", s.id, "comment_count", cs(s.id).size(), "flower_count", s.flowers,
					"comment_content", cl));
				l.add(f);
			}
			for (Map<String, Object> c : contests.values()) {
				List<Share> rank = contestShares(c, 0);
				for (int k = 0; k < rank.size(); k++) if (rank.get(k).uid.equals(uid)) {
					Map<String, Object> f = obj("fid", "c" + s(c, "id") + "_" + uid, "ftype", 4);
					f.putAll(owner);
					f.put("create_time", rank.get(k).time);
					f.put("contest_data", obj("contest_Id", s(c, "id"), "contest_name", s(c, "name"), "rank", k + 1,
						"image_content", img(IMG + "contest_" + s(c, "id") + ".jpg", 200, 120)));
					l.add(f);
					break;
				}
			}
			u.medals.forEach((id, t) -> {
				Map<String, Object> md = medals.get(String.valueOf(id)), f = obj("fid", "m" + id + "_" + uid, "ftype", 5);
				f.putAll(owner);
				f.put("create_time", t);
				f.put("achievement_data", obj("medal_name", s(md, "name"), "quest_name", s(md, "quest"), "image_content", img(IMG + "medal_" + id + ".png", 80, 80)));
				l.add(f);
			});
		}
		l.sort((a, b) -> Long.compare((Long) b.get("create_time"), (Long) a.get("create_time")));
		return new ArrayList<>(l);
	}

	// ---- actions shared by the seed and the requests ----
	void message(User to, int type, Object... kv) {
		Map<String, Object> m = obj("mid", ++seq, "type", type, "create_time", now(), "is_read", 0);
		m.putAll(obj(kv));
		to.msgs.add(0, m);
	}

	Map<String, Object> pic(User u) { return img(head(u), 100, 100); }

	void follow(User u, String target) {
		User t = found(users.get(target), "user");
		if (t == u) throw new Err(30002, "you can't follow yourself");
		if (u.follows.add(target)) message(t, 1, "src_uid", u.uid, "name", u.name, "pic_url", pic(u));
	}

	Share newShare(User u, String id, int type, String songId, String songName, int score) {
		Share s = new Share();
		s.id = id != null ? id : id(); s.uid = u.uid; s.type = type; s.songId = songId; s.score = score; s.time = now();
		Map<String, Object> sd = songs.get(songId);
		s.songName = sd != null ? s(sd, "name") : songName == null ? "" : songName;
		s.duration = sd != null ? i(sd, "duration") : 0;
		s.pics.add(img(IMG + (type == 2 ? "mv_" : "rec_") + s.id + ".jpg", 320, 240));
		shares.put(s.id, s);
		award(u);
		return s;
	}

	void award(User u) {
		for (Map<String, Object> md : medals.values()) {
			String[] on = s(md, "on").split(":");
			long have = on[0].equals("shares") ? sharesOf(u.uid).size() : received(u);
			long id = i(md, "id");
			if (have >= Long.parseLong(on[1]) && !u.medals.containsKey(id)) {
				u.medals.put(id, now());
				message(u, 9, "content", obj("medal_name", s(md, "name")));
			}
		}
	}

	long flower(User u, String shareId) {
		Share s = found(shares.get(shareId), "record");
		if (s.uid.equals(u.uid)) throw new Err(120002, "you can't send flowers to yourself");
		Set<String> today = u.flowersSent.computeIfAbsent(day(now()), k -> new HashSet<>());
		if (today.contains(shareId)) throw new Err(120001, "already sent a flower today");
		int perDay = i(data, "flowers_per_day");
		if (today.size() >= perDay) throw new Err(120000, "no flowers left today");
		today.add(shareId);
		s.flowers++;
		User owner = users.get(s.uid);
		message(owner, 12, "src_uid", u.uid, "name", u.name, "pic_url", pic(u), "song_name", s.songName, "comment_index", s.id);
		award(owner);
		return perDay - today.size();
	}

	Comment comment(User u, String index, String content, String replyId) {
		if (deleted.contains(index)) throw new Err(20000, "this record was deleted");
		Share s = found(shares.get(index), "record");
		Comment c = new Comment();
		c.id = id(); c.uid = u.uid; c.content = content; c.time = now();
		List<Comment> l = comments.computeIfAbsent(index, k -> new ArrayList<>());
		for (Comment p : l) if (p.id.equals(replyId)) {
			c.parent = p.id; c.replyTo = users.get(p.uid).name; p.replies++;
			if (!p.uid.equals(u.uid)) message(users.get(p.uid), 2, "src_uid", u.uid, "name", u.name, "pic_url", pic(u), "song_name", s.songName, "comment_index", index);
		}
		l.add(0, c);
		if (!s.uid.equals(u.uid)) message(users.get(s.uid), 2, "src_uid", u.uid, "name", u.name, "pic_url", pic(u), "song_name", s.songName, "comment_index", index);
		return c;
	}

	Map<String, Object> loginReply(User u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, u.uid);
		List<Object> b = new ArrayList<>();
		u.snsToken.forEach((t, v) -> b.add(obj(t + "_token", v)));
		return obj("access_token", token, "security_key", Integer.toHexString(token.hashCode()), "uid", u.uid, "name", u.name,
			"headurl", url(head(u)), "binded", b);
	}

	User newUser(String name, String email, String passwd, int gender) {
		User u = new User();
		u.uid = String.valueOf(10001 + users.size());
		while (users.containsKey(u.uid)) u.uid = String.valueOf(Long.parseLong(u.uid) + 1);
		u.name = name; u.email = email; u.passwd = passwd; u.gender = gender;
		users.put(u.uid, u);
		for (Map<String, Object> c : contests.values())
			if (t0 + 86400L * i(c, "end_days") > now())
				message(u, 0, "contest_info", s(c, "name"), "contest_id", s(c, "id"), "pic_url", img(IMG + "contest_" + s(c, "id") + ".jpg", 200, 120));
		return u;
	}

	void checkWords(String... texts) {
		for (String t : texts) for (Object w : (List<Object>) data.get("banned_words"))
			if (t != null && t.toLowerCase().contains((String) w)) throw new Err(160001, "text holds a banned word");
	}

	static String need(Map<String, String> q, String k) {
		String v = q.get(k);
		if (v == null || v.isEmpty()) throw new Err(10000, "missing " + k);
		return v;
	}

	List<Object> userList(Collection<User> l, Map<String, String> q, String base) {
		User v = viewer(q);
		List<Object> out = new ArrayList<>();
		for (User u : page(new ArrayList<>(l), q)) out.add(user(u, v, base));
		return out;
	}

	List<Object> records(List<Share> l, Map<String, String> q, String base) {
		List<Object> out = new ArrayList<>();
		for (Share s : page(l, q)) out.add(record(s, base));
		return out;
	}

	List<Object> songList(List<String> ids, Map<String, String> q, String base) {
		List<Object> out = new ArrayList<>();
		for (String id : page(ids, q)) out.add(song(id, base));
		return out;
	}

	List<String> songsBy(Comparator<String> c) { List<String> l = new ArrayList<>(songs.keySet()); l.sort(c); return l; }
	long sung(String songId) { return shares.values().stream().filter(s -> songId.equals(s.songId)).count(); }
	int click(String k) { return clicks.getOrDefault(k, 0); }

	/** Answers one api/ or web/ path; returns a JSON object, or a String sent as it is. */
	Object api(String path, Map<String, String> q, String base) {
		switch (path) {
		case "api/song/new": return wrap(songList(songsBy(Comparator.comparingInt(id -> i(songs.get(id), "added_days"))), q, base));
		case "api/song/moneybox": return wrap(songList(songsBy((a, b) -> Long.compare(sung(b), sung(a))), q, base));
		case "api/song/hot": return wrap(songList(songsBy((a, b) -> Long.compare(click("song" + b) + sung(b), click("song" + a) + sung(a))), q, base));
		case "api/song/singerSong": {
			String id = need(q, "id");
			return wrap(songList(songs.keySet().stream().filter(k -> s(songs.get(k), "singer").equals(id)).collect(Collectors.toList()), q, base));
		}
		case "api/singer/get": { // the singer-table sync: singers changed after update_id `id`, by update_id
			int after = num(need(q, "id"), 0);
			List<Map<String, Object>> l = singers.values().stream().filter(s -> i(s, "update_id") > after)
				.sorted(Comparator.comparingInt(s -> i(s, "update_id"))).collect(Collectors.toList());
			return wrap(page(l, q).stream().map(this::singer).collect(Collectors.toList()));
		}
		case "api/album/get": return wrap(page(new ArrayList<>(albums.values()), q).stream().map(this::album).collect(Collectors.toList()));
		case "api/album/detail": return wrap(album(found(albums.get(q.get("id")), "album")));
		case "api/album/songlist": return wrap(songList((List<String>) (List<?>) found(albums.get(q.get("id")), "album").get("songs"), q, base));
		case "api/singer/detail": return wrap(singer(found(singers.get(q.get("id")), "singer")));
		case "api/singer/image": {
			List<Object> l = new ArrayList<>();
			for (String id : need(q, "ids").split(",")) if (singers.containsKey(id)) l.add(singer(singers.get(id)));
			return wrap(l);
		}
		case "api/singer/click": case "api/song/click": {
			String k = path.contains("singer") ? "singer" + need(q, "singer_id") : "song" + need(q, "song_id");
			clicks.merge(k, 1, Integer::sum);
			return wrap(obj("clicks", click(k)));
		}
		case "api/search/searchss": {
			String key = q.getOrDefault("key", "").toLowerCase();
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> s : singers.values())
				if ((s(s, "name") + " " + s(s, "quan_pin")).toLowerCase().contains(key)) l.add(obj("ss_type", 1, "singer", singer(s)));
			for (Map<String, Object> s : songs.values()) {
				Map<String, Object> sg = singers.get(s(s, "singer"));
				if ((s(s, "name") + " " + s(sg, "name")).toLowerCase().contains(key)) l.add(obj("ss_type", 2, "singer", singer(sg), "song", song(s(s, "id"), base)));
			}
			return page(l, q);
		}
		case "api/advertisement/get": {
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> b : list(data, "banners"))
				l.add(obj("id", s(b, "id"), "type", i(b, "type"), "pic_url", url(IMG + "banner_" + i(b, "type") + "_" + s(b, "id") + ".jpg")));
			return wrap(l);
		}
		case "api/share/hot": {
			List<Share> l = new ArrayList<>(shares.values());
			l.sort(Comparator.comparingLong((Share s) -> -(s.flowers * 10 + s.listen + 3L * cs(s.id).size())));
			return wrap(records(l, q, base));
		}
		case "api/share/new": {
			List<Share> l = new ArrayList<>(shares.values());
			l.sort((a, b) -> Long.compare(b.time, a.time));
			return wrap(records(l, q, base));
		}
		case "api/share/get": return wrap(records(sharesOf(q.getOrDefault("uid", "")), q, base));
		case "api/share/detail": {
			if (deleted.contains(q.get("id"))) throw new Err(20000, "this record was deleted");
			return wrap(record(found(shares.get(q.get("id")), "record"), base));
		}
		case "api/share/topScore": {
			List<Share> l = shares.values().stream().filter(s -> s.songId.equals(q.get("songId")))
				.sorted((a, b) -> b.score - a.score).collect(Collectors.toList());
			int score = qi(q, "score");
			long below = l.stream().filter(s -> s.score < score).count();
			List<Object> top = new ArrayList<>();
			for (Share s : l.subList(0, Math.min(l.size(), num(q.getOrDefault("count", "5"), 5)))) top.add(record(s, base));
			return wrap(obj("percent", l.isEmpty() ? 100 : (int) (100 * below / l.size()), "shareList", top));
		}
		case "api/ting/try_listen":
			found(shares.get(q.get("id")), "record").listen++;
			return "{\"op\": \"done\"}";
		case "api/share/active_share": {
			User u = auth(q);
			Share s = found(shares.get(q.get("shareId")), "record");
			s.platforms = q.getOrDefault("sharePlatform", "");
			return wrap(obj("share_id", s.id, "uid", u.uid, "sharePlatform", s.platforms, "content", q.getOrDefault("content", "")));
		}
		case "api/share/save": {
			User u = auth(q);
			String url = need(q, "songUrl");
			Share s = newShare(u, null, 1, q.getOrDefault("songId", "0"), q.get("songName"), qi(q, "score"));
			s.playUrl = url;
			s.duration = num(q.getOrDefault("duration", "0"), s.duration);
			s.platforms = q.getOrDefault("sharePlatform", "");
			if (q.containsKey("songPic1")) s.pics.clear();
			for (int k = 1; q.containsKey("songPic" + k); k++)
				s.pics.add(obj("url", q.get("songPic" + k), "type", q.getOrDefault("type" + k, ""), "width", qi(q, "width" + k),
					"height", qi(q, "height" + k)));
			return wrap(record(s, base));
		}
		case "api/share/del": {
			User u = auth(q);
			Share s = found(shares.get(q.get("share_id")), "record");
			if (!s.uid.equals(u.uid)) throw new Err(20002, "not your record");
			shares.remove(s.id);
			deleted.add(s.id);
			if (s.id.equals(u.best)) u.best = null;
			return wrap(obj("share_id", s.id));
		}
		case "api/flower/send": {
			User u = auth(q);
			long left = flower(u, need(q, "en_id"));
			return wrap(obj("en_id", q.get("en_id"), "flowers", shares.get(q.get("en_id")).flowers, "left", left));
		}
		case "api/user/getInfo": {
			User v = viewer(q);
			if (!q.containsKey("uid")) return wrap(user(auth(q), v, base));
			return wrap(user(found(users.get(q.get("uid")), "user"), v, base));
		}
		case "api/user/hot": {
			List<User> l = new ArrayList<>(users.values());
			l.sort(Comparator.comparingLong(u -> -(received(u) * 10 + fans(u) * 5 + exp(u))));
			return wrap(userList(l, q, base));
		}
		case "api/user/updateInfo": {
			User u = auth(q);
			String name = q.get("userName"), addr = q.get("address");
			checkWords(name, addr);
			if (name != null && !name.trim().isEmpty()) u.name = name.trim();
			if (addr != null) u.address = addr;
			u.gender = num(q.getOrDefault("sex", ""), u.gender);
			if (q.containsKey("birthday")) u.birthday = q.get("birthday");
			String best = q.get("bestKokId");
			if (best != null && shares.containsKey(best) && shares.get(best).uid.equals(u.uid)) u.best = best;
			return wrap(user(u, u, base));
		}
		case "api/user/update_picture_url": {
			User u = auth(q);
			if ("head".equals(q.get("url_type"))) u.head = need(q, "url"); else u.cover = need(q, "url");
			return wrap(obj("url_type", q.get("url_type"), "url", q.get("url")));
		}
		case "api/attention/get": {
			User u = found(users.get(q.get("uid")), "user");
			List<User> l = "1".equals(q.get("type")) ? users.values().stream().filter(o -> o.follows.contains(u.uid)).collect(Collectors.toList())
				: u.follows.stream().map(users::get).collect(Collectors.toList());
			return wrap(userList(l, q, base));
		}
		case "api/attention/add": follow(auth(q), need(q, "target")); return wrap(obj("target", q.get("target"), "isFollowed", 1));
		case "api/attention/del": auth(q).follows.remove(need(q, "target")); return wrap(obj("target", q.get("target"), "isFollowed", 0));
		case "api/search/searchFriends": {
			User u = auth(q);
			String type = q.get("type"), key = q.getOrDefault("key", "").toLowerCase();
			if (type != null && !u.snsToken.containsKey(type)) throw new Err(50, "bind your " + type + " account first");
			Predicate<User> p = o -> o != u && (o.name.toLowerCase().contains(key) || (o.email != null && o.email.toLowerCase().contains(key)))
				&& (type == null || o.snsToken.containsKey(type));
			return wrap(userList(users.values().stream().filter(p).collect(Collectors.toList()), q, base));
		}
		case "api/lbs/sendGps": case "api/lbs/surroudUsers": {
			User v = viewer(q);
			double lon = dbl(q.get("longitude")), lat = dbl(q.get("latitude"));
			if (v != null && !Double.isNaN(lon) && !Double.isNaN(lat)) { v.lon = lon; v.lat = lat; }
			if (path.endsWith("sendGps")) return wrap(obj("longitude", lon, "latitude", lat));
			int g = qi(q, "gender");
			List<User> l = users.values().stream().filter(u -> u != v && u.lon != null && (g == 0 || u.gender == g))
				.sorted(Comparator.comparingDouble(u -> km(u, lon, lat))).collect(Collectors.toList());
			List<Object> out = userList(l, q, base);
			for (Object o : out) {
				double km = km(users.get(((Map<String, Object>) o).get("uid")), lon, lat);
				((Map<String, Object>) o).put("distance", Double.isNaN(km) ? "" : String.format(Locale.ROOT, "%.1f", km));
			}
			return wrap(out);
		}
		case "api/feed/get_my_feeds": {
			User u = auth(q);
			List<String> uids = new ArrayList<>(u.follows);
			uids.add(0, u.uid);
			return wrap(page(feeds(uids, base), q));
		}
		case "api/feed/get_friend_feeds": return wrap(page(feeds(List.of(found(users.get(q.get("uid")), "user").uid), base), q));
		case "api/achieve/get": {
			List<Object> l = new ArrayList<>();
			auth(q).medals.forEach((id, t) -> l.add(medal(id, t)));
			return wrap(page(l, q));
		}
		case "api/message/get": return wrap(page(new ArrayList<Object>(auth(q).msgs), q));
		case "api/message/read": case "api/message/del": {
			User u = auth(q);
			String mid = path.endsWith("read") ? need(q, "mid") : need(q, "message_id");
			Map<String, Object> m = found(u.msgs.stream().filter(o -> o.get("mid").toString().equals(mid)).findFirst().orElse(null), "message");
			if (path.endsWith("read")) m.put("is_read", 1); else u.msgs.remove(m);
			return wrap(obj("mid", m.get("mid")));
		}
		case "api/message/unread_count": return wrap(obj("count", auth(q).msgs.stream().filter(m -> m.get("is_read").equals(0)).count()));
		case "api/comment/gets": {
			String index = need(q, "comment_index");
			if (deleted.contains(index)) throw new Err(20000, "this record was deleted");
			List<Object> l = new ArrayList<>();
			for (Comment c : page(cs(index), q)) l.add(comment(c));
			return wrap(l);
		}
		case "api/comment/add":
			return wrap(comment(comment(auth(q), need(q, "comment_index"), need(q, "content"), q.getOrDefault("comment_id", "0"))));
		case "api/contest/list": {
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> c : page(new ArrayList<>(contests.values()), q)) l.add(match(c, base));
			return wrap(l);
		}
		case "api/contest/get": return wrap(match(found(contests.get(q.get("contest_id")), "contest"), base));
		case "api/contest/song":
			return wrap(songList((List<String>) (List<?>) found(contests.get(q.get("contest_id")), "contest").get("songs"), q, base));
		case "api/contest/todayRank": case "api/contest/totalRank": {
			long from = path.endsWith("todayRank") ? LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond() : 0;
			return wrap(records(contestShares(found(contests.get(q.get("contest_id")), "contest"), from), q, base));
		}
		case "web/contest/get": {
			Map<String, Object> c = found(contests.get(q.get("id")), "contest"), m = match(c, base);
			StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(m.get("name")).append("</title></head><body><h1>")
				.append(m.get("name")).append("</h1><p>").append(m.get("time")).append("</p><p>").append(m.get("description")).append("</p><ol>");
			for (Object sg : (List<Object>) m.get("songList")) b.append("<li>").append(((Map<String, Object>) sg).get("songName")).append("</li>");
			return b.append("</ol></body></html>").toString();
		}
		case "api/login": {
			User u = users.values().stream().filter(o -> o.email != null && o.email.equalsIgnoreCase(need(q, "email"))).findFirst().orElse(null);
			if (u == null) throw new Err(10001, "this email is not registered");
			if (!u.passwd.equals(q.get("passwd"))) throw new Err(10002, "wrong password");
			return loginReply(u);
		}
		case "api/regist": {
			String email = need(q, "email"), name = need(q, "name").trim(), pw = need(q, "passwd");
			if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Err(10004, "malformed email");
			if (users.values().stream().anyMatch(o -> email.equalsIgnoreCase(o.email))) throw new Err(10003, "email already registered");
			if (name.isEmpty() || users.values().stream().anyMatch(o -> o.name.equals(name))) throw new Err(10005, "name empty or taken");
			if (pw.length() < 6) throw new Err(10006, "password too short");
			checkWords(name);
			return loginReply(newUser(name, email, pw, 0));
		}
		case "api/regist/bind": {
			String type = need(q, "type"), tok = q.get("third_token"), tuid = q.get("third_uid");
			if (!List.of("qq", "rr", "sina", "ne").contains(type)) throw new Err(11000, "unknown account type");
			if (tok == null || tok.isEmpty() || tuid == null || tuid.isEmpty()) throw new Err(10008, "third-party account missing");
			User holder = users.values().stream().filter(o -> tuid.equals(o.snsUid.get(type))).findFirst().orElse(null);
			User u = viewer(q);
			if (u != null && holder != null && holder != u) throw new Err(10011, "this account is bound to another user");
			if (u == null) u = holder;
			if (u == null) {
				String g = q.getOrDefault("gender", "");
				u = newUser(q.getOrDefault("uname", type + " user"), null, null, g.equals("1") || g.startsWith("m") ? 1 : g.equals("2") || g.startsWith("f") ? 2 : 0);
				if (q.get("head_url") != null && q.get("head_url").startsWith("http")) u.head = q.get("head_url");
			}
			u.snsToken.put(type, tok);
			u.snsUid.put(type, tuid);
			return loginReply(u);
		}
		case "api/regist/unbind": {
			User u = auth(q);
			String type = need(q, "type");
			if (u.snsToken.remove(type) == null) throw new Err(11001, "this account type is not bound");
			u.snsUid.remove(type);
			return wrap(obj("type", type));
		}
		case "api/video/getEnId": {
			auth(q);
			String id = id();
			pendingEnIds.add(id);
			return wrap(obj("en_id", id, "comment_index", id, "en_type", "2"));
		}
		case "api/video/get": {
			User u = auth(q);
			String vf = md5Files.get(q.get("md5"));
			boolean have = vf != null && KokServer.ftpFile(vf) != null;
			return wrap(obj("code", "0", "isNeedUpload", have ? "0" : "1", "uploadURL", ftpHost, "transType", "0", "videoType", "1",
				"userHex", Long.toHexString(Long.parseLong(u.uid)), "w_uid", u.uid));
		}
		case "api/video/save": {
			User u = auth(q);
			String en = need(q, "en_id"), vf = need(q, "v_file");
			if (!pendingEnIds.remove(en)) throw new Err(40400, "unknown en_id");
			Share s = newShare(u, en, 2, q.getOrDefault("song_id", "0"), q.get("song_name"), qi(q, "score"));
			s.vfile = vf;
			md5Files.put(q.get("md5"), s.vfile);
			s.platforms = q.getOrDefault("share_platform", "");
			if (q.get("pic_url") != null)
				s.pics = new ArrayList<>(List.of(img(q.get("pic_url"), qi(q, "pic_width"), qi(q, "pic_height"))));
			return wrap(obj("share_id", en, "v_file", s.vfile));
		}
		case "api/version/check": {
			Map<String, Object> v = (Map<String, Object>) data.get("version");
			int mine = num(q.getOrDefault("versionNumber", "0"), 0), latest = i(v, "version_number");
			return wrap(obj("result_code", mine < latest ? 2 : 1, "update_tip", mine < i(v, "min_version_number") ? 2 : 1,
				"new_version_url", mine < latest && !Boolean.FALSE.equals(v.get("apk")) ? base + "media/apk/" + latest + ".apk" : "", "description", s(v, "description"),
				"app_name", s(v, "app_name"), "version_num", String.valueOf(latest)));
		}
		}
		return null;
	}

	static double km(User u, double lon, double lat) {
		if (u == null || u.lon == null || Double.isNaN(lon) || Double.isNaN(lat)) return Double.NaN;
		double p = Math.toRadians(lat - u.lat), l = Math.toRadians(lon - u.lon);
		double a = Math.pow(Math.sin(p / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(u.lat)) * Math.pow(Math.sin(l / 2), 2);
		return 12742 * Math.asin(Math.sqrt(a));
	}

	/** upload.fcgi: keeps the file and answers with its URL. */
	Object upload(Map<String, String> q, String name, byte[] body) {
		String kind = need(q, "pagetype"), id = q.getOrDefault("uploadid", id());
		name = name.replaceAll("[^A-Za-z0-9._-]", "_");
		if (kind.equals("koksong")) {
			files.put("files/" + id + "_" + name, body);
			return obj("uploadid", id, "files", List.of(obj("url", UPLOAD + "files/" + id + "_" + name)));
		}
		if (!kind.equals("kokhead") && !kind.equals("kokalbumpic")) throw new Err(10000, "unknown pagetype");
		files.put("up/" + id + "_" + name, body);
		int w = 0, h = 0;
		try {
			java.awt.image.BufferedImage im = javax.imageio.ImageIO.read(new ByteArrayInputStream(body));
			if (im != null) { w = im.getWidth(); h = im.getHeight(); }
		} catch (Exception e) { /* not an image: sizes stay 0 */ }
		return obj("uploadid", id, "files", List.of(obj("images", List.of(img(IMG + "up/" + id + "_" + name, w, h)))));
	}

	// ---- media files ----
	/** The lyric of a song as karaoke.add lines; words (or characters, for text without spaces) are the units. */
	List<List<String>> units(Map<String, Object> sd) {
		List<List<String>> l = new ArrayList<>();
		for (Object line : (List<Object>) sd.get("lyrics")) {
			String t = (String) line;
			List<String> u = new ArrayList<>();
			if (t.contains(" ")) { String[] w = t.split(" +"); for (int k = 0; k < w.length; k++) u.add("[" + w[k] + (k < w.length - 1 ? " " : "") + "]"); }
			else t.codePoints().forEach(c -> u.add(new String(Character.toChars(c))));
			l.add(u);
		}
		return l;
	}

	static String time(int ms) { return String.format("%d:%02d.%03d", ms / 60000, ms / 1000 % 60, ms % 1000); }

	String ksc(Map<String, Object> sd) {
		List<List<String>> lines = units(sd);
		int span = (i(sd, "duration") - 1500) / lines.size(), at = 1000;
		StringBuilder b = new StringBuilder("// ").append(s(sd, "name")).append("\nkaraoke.TimeOffset=0;\n");
		for (List<String> u : lines) {
			int each = span / u.size();
			b.append("karaoke.add('").append(time(at)).append("','").append(time(at + each * u.size())).append("','")
				.append(String.join("", u).replace("'", "''")).append("','");
			b.append(String.join(",", Collections.nCopies(u.size(), String.valueOf(each)))).append("');\n");
			at += span;
		}
		return b.toString();
	}

	String score(Map<String, Object> sd) {
		List<String> v = new ArrayList<>();
		for (List<String> u : units(sd)) for (String w : u) v.add(String.valueOf(30 + Math.abs(w.hashCode()) % 60 + 0.5));
		return String.join(",", v) + "\n";
	}

	/** The shipped one-second MP3 tone, repeated (whole frames, no bit reservoir) to last about ms. */
	static byte[] tone(byte[] one, int ms) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		for (int k = 0; k < Math.max(1, Math.min(120, (ms + 999) / 1000)); k++) o.writeBytes(one);
		return o.toByteArray();
	}

	/**
	 * A song's accompaniment, or with vocal its original, lasting ms: a chord (220 and 330 Hz), in
	 * the original with a voice (440 Hz) over it, 44100 Hz stereo. The app plays songs that aren't
	 * .mp3 with its default decoder (Decoder.create(), the AAC one), so they are ADTS streams in
	 * the format of the codec stand-in, written by it (nativecodec.AacCodec).
	 */
	static byte[] song(int ms, boolean vocal) {
		int n = (int) (44100L * ms / 1000);
		byte[] pcm = new byte[n * 4];
		for (int k = 0; k < n; k++) {
			double t = 2 * Math.PI * k / 44100;
			short v = (short) (3000 * Math.sin(220 * t) + 2000 * Math.sin(330 * t) + (vocal ? 4000 * Math.sin(440 * t) : 0));
			pcm[4 * k] = pcm[4 * k + 2] = (byte) v;
			pcm[4 * k + 1] = pcm[4 * k + 3] = (byte) (v >> 8);
		}
		nativecodec.AacCodec codec = new nativecodec.AacCodec();
		codec.open(44100, 2);
		byte[] out = new byte[codec.maxOutput(pcm.length)];
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(out, 0, codec.encode(pcm, 0, pcm.length, out));
		o.writeBytes(codec.flush());
		return o.toByteArray();
	}

	/** Serves a path under /media/; null if there is none. */
	Object media(String p, String base, byte[] tone) {
		String[] a = p.split("/");
		if (a.length != 2) return null;
		String id = a[1].replaceAll("\\.[^.]*$", "");
		Map<String, Object> sd = songs.get(id);
		Share s = shares.get(id);
		switch (a[0]) {
		case "acc": case "orig": return sd == null ? null : song(i(sd, "duration"), a[0].equals("orig"));
		case "rec": return s == null ? null : tone(tone, s.duration);
		case "ksc": return sd == null ? null : ksc(sd).getBytes(StandardCharsets.UTF_8);
		case "score": return sd == null ? null : score(sd).getBytes(StandardCharsets.UTF_8);
		case "apk": return KokServer.emptyZip();
		case "mv":
			if (s == null || s.type != 2) return null;
			byte[] file = s.vfile == null ? KokServer.emptyMp4() : KokServer.ftpFile(s.vfile);
			if (a[1].endsWith(".mp4")) return file;
			String cover = s.vfile != null ? UPLOAD + "ftp/" + s.vfile : IMG + "mv_" + s.id;
			Map<String, Object> info = obj("bimg", cover + "_b.jpg", "img", cover + ".jpg", "subject", s.songName,
				"textid", s.id, "duration", String.valueOf(s.duration / 1000), "rfiles", file == null ? List.of()
					: List.of(obj("type", "vga", "filesize", (long) file.length, "url", base + "media/mv/" + s.id + ".mp4", "totaltime", s.duration / 1000)));
			return Json.write(obj("msg", s.chk == 1 ? "ok" : "access denied for unaudited video", "status", file == null ? "-2" : "1", "info", info));
		}
		return null;
	}
}
