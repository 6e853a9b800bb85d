/*
 * Plain bean for one image folder, set through its setters and read back through its getters, with
 * no checks.
 */
package com.alex.entity;

/**
 * One folder of local images for the folder popup: its name, the number of images and the path of
 * the image shown as its cover.
 */
public class ImageBeanEntity {
	private String folderName;
	/**
	 * 0 until set; nothing ties it to the real number of files.
	 */
	private int imageCounts;
	private String topImagePath;

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public int getImageCounts() {
		return imageCounts;
	}

	public void setImageCounts(int imageCounts) {
		this.imageCounts = imageCounts;
	}

	public String getTopImagePath() {
		return topImagePath;
	}

	public void setTopImagePath(String topImagePath) {
		this.topImagePath = topImagePath;
	}
}
