/*
 * Main screen after loading. It holds a drawer (share, upload, settings), a menu that toggles
 * browse and random modes or opens starred images, and an image grid in MainFragment, beside a
 * CategoryFragment when more than one category counts. initMain decides single or multi category
 * mode and builds or reuses the fragments. onResume places them in a ViewPager with tabs, or in
 * two containers when the layout has no pager. Mode changes go through startMode, which informs
 * MainFragment, updates the tab title and records an analytics page view.
 */
package com.galdelix.s3photo;

import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.galdelix.s3photo.adapter.DrawerArrayAdapter;
import com.galdelix.s3photo.config.bean.Category;
import com.galdelix.s3photo.fragments.CategoryFragment;
import com.galdelix.s3photo.fragments.MainFragment;
import com.galdelix.s3photo.fragments.S3PagerAdapter;
import com.galdelix.s3photo.prop.PropUtil;
import com.galdelix.s3photo.s3.BrowseMode;
import com.galdelix.s3photo.s3.ImageSize;
import com.galdelix.s3photo.starring.StarList;
import com.galdelix.s3photo.starring.StarPreferences;
import com.galdelix.s3photo.tools.AdsRotator;
import com.galdelix.s3photo.tools.GATool;
import com.galdelix.s3photo.tools.GeneralTool;
import com.galdelix.s3photo.tools.LeakTool;
import com.galdelix.s3photo.upload.UploadTool;
import com.galdelix.s3photo.views.SlidingTabLayout;

import java.util.Collections;
import java.util.List;

public class MainActivityNew extends AppCompatActivity {

    private static final String TAG = MainActivityNew.class.getSimpleName();

    /**
     * Request code for the image viewer; its result decides whether the grid refreshes.
     */
    public static final int ACTIVITY_IMAGE_VIEW = 123;
    private static final int ACTIVITY_SELECT_IMAGE = 483;

    private S3PagerAdapter adapter;

    private DrawerLayout drawerLayout;
    private ListView drawerListView;
    private String[] drawerItems;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * True after switching to random mode; the menu then offers the way back to browsing.
     */
    private boolean isSwitchingToList = false;

    /**
     * Parallel arrays: drawerItemSelected maps a clicked position through drawerStringIds, and the
     * adapter pairs each string with the icon at the same index, so entries must stay aligned.
     */
    private int[] drawerStringIds = {R.string.mainmenuShare, R.string.mainmenuUpload,
            R.string.mainmenuSettingsString};
    private int[] drawerIconsIds = {R.drawable.ic_share_black_24dp, R.drawable.ic_cloud_upload_black_24dp,
            R.drawable.ic_settings_black_24dp};

    private MainFragment mainFragment;
    private CategoryFragment categoryFragment;

    private AdsRotator adsRotator;
    private SlidingTabLayout slidingTabLayout;
    private ViewPager viewPager;

    /**
     * Hides the browse/random switch while starred images were opened through the starred
     * category.
     */
    private boolean isStarCategoryCurrent = false;

    /**
     * True when more than one category counts; it enables the category fragment, the tabs and
     * category-prefixed titles.
     */
    private boolean isMultiCategory = false;

