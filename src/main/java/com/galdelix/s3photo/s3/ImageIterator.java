/*
 * Holds one shared iterator that maps 0-based list positions to 1-based image indices according to
 * the current BrowseMode. init must be called before getInstance; a repeat call reuses the same
 * instance, so existing references see the new counts.
 */
package com.galdelix.s3photo.s3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Class handles iteration over all images
 * getting index of the image what needs to be displayed
 */
public class ImageIterator {
	private static ImageIterator instance;
	private int imageCount;
	private int newImagesStart;
	private BrowseMode currentMode;
	private List<Integer> randomIndexList;

	private ImageIterator(int imageCount, int newImagesStart) {
		doInit(imageCount, newImagesStart);
	}
	
	private void doInit(int imageCount, int newImagesStart) {
		this.imageCount = imageCount;
		this.newImagesStart = newImagesStart;
		// Re-initialising always resets the mode to BROWSE.
		currentMode = BrowseMode.BROWSE;
	}

	public final static ImageIterator init(int imageCount, int newImagesStart) {
		if(instance == null) {
			instance = new ImageIterator(imageCount, newImagesStart);
		} else {
			instance.doInit(imageCount, newImagesStart);
		}
		
		return instance;
	}
	
	public final static ImageIterator getInstance() {
		if(instance == null) {
			throw new RuntimeException("This should not happen. ImageIterator.init() should be called somewhere before this call");
		}
		
		return instance;
	}
	
	/**
	 * Selecting RANDOM builds a new shuffle on every call; BROWSE and CATEGORY drop the shuffled
	 * list.
	 */
	public void setBrowseMode(BrowseMode browseMode) {
		currentMode = browseMode;
		switch(currentMode) {
		case BROWSE:
			randomIndexList = null;
			break;
		case RANDOM:
			initRandomMode();
			break;
		case STAR:
			break;
		case CATEGORY:
			randomIndexList = null;
			break;
			
		}
	}
	
	/**
	 * In RANDOM mode, position must be below imageCount, because it indexes the shuffled list.
	 */
	public int get(int position){
		int result = 0;
		switch(currentMode) {
		case BROWSE:
			result = getBrowseMode(position);
			break;
		case RANDOM:
			result = getRandomMode(position);
			break;
		case STAR:
			break;
		case CATEGORY:
			result = getBrowseMode(position);
			break;
		}
		return result;
	}
	
	public int getCount() {
		return imageCount;
	}
	
	/**
	 * A newImagesStart of 0 or less means no image counts as new.
	 */
	public boolean isImageNew(int fileIndex){
		return fileIndex >= newImagesStart && newImagesStart > 0;
	}

	/**
	 * Newest images come first, then the order wraps to the oldest. For example, with imageCount
	 * 10 and newImagesStart 8, positions 0 to 2 give 8, 9 and 10, position 3 gives 3-(10-8)=1, and
	 * position 9 gives 7. Positions 0 to 9 therefore cover 1 to 10 once each. With no new images,
	 * position p gives p+1.
	 */
	private int getBrowseMode(int position) {
		int result = 0;
		if(newImagesStart > 0 && newImagesStart + position <= imageCount) {
			result = newImagesStart + position;
		} else {
			if(newImagesStart > 0) {
				result = position - (imageCount - newImagesStart);
			} else {
				result = position + 1;
			}
		}
		return result;
	}
	
	private int getRandomMode(int position){
		return randomIndexList.get(position).intValue();
	}
	
	/**
	 * Fills the list with 1 through imageCount and shuffles it, so each image appears exactly once
	 * in random order.
	 */
	private void initRandomMode() {
		randomIndexList = new ArrayList<Integer>();
		
		for(int i=1; i<=imageCount;i++) {
			randomIndexList.add(Integer.valueOf(i));
		}
		
		Collections.shuffle(randomIndexList);
	}
}
