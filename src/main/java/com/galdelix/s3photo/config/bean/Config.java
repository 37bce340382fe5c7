/*
 * Serializable holder for the saved configuration: the category configuration, a config URL string
 * and the date it was saved, each exposed by a plain getter and setter.
 */
package com.galdelix.s3photo.config.bean;

import java.io.Serializable;
import java.util.Date;

public class Config implements Serializable
{
	private static final long serialVersionUID = -8369037112794178344L;
	
	/**
	 * The getter returns this same Date instance, so a caller that changes it also changes this
	 * Config.
	 */
	private Date dateSaved;
	private CategoryConfig categoryConfig;
	private String configUrl;
	
	public final Date getDateSaved() {
		return dateSaved;
	}
	public final void setDateSaved(Date dateSaved) {
		this.dateSaved = dateSaved;
	}
	public final CategoryConfig getCategoryConfig() {
		return categoryConfig;
	}
	public final void setCategoryConfig(CategoryConfig categoryConfig) {
		this.categoryConfig = categoryConfig;
	}

	public String getConfigUrl() {
		return configUrl;
	}

	public void setConfigUrl(String configUrl) {
		this.configUrl = configUrl;
	}
}
