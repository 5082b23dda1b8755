/*
 * Describes one album picture by id and file path, with a selection flag that starts false; it is
 * Serializable with a fixed serialVersionUID.
 */
package com.braroria.app.util;

import java.io.Serializable;

/**
 * 相册中的一张图片
 */
public class ImageItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String imageId;
	public String imagePath;
	private boolean isSelected = false;

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
