/*
 * Pairs a Bitmap with a path string.
 */
package com.belredor.baihui.model;

import android.graphics.Bitmap;

public class ImgModel {
	
	public Bitmap bm;

	public String path;

}
