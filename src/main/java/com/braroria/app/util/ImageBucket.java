package com.braroria.app.util;

import java.util.List;

/**
 * 封装图片文件夹对象
 * 
 */
public class ImageBucket {
	/**
	 * Holds one image folder's name, its ImageItem list and a count.
	 */
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
