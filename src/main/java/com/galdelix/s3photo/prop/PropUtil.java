/*
 * Loads app settings from string and integer resources into static fields, picks a market flag,
 * and then obtains a Config. It prefers the locally cached copy and fetches JSON from the
 * configured URL only when the cache is stale, was fetched from a different URL, or is missing.
 * initPropUtil must run first; until then the getters return their defaults and getConfig returns
 * null. All state is static, so it is shared by the whole process, and FileNameUtil reads the
 * location, bucket and folder getters to build image URLs.
 */
package com.galdelix.s3photo.prop;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.galdelix.s3photo.R;
import com.galdelix.s3photo.cache.CacheManager;
import com.galdelix.s3photo.config.bean.Config;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;

public class PropUtil {
	
	public static final String OLD_STARRED_CATEGORY_NAME = "_oldstarred";
	
	/**
	 * Key under which the fetched Config is saved to and loaded from the CacheManager.
	 */
	public static final String CONFIG_CACHE_KEY = "config";
	private static final String TAG = PropUtil.class.getSimpleName();
	private static Config config;
	
	private static String configLocation = "";
	private static String bucketName = "";
	private static String awsLocation = "";
	/**
	 * Default only; initPropUtil overwrites it from resources before readConfig uses it.
	 */
	private static int daysToUpdateConfig = 5;
	private static String appImageFolderPath = "/app/";
	
	private static String marketName;
	
	private static boolean isGoogle = true;
	private static boolean isAmazon = false;
	private static boolean isSlideMe = false;
	
	
	public static void initPropUtil(Context context) {
		configLocation = context.getString(R.string.configLocation);
		bucketName = context.getString(R.string.bucketName);
		awsLocation = context.getString(R.string.awsLocation);
		daysToUpdateConfig = context.getResources().getInteger(R.integer.daysToUpdateConfig);
		marketName = context.getString(R.string.marketName);
		appImageFolderPath = context.getString(R.string.appImageFolderPath);
		// Both steps need the fields just read: setMarket needs marketName, and readConfig needs
		// configLocation and daysToUpdateConfig.
		setMarket();
		readConfig(context);
	}
	
	public static final Config getConfig() {
		return config;
	}
		
	private static void readConfig(Context context) {
		boolean forceLoadFromS3 = false;
		
		// read config from local cache or from the config location
		CacheManager cacheManager = CacheManager.getCacheManager(context.getString(R.string.app_pname));
		Config cachedConfig = cacheManager.load(CONFIG_CACHE_KEY, Config.class);
		// A cache is stale once now is past dateSaved plus daysToUpdateConfig days; for example,
		// saved on day 1 with 5 days, it is refetched after the same time on day 6. A cached
		// Config with no dateSaved is never stale by age.
		if(cachedConfig != null && cachedConfig.getDateSaved() != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(cachedConfig.getDateSaved());
			cal.add(Calendar.DAY_OF_MONTH, daysToUpdateConfig);
			if(Calendar.getInstance().after(cal)) {
				forceLoadFromS3 = true;
			}
		}
		if(cachedConfig != null){
			// The cache is tied to the URL it came from, so changing the configLocation resource
			// forces a refetch even if the cache is fresh.
			if(cachedConfig.getConfigUrl() == null || !configLocation.equalsIgnoreCase(cachedConfig.getConfigUrl())) {
				forceLoadFromS3 = true;
			}
		}
		
		if(cachedConfig != null && !forceLoadFromS3) {
			config = cachedConfig;
		} else {
			// read from the config location here
			Config s3Config = readConfigFromS3();
			if(s3Config != null) {
				config = s3Config;
				// The date and URL are stamped before saving so the next start can run both
				// staleness checks above.
				config.setDateSaved(Calendar.getInstance().getTime());
				config.setConfigUrl(configLocation);
				cacheManager.save(CONFIG_CACHE_KEY, config);
			} else if(cachedConfig != null) { // if web server is down just read from cache
				// If there is no cache and the fetch fails, config keeps its previous value, which
				// is null on first start.
				config = cachedConfig;
			}
		}
	}
	
	/**
	 * Opens configLocation, parses the response body as JSON into a Config with Gson, and returns
	 * it. Any exception is logged and yields null, which readConfig treats as a failed fetch and
	 * answers by falling back to the cache.
	 */
	private static Config readConfigFromS3() {
		InputStream is = null;
		Reader ir = null;
		Config conf = null;
		try {
			URL url = new URL(configLocation);
			URLConnection conn = url.openConnection();
			is = conn.getInputStream();
			ir = new InputStreamReader(is);
			Gson gson = new Gson();
			conf = gson.fromJson(ir, Config.class);
		} catch(Exception ex) {
			Log.d(TAG, ex.getMessage(), ex);
		} finally {
			try {
				if(ir != null) {
					ir.close();
				}
				if(is != null) {
					is.close();
				}
					
			} catch(Exception ex) {
				Log.d(TAG, ex.getMessage(), ex);
			}
		}
		
		return conf;
	}
    

    public static String getBucketName() {
		return bucketName;
	}

	public static String getAwsLocation() {
		return awsLocation;
	}

	public static String getAppImageFolderPath() {
		return appImageFolderPath;
	}

	/**
	 * The flags are checked in a fixed order, so the first one set by setMarket chooses which link
	 * resource is returned.
	 */
	public static final String getAppLinkInMarket(Context context) {
    	String appLink = "";
    	if(isGoogle) {
    		appLink = context.getString(R.string.app_link);
    	} else if(isAmazon) {
    		appLink = context.getString(R.string.app_link_amazon);
    	} else if(isSlideMe) {
    		appLink = context.getString(R.string.app_link_slideme);
    	}
    	return appLink;
    }
	
	/**
	 * Matching ignores case. A null or unrecognised market name leaves the flags as they were,
	 * which on first use means the defaults with isGoogle true.
	 */
	private static final void setMarket() {
		if("google".equalsIgnoreCase(marketName)) {
			isGoogle = true;
			isAmazon = false;
			isSlideMe = false;
		} else if("amazon".equalsIgnoreCase(marketName)) {
			isGoogle = false;
			isAmazon = true;
			isSlideMe = false;
		} else if("slideme".equalsIgnoreCase(marketName)) {
			isGoogle = false;
			isAmazon = false;
			isSlideMe = true;
		}
    }
}
