/*
 * Records one image of a provider's city: id, URL, file name, alt text, description, title and a
 * main-image flag. Each field is set through a setter, and none has a getter.
 */
package com.jalrono.lib.packages.common.entity;

import java.io.Serializable;

public class ProviderCityImage implements Serializable{

	private static final long serialVersionUID = -8056291928948611029L;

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

	public void setId(String id) {
		this.id = id;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public void setImageAlt(String imageAlt) {
		this.imageAlt = imageAlt;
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
