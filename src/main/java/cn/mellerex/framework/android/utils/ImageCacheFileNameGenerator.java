/*
 * Disk-cache file name generator for the image loader; as written, generate returns null for every
 * URI.
 */
package cn.mellerex.framework.android.utils;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

public class ImageCacheFileNameGenerator implements FileNameGenerator{

	@Override
	public String generate(String imageUri) {
		return null;
	}

}
