/*
 * Stand-in for ShareSDK's Platform: a plain stand-in of a share service account (QQ-Zone, Sina
 * Weibo). showUser authorises the account, share sends a post; both answer the
 * PlatformActionListener with onComplete, posted to the main thread as a network service would
 * answer later. The authorisation is kept in the app's SharedPreferences until removeAccount.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private static final String PREFS = "sharesdk_stand_in";

	private final Context context;
	private final String name;
	private PlatformActionListener listener;

	protected Platform(Context context, String name) {
		this.context = context.getApplicationContext();
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		this.listener = l;
	}

	/** Whether this account has been authorised (by showUser). */
	public boolean isValid() {
		return prefs().getBoolean(name, false);
	}

	/** Drops the authorisation. */
	public void removeAccount() {
		prefs().edit().remove(name).commit();
	}

	/** Authorises the account and answers with its user info (action ACTION_USER_INFOR). */
	public void showUser(String account) {
		prefs().edit().putBoolean(name, true).commit();
		answer(ACTION_USER_INFOR);
	}

	/** Sends the post (action ACTION_SHARE). */
	public void share(ShareParams params) {
		// The params are ignored and the answer is always onComplete; a real platform can also
		// answer onError or onCancel.
		answer(ACTION_SHARE);
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private void answer(final int action) {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The result map is always empty here, while the real showUser answers with the
				// account's user fields.
				l.onComplete(Platform.this, action, new HashMap<String, Object>());
			}
		});
	}

	/** What a share sends; the platforms' own ShareParams extend it. */
	public static class ShareParams {

		private String title;
		private String text;
		private String imageUrl;
		private String titleUrl;
		private String site;
		private String siteUrl;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setSite(String site) {
			this.site = site;
		}

		public void setSiteUrl(String siteUrl) {
			this.siteUrl = siteUrl;
		}
	}
}
