package com.ixvera.launchersub.app.family.model;

/**
 * A picture found in the media store; data is the file path (MediaStore DATA column).
 */
public class ImageModel {
	private String data;

	public void setData(String data) {
		this.data = data;
	}
}
