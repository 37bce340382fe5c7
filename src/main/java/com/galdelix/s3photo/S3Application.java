package com.galdelix.s3photo;

import android.app.Application;

import com.galdelix.s3photo.config.bean.Config;

/**
 * Custom application object.<br />
 * We use it to persist config (application-wide singleton basically).
 *
 */
public class S3Application extends Application {
    private Config config;

    public final Config getConfig() {
        return config;
    }

    public final void setConfig(Config config) {
        this.config = config;
    }

}
