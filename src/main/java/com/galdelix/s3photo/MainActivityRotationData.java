package com.galdelix.s3photo;

import com.galdelix.s3photo.config.bean.Category;
import com.galdelix.s3photo.fragments.CategoryFragment;
import com.galdelix.s3photo.fragments.MainFragment;

public class MainActivityRotationData {
	public CategoryFragment categoryFragment;
	public MainFragment mainFragment;
	/**
	 * We don't wanna loose this on screen rotation
	 */
	public Category currentCategory;
}
