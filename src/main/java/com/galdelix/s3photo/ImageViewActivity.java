/*
 * Shows one image from a browsed list and lets the user step to neighbours, star it, save it,
 * share it, or crop it into a wallpaper. The list is either the full image list from ImageIterator
 * or, in star mode, the saved stars. Each action starts a background task that reports back
 * through ImageViewUIHandler, which dispatches on arg1 to the matching handle method. Moving to
 * the next or previous image starts a fresh instance at the new position and finishes this one.
 * Across rotation, the retained ImageViewDataFragment carries the task, handler, bitmap and
 * refresh flag, which are written in onSaveInstanceState and read back in bindUI.
 */
package com.galdelix.s3photo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.transition.Transition;
import android.util.Log;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdelix.s3photo.dialogs.ProgressDialogFragment;
import com.galdelix.s3photo.prop.PropUtil;
import com.galdelix.s3photo.s3.ImageIterator;
import com.galdelix.s3photo.s3.ImageUtil;
import com.galdelix.s3photo.s3.task.BaseImageTask;
import com.galdelix.s3photo.s3.task.DownloadImageTask;
import com.galdelix.s3photo.s3.task.SaveForCropTask;
import com.galdelix.s3photo.s3.task.SaveImageTask;
import com.galdelix.s3photo.s3.task.SendWallpaperTask;
import com.galdelix.s3photo.s3.task.SetWallpaperTask;
import com.galdelix.s3photo.starring.Star;
import com.galdelix.s3photo.starring.StarList;
import com.galdelix.s3photo.starring.StarPreferences;
import com.galdelix.s3photo.tools.AdsRotator;
import com.galdelix.s3photo.tools.GATool;
import com.galdelix.s3photo.tools.GeneralTool;
import com.galdelix.s3photo.tools.ImageViewCounter;
import com.galdelix.s3photo.tools.LeakTool;
import com.galdelix.s3photo.tools.PauseHandler;
import com.galdelix.s3photo.tools.cropimage.CropImage;

import java.util.List;

public class ImageViewActivity extends AppCompatActivity {

	public static final String MODE_STRING_EXTRA = "modeString";
	public static final String IS_STARRED_EXTRA = "isStarred";
	public static final String CATEGORY_ID_EXTRA = "categoryId";
	public static final String IMAGE_VIEW_INDEX_KEY = "s3PhotoIndex";
	public static final String ACTIVITY_TRANSITIONS_FLAG = "activityTransitions";
	/**
	 * Request code for the crop screen; onActivityResult acts only on this code.
	 */
	public static final int CROP_REQUEST = 21;
	/**
	 * Returned from onBackPressed once any star toggle happened here, so the caller knows its star
	 * list may be stale.
	 */
	public static final int RESULT_REFRESH_STARRED = 10;
	public static final int RESULT_NO_REFRESH_NEEDED = 11;
	private static final String TAG = ImageViewActivity.class.getSimpleName();
	private static final String TAG_PROGRESS_DIALOG = "progressDialog";
	private static final String TAG_DATA_FRAGMENT = "dataFragment";
	/**
	 * Minimum horizontal travel, in pixels, for a fling to count as a swipe.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;

	/**
	 * A fling drifting more than this many pixels vertically is ignored.
	 */
	private static final int SWIPE_MAX_OFF_PATH = 250;

