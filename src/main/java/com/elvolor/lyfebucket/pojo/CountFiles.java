/*
 * Wraps a single list of strings; the getter returns the stored reference, which is null until
 * set.
 */
package com.elvolor.lyfebucket.pojo;

import java.util.List;

public class CountFiles {
	
	private List<String> countArray;

	public List<String> getCountArray() {
		return countArray;
	}

	public void setCountArray(List<String> countArray) {
		this.countArray = countArray;
	}

}
