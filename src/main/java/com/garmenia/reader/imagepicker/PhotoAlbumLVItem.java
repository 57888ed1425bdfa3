/*
 * Holds one album folder for a picture list: the folder name and the paths of the images inside
 * it. Count and first-path lookups treat a null list as empty.
 */
package com.garmenia.reader.imagepicker;

import java.util.ArrayList;

/**
 * @ClassName: PhotoAlbumLVItem
 * @Description: 图片列表预览项
 */
public class PhotoAlbumLVItem {

	/** 每一个文件夹下的图片列表 */
	private ArrayList<String> imagePath = new ArrayList<String>();
	/** 每一个文件夹的名称 */
	private String pathName;

	/** 条目的构造函数 */
	public PhotoAlbumLVItem(String pathName, ArrayList<String> imagePathList) {
		super();
		this.pathName = pathName;
		// The caller's list is stored by reference, so later changes to it show up in this item.
		this.imagePath = imagePathList;
	}

	/** 获取文件夹的名称 */
	public String getPathName() {
		return pathName;
	}

	/** 设置文件夹的名称 */
	public void setPathName(String pathName) {
		this.pathName = pathName;
	}

	/** 该文件夹下的图片数目 */
	public int getFileCount() {
		// A null list counts as zero images.
		return (this.imagePath == null? 0 : imagePath.size());
	}

	/** 获取文件夹下的第一个图片的路径 */
	public String getFirstImagePath() {
		// Returns null both for a null list and for an empty list, so callers needing a cover
		// image must check for null.
		if (this.imagePath != null && this.imagePath.size() > 0) {
			return this.imagePath.get(0);
		}
		return null;
	}

	/** 获取图片列表 */
	public ArrayList<String> getImagePathList() {
		return imagePath;
	}

	@Override
	public String toString() {
		return "SelectImgGVItem { " + "pathName = " + pathName + ", imagePath.size = "
				+ (this.imagePath == null ? 0 : imagePath.size()) + '}';
	}
}
