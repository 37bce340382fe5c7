package com.galdelix.s3photo.config;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galdelix.s3photo.R;
import com.galdelix.s3photo.cache.CacheManager;
import com.galdelix.s3photo.config.bean.Category;
import com.galdelix.s3photo.config.bean.Config;
import com.galdelix.s3photo.prop.PropUtil;
import com.galdelix.s3photo.tools.GeneralTool;
import com.galdelix.s3photo.tools.NetworkTool;

import java.util.List;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 *
 */
public class ConfigUpdateIntentService extends IntentService {
	private static final String TAG = ConfigUpdateIntentService.class.getSimpleName();

	private static final String ACTION_UPDATE = "com.galdelix.s3photo.config.action.UPDATE";

	public static void startActionUpdate(Context context) {
		Log.d(TAG, "Starting config update service");
		Intent intent = new Intent(context, ConfigUpdateIntentService.class);
		intent.setAction(ACTION_UPDATE);
		context.startService(intent);
	}

	public ConfigUpdateIntentService() {
		super("ConfigUpdateIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(TAG, "onHandleIntent()");
		if (intent != null) {
			final String action = intent.getAction();
			Log.d(TAG, "Handling action = " + action);
			if (ACTION_UPDATE.equals(action)) {
				handleActionUpdate();
			}
		}
	}

	/**
	 * Handle action Update in the provided background thread
	 */
	private void handleActionUpdate() {
		if (NetworkTool.checkConnection(this) && NetworkTool.isWifi(this)) {
			Log.d(TAG, "Starting config update..");
			boolean isNewImages = updateConfigAndCheckForNewImages();
			newImagesNotification(isNewImages);
		}
	}

	/**
	 * Updates config and checks for new images
	 * 
	 * @return true if we have new images, false otherwise
	 */
	private boolean updateConfigAndCheckForNewImages() {
		try {
			CacheManager cacheManager = CacheManager.getCacheManager(getString(R.string.app_pname));
			Config cachedConfig = cacheManager.load("config", Config.class);
			if (cachedConfig != null) {
				// req new config and compare with cached
				PropUtil.initPropUtil(this);
				Config conf = PropUtil.getConfig();

				if (conf != null && conf.getCategoryConfig() != null) {
					for (Category newCat : conf.getCategoryConfig().getCategories()) {
						Category cachedCategory = searchForCategory(cachedConfig.getCategoryConfig().getCategories(), newCat);
						if (cachedCategory != null) {
							if (newCat != null && newCat.getNewImageStart() > cachedCategory.getNewImageStart()) {
								return true;
							}
						} else if (newCat != null) {
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			// whatever happens, nothing we can do
		}

		return false;
	}

	private void newImagesNotification(boolean isNewImages) {
		if (isNewImages) {
			GeneralTool.createConfigUpdateNotification(this);
		}
	}

	/**
	 * Search for {@link Category} in collection using name as a key.
	 * 
	 * @param categories
	 * @param cat
	 * @return {@link Category} instance or null if wasn't found.
	 */
	private Category searchForCategory(List<Category> categories, final Category cat) {
		for (Category category : categories) {
			if (category.getName().equals(cat.getName())) {
				return category;
			}
		}

		return null;
	}
}