	/**
	 * Minimum horizontal speed, in pixels per second; a fling from x=400 to x=250 with 30 px drift
	 * and velocityX -900 qualifies as "next".
	 */
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	/**
	 * Static, so the last value set on Lollipop or later is seen by every instance; on older
	 * releases nothing assigns it, so it stays false.
	 */
	private static boolean isActivityTransition = false;
	private ImageIterator imageIterator;
	/**
	 * The most recently started task; after rotation, a null task with a null bitmap tells bindUI
	 * that no download was ever started.
	 */
	private BaseImageTask<?, ?, ?> imageTask;
	/**
	 * Kept so the handle methods can dismiss the dialog; restoreFragments finds it again by tag
	 * after rotation.
	 */
	private ProgressDialogFragment progressFragment;
	private Bitmap bitmap;
	private boolean shouldRefreshStarredAfterFinish = false;
	private ImageViewUIHandler uiPausedHandler;
	private boolean isImageStarred = false;
	private StarList starList;
	/**
	 * Position in the browsed list (star list or iterator), not an s3Index; drives the prev/next
	 * checks and the "n of m" text.
	 */
	private int positionInIndexList;
	private boolean isStarMode;
	/**
	 * s3Index and categoryId together identify the image for every task and for star lookups.
	 */
	private int s3Index;
	private int categoryId;
	private ImageViewDataFragment dataFragment;
	private AdsRotator adsRotator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.imageview);

		// Must run before handleActivityTransition, which treats a restored data fragment as a
		// rotation and then skips the transition.
		restoreFragments();
		handleActivityTransition();

		adsRotator = new AdsRotator();
		adsRotator.onActivityCreated(this);
		adsRotator.showAdmobThenMobFox();

		// Must be assigned before setIndexes, which reads from it outside star mode.
		imageIterator = ImageIterator.getInstance();

		// Must run before bindUI, because bindUI may start the download with s3Index and shows the
		// position text.
		setIndexes();

		bindUI();
		updateUI();

		// Google Analytics tracking
		GATool.trackPageView("/imageView/" + s3Index, this);

		// gesture support
		initGestureDetector();
	}

	/**
	 * The intent must carry extras and a position inside the browsed list; in star mode the image
	 * and category come from that star, otherwise from the iterator and the category extra.
	 */
	private void setIndexes() {
		positionInIndexList = getIntent().getExtras().getInt(IMAGE_VIEW_INDEX_KEY);
		isStarMode = getIntent().getExtras().getBoolean(IS_STARRED_EXTRA, false);

		// Kept as a snapshot for getImagesCount. Star toggles save their own freshly loaded copy,
		// so the count here only changes in a new instance. getNextPrevIntent finds the next or
		// previous star again in the stored list.
		starList = StarPreferences.loadStars(this);

		if (isStarMode) {
			// List.get throws IndexOutOfBoundsException if the position is outside the star list.
			s3Index = starList.getStars().get(positionInIndexList).getS3Index();
			categoryId = starList.getStars().get(positionInIndexList).getCategoryId();
		} else {
			s3Index = imageIterator.get(positionInIndexList);
			categoryId = getIntent().getExtras().getInt(CATEGORY_ID_EXTRA);
		}
	}

	/**
	 * On first launch both lookups return null; after rotation they return the retained data
	 * fragment and any progress dialog still showing.
	 */
	private void restoreFragments() {
		FragmentManager fm = getSupportFragmentManager();
		dataFragment = (ImageViewDataFragment) fm.findFragmentByTag(TAG_DATA_FRAGMENT);
		progressFragment = (ProgressDialogFragment) fm.findFragmentByTag(TAG_PROGRESS_DIALOG);
	}

	@SuppressLint("NewApi")
	private void bindUI() {
		FragmentManager fm = getSupportFragmentManager();
		// first time init
		if (dataFragment == null) {
			dataFragment = new ImageViewDataFragment();
			// Adding it under the tag is what lets restoreFragments find it after the next
			// rotation.
			fm.beginTransaction().add(dataFragment, TAG_DATA_FRAGMENT).commit();

			// Created only on first launch; later instances reuse it from the data fragment, so a
			// task started before rotation still reports to the current activity.
			uiPausedHandler = new ImageViewUIHandler();
			uiPausedHandler.setActivity(this);

			// With an enter transition pending, the download waits for
			// ImageViewTransitionListener.onTransitionEnd.
			if (!isActivityTransition) {
				// start data loading
				startImageDownload();
			}
		} else {
			// restore UI data and fragments from the fragment
			imageTask = dataFragment.getImageTask();
			uiPausedHandler = dataFragment.getUiHandler();

			bitmap = dataFragment.getBitmap();
			shouldRefreshStarredAfterFinish = dataFragment.shouldRefreshStarredAfterFinish();

			// Shows a bitmap carried over from before rotation; does nothing if none had arrived
			// yet.
			setBitmapToImageView();
			// Rotated while the enter transition deferred the download: nothing was started yet.
			if (imageTask == null && bitmap == null) {
				startImageDownload();
			}
		}

		Button prevButton = (Button) findViewById(R.id.prevButton);
		if (prevButton != null) {
			prevButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					prevActionHandler();
				}
			});
		}

		Button nextButton = (Button) findViewById(R.id.nextButton);
		if (nextButton != null) {
			nextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					nextActionHandler();
				}
			});
		}

		TextView positionTextView = (TextView) findViewById(R.id.position_text);
		if (positionTextView != null) {
			// The position is shown 1-based: position 0 in a list of 25 gives 1 and 25.
			String str = getString(R.string.image_n_of, positionInIndexList + 1, getImagesCount());
			positionTextView.setText(Html.fromHtml(str));

		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		initFAB();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Necessary to restore the BitmapDrawable
		if (dataFragment != null) {
			// The fragment is retained, so the bitmap and running task survive recreation without
			// going into the Bundle.
			dataFragment.setRetainData(imageTask, uiPausedHandler, bitmap, shouldRefreshStarredAfterFinish);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		uiPausedHandler.pause();
		adsRotator.onActivityPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reattaching before resume means any message processed after resuming reaches this
		// instance rather than a destroyed one.
		uiPausedHandler.setActivity(this);
		uiPausedHandler.resume();
		adsRotator.onActivityResume();
	}

	@Override
	protected void onDestroy() {
		// processMessage drops messages while the handler's activity is null; the next instance
		// reattaches it in onResume.
		super.onDestroy();
		// unregister activity from handler to avoid context leak
		uiPausedHandler.setActivity(null);

		// recycle bitmap
		LeakTool.unbindDrawables(findViewById(R.id.ImageViewRoot));
		System.gc();

		adsRotator.onActivityDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.imageviewmenu, menu);

		// remove prev/next menu items and their respective buttons
		if (!isPrevImage()) {
			menu.removeItem(R.id.prev);
			Button prevButton = (Button) findViewById(R.id.prevButton);
			if (prevButton != null) {
				prevButton.setEnabled(false);
			}
		}

		if (!isNextImage()) {
			menu.removeItem(R.id.next);
			Button nextButton = (Button) findViewById(R.id.nextButton);
			if (nextButton != null) {
				nextButton.setEnabled(false);
			}
		}

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The icon and title follow isImageStarred; updateStarVisibility invalidates the menu so
		// this runs again after each toggle.
		MenuItem starSwitch = menu.findItem(R.id.star);
		if (isImageStarred) {
			starSwitch.setIcon(R.drawable.ic_star_white_24dp);
			starSwitch.setTitle(R.string.imageviewUnstar);
		} else {
			starSwitch.setIcon(R.drawable.ic_star_outline_white_24dp);
			starSwitch.setTitle(R.string.imageviewStar);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();

		} else if (item.getItemId() == R.id.save) {
			saveActionHandler();

		} else if (item.getItemId() == R.id.next) {
			nextActionHandler();
		} else if (item.getItemId() == R.id.prev) {
			prevActionHandler();

		} else if (item.getItemId() == R.id.send) {
			sendActionHandler();

		} else if (item.getItemId() == R.id.star) {
			starActionHandler();

		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		// The result code is chosen from the star flag; supportFinishAfterTransition plays the
		// return transition where the platform supports it.
		setResult(shouldRefreshStarredAfterFinish ? RESULT_REFRESH_STARRED : RESULT_NO_REFRESH_NEEDED);
		supportFinishAfterTransition();
	}

	private void prevActionHandler() {
		if (isPrevImage()) {
			startPrevImage();
		}
	}

	private void nextActionHandler() {
		if (isNextImage()) {
			startNextImage();
		}
	}

	private void starActionHandler() {
		// updateStarPrefs both flips the stored star and reports the new state, which then drives
		// the menu icon.
		boolean starVisible = updateStarPrefs();
		updateStarVisibility(starVisible);
		// Make tracking call only when adding to the list
		if (starVisible) {
			GATool.trackPageView("/imageStar/" + s3Index, this);
		}
		// Set on both adding and removing, since either changes the stored star list.
		shouldRefreshStarredAfterFinish = true;
	}

	/**
	 * Entry point of the wallpaper flow: SaveForCropTask, then handleDownloadForCrop opens
	 * CropImage, onActivityResult runs SetWallpaperTask, and handleSetWallpaper applies the
	 * result.
	 */
	private void setActionHandler() {
		showProgressDialog(R.string.imageViewActivityViewAction);
		imageTask = new SaveForCropTask(uiPausedHandler, getString(R.string.app_pname));
		((SaveForCropTask) imageTask).execute(Pair.create(s3Index, categoryId));
		GATool.trackPageView("/imageWallpaperSet/" + s3Index, this);
	}

	private void saveActionHandler() {
		showProgressDialog(R.string.imageViewActivitySaveAction);
		// Each action replaces imageTask, so only the newest task is handed to the data fragment
		// on rotation.
		imageTask = new SaveImageTask(uiPausedHandler, this);
		((SaveImageTask) imageTask).execute(Pair.create(s3Index, categoryId));
		GATool.trackPageView("/imageSave/" + s3Index, this);
	}

	private void sendActionHandler() {
		showProgressDialog(R.string.imageViewActivitySendAction);
		imageTask = new SendWallpaperTask(uiPausedHandler, this);
		((SendWallpaperTask) imageTask).execute(Pair.create(s3Index, categoryId));
		GATool.trackPageView("/imageSend/" + s3Index, this);
	}

	// call back from crop task
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled crop or any other request code does nothing; no progress dialog is shown for
		// this step, so handleSetWallpaper has none to dismiss.
		if (requestCode == CROP_REQUEST) {
			if (resultCode == RESULT_OK) {
				// the extras in data are not used; the wallpaper task works from the image index
				imageTask = new SetWallpaperTask(uiPausedHandler, this, getString(R.string.app_pname));
				((SetWallpaperTask) imageTask).execute(Pair.create(s3Index, categoryId));
			}
		}
	}

	/**
	 * 
	 * Updates star prefs list.
	 * 
	 * @return true - starred; false - unstarred.
	 */
	private boolean updateStarPrefs() {
		// Works on a freshly loaded list and saves it back, leaving the starList field's snapshot
		// as it was.
		StarList starList = StarPreferences.loadStars(this);
		List<Star> list = starList.getStars();

		// remove star
		Star thisStar = starList.listContains(s3Index, categoryId);
		boolean starVisible;
		// listContains returns the matching star or null; a match is removed, otherwise a new star
		// is appended with the category first and the s3Index second.
		if (thisStar != null) {
			list.remove(thisStar);
			starVisible = false;
		}
		// add star
		else {
			list.add(new Star(categoryId, s3Index));
			starVisible = true;
		}

		StarPreferences.saveStars(this, starList);
		return starVisible;
	}

	private void updateUI() {
		initStarVisibility();
		initNewVisibility();
	}

	private void updateStarVisibility(boolean starVisible) {
		isImageStarred = starVisible;
		supportInvalidateOptionsMenu();
	}

	private void initStarVisibility() {
		StarList starList = StarPreferences.loadStars(this);
		updateStarVisibility(starList.listContains(s3Index, categoryId) != null);
	}

	private void initNewVisibility() {
		// The "new" badge is shown only for images the iterator reports as new.
		findViewById(R.id.newImage).setVisibility(imageIterator.isImageNew(s3Index) ? View.VISIBLE : View.GONE);
	}

	private final boolean isTablet() {
		// Screen size buckets are ordered constants, so only the extra-large bucket passes; a
		// large 7-inch screen returns false. The result is passed to DownloadImageTask.
		return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	private void initGestureDetector() {
		// Touches on the root view are fed to the detector; FlingGestureDetector.onDown returns
		// true so the detector keeps receiving the rest of each gesture.
		final GestureDetector gestureDetector = new GestureDetector(getBaseContext(), new FlingGestureDetector());

		View mainview = findViewById(R.id.ImageViewRoot);
		mainview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
	}

	private int getImagesCount() {
		// Star mode counts the snapshot taken in setIndexes, not the stored list.
		return isStarMode ? starList.getStars().size() : imageIterator.getCount();
	}

	private boolean isNextImage() {
		int end = getImagesCount();
		// With a count of 5, position 3 has a next (4 < 5) but position 4 does not (5 < 5 is
		// false).
		return positionInIndexList + 1 < end;
	}

	private boolean isPrevImage() {
		return positionInIndexList - 1 >= 0;
	}

	/**
	 * imageIndex is a position in the browsed list, not an s3Index. In star mode the category
	 * extra is ignored, since setIndexes takes it from the star, and the position is looked up
	 * again in the stored stars, which a toggle here may have changed.
	 */
	private Intent getNextPrevIntent(int imageIndex) {
		if (isStarMode) {
			Star star = starList.getStars().get(imageIndex);
			StarList storedStars = StarPreferences.loadStars(this);
			// Example: snapshot [A, B, C], viewing B, and B was unstarred here; the stored list is
			// now [A, C], so "next" picks C from the snapshot at 2 and sends its stored index 1,
			// and the new instance shows 2 of 2.
			imageIndex = storedStars.getStars().indexOf(storedStars.listContains(star.getS3Index(), star.getCategoryId()));
		}
		Bundle bundle = new Bundle();
		bundle.putInt(IMAGE_VIEW_INDEX_KEY, imageIndex);
		bundle.putBoolean(IS_STARRED_EXTRA, isStarMode);
		// Outside star mode the next instance takes its category from this extra.
		bundle.putInt(CATEGORY_ID_EXTRA, categoryId);

		Intent intent = new Intent(getBaseContext(), ImageViewActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	private void startNextImage() {
		// increment view count
		ImageViewCounter.incViewCount(this);

		Intent intent = getNextPrevIntent(positionInIndexList + 1);
		startActivity(intent);

		// add transition animation
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		finish();
	}

	private void startPrevImage() {
		Intent intent = getNextPrevIntent(positionInIndexList - 1);
		startActivity(intent);

		// add transition animation
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		finish();
	}

	private void showProgressDialog(int messageId) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// Stored so the handle methods can dismiss it; the tag lets restoreFragments find it after
		// rotation.
		progressFragment = ProgressDialogFragment.newInstance(getString(messageId));
		progressFragment.show(transaction, TAG_PROGRESS_DIALOG);

	}

	private void setBitmapToImageView() {
		ImageView imageView = (ImageView) findViewById(R.id.imageview);
		// The view may still be empty: this does nothing until a bitmap arrives or is restored.
		if (imageView != null && bitmap != null) {
			imageView.setImageBitmap(bitmap);
			Log.d("Trans", "setBitmapToImageView");
			if (isActivityTransition) {
				// refresh the view after the enter transition
				imageView.invalidate();
			}
		}
	}

	/**
	 * 
	 * 
	 * Called on the main UI thread (through handler) when DownloadImageTask has finished
	 * 
	 * 
	 * @param bitmap
	 */
	public void handleDownloadFinished(Bitmap bitmap) {
		Log.d(TAG, "handleDownloadFinished");
		Log.d("Trans", "handleDownloadFinished");
		// Kept in the field so onSaveInstanceState can pass it to the retained fragment.
		this.bitmap = bitmap;
		setBitmapToImageView();
		progressFragment.dismiss();
	}

	/**
	 * 
	 * Called on the main UI thread (through handler) when SaveForCropTask has finished
	 * 
	 * @param res
	 */
	public void handleDownloadForCrop(String res) {
		progressFragment.dismiss();

		// A null path means the save failed, and the crop screen is not opened.
		if (res != null) {
			Pair<Integer, Integer> wSize = GeneralTool.getWallpaperSize(this);
			int width = wSize.first;
			int height = wSize.second;

			// we need an aspectX to deal with scrolling
			float aspectY = 100 * ((float) height / (float) width);

			// prepare the crop for wallpaper
			Intent intent = new Intent(this, CropImage.class);
			intent.putExtra("image-path", res);
			intent.putExtra("aspectX", 100);
			intent.putExtra("aspectY", (int) aspectY);
			intent.putExtra("outputX", width);
			intent.putExtra("outputY", height);
			intent.putExtra("scale", true);
			intent.putExtra("scaleUpIfNeeded", true);
			startActivityForResult(intent, CROP_REQUEST);

		}

	}

	/**
	 * 
	 * Called on the main UI thread (through handler) when SaveImageTask has finished
	 * 
	 * @param res
	 */
	public void handleDownloadForSave(Boolean res) {
		// A null result counts as failure, so the "not saved" message is shown.
		if (res == null) {
			res = false;
		}
		progressFragment.dismiss();
		// called when finished saving the image

		GeneralTool.toastMessage(this, res, getString(R.string.imageViewActivityImageSaved), getString(R.string.imageViewActivityImageNotSaved));

	}

	/**
	 * 
	 * Called on the main UI thread (through handler) when SendWallpaperTask has finished
	 * 
	 * 
	 * @param res
	 */
	public void handleDownloadForSend(Uri res) {
		progressFragment.dismiss();
		// called when finished saving the image
		String appLink = PropUtil.getAppLinkInMarket(this);
		String appName = getString(R.string.app_name);
		// The same share text is used as both message text and subject; the stream is the Uri
		// produced by SendWallpaperTask.
		String shareText = getString(R.string.shared_using, appName, appLink);

		Intent imageMessageIntent = new Intent(android.content.Intent.ACTION_SEND);
		imageMessageIntent.setType("image/*");
		imageMessageIntent.putExtra(android.content.Intent.EXTRA_STREAM, res);
		imageMessageIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
		imageMessageIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareText);

		startActivity(imageMessageIntent);
	}

	/**
	 * 
	 * Called on the main UI thread (through handler) when SetWallpaperTask has finished
	 * 
	 * 
	 * @param bitmap
	 */
	public void handleSetWallpaper(Bitmap bitmap) {
		// The result of setting the wallpaper chooses between the success and failure messages.
		boolean res = ImageUtil.setWallpaper(this, bitmap);
		GeneralTool.toastMessage(this, res, getString(R.string.imageViewActivityWallpaperSet), getString(R.string.imageViewActivityWallpaperNotSet));
	}

	@SuppressLint("NewApi")
	private void initFAB() {
		final ImageButton fab = (ImageButton) findViewById(R.id.imageview_fab);

		boolean isFABVisible = getResources().getBoolean(R.bool.fab_visible);

		// When the resource flag is false the button is hidden and never gets a click listener.
		if (!isFABVisible) {
			fab.setVisibility(View.GONE);
			return;
		}

		// On Lollipop and later the button is clipped to a circle of the configured diameter, with
		// a ripple background.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			fab.setOutlineProvider(new ViewOutlineProvider() {

				@Override
				public void getOutline(View view, Outline outline) {
					int diameter = getResources().getDimensionPixelSize(R.dimen.floating_button_diameter);
					outline.setOval(0, 0, diameter, diameter);
				}
			});
			fab.setClipToOutline(true);
			fab.setBackgroundResource(R.drawable.oval_ripple);
		}
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setActionHandler();
			}
		});
	}

	@SuppressLint("HandlerLeak")
	public class ImageViewUIHandler extends PauseHandler {
		/**
		 * Tasks send every message with what = MSG_WHAT and put the action in arg1 and the payload
		 * in obj; the other constants are arg1 values.
		 */
		public static final int MSG_WHAT = 0;
		public static final int MSG_DOWNLOAD_IMAGE_VIEW = 1;
		public static final int MSG_DOWNLOAD_SAVE_FOR_CROP = 2;
		public static final int MSG_DOWNLOAD_SAVE = 3;
		public static final int MSG_DOWNLOAD_SEND = 4;
		public static final int MSG_SET_WALLPAPER = 5;

		protected ImageViewActivity activity;

		final void setActivity(ImageViewActivity activity) {
			this.activity = activity;
		}

		@Override
		protected final void processMessage(Message msg) {
			// Messages arriving while no activity is attached are dropped.
			if (activity != null) {
				switch (msg.what) {
					// we sent one what and switch on arg1 to be able use PauseHandler
					case MSG_WHAT:
						// Each arg1 value casts obj to the type its handle method expects; an
						// unknown arg1 is ignored.
						switch (msg.arg1) {
							case MSG_DOWNLOAD_IMAGE_VIEW:
								activity.handleDownloadFinished((Bitmap) msg.obj);
							break;

							case MSG_DOWNLOAD_SAVE_FOR_CROP:
								activity.handleDownloadForCrop((String) msg.obj);
							break;

							case MSG_DOWNLOAD_SAVE:
								activity.handleDownloadForSave((Boolean) msg.obj);
							break;

							case MSG_DOWNLOAD_SEND:
								activity.handleDownloadForSend((Uri) msg.obj);
							break;

							case MSG_SET_WALLPAPER:
								activity.handleSetWallpaper((Bitmap) msg.obj);
							break;
						}
					break;
				}
			}
		}
	}

	public class FlingGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// Don't need this method at all, but should return true here
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			// Mostly vertical flings are rejected before any horizontal check.
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
				return false;
			}

			// right to left swipe
			if (isNextImage() && e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

				startNextImage();
			}
			// left to right swipe
			else if (isPrevImage() && e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

				startPrevImage();
			}

			// Returns false even after navigating.
			return false;
		}
	}

	/**
	 * Called on first launch without a transition, after a rotation that had not started a task,
	 * and when the enter transition ends.
	 */
	private void startImageDownload() {
		// start downloading
		showProgressDialog(R.string.imageViewActivityPD);
		imageTask = new DownloadImageTask(uiPausedHandler, isTablet());
		((DownloadImageTask) imageTask).execute(Pair.create(s3Index, categoryId));
	}

	/**
	 * Handles enter transitions animation if started with this flag
	 */
	@SuppressLint("NewApi")
	private void handleActivityTransition() {
		// Only do as needed
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Assumes the intent carries extras, as setIndexes does.
			isActivityTransition = getIntent().getExtras().getBoolean(ACTIVITY_TRANSITIONS_FLAG, false);

			// check if it's a case of screen rotate. no transition animation needed
			if (dataFragment != null) {
				isActivityTransition = false;
			}

			if (isActivityTransition) {
				// Only with a pending transition is the listener added; it starts the deferred
				// download.
				getWindow().getEnterTransition().addListener(new ImageViewTransitionListener());
			}

			Log.d("Trans", "handleActivityTransition isActivityTransition = " + isActivityTransition);
		}
	}

	@SuppressLint("NewApi")
	private class ImageViewTransitionListener implements Transition.TransitionListener {

		@Override
		public void onTransitionStart(Transition transition) {
			Log.d("Trans", "onTransitionStart");
		}

		@Override
		public void onTransitionEnd(Transition transition) {
			Log.d("Trans", "onTransitionEnd");
			// remove the listener
			getWindow().getEnterTransition().removeListener(this);

			if (isActivityTransition) {
				Log.d("Trans", "starting image download");
				startImageDownload();
			}
		}

		@Override
		public void onTransitionCancel(Transition transition) {
			Log.d("Trans", "onTransitionCancel");
		}

		@Override
		public void onTransitionPause(Transition transition) {
			Log.d("Trans", "onTransitionPause");
		}

		@Override
		public void onTransitionResume(Transition transition) {
			Log.d("Trans", "onTransitionResume");
		}

	}
}
