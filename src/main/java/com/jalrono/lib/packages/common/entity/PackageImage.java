/*
 * Describes one package image: id, URL, file name, alt text, description, title and a main-image
 * flag. Only the URL has a getter.
 */
package com.jalrono.lib.packages.common.entity;

import java.io.Serializable;

public class PackageImage implements Serializable{

	private static final long serialVersionUID = 8613678021158115943L;

	private String id;
	private String imageUrl;
	private String imageName;
	private String imageAlt;
	private String description;
	private String title;
	/**
	 * False until setMainImage(true) is called.
	 */
	private boolean mainImage;
	
	/**
	 * Explicit no-arg constructor; every field starts null, and mainImage starts false.
	 */
	public PackageImage(){
		
	}
	public void setId(String id) {
		this.id = id;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public void setImageAlt(String imageAlt) {
		this.imageAlt = imageAlt;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMainImage(boolean mainImage) {
		this.mainImage = mainImage;
	}

}
