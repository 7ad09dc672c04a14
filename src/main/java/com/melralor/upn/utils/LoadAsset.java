package com.melralor.upn.utils;

import android.content.res.AssetManager;

import com.melralor.appcore.core.Constants;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LoadAsset {

	// Opens an asset as a buffered stream; returns null if it cannot be opened
	public static InputStream getFilename(String strName) {
		AssetManager assetManager = Constants.CONTEXT.getAssets();

		// Constants.CONTEXT must be set before this runs. The caller must close the stream and
		// handle a null result.
		InputStream in = null;
		try {
			in = new BufferedInputStream(assetManager.open(strName));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return in;
	}
}
