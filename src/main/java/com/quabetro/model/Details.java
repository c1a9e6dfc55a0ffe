/*
 * Plain mutable record of one post as the lists show it. It holds ids, the tag name, vote and
 * helper counts kept as strings, up to four picture urls and the time left. There are only getters
 * and setters, with no checks or conversions.
 */
package com.quabetro.model;

/**
 * One post (or one tag with its first post) as the history and tag lists show it.
 */
public class Details {

	/**
	 * Counts such as totalVotes, total_helpers and mCountVotedHelpers are strings, so callers must
	 * parse them before doing arithmetic.
	 */
	private String postId, tagName, totalVotes, helpers_list, mCountVotedHelpers, voted_helper, total_helpers, who, time, batches;
	private String image1Url, image2Url, image3Url, image4Url;
	/**
	 * Set separately from voted_helper; nothing in this class keeps the array and the string in
	 * step.
	 */
	private String[] voted_helperArray;
	private int status, imgNumber, personId;
	// time left in milliseconds and the post's place in the list
	private long countDownTimer;
	private int position;

	public String getPostId() {
		return postId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getImgNumber() {
		return imgNumber;
	}

	public void setImgNumber(int imgNumber) {
		this.imgNumber = imgNumber;
	}

	public String getTotalVotes() {
		return totalVotes;
	}

	public void setTotalVotes(String totalVotes) {
		this.totalVotes = totalVotes;
	}

	public String getHelpers_list() {
		return helpers_list;
	}

	public void setHelpers_list(String helpers_list) {
		this.helpers_list = helpers_list;
	}

	public String getmCountVotedHelpers() {
		return mCountVotedHelpers;
	}

	public void setmCountVotedHelpers(String mCountVotedHelpers) {
		this.mCountVotedHelpers = mCountVotedHelpers;
	}

	public void setVoted_helper(String voted_helper) {
		this.voted_helper = voted_helper;
	}

	public String[] getVoted_helperArray() {
		return voted_helperArray;
	}

	public void setVoted_helperArray(String[] voted_helperArray) {
		this.voted_helperArray = voted_helperArray;
	}

	public String getTotal_helpers() {
		return total_helpers;
	}

	public void setTotal_helpers(String total_helpers) {
		this.total_helpers = total_helpers;
	}

	public String getWho() {
		return who;
	}

	public void setWho(String who) {
		this.who = who;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public long getCountDownTimer() {
		return countDownTimer;
	}

	/**
	 * The time left and the list position are stored together in one call, so a countdown keeps
	 * the index it was recorded with.
	 */
	public void setCountDownTimer(long countDownTimer, int position) {
		this.countDownTimer = countDownTimer;
		this.position = position;
	}

	/**
	 * image1Url is the picture ImageWithTAGAdapter shows for each tag row.
	 */
	public String getImage1Url() {
		return image1Url;
	}

	public void setImage1Url(String image1Url) {
		this.image1Url = image1Url;
	}

	public String getImage2Url() {
		return image2Url;
	}

	public void setImage2Url(String image2Url) {
		this.image2Url = image2Url;
	}

	public String getImage3Url() {
		return image3Url;
	}

	public void setImage3Url(String image3Url) {
		this.image3Url = image3Url;
	}

	public String getImage4Url() {
		return image4Url;
	}

	public void setImage4Url(String image4Url) {
		this.image4Url = image4Url;
	}

	public void setPersonId(int personId) {
		this.personId = personId;
	}

	public void setBatches(String batches) {
		this.batches = batches;
	}
}
