package com.jb.utils.imageloader;

import android.content.Context;

import com.jb.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

/**
 * The image loader's downloader: besides the usual schemes (file://, http://, assets://...) it
 * takes a bare site-icon name such as "example.png" or "icons/example.png" and reads that file
 * from the bundled assets/urlIcon/.
 */
public class ImageLoaderHelper extends BaseImageDownloader {

	public ImageLoaderHelper(Context context) {
		super(context);
	}

	/**
	 * Web images are fetched from the server that the server setting names, when it names one.
	 */
	@Override
	protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
		return super.getStreamFromNetwork(NetworkUtils.serverUrl(imageUri), extra);
	}

	@Override
	protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
		return context.getAssets().open("urlIcon/" + imageUri.substring(imageUri.lastIndexOf('/') + 1));
	}
}
