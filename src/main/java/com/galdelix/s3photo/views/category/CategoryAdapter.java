/*
 * Binds Category objects to list rows, each showing an HTML-formatted name, a description and an
 * icon. Custom categories get their bundled icon resource at once. Other categories get a
 * DownloadedDrawable placeholder, and a CategoryIconDownloadRunnable is queued on the adapter's
 * one ImageDownloadWorkingThread. When that thread reports a result through handleDownloadUpdate,
 * the update is posted to the handler, so the ImageView changes on the thread that built the
 * adapter.
 */
package com.galdelix.s3photo.views.category;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdelix.s3photo.R;
import com.galdelix.s3photo.cache.CacheManager;
import com.galdelix.s3photo.config.bean.Category;
import com.galdelix.s3photo.tools.downloaddrawable.DownloadResultHolder;
import com.galdelix.s3photo.tools.downloaddrawable.DownloadUpdateCategoryRunnable;
import com.galdelix.s3photo.tools.downloaddrawable.DownloadUpdateListener;
import com.galdelix.s3photo.tools.downloaddrawable.DownloadedDrawable;
import com.galdelix.s3photo.tools.downloaddrawable.ImageDownloadWorkingThread;

import java.util.List;

/**
 * Shows categories in a list. Icons of non-custom categories are fetched on a single download
 * thread, which the constructor starts and stopWorkingThread ends. Results come back to the UI
 * through the handler.
 */
public class CategoryAdapter extends ArrayAdapter<Category> implements DownloadUpdateListener {

	/**
	 * Created and started in the constructor. Every bind of a non-custom row adds work to it until
	 * stopWorkingThread interrupts it.
	 */
	private ImageDownloadWorkingThread workingThread;
	private Context context;
	/**
	 * Handler() takes the looper of the thread running the constructor, so posted updates run on
	 * that thread.
	 */
	private Handler handler;
	private LayoutInflater inflater;
	/**
	 * The layout resource passed to the constructor as textViewResourceId; getView inflates it as
	 * the whole row.
	 */
	private int itemViewId;
	private CacheManager cacheManager;
	
	public CategoryAdapter(Context context, int textViewResourceId, List<Category> objects) {
		super(context, textViewResourceId, objects);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		itemViewId = textViewResourceId;
		this.context = context;
		cacheManager = CacheManager.getCacheManager(context.getString(R.string.app_pname));
		
		// The thread gets this adapter as its listener, so handleDownloadUpdate may be called from
		// that thread once downloads are queued.
		workingThread = new ImageDownloadWorkingThread(this);
		workingThread.start();
		
		handler = new Handler();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View row;
		
		// A recycled row is reused as is; only a missing row is inflated.
		if (convertView == null) {
			row = inflater.inflate(itemViewId, null);
		} else {
			row = convertView;
		}
		
		Category category = getItem(position);
		TextView name = (TextView) row.findViewById(R.id.categoryName);
		TextView desc = (TextView) row.findViewById(R.id.categoryDescription);
		
		String categoryName = getCategoryNameString(category);
		name.setText(Html.fromHtml(categoryName));
		desc.setText(category.getDescription());
		
		ImageView imageView = (ImageView)row.findViewById(R.id.categoryIcon);
		
		// Each bind of a non-custom row queues a new download, even when a recycled row shows the
		// same category again. The image index is fixed at 1, and the category id selects the
		// category.
		if (!category.isCustom()) {
			DownloadResultHolder resultHolder = new DownloadResultHolder(imageView);
			CategoryIconDownloadRunnable runnable = new CategoryIconDownloadRunnable(cacheManager, 1, category.getId(), resultHolder);
			DownloadedDrawable downloadedDrawable = new DownloadedDrawable(resultHolder, context);
			workingThread.addDownload(runnable);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.setImageDrawable(downloadedDrawable);
		} else {
			imageView.setImageResource(category.getCustomIconResource());
		}
		
		return row;
	}

	/**
	 * Ends the download thread. Icons are no longer downloaded after this.
	 */
	public void stopWorkingThread() {
		workingThread.interrupt();
	}

	@Override
	public void handleDownloadUpdate(DownloadResultHolder resultHolder) {
		// Called from the working thread. Posting moves the view update onto the handler's thread.
		handler.post(new DownloadUpdateCategoryRunnable(resultHolder));
	}
	
	private String getCategoryNameString(Category category) {
		return !category.isCustom() ? getCategoryNameStringNotCustom(category) : getCategoryNameCustom(category);
	}
	
	
	private String getCategoryNameStringNotCustom(Category category) {
		// Example: name "Birds", 12 images and newImageStart 3 give "Birds <i>(12)</i>" followed
		// by the green new-images label. With newImageStart 0 the label is left off. getView
		// renders this markup through Html.fromHtml.
		String categoryName = category.getName()  + " <i>(" + category.getImageCount() + ")</i>"; 
		if (category.getNewImageStart() > 0) {
			categoryName += "    <small><b><font color='#00aa00'>" + 
					context.getString(R.string.category_new_images) + "</font></small></b>";
		}
		return categoryName;
	}

	/**
	 * Custom categories show the plain name, with no image count and no new-images label.
	 */
	private String getCategoryNameCustom(Category category) {
		return category.getName();
	}
}
