/*
 * Modes ImageIterator switches on to map a list position to an image index.
 */
package com.galdelix.s3photo.s3;

public enum BrowseMode {
	BROWSE,
	RANDOM,
	STAR,
	CATEGORY
}
