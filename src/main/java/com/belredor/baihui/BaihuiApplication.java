/*
 * Initializes the shared ImageLoader singleton with its default configuration once per process,
 * before any screen or adapter displays images.
 */
package com.belredor.baihui;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BaihuiApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
