/*
 * Holds the configuration that the client gets as JSON and parses with Gson through from(). Most
 * switches arrive as ints, and the boolean getters treat only the value 1 as on. The nested
 * classes carry the invite, promotion and test-group blocks.
 */
package com.mx.welvilor.module;

import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.mx.welvilor.utils.Logger;

public class ConfigBean  {

	public static final String TAG = "Config";

	/**
	 * Like the other int switches, this counts as on only when it equals 1, so 0, 2 or a missing
	 * key all read as off.
	 */
	private int nearbyOpen;
	private int openCash;
	private int watchVideoAwardTimes;
	/**
	 * Gson fills this field from the JSON key nearbyDefaultCity, not from the field name.
	 */
	@SerializedName("nearbyDefaultCity")
	private NearByCityBean defaultCity;
	private String nearbyCityList;
	/**
	 * Gson builds the object with the implicit no-argument constructor. A key that is missing from
	 * the JSON therefore keeps its initial value here: -1 for the intervals and 1 for
	 * anonUserOpen.
	 */
	private int nearbyCityInterval = -1;
	// 匿名用户开关
	private int anonUserOpen = 1;
	// 弹窗时间间隔
	private int popupsTimeInterval= -1;

	private String hashTagCharSet;

	private int langOptions;

	private int regionSelection;

	private Promotion promotion;

	private int gifPosterListOpen;

	private int cUploadTimeInterval= -1;

	private int cTimeInterval = -1;

	/**
	 * Each entry pairs an id with a strategy string. The array stays null when the JSON has no
	 * abGroup key.
	 */
	private SingleTest[] abGroup;
	private String takDownloadUrl;
	/**
	 * Read from the JSON key openInvitation.
	 */
	@SerializedName("openInvitation")
	private InviteConfig inviteConfig;

	public InviteConfig getInviteConfig() {
		return inviteConfig;
	}

	public String getTakDownloadUrl() {
		return takDownloadUrl;
	}

	public SingleTest[] getAbGroup() {
		return abGroup;
	}

	public static final String[] DEFAULT_SMS_WHITELIST = new String[]{"BD", "PK", "IN"};
	private String[] smsWhitelist;

	public int getWatchVideoAwardTimes() {
		return watchVideoAwardTimes;
	}

	/**
	 * This returns cTimeInterval, which stays -1 when the JSON leaves it out.
	 */
	public int getContactTimeInterval() {
		return cTimeInterval;
	}

	public int getContactUploadInterval() {
		return cUploadTimeInterval;
	}

	/**
	 * Any parse failure is logged through Logger and turned into null, so callers must check for
	 * null. Gson also returns null for empty input.
	 */
	public static ConfigBean from(String json) {
		try {
			return new Gson().fromJson(json, ConfigBean.class);
		} catch (Exception e) {
			Logger.warn(TAG, "parse config error", e);
			return null;
		}
	}

	public boolean isNearbyOpen() {
		return nearbyOpen == 1;
	}

	public boolean isOpenCash() {
		return openCash == 1;
	}

	public boolean isAnonUserOpen() {
		return anonUserOpen == 1;
	}

	public NearByCityBean getNearbyDefaultCity() {
		return defaultCity;
	}

	public String getNearbyCityList() {
		return nearbyCityList;
	}

	public int getNearbyCityInterval() {
		return nearbyCityInterval;
	}

	public String getHashTagCharSet() {
		return hashTagCharSet;
	}

	public boolean isLangOptionsEnable() {
		return this.langOptions == 1;
	}

	public boolean isRegionSelectionEnable() {
		return this.regionSelection == 1;
	}

	public int getPopupsTimeInterval() {
		return popupsTimeInterval;
	}

	public Promotion getPromotion() {
		return promotion;
	}

	/**
	 * Two checks must both pass. The flag must be 1, and the device must run an API level above
	 * LOLLIPOP_MR1 (22), so 23 or later.
	 */
	public boolean isDynamicCoverOpen() {
		return gifPosterListOpen == 1 && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
	}

	/**
	 * This returns the parsed array as it is, or null when the key is absent.
	 * DEFAULT_SMS_WHITELIST is not applied here.
	 */
	public String[] getSmsWhitelist() {
		return smsWhitelist;
	}

	public static final class InviteConfig {
		private int open;
		private int inviteSucAward;
		private int inviteVideoSucAward;
		private String inviteUrl;
		private long start;
		private long end;

		public boolean isOpen() {
			return open == 1;
		}

		public int getInviteSucAward() {
			// A zero or negative award from the server is raised to 1. For example, 0 gives 1, and
			// 5 gives 5.
			return inviteSucAward <= 0 ? 1 : inviteSucAward;
		}

		public long getEnd() {
			return end;
		}

		public String getInviteUrl() {
			return inviteUrl;
		}
		public int getInviteVideoSucAward() {
			// This follows the same floor as getInviteSucAward, so -2 gives 1.
			return inviteVideoSucAward <= 0 ? 1 : inviteVideoSucAward;
		}

		public long getStart() {
			return start;
		}
	}

	public static final class SingleTest {
		public String id;
		public String strategy;
	}

	public static final class Promotion {
		private boolean closed;
		private long end;
		private String image;
		private String name;
		private long start;
		private int times;
		private String url;

		public long getEnd() {
			return end;
		}

		public String getImage() {
			return image;
		}

		public boolean isClosed() {
			return closed;
		}

		/**
		 * This is the only setter in the config, so closed is the one field that can change after
		 * parsing.
		 */
		public void setClosed(boolean closed) {
			this.closed = closed;
		}

		public String getName() {
			return name;
		}

		public long getStart() {
			return start;
		}

		public int getTimes() {
			// A missing or non-positive times value falls back to 3.
			return times <= 0 ? 3 : times;
		}

		public String getUrl() {
			return url;
		}
	}
}
