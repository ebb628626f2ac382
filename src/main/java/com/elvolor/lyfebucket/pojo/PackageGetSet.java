/*
 * Holds one storage package. Its id is an int and its other fields are strings, stored as given.
 */
package com.elvolor.lyfebucket.pojo;

/**
 * Data holder for one storage package.
 */
public class PackageGetSet {

	/**
	 * packageId, packageName and duration have setters only.
	 */
	private int packageId;
	private String packageName;
	private String duration;
	private String durationDetail;
	/**
	 * Price and storage size stay strings, so any formatting from the source is kept as it is.
	 */
	private String price;
	private String storageSize;

	public void setPackageId(int packageId) {
		this.packageId = packageId;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getDurationDetail() {
		return durationDetail;
	}

	public void setDurationDetail(String durationDetail) {
		this.durationDetail = durationDetail;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getStorageSize() {
		return storageSize;
	}

	public void setStorageSize(String storageSize) {
		this.storageSize = storageSize;
	}
}
