/*
 * Holds the app's remote configuration: scraping and conversion settings, update notice fields,
 * and ad unit settings grouped under AdsBean. It moves this data between a JSON string, a Config
 * object and the default SharedPreferences. fromJson parses a JSON object key by key with org.json
 * and falls back to the built-in defaults from getDefaultValues when a key is missing or has the
 * wrong type. save writes the whole object as Gson JSON under config and most fields again under
 * their own keys, and fromSP reads the config entry back with Gson, again falling back to the
 * defaults.
 */
package com.zendato.free.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class Config {

	/**
	 * The int that save stores under userType: SHAKAL (1) when isRahim is true, USER (2)
	 * otherwise.
	 */
	public static final int USER = 2;
	public static final int SHAKAL = 1;
	
	/**
	 * Preference key for that int; every other key in save is written as a literal.
	 */
	private static final String USER_TYPE = "userType";
	/**
	 * The field names here and in the nested beans match the keys fromJson reads, so the Gson JSON
	 * that save stores uses the same key names as the input fromJson parses.
	 */
	private AdsBean ads;
	private String dl_ref;
	private String search_url;
	private String search_tag;
	private String user_agent;
	private String search_item_tag;
	private String convert_ref;
	private String convert_url;
	private String convert_agent;
	private String update_key;
	private String update_url;
	private String update_msg;
	private String update_type;
	private String update_version;
	private boolean isRahim;
	private boolean isUpdate;
	private boolean isApiActive;
	private boolean isSound;

	/**
	 * The argument order differs from the field order; fromJson passes the search_tag value, held
	 * in a local named country, as the third argument.
	 */
	public Config(String convert_url, String search_url, String search_tag, String search_item_tag, String user_agent, boolean isSound, String convert_ref, String convert_agent, String dl_ref,
				  boolean isUpdate, String update_msg, String update_url, String update_version, String update_type, String update_key, boolean isRahim, boolean isApiActive, AdsBean ads) {
		this.isRahim = isRahim;
		this.isApiActive = isApiActive;
		this.convert_url = convert_url;
		this.search_url = search_url;
		this.search_tag = search_tag;
		this.search_item_tag = search_item_tag;
		this.user_agent = user_agent;
		this.isSound = isSound;
		this.convert_ref = convert_ref;
		this.convert_agent = convert_agent;
		this.dl_ref = dl_ref;
		this.isUpdate = isUpdate;
		this.update_msg = update_msg;
		this.update_url = update_url;
		this.update_version = update_version;
		this.update_type = update_type;
		this.update_key = update_key;
		this.ads = ads;
	}
	
	/**
	 * commit writes synchronously and returns whether the write succeeded, so the caller gets a
	 * result but the calling thread blocks until the write ends.
	 */
	public boolean save(Context context) {
		Gson gson = new GsonBuilder().create();
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// The whole object, ads included, goes in as one JSON string, and this is the only entry
		// fromSP reads back.
		editor.putString("config", gson.toJson(this));
		// For isRahim only the mapped int is stored as its own key; the boolean itself survives
		// inside the config JSON.
		editor.putInt(USER_TYPE, isRahim ? SHAKAL : USER);
		// These separate keys repeat values already inside the config JSON; the ads tree is stored
		// only in that JSON.
		editor.putBoolean("isApiActive", isApiActive);
		editor.putString("convert_url", convert_url);
		editor.putString("search_url", search_url);
		editor.putString("search_tag", search_tag);
		editor.putString("search_item_tag", search_item_tag);
		editor.putString("user_agent", user_agent);
		editor.putBoolean("isSound", isSound);
		editor.putString("convert_ref", convert_ref);
		editor.putString("convert_agent", convert_agent);
		editor.putString("dl_ref", dl_ref);
		editor.putBoolean("isUpdate", isUpdate);
		editor.putString("update_msg", update_msg);
		editor.putString("update_url", update_url);
		editor.putString("update_version", update_version);
		editor.putString("update_type", update_type);
		editor.putString("update_key", update_key);
		return editor.commit();
	}

	/**
	 * Every key is required: getBoolean, getString, getJSONObject and getInt throw JSONException
	 * when a key is missing or cannot be coerced, and that sends the whole parse to the defaults.
	 */
	public static Config fromJson(String json) {
		try {
			JSONObject configJson = new JSONObject(json);
			boolean isRahim = configJson.getBoolean("isRahim");
			boolean isApiActive = configJson.getBoolean("isApiActive");
			String convert_url = configJson.getString("convert_url");
			String search_url = configJson.getString("search_url");
			String country = configJson.getString("search_tag");
			String search_item_tag = configJson.getString("search_item_tag");
			String userAgent = configJson.getString("user_agent");
			// org.json's getBoolean also accepts the strings true and false, so the string value
			// that getDefaultValues stores for isSound still parses here.
			boolean isSound = configJson.getBoolean("isSound");
			String convert_ref = configJson.getString("convert_ref");
			String convert_agent = configJson.getString("convert_agent");
			String dl_ref = configJson.getString("dl_ref");
			boolean isUpdate = configJson.getBoolean("isUpdate");
			String update_msg = configJson.getString("update_msg");
			String update_url = configJson.getString("update_url");
			String update_version = configJson.getString("update_version");
			String update_type = configJson.getString("update_type");
			String update_key = configJson.getString("update_key");

			// ads must be a nested object with app_id and four sub-objects; view_item is read only
			// from the three interstitial entries, not from the banner.
			JSONObject adsJson = configJson.getJSONObject("ads");
			String appId = adsJson.getString("app_id");
			JSONObject adsBannerJson = adsJson.getJSONObject("ads_banner");
			JSONObject adsSearchInterJson = adsJson.getJSONObject("ads_search_inter");
			JSONObject adsDlInterJson = adsJson.getJSONObject("ads_dl_inter");
			JSONObject adsPlayInterJson = adsJson.getJSONObject("ads_play_inter");


			AdsBean.AdsBannerBean adsBanner = new AdsBean.AdsBannerBean(
					adsBannerJson.getBoolean("isActive"),
					adsBannerJson.getString("unit_id")
			);

			AdsBean.AdsInterBean searchInter = new AdsBean.AdsInterBean(
					adsSearchInterJson.getBoolean("isActive"),
					adsSearchInterJson.getString("unit_id"),
					adsSearchInterJson.getInt("view_item")
			);

			AdsBean.AdsInterBean playInter = new AdsBean.AdsInterBean(
					adsPlayInterJson.getBoolean("isActive"),
					adsPlayInterJson.getString("unit_id"),
					adsPlayInterJson.getInt("view_item")
			);

			AdsBean.AdsInterBean dlInter = new AdsBean.AdsInterBean(
					adsDlInterJson.getBoolean("isActive"),
					adsDlInterJson.getString("unit_id"),
					adsDlInterJson.getInt("view_item")
			);

			// AdsBean takes the download interstitial before the play one, the reverse of the
			// order in which the locals were built.
			AdsBean adsBean = new AdsBean(
					appId, adsBanner, searchInter, dlInter, playInter
			);

			return new Config(
					convert_url,
					search_url,
					country,
					search_item_tag,
					userAgent,
					isSound,
					convert_ref,
					convert_agent,
					dl_ref,
					isUpdate,
					update_msg,
					update_url,
					update_version,
					update_type,
					update_key,
					isRahim,
					isApiActive,
					adsBean
			);
		} catch (JSONException e) {
			// The defaults are parsed by this same method, so a malformed or incomplete input
			// yields a Config built from getDefaultValues.
			return fromJson(getDefaultValues());
		}
	}

	/**
	 * A null context, or a Gson failure on the stored JSON, goes through fromJson on the defaults;
	 * when nothing was saved yet, Gson parses the default JSON directly.
	 */
	public static Config fromSP(Context context) {
		if (context == null)
			return fromJson(getDefaultValues());
		Gson gson = new GsonBuilder().create();
		String json = PreferenceManager.getDefaultSharedPreferences(context).getString("config", getDefaultValues());
		try {
			// Config has no no-argument constructor, so Gson fills fields by name without running
			// one; keys absent from the JSON leave their fields at null or false.
			return gson.fromJson(json, Config.class);
		} catch (Exception e) {
			return fromJson(getDefaultValues());
		}
	}

	public boolean isRahim() {
		return isRahim;
	}

	public void setRahim(boolean rahim) {
		isRahim = rahim;
	}

	public AdsBean getAds() {
		return ads;
	}

	public void setAds(AdsBean ads) {
		this.ads = ads;
	}

	/**
	 * Builds the default configuration as a JSON string with the keys fromJson reads; if building
	 * the JSONObject throws, the trace is printed and the literal string below is returned
	 * instead.
	 */
	public static String getDefaultValues() {
		String json;
		JSONObject j_object = new JSONObject();
		try {
			j_object.put("isRahim", false);
			j_object.put("isApiActive", false);
			j_object.put("convert_url", "KBYAXwIpAiQgIyQOID0fGCkUESc5fBg8NCYSDC5dAAYDKQY4NnhXFRw2dAIuOVQ+F345PzQpChYBXSIGAnYdPzUSBRQnMiUYAwcWLRYKKSAPUwIbFzwDWCgpOzsNGVsVJzEAGi4mNy0sFR9/Jw90SA==");
			j_object.put("search_url", "");
			j_object.put("search_tag", "");
			j_object.put("user_agent", "");
			j_object.put("search_item_tag", "");
			// Stored as a string rather than a boolean; fromJson still reads it through
			// getBoolean.
			j_object.put("isSound", "false");
			j_object.put("convert_ref", "one");
			j_object.put("convert_agent", "");
			j_object.put("dl_ref", "");
			j_object.put("isUpdate", false);
			j_object.put("update_msg", "");
			j_object.put("update_url", "");
			j_object.put("update_version", "");
			j_object.put("update_type", "");
			j_object.put("update_key", "");



			JSONObject ads = new JSONObject();
			ads.put("app_id", "ADMOB_APP_ID_1");

			// The banner entry has only isActive and unit_id, while each interstitial entry below
			// also gets view_item 3.
			JSONObject ads_banner = new JSONObject();
			ads_banner.put("isActive", true);
			ads_banner.put("unit_id", "ADMOB_BANNER_UNIT_ID_1");
			ads.put("ads_banner", ads_banner);

			JSONObject ads_search_inter = new JSONObject();
			ads_search_inter.put("isActive", true);
			ads_search_inter.put("unit_id", "ADMOB_INTERSTITIAL_UNIT_ID_1");
			ads_search_inter.put("view_item", 3);
			ads.put("ads_search_inter", ads_search_inter);

			JSONObject ads_dl_inter = new JSONObject();
			ads_dl_inter.put("isActive", true);
			ads_dl_inter.put("unit_id", "ADMOB_INTERSTITIAL_UNIT_ID_1");
			ads_dl_inter.put("view_item", 3);
			ads.put("ads_dl_inter", ads_dl_inter);

			JSONObject ads_play_inter = new JSONObject();
			ads_play_inter.put("isActive", true);
			ads_play_inter.put("unit_id", "ADMOB_INTERSTITIAL_UNIT_ID_1");
			ads_play_inter.put("view_item", 3);
			ads.put("ads_play_inter", ads_play_inter);

			j_object.put("ads", ads);

			json = j_object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			// Reached only when building the JSONObject above threw.
			json = "{\n" +
					"  \"isRahim\": false,\n" +
					"  \"isApiActive\": false,\n" +
					"  \"convert_url\": \"https://converter.example/hash.php\" ,\n" +
					"  \"ads\": {\n" +
					"    \"app_id\": \"ADMOB_APP_ID_2\",\n" +
					"    \"ads_banner\": {\n" +
					"      \"isActive\": true,\n" +
					"      \"unit_id\": \"ADMOB_BANNER_UNIT_ID_2\"\n" +
					"    },\n" +
					"    \"ads_search_inter\": {\n" +
					"      \"isActive\": true,\n" +
					"      \"unit_id\": \"ADMOB_INTERSTITIAL_UNIT_ID_2\",\n" +
					"      \"view_item\": 3\n" +
					"    },\n" +
					"    \"ads_dl_inter\": {\n" +
					"      \"isActive\": true,\n" +
					"      \"unit_id\": \"ADMOB_INTERSTITIAL_UNIT_ID_2\",\n" +
					"      \"view_item\": 3\n" +
					"    },\n" +
					"    \"ads_play_inter\": {\n" +
					"      \"isActive\": true,\n" +
					"      \"unit_id\": \"ADMOB_INTERSTITIAL_UNIT_ID_2\",\n" +
					"      \"view_item\": 3\n" +
					"    }\n" +
					"  }\n" +
					"}";
		}
		return json;
	}
	
	/**
	 * Returns convert_url, the same value as getConvertUrl.
	 */
	public String getBaseUrl() {
		return convert_url;
	}

	public String getSearchUrl() {
		return search_url;
	}

	public String getUserAgent() {
		return user_agent;
	}

	/**
	 * Returns search_tag; getPlayLists below returns search_item_tag.
	 */
	public String getCountry() {
		return search_tag;
	}

	public String getPlayLists() {
		return search_item_tag;
	}

	public String getConvertUrl() {
		return convert_url;
	}

	public String getConvertRef() {
		return convert_ref;
	}

	public String getConvertAgent() {
		return convert_agent;
	}
	
	public String getDlRef() {
		return dl_ref;
	}

	/**
	 * Returns dl_ref, the same value as getDlRef.
	 */
	public String getReward() {
		return dl_ref;
	}

	public boolean getApiActive() { return isApiActive; }

	public boolean isSound() {
		return isSound;
	}

	/**
	 * Changes only this object; the new value reaches preferences only when save is called
	 * afterwards.
	 */
	public void setConvert_url(String url) {
		this.convert_url = url;
	}

	public boolean getIsUpdate() {
		return isUpdate;
	}

	public String getUpdate_msg() {
		return update_msg;
	}

	public String getUpdate_url() {
		return update_url;
	}

	public String getUpdate_version() {
		return update_version;
	}

	public String getUpdate_type() {
		return update_type;
	}

	public String getUpdate_key() {
		return update_key;
	}

	/**
	 * Calls ads.toString directly, so ads must be non-null here, which a Config read by Gson from
	 * JSON without an ads entry would not meet.
	 */
	@Override
	public String toString() {
		return "Config{" +
				"isRahim=" + isRahim +
				", ads=" + ads.toString() +
				'}';
	}

	/**
	 * Ad settings tree; Gson uses its field names as the JSON keys when save writes it and when
	 * fromSP reads it.
	 */
	public static class AdsBean {

		private String app_id;
		private AdsBannerBean ads_banner;
		private AdsInterBean ads_search_inter;
		private AdsInterBean ads_dl_inter;
		private AdsInterBean ads_play_inter;

		public AdsBean(String appId, AdsBannerBean adsBanner, AdsInterBean searchInter, AdsInterBean dlInter, AdsInterBean playInter) {
			this.app_id = appId;
			this.ads_banner = adsBanner;
			this.ads_search_inter = searchInter;
			this.ads_dl_inter = dlInter;
			this.ads_play_inter = playInter;
		}

		public String getAppId() {
			return app_id;
		}

		public void setAppId(String appId) {
			this.app_id = appId;
		}

		public AdsBannerBean getAdsBanner() {
			return ads_banner;
		}

		public void setAdsBanner(AdsBannerBean adsBanner) {
			this.ads_banner = adsBanner;
		}

		public AdsInterBean getSearchInter() {
			return ads_search_inter;
		}

		public AdsInterBean getDownloadInter() {
			return ads_dl_inter;
		}

		public AdsInterBean getPlayInter() {
			return ads_play_inter;
		}

		/**
		 * Only the search interstitial has a setter; the download and play entries are set only
		 * through the constructor or by Gson.
		 */
		public void setSearchInter(AdsInterBean adsInter) {
			this.ads_search_inter = adsInter;
		}

		@Override
		public String toString() {
			return "AdsBean{" +
					"app_id='" + app_id + '\'' +
					", ads_banner=" + ads_banner +
					", ads_search_inter=" + ads_search_inter +
					", ads_dl_inter=" + ads_dl_inter +
					", ads_play_inter=" + ads_play_inter +
					'}';
		}

		/**
		 * Settings for one interstitial slot; view_item comes from the view_item key and is 3 in
		 * every default entry.
		 */
		public static class AdsInterBean {

			private boolean isActive;
			private String unit_id;
			private int view_item;

			public AdsInterBean(boolean isActive, String unitId, int viewItem) {
				this.isActive = isActive;
				this.unit_id = unitId;
				this.view_item = viewItem;
			}

			public boolean isActive() {
				return isActive;
			}

			public void setActive(boolean active) {
				this.isActive = active;
			}

			public String getUnitId() {
				return unit_id;
			}

			public void setUnitId(String unitId) {
				this.unit_id = unitId;
			}

			public int getViewItem() {
				return view_item;
			}

			public void setViewItem(int viewItem) {
				this.view_item = viewItem;
			}

			@Override
			public String toString() {
				return "AdsInterBean{" +
						"isActive=" + isActive +
						", unit_id='" + unit_id + '\'' +
						", view_item=" + view_item +
						'}';
			}
		}

		/**
		 * Banner settings: the same active flag and unit id as an interstitial, without view_item.
		 */
		public static class AdsBannerBean {

			private boolean isActive;
			private String unit_id;

			public AdsBannerBean(boolean isActive, String unitId) {
				this.isActive = isActive;
				this.unit_id = unitId;
			}

			public boolean isActive() {
				return isActive;
			}

			public void setActive(boolean active) {
				this.isActive = active;
			}

			public String getUnitId() {
				return unit_id;
			}

			public void setUnitId(String unitId) {
				this.unit_id = unitId;
			}

			@Override
			public String toString() {
				return "AdsBannerBean{" +
						"isActive=" + isActive +
						", unit_id='" + unit_id + '\'' +
						'}';
			}
		}
	}
}
