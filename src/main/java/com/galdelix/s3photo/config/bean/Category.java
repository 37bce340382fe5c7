/*
 * Holds one photo category's name, description, id, image count and new-image start, and orders
 * categories alphabetically by name. The constructor always creates a non-custom category. Custom
 * ones are marked afterwards with setCustom(true), and CategoryFragment also gives them an icon
 * resource.
 */
package com.galdelix.s3photo.config.bean;

import java.io.Serializable;

public class Category implements Serializable, Comparable<Category>
{
	private static final long serialVersionUID = 1610782470897793402L;
	
	/**
	 * Negative ids mark categories built in the app rather than read from the config.
	 */
	public static final int CUSTOM_CAT_STARRED_ID = -2;
	public static final int CUSTOM_CAT_NEW_ID = -1;

	private String name;
    private String description;
    private int id;
    /**
     * MainFragment passes this, together with imageCount, to ImageIterator.init.
     */
    private int newImageStart;
    private int imageCount;
    private boolean isCustom; // whether this is generated for the sake of displaying user faves
    /**
     * Stays 0 until setCustomIconResource is called; CategoryFragment sets it only for the starred
     * category it builds.
     */
    private int customIconResource;

    public Category(int id, String name, String description, int imageCount, int newImageStart) {
        super();
        this.name = name;
        this.description = description;
        this.id = id;
        this.newImageStart = newImageStart;
        this.imageCount = imageCount;
        this.isCustom = false;
    }

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getDescription() {
		return description;
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	public final int getId() {
		return id;
	}

	public final void setId(int id) {
		this.id = id;
	}

	public final int getNewImageStart() {
		return newImageStart;
	}

	public final void setNewImageStart(int newImageStart) {
		this.newImageStart = newImageStart;
	}

	public final int getImageCount() {
		return imageCount;
	}

	public final void setImageCount(int imageCount) {
		this.imageCount = imageCount;
	}

	@Override
	public int compareTo(Category another) {
		return this.getName().compareTo(another.getName());
	}

	public final boolean isCustom() {
		return isCustom;
	}

	public final void setCustom(boolean isCustom) {
		this.isCustom = isCustom;
	}
	
	public final int getCustomIconResource() {
		return this.customIconResource;
	}
	
	public final void setCustomIconResource(int iconResource) {
		this.customIconResource = iconResource;
	}
}
