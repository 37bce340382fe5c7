package com.galdelix.s3photo.config;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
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
 * Background service that checks for config updates over Wi-Fi.
 *
 */
@Deprecated
public class ConfigUpdateService extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (NetworkTool.checkConnection(this) && NetworkTool.isWifi(this)) {
			new CheckConfigTask().execute((Void) null);
			Log.d("S3S", "Starting background task");
		} else {
			// without Wi-Fi no task runs to stop the service
			stopSelf();
		}
		return Service.START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Task to fetch configuration and check it for new images.
	 */
	private class CheckConfigTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				CacheManager cacheManager = CacheManager.getCacheManager(getString(R.string.app_pname));
				Config cachedConfig = cacheManager.load("config", Config.class);
				if (cachedConfig != null) {
					// req new config and compare with cached
					PropUtil.initPropUtil(ConfigUpdateService.this);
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

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				GeneralTool.createConfigUpdateNotification(ConfigUpdateService.this);
			}

			Log.d("S3S", "Calling stopSelf()");
			ConfigUpdateService.this.stopSelf();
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
}
