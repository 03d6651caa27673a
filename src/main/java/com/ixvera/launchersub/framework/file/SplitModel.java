/*
 * Holds one piece of a split upload: its id, the source and piece names, and whether it has been
 * sent; FilesManager skips pieces whose uploadState is true.
 */
package com.ixvera.launchersub.framework.file;

public class SplitModel {
	public int id;
	public String srcName;
	public String splitName;
	public boolean uploadState;

	public SplitModel(int id, String srcName, String splitName,
			boolean uploadState) {
		super();
		this.id = id;
		this.srcName = srcName;
		this.splitName = splitName;
		this.uploadState = uploadState;
	}

	@Override
	public String toString() {
		return "SplitModel [id=" + id + ", srcName=" + srcName
				+ ", splitName=" + splitName + ", uploadState=" + uploadState
				+ "]";
	}

}
