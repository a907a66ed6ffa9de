package com.gartelor.model;

/**
 * A collected item of a user: type and target id, with the serialized item as content.
 */
public class CollectInfo {

	private int id;
	private int userId;
	private int type;
	private int targetId;
	private String content;

	public CollectInfo() {
	}

	public CollectInfo(int userId, int type, int targetId) {
		this.userId = userId;
		this.type = type;
		this.targetId = targetId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