    private Category currentCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_view_pager);
        initToolbar();
        initDrawer();

        adsRotator = new AdsRotator();
        adsRotator.onActivityCreated(this);
        adsRotator.showAdmobThenMobFox();

        initMain();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator after the activity's state has been restored.
        drawerToggle.syncState();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        MainActivityRotationData rotationData = new MainActivityRotationData();
        rotationData.categoryFragment = categoryFragment;
        rotationData.mainFragment = mainFragment;
        rotationData.currentCategory = currentCategory;
        return rotationData;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem listRandomSwitch = menu.findItem(R.id.mainmenuListRandomSwitch);
        // The item shows the mode it will switch to: while random is active it shows the list icon
        // and the Browse title, otherwise the shuffle icon and the Random title.
        if (isSwitchingToList) {
            listRandomSwitch.setIcon(R.drawable.ic_format_list_numbered_white_24dp);
            listRandomSwitch.setTitle(R.string.mainmenuBrowseString);
        } else {
            listRandomSwitch.setIcon(R.drawable.ic_shuffle_white_24dp);
            listRandomSwitch.setTitle(R.string.mainmenuRandomString);
        }
        if (isStarCategoryCurrent) {
            listRandomSwitch.setVisible(false);
        } else {
            listRandomSwitch.setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // The drawer toggle consumes the home button first; only items it does not handle go on.
        if (!drawerToggle.onOptionsItemSelected(item)) {
            if (item.getItemId() == R.id.mainmenuListRandomSwitch) {
                String title = item.getTitle().toString();
                // The item's current title, not a field, picks the direction. E.g. with
                // isSwitchingToList false the title is Random; a tap starts RANDOM and sets the
                // flag, and the menu rebuild changes the title to Browse, so the next tap returns
                // to BROWSE.
                if (getString(R.string.mainmenuBrowseString).equals(title)) {
                    isSwitchingToList = false;
                    String nameString;
                    if (isMultiCategory) {
                        nameString = currentCategory.getName();
                    } else {
                        nameString = getString(R.string.secondary_browse);
                    }
                    startMode(BrowseMode.BROWSE, nameString, "/modes/browse");
                } else {
                    isSwitchingToList = true;
                    String secondaryText = isMultiCategory ? currentCategory.getName() + ":" + getString(R.string.second_random) :
                            getString(R.string.second_random);
                    startMode(BrowseMode.RANDOM, secondaryText, "/modes/random");
                }
                // Triggers onPrepareOptionsMenu so the icon and title follow the new flag.
                supportInvalidateOptionsMenu();
            } else if (item.getItemId() == R.id.mainmenuStar) {
                startStarredMode();
            } else {
                handled = super.onOptionsItemSelected(item);
            }
        }
        return handled;
    }

    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MainActivityNew.this.drawerItemSelected(position);
        }
    }

    private void drawerItemSelected(int position) {
        // The position indexes drawerStringIds; the drawer closes after every click, whichever
        // entry it was.
        int drawerItemStringId = drawerStringIds[position];
        if (drawerItemStringId == R.string.mainmenuShare) {
            GeneralTool.shareApp(this);
        } else if (drawerItemStringId == R.string.mainmenuUpload) {
            Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(pickIntent, ACTIVITY_SELECT_IMAGE);
        } else if (drawerItemStringId == R.string.mainmenuSettingsString) {
            Intent intent;
            // Devices below Honeycomb get the older settings screen.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                intent = new Intent(this, SettingsActivity.class);
            } else {
                intent = new Intent(this, SettingsActivityV11.class);
            }
            startActivity(intent);
        }
        drawerLayout.closeDrawer(drawerListView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mainmenu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The grid fragment is handed on to the next instance only across a configuration change.
        if (!isChangingConfigurations()) {
            mainFragment.stopDownloads();
        }
        LeakTool.unbindDrawables(findViewById(R.id.mainRoot));
        System.gc();
        adsRotator.onActivityDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. initViewPager and initTabletLayout skip parts that already exist.
        if (isTabletLayout()) {
            initTabletLayout();
        } else {
            initViewPager();
        }
        adsRotator.onActivityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adsRotator.onActivityPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // In the tablet layout the fragments are removed before state is saved, so the saved state
        // holds no copies; the next instance gets the same objects through
        // onRetainCustomNonConfigurationInstance and initTabletLayout adds them again.
        if (isTabletLayout()) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            ft.remove(mainFragment);
            if (isMultiCategory) {
                ft.remove(categoryFragment);
            }
            ft.commit();
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                          Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        switch (requestCode) {
            case ACTIVITY_IMAGE_VIEW:
                // Any result other than RESULT_NO_REFRESH_NEEDED, including a cancelled viewer,
                // refreshes the grid.
                if (resultCode != ImageViewActivity.RESULT_NO_REFRESH_NEEDED) {
                    mainFragment.refresh();
                }
                break;
            case ACTIVITY_SELECT_IMAGE:
                // The returned intent goes to UploadTool only when the picker reports RESULT_OK.
                if (resultCode == RESULT_OK) {
                    UploadTool upload = new UploadTool(this);
                    upload.handleUpload(imageReturnedIntent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Start mode for starred images. Returns whether it started.
     */
    private boolean startStarredMode() {
        StarList starList = StarPreferences.loadStars(this);
        // An absent or empty star list shows a toast and leaves the mode unchanged; the return
        // value tells startCategoryMode whether to mark the starred category current.
        if (starList == null || starList.getStars() == null || starList.getStars().size() <= 0) {
            Toast.makeText(this, getString(R.string.no_starred_items), Toast.LENGTH_LONG).show();
            return false;
        } else {
            startMode(BrowseMode.STAR, getString(R.string.second_star), "/modes/star");
            mainFragment.showStarred();
            if (!isTabletLayout()) {
                // On phones the pager moves, animated, to page 1, the page initViewPager opens on.
                viewPager.setCurrentItem(1, true);
            }
            return true;
        }
    }


    public void startCategoryMode(Category category) {
        // Among custom categories only the starred one is handled, by opening starred mode. Any
        // other custom id only refreshes the menu.
        if (category.isCustom()) {
            switch (category.getId()) {
                case Category.CUSTOM_CAT_STARRED_ID:
                    if (startStarredMode()) {
                        isStarCategoryCurrent = true;
                    }
                    break;
            }
        } else {
            // currentCategory is set before startMode because startMode passes it to MainFragment;
            // the iterator is reinitialised for the category first.
            this.currentCategory = category;
            isStarCategoryCurrent = false;
            mainFragment.reinitIterator(category);
            startMode(BrowseMode.CATEGORY, category.getName(), "/modes/category");
            if (!isTabletLayout()) {
                setSecondaryText(category.getName());
                viewPager.setCurrentItem(1, true);
            }
        }

        supportInvalidateOptionsMenu();
    }

    private void startMode(BrowseMode mode, String secondaryText, String analyticsPath) {
        // The current category goes to MainFragment whatever the mode.
        mainFragment.startMode(mode, currentCategory);
        setSecondaryText(secondaryText);

        GATool.trackPageView(analyticsPath, this);
    }

    private void setSecondaryText(String text) {
        // Does nothing for null text or the tablet layout, which has no pager titles.
        if (text == null || isTabletLayout()) return;

        S3PagerAdapter adapter = (S3PagerAdapter) viewPager.getAdapter();
        // The name is stored upper-cased, and the tab strip is attached to the pager again after
        // the change.
        adapter.setGridFragmentName(text.toUpperCase());
        if (slidingTabLayout != null) {
            slidingTabLayout.setViewPager(viewPager);
        }
    }

    private void initMain() {
        // Null on a fresh start; after a configuration change it carries the previous instance's
        // fragments and category.
        MainActivityRotationData rotationData = (MainActivityRotationData) getLastCustomNonConfigurationInstance();

        List<Category> categoryList = PropUtil.getConfig().getCategoryConfig().getCategories();
        // Sorts the returned list by Category's natural order, so its first entry becomes the
        // default category; at least one category is needed for get(0).
        Collections.sort(categoryList);

        if (rotationData != null && rotationData.currentCategory != null) {
            currentCategory = rotationData.currentCategory;
        } else {
            currentCategory = categoryList.get(0);
        }

        int categoriesNum = categoryList.size();
        // A pair made of one real category and "_oldstarred" counts as one, so the screen stays in
        // single-category browse mode; e.g. [A, _oldstarred] gives 1, while three entries
        // including it still count 3.
        if (categoriesNum == 2) {
            for (Category category : categoryList) {
                if ("_oldstarred".equals(category.getName())) {
                    categoriesNum--;
                    break;
                }
            }
        }

        BrowseMode mode;
        // Only multi-category mode has a CategoryFragment; with one category it stays null and the
        // grid starts in BROWSE.
        if (categoriesNum > 1) {
            isMultiCategory = true;
            mode = BrowseMode.CATEGORY;
            if (rotationData == null || rotationData.categoryFragment == null) {
                categoryFragment = new CategoryFragment();
            } else {
                categoryFragment = rotationData.categoryFragment;
            }
        } else {
            isMultiCategory = false;
            mode = BrowseMode.BROWSE;
            categoryFragment = null;
        }

        if (rotationData == null || rotationData.mainFragment == null) {
            // The grid image size is chosen only when a new MainFragment is built; a retained one
            // keeps its earlier size.
            Pair<ImageSize, Point> imageSizes = getImageSizeForGrid();
            mainFragment = new MainFragment(currentCategory, mode, imageSizes.first, imageSizes.second);
        } else {
            mainFragment = rotationData.mainFragment;
        }
    }

    /**
     * The adapter and pager are built once and reused on later resumes. The tabs are reconnected
     * each time; the category title is set only when the pager is built.
     */
    private void initViewPager() {
        // Captured before the pager is built, so the category title is set only on the run that
        // builds it.
        boolean isNewPager = viewPager == null;
        if (adapter == null) {
            adapter = new S3PagerAdapter(this.getApplicationContext(), getSupportFragmentManager());
            adapter.setMainFragment(mainFragment);
            adapter.setCategoryFragment(categoryFragment);
        }

        if (viewPager == null) {
            viewPager = (ViewPager) findViewById(R.id.viewPager);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(1);
        }

        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);

        if (isMultiCategory) {
            if (isNewPager) {
                setSecondaryText(currentCategory.getName());
            }

            slidingTabLayout.setViewPager(viewPager);
        } else {
            // A single category needs no tabs, so the strip is hidden.
            slidingTabLayout.setVisibility(View.GONE);
        }
    }

    private boolean isTabletLayout() {
        // A layout without a pager view counts as the tablet layout; this is looked up each time,
        // not stored.
        return findViewById(R.id.viewPager) == null;
    }

    private void initTabletLayout() {
        // Still added after a pause without a stop; onSaveInstanceState removes them before a stop.
        if (mainFragment.isAdded()) return;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (isMultiCategory) {
            fragmentTransaction.add(R.id.categoryFragment, categoryFragment);
        } else {
            // Single-category mode hides the category container instead of filling it.
            findViewById(R.id.categoryFragment).setVisibility(View.GONE);
        }
        fragmentTransaction.add(R.id.mainFragment, mainFragment);
        fragmentTransaction.commit();
    }

    private void initToolbar() {
    }

    private void initDrawer() {
        drawerItems = new String[drawerStringIds.length];
        for (int i = 0; i < drawerStringIds.length; i++) {
            int stringId = drawerStringIds[i];
            drawerItems[i] = getString(stringId);
        }
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerListView = (ListView) findViewById(R.id.drawer_list_view);
        drawerListView.setAdapter(new DrawerArrayAdapter(this, drawerItems, drawerIconsIds));
        drawerListView.setOnItemClickListener(new DrawerItemClickListener());
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {
        };
        drawerLayout.setDrawerListener(drawerToggle);
        // Enables the home button that the drawer toggle handles in onOptionsItemSelected.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private Pair<ImageSize, Point> getImageSizeForGrid() {
        // Starts from ICON and moves to SMALL only if enough SMALL images fit across the smallest
        // screen side.
        ImageSize resultImageSize = ImageSize.ICON;
        Point customImageSize = new Point();
        customImageSize.x = ImageSize.ICON.getWidth();
        customImageSize.y = ImageSize.ICON.getHeight();
        int smallestScreenSize = GeneralTool.getSmallestScreenSize(this);
        // How many SMALL images fit across the smallest side, as a fraction.
        float imageNumForSmallSize = (float) smallestScreenSize / (float) ImageSize.SMALL.getWidth();
        int bestNumOfImagesPerWidth;
        if (isTabletLayout()) {
            // Tablets need five SMALL images across, phones two.
            bestNumOfImagesPerWidth = 5;
        } else {
            bestNumOfImagesPerWidth = 2;
        }

        if (imageNumForSmallSize >= bestNumOfImagesPerWidth) {
            resultImageSize = ImageSize.SMALL;
            customImageSize.x = ImageSize.SMALL.getWidth();
            customImageSize.y = ImageSize.SMALL.getHeight();
        }

        if (ImageSize.SMALL.equals(resultImageSize)) {
            // Reachable only on phones, since tablets need a ratio of at least 5. For ratios from
            // 2.5 up to 3 the width shrinks so three fit; e.g. a SMALL width of 200 and a smallest
            // side of 540 give 2.7, x = 540/3 - 40 = 140 and y = (140/4)*3 = 105, in integer
            // arithmetic.
            if (imageNumForSmallSize >= 2.5 && imageNumForSmallSize < 3) {
                customImageSize.x = smallestScreenSize / 3 - 40;
                customImageSize.y = (customImageSize.x / 4) * 3;
            }
        }

        return new Pair<ImageSize, Point>(resultImageSize, customImageSize);
    }
}
