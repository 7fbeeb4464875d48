// Stand-in for the sign-in (OAuth) and share services of the social networks the app binds an
// account with (qq, rr, sina, ne). Nothing leaves the process: each network has one made-up
// account, made on its first sign-in; a sign-in grants that account a fresh token, a valid token
// reads the account's profile, and a share sent with a valid token is kept in memory.
package oauth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class SocialNetwork {

	/** Seconds a granted token lives. */
	public static final long EXPIRES_IN = 24 * 60 * 60;

	/** What a sign-in grants. */
	public static final class Grant {
		public final String network;
		public final String uid;
		public final String accessToken;
		public final long expiresIn;

		Grant(String network, String uid, String accessToken, long expiresIn) {
			this.network = network;
			this.uid = uid;
			this.accessToken = accessToken;
			this.expiresIn = expiresIn;
		}
	}

	/** An account's profile. gender: 1 male, 2 female. */
	public static final class Profile {
		public final String network;
		public final String uid;
		public final String name;
		public final String headUrl;
		public final int gender;

		Profile(String network, String uid, String name, String headUrl, int gender) {
			this.network = network;
			this.uid = uid;
			this.name = name;
			this.headUrl = headUrl;
			this.gender = gender;
		}
	}

	/** A share the network took. */
	public static final class Share {
		public final String id;
		public final String network;
		public final String uid;
		public final Map<String, String> fields;
		public final long time;

		Share(String id, String network, String uid, Map<String, String> fields, long time) {
			this.id = id;
			this.network = network;
			this.uid = uid;
			this.fields = fields;
			this.time = time;
		}
	}

	private static final class Token {
		final String network;
		final String uid;
		final long deadline;

		Token(String network, String uid, long deadline) {
			this.network = network;
			this.uid = uid;
			this.deadline = deadline;
		}
	}

	private static final Map<String, Profile> accounts = new HashMap<String, Profile>();
	private static final Map<String, Token> tokens = new HashMap<String, Token>();
	private static final List<Share> shares = new ArrayList<Share>();
	private static int nextUid = 10001;

	private SocialNetwork() {
	}

	/** Signs the network's account in (making it on first use) and grants it a new token. */
	public static synchronized Grant authorize(String network) {
		Profile account = accounts.get(network);
		if (account == null) {
			String uid = String.valueOf(nextUid++);
			account = new Profile(network, uid, network + " user " + uid,
					"http://avatar.example/" + network + "/" + uid + ".png", 1);
			accounts.put(network, account);
		}
		String accessToken = UUID.randomUUID().toString().replace("-", "");
		tokens.put(accessToken, new Token(network, account.uid,
				System.currentTimeMillis() + EXPIRES_IN * 1000));
		return new Grant(network, account.uid, accessToken, EXPIRES_IN);
	}

	/** The uid the token was granted to, or null when the token is unknown, revoked or expired. */
	public static synchronized String uidOf(String network, String accessToken) {
		Token token = accessToken == null ? null : tokens.get(accessToken);
		if (token == null || !token.network.equals(network)) {
			return null;
		}
		if (System.currentTimeMillis() >= token.deadline) {
			tokens.remove(accessToken);
			return null;
		}
		return token.uid;
	}

	/** The profile of uid, read with a valid token of the same network; null otherwise. */
	public static synchronized Profile profile(String network, String accessToken, String uid) {
		String owner = uidOf(network, accessToken);
		Profile account = accounts.get(network);
		if (owner == null || account == null || !account.uid.equals(uid)) {
			return null;
		}
		return account;
	}

	/** Ends the token's session. */
	public static synchronized void revoke(String network, String accessToken) {
		if (uidOf(network, accessToken) != null) {
			tokens.remove(accessToken);
		}
	}

	/** Takes a share posted with a valid token; null when the token is not valid. */
	public static synchronized Share share(String network, String accessToken, Map<String, String> fields) {
		String uid = uidOf(network, accessToken);
		if (uid == null) {
			return null;
		}
		Share share = new Share(network + "_share_" + (shares.size() + 1), network, uid,
				new LinkedHashMap<String, String>(fields), System.currentTimeMillis());
		shares.add(share);
		return share;
	}

	/** The shares taken so far, oldest first. */
	public static synchronized List<Share> shares() {
		return new ArrayList<Share>(shares);
	}
}
