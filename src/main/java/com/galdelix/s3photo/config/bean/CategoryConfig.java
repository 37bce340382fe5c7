package com.galdelix.s3photo.config.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The categories of the config, filled by Gson from "categoryConfig": {"categories": [...]}.
 */
public class CategoryConfig implements Serializable
{
	private static final long serialVersionUID = 4821553207148315925L;
	
	private List<Category> categories;
	
	public final List<Category> getCategories() {
		return categories;
	}
}
