/*
 * Mutable holder for one contact or request entry: a person's name, phone, picture url, user id,
 * location and follower value, plus a type, request id, message and post id. Every field is a
 * String that stays null until it is set. The six-argument constructor fills only the person
 * fields, and the empty constructor fills none.
 */
package com.quabetro.model;

public class ContactInfo {

	private String name, phone, imageUrl, userId, location, follower, countrycode;
	private String mType, requestID, message, postID;

	public ContactInfo() {
	}

	public ContactInfo(String name, String phone, String imageUrl, String userId, String location, String follower) {
		this.name = name;
		this.phone = phone;
		this.imageUrl = imageUrl;
		this.userId = userId;
		this.location = location;
		this.follower = follower;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getFollower() {
		return follower;
	}

	public void setFollower(String follower) {
		this.follower = follower;
	}

	public void setCountrycode(String countrycode) {
		this.countrycode = countrycode;
	}

	/**
	 * The getter and setter keep the field's m prefix in their names, so callers use getmType and
	 * setmType.
	 */
	public String getmType() {
		return mType;
	}

	public void setmType(String mType) {
		this.mType = mType;
	}

	public String getRequestID() {
		return requestID;
	}

	/**
	 * Stored exactly as given, with no check that it is a number or non-empty.
	 */
	public void setRequestID(String requestID) {
		this.requestID = requestID;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getPostID() {
		return postID;
	}

	public void setPostID(String postID) {
		this.postID = postID;
	}
}
