package sns.oauth;

import android.os.Bundle;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in, not a real service: the sign-in (OAuth) and status servers of the social networks
 * that com.arcsoft.snsalbum.share.Share binds, one per site tag ("sinaweibo", "kongjian",
 * "tencent", "facebook", "twitter", "renren"). Sign-in services are not rebuilt; this one keeps
 * its accounts, tokens and posts in memory. An account is a name on a site: it gets the same uid
 * each time it is authorised, and a new token.
 */
public final class SnsProvider {
	/** token -> {site, uid, account name, secret} */
	private static final Map<String, String[]> sTokens = new HashMap<String, String[]>();
	/** uid -> the statuses posted with its tokens */
	private static final Map<String, List<String>> sStatuses = new HashMap<String, List<String>>();

	private SnsProvider() {
	}

	/**
	 * Authorises the account on the site: "uid" and "token", and "secret" where the site has one
	 * (QQ's openid, which is the uid; Twitter's token secret).
	 */
	public static synchronized Bundle authorize(String site, String account) {
		UUID id = UUID.nameUUIDFromBytes((site + ":" + account).getBytes(StandardCharsets.UTF_8));
		String uid = String.valueOf(id.getMostSignificantBits() & Long.MAX_VALUE);
		// Each authorisation makes a new random token, and older tokens stay valid until the
		// process ends; none expires or is revoked, unlike the networks' OAuth tokens.
		String token = newKey();
		String secret = "kongjian".equals(site) ? uid : ("twitter".equals(site) ? newKey() : null);
		sTokens.put(token, new String[] { site, uid, account, secret });

		Bundle values = new Bundle();
		values.putString("uid", uid);
		values.putString("token", token);
		if (secret != null) {
			values.putString("secret", secret);
		}
		return values;
	}

	/** The profile of the token's account: "uid" and "name". */
	public static synchronized Bundle getUser(String token) throws IOException {
		String[] account = lookUp(token);
		Bundle user = new Bundle();
		user.putString("uid", account[1]);
		user.putString("name", account[2]);
		return user;
	}

	/** Posts a status for the token's account; returns the status id. */
	public static synchronized String updateStatus(String token, String text) throws IOException {
		String uid = lookUp(token)[1];
		List<String> statuses = sStatuses.get(uid);
		if (statuses == null) {
			statuses = new ArrayList<String>();
			sStatuses.put(uid, statuses);
		}
		statuses.add(text);
		return uid + "_" + statuses.size();
	}

	private static String[] lookUp(String token) throws IOException {
		String[] account = token == null ? null : sTokens.get(token);
		if (account == null) {
			throw new IOException("invalid access token");
		}
		return account;
	}

	private static String newKey() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
