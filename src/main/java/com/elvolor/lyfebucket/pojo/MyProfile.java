/*
 * Holds the profile details of the logged-in user as strings, each stored as given.
 * interestedAreas and profileImage can be written but have no getter here.
 */
package com.elvolor.lyfebucket.pojo;

/**
 * Data holder for the profile details of the logged in user.
 */
public class MyProfile {

	/**
	 * Stored alongside the profile fields as a plain string; this class gives it no meaning.
	 */
	private String response;
	private String firstName;
	private String lastName;
	/**
	 * The field is named in capitals and its accessors are getDOB and setDOB.
	 */
	private String DOB;
	private String gender;
	private String mobileNumber;
	private String interestedAreas;
	private String profileImage;

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getDOB() {
		return DOB;
	}

	public void setDOB(String DOB) {
		this.DOB = DOB;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public void setInterestedAreas(String interestedAreas) {
		this.interestedAreas = interestedAreas;
	}

	public void setProfileImage(String profileImage) {
		this.profileImage = profileImage;
	}
}
