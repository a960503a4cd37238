// Stands in for the vendor util library's image size setting
// (com.jb.ga0.commerce.util.image.config.ImageScaleConfig): the size an image is decoded at.
package com.jb.ga0.commerce.util.image.config;

public class ImageScaleConfig {

	public final int width;
	public final int height;

	/**
	 * With exactly, the image is scaled to fit width x height; otherwise it is only subsampled by
	 * a power of two, which is cheaper and may leave it somewhat larger.
	 */
	public final boolean exactly;

	public ImageScaleConfig(int width, int height, boolean exactly) {
		this.width = width;
		this.height = height;
		this.exactly = exactly;
	}
}
