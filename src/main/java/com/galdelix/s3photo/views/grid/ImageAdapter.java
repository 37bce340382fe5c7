/*
 * Feeds a grid of images. In browse mode the images come from the current category through
 * ImageIterator; in star mode they come from the stars loaded from StarPreferences. The list of S3
 * indexes grows whenever the last cell is drawn. Each getView queues a GridDownloadRunnable on one
 * of several ImageDownloadWorkingThreads, chosen by position, and keeps a weak reference to it in
 * runnableList. Scrolling cancels queued runnables whose images are off screen, and finished
 * downloads are posted through the handler to update the view. reset and showStarred switch mode
 * and restart the list from one first element.
 */
package com.galdelix.s3photo.views.grid;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galdelix.s3photo.R;
import com.galdelix.s3photo.cache.CacheManager;
import com.galdelix.s3photo.config.bean.Category;
import com.galdelix.s3photo.s3.BrowseMode;
import com.galdelix.s3photo.s3.ImageIterator;
import com.galdelix.s3photo.s3.ImageSize;
import com.galdelix.s3photo.starring.Star;
import com.galdelix.s3photo.starring.StarList;
import com.galdelix.s3photo.starring.StarPreferences;
import com.galdelix.s3photo.tools.downloaddrawable.DownloadResultHolder;
import com.galdelix.s3photo.tools.downloaddrawable.DownloadUpdateListener;
import com.galdelix.s3photo.tools.downloaddrawable.DownloadUpdateRunnable;
import com.galdelix.s3photo.tools.downloaddrawable.DownloadedDrawable;
import com.galdelix.s3photo.tools.downloaddrawable.ImageDownloadWorkingThread;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ImageAdapter extends BaseAdapter implements DownloadUpdateListener, AbsListView.OnScrollListener {

	private static final String TAG = ImageAdapter.class.getSimpleName();
	private static final String TAG_REMOVE = ImageAdapter.class.getSimpleName() + "_remove";
	
	private LayoutInflater inflater;
	/**
	 * S3 indexes of the cells created so far, in grid order; grid position N is element N here.
	 */
	private LinkedList<Integer> indexList = new LinkedList<Integer>();
	private Category currentCategory;
	private Context context;
	
	/**
	 * Overwritten in the constructor with twice the processor count. It is both the number of
	 * download threads and the divisor that assigns positions to threads.
	 */
	private int cpuNum = 1;
	private ImageDownloadWorkingThread[] workingThreadArray;
	/**
	 * Weak references do not keep runnables alive; entries whose runnable was collected are pruned
	 * in onScroll.
	 */
	private List<WeakReference<GridDownloadRunnable>> runnableList;
	
	private Handler handler;
	private CacheManager cacheManager;
	private ImageSize imageSize;
	private Point customImageSize;
	
	private ImageIterator imageIterator;
	
	/**
	 * BROWSE reads indexes from imageIterator. STAR reads them from starList, where a grid
	 * position matches the star at that position.
	 */
	private BrowseMode mode = BrowseMode.BROWSE;
	private StarList starList; 
	
	public ImageAdapter(Context context, Category category, ImageSize imageSize, Point customImageSize) {
		this.context = context;
		currentCategory = category;
		imageIterator = ImageIterator.getInstance();
		
		this.imageSize = imageSize;
		this.customImageSize = customImageSize;
		
		runnableList = new LinkedList<WeakReference<GridDownloadRunnable>>();
		
		// Example: 4 processors give 8 threads, and position 13 goes to thread 13 % 8 = 5.
		cpuNum = Runtime.getRuntime().availableProcessors() * 2;
		workingThreadArray = new ImageDownloadWorkingThread[cpuNum];
		for (int i = 0; i < cpuNum; i++) {
			workingThreadArray[i] = new ImageDownloadWorkingThread(this);
			workingThreadArray[i].start();	
		}
		
		handler = new Handler();
		cacheManager = CacheManager.getCacheManager(context.getString(R.string.app_pname));
		inflater = LayoutInflater.from(context);

		starList = StarPreferences.loadStars(context);
		
		// The grid starts with a single cell and grows from getView. The first entry must exist,
		// so STAR mode needs at least one star.
		createFirstGridElement();
	}
	
	@Override
	public int getCount() {
		return indexList.size();
	}

	@Override
	public Integer getItem(int position) {
		return indexList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Also clears the memory cache, so images from the previous category or mode are fetched
	 * again. The list is then re-seeded with the first element for the current mode.
	 */
	public void clearAll() {
		indexList.clear();
		cacheManager.getMemoryCache().clear();
		
		createFirstGridElement();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Drawing the last cell appends up to six more indexes. Each addLast(p) adds entry p+1
		// only if it exists. Example: at position 0 with ten images, entries 1 to 6 are added and
		// the count becomes 7.
		if (position == (getCount() - 1)) {
			Log.d(TAG, "Reached bottom");
			addLast(position);
			addLast(position + 1);
			addLast(position + 2);
			addLast(position + 3);
			addLast(position + 4);
			addLast(position + 5);
		}
		
		View row;
		if (convertView == null) {
			row = inflater.inflate(R.layout.image_layout, parent, false);
		} else {
			row = convertView;
		}
		
		Pair<Integer, Integer> pair = getIndexAndCategoryId(position);
		
		ImageView imageView = (ImageView) row.findViewById(R.id.gridImageView);
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		// Every cell is sized to customImageSize, whatever image it will hold.
		params.width = customImageSize.x;
		params.height = customImageSize.y;
		imageView.setLayoutParams(params);
		
		DownloadResultHolder resultHolder = new DownloadResultHolder(imageView);
		GridDownloadRunnable runnable = new GridDownloadRunnable(cacheManager, pair.first, pair.second, resultHolder, imageSize);
		
		DownloadedDrawable downloadedDrawable = new DownloadedDrawable(resultHolder, context);
		
		int cpuToUse = position % cpuNum;
		// Runs before the new runnable is queued. An earlier request for the same image and
		// category is removed from the chosen thread and dropped from runnableList, so only the
		// newest request stays tracked.
		removePrevRunnables(pair, cpuToUse);
		workingThreadArray[cpuToUse].addDownload(runnable);
		runnableList.add(new WeakReference<GridDownloadRunnable>(runnable));
		
		imageView.setImageDrawable(downloadedDrawable);

		initStarVisibility(row, pair.first, pair.second);
		initNewVisibility(row, pair.first);
		
		return row;
	}

	// To be called from a non-UI thread so the update takes place in the UI thread
	@Override
	public synchronized void handleDownloadUpdate(DownloadResultHolder resultHolder) {
		handler.post(new DownloadUpdateRunnable(resultHolder));
	}
	
	private Pair<Integer, Integer> getIndexAndCategoryId(int position) {
		int currentS3Index = getItem(position);
		
		int currentCategoryId;
		if (mode == BrowseMode.STAR) {
			// Stars carry their own category id, so in STAR mode each cell takes its category from
			// the star at the same position. In browse mode every cell uses the current category.
			currentCategoryId = starList.getStars().get(position).getCategoryId();
		} else {
			currentCategoryId = currentCategory.getId();
		}
		return new Pair<Integer, Integer>(currentS3Index, currentCategoryId);
	}
	
	public void reset(Category category) {
		// Back to browsing a single category; the list restarts from imageIterator's first entry.
		mode = BrowseMode.BROWSE;
		currentCategory = category;
		clearAll();
	}
	
	public void showStarred(){
		// currentCategory is kept, but indexes and categories now come from starList.
		mode = BrowseMode.STAR;
		clearAll();
	}
	
	/**
	 * Reloads stars and redraws. In star mode indexList is rebuilt from the reloaded stars.
	 */
	public void refresh(){
		starList = StarPreferences.loadStars(context);
		// In BROWSE mode indexList is kept, and only the star badges change when the grid redraws.
		if (mode == BrowseMode.STAR) {
			indexList.clear();
			for (Star star : starList.getStars()) {
				indexList.add(star.getS3Index());
			}
		}
		this.notifyDataSetChanged();
	}
	
	private void createFirstGridElement() {
		
		// Adding the first index for the current mode
		int s3Pos;
		if (mode != BrowseMode.STAR) {
			s3Pos = imageIterator.get(0);
		} else {
			// Reads star 0 directly, so with an empty star list get(0) throws
			// IndexOutOfBoundsException.
			s3Pos = starList.getStars().get(0).getS3Index();
		}
		
		indexList.add(s3Pos);
		notifyDataSetChanged();
	}
	
	private void addLast(int currentPosition) {
		if (mode != BrowseMode.STAR) {
			if ((currentPosition + 1) < imageIterator.getCount()) {
				indexList.add(imageIterator.get(currentPosition + 1));
			}
		} else {
			if ((currentPosition + 1) < starList.getStars().size()) {
				indexList.add(starList.getStars().get(currentPosition + 1).getS3Index());
			}
		}
	}
	
	private void initStarVisibility(View view, int s3index, int currentCategoryId) {
		
		// A null starList, or no star that matches both the index and the category, hides the
		// badge. Both branches set visibility because rows are recycled.
		if (starList != null && starList.listContains(s3index, currentCategoryId) != null) {
			view.findViewById(R.id.starred).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.starred).setVisibility(View.GONE);
		}
	}
	
	private void initNewVisibility(View view, int s3index) {
		
		// Visibility is set in both branches, since a recycled row may still show the previous
		// image's badge.
		if (imageIterator.isImageNew(s3index)) {
			view.findViewById(R.id.newImage).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.newImage).setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Scans every live entry for the same (index, category) pair. If several entries match, only
	 * the last one is removed.
	 */
	private void removePrevRunnables(Pair<Integer, Integer> p, int cpuToUse) {
		
		WeakReference<GridDownloadRunnable> wrToRemove = null;
		 
		try {
			for (WeakReference<GridDownloadRunnable> wr : runnableList) {
				if (wr != null && wr.get() != null) {
					
					GridDownloadRunnable r = wr.get();
					Pair<Integer, Integer> pair = r.getIndexes();
					
					if (pair.equals(p)) {
						wrToRemove = wr;
					}
				}
			}
			
			if (wrToRemove != null && wrToRemove.get() != null) {
				workingThreadArray[cpuToUse].removeRunnable(wrToRemove.get());
				runnableList.remove(wrToRemove);
			}
		} catch (NullPointerException e) {
			// A NullPointerException during the scan is logged, and the bind goes on without
			// cancelling.
			Log.d(TAG_REMOVE, "Error while canceling prev runnables", e);
		}
	}
	
	/**
	 * Keeps only runnables whose pair is on screen. Entries that were collected or are off screen
	 * are removed from every thread's queue and from runnableList. Example: firstVisibleItem 6 and
	 * visibleItemCount 4 keep the pairs for positions 6 to 9. The local indexList shadows the
	 * field and holds pairs, not S3 indexes.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		try {
			// Making set of visible images
			List<Pair<Integer, Integer>> indexList = new ArrayList<Pair<Integer, Integer>>(); 
			for (int i = firstVisibleItem; i < (firstVisibleItem + visibleItemCount); i++) {
				Pair<Integer, Integer> p = getIndexAndCategoryId(i);
				indexList.add(p);
			}
			
			// Check if we have downloadRunnables for different images
			List<WeakReference<GridDownloadRunnable>> itemsToRemove = new ArrayList<WeakReference<GridDownloadRunnable>>();
			for (WeakReference<GridDownloadRunnable> wr : runnableList) {
				if (wr == null || wr.get() == null) {
					itemsToRemove.add(wr);
				} else {
					GridDownloadRunnable r = wr.get();
					Pair<Integer, Integer> pair = r.getIndexes();

					if (!indexList.contains(pair)) {
						itemsToRemove.add(wr);
					}
				}
			}
			
			// Remove runnables that are not in current showing set
			for (WeakReference<GridDownloadRunnable> wr : itemsToRemove) {
				if (wr != null && wr.get() != null) {
					// The thread that queued the runnable is not recorded, so every thread is
					// asked to remove it.
					removeRunnableFromAnyThread(wr.get());
				}
				runnableList.remove(wr);
			}
		} catch (NullPointerException e) {
			Log.d(TAG_REMOVE, "Error while canceling invisible runnables", e);
		}
	}

	public void removeAllRunnables() {
		// Cancels every queued runnable that is still referenced, then empties runnableList
		// whether or not each removal found anything.
		for (WeakReference<GridDownloadRunnable> wr : runnableList) {
			if (wr != null && wr.get() != null) {
				removeRunnableFromAnyThread(wr.get());
			}
		}
		runnableList.clear();
	}
	
	/**
	 * Ends the download threads. The adapter downloads nothing after this.
	 */
	public void stopWorkingThreads() {
		for (int i = 0; i < workingThreadArray.length; i++) {
			workingThreadArray[i].interrupt();
		}
	}
	
	private void removeRunnableFromAnyThread(Runnable runnable) {
		for (int i = 0; i < workingThreadArray.length; i++) {
			workingThreadArray[i].removeRunnable(runnable);
		}
	}
	
	/**
	 * Builds a comma-separated list of the S3 indexes of live runnables for the debug log,
	 * labelled as before or after cleanup.
	 */
	private void testLogRunnables(boolean isBefore) {
		String str = "";
		for (WeakReference<GridDownloadRunnable> wr : runnableList) {
			if (wr != null && wr.get() != null) {
				str += (wr.get().getIndexes().first + ", ");
			}
		}
		if (isBefore) {
			Log.d(TAG_REMOVE, "all runnables before cleanup = " + str);
		} else {
			Log.d(TAG_REMOVE, "all runnables after cleanup = " + str);
		}
	}
	
	/**
	 * Logs only the S3 index of each visible pair; the category ids are left out.
	 */
	private void testLogIndexes(List<Pair<Integer, Integer>> indexList) {
		String s = "";
		for (Pair<Integer, Integer> p : indexList) {
			s += (p.first + ", ");
		}
		Log.d(TAG_REMOVE, "visible indexes = " + s);
	}
}
