package com.syderio.pokerking.api.dto;

/**
 * A message of the user's inbox as the server sends it: type 1 text, 3 friend request, 5 friend
 * request accepted; content is HTML; fromUser is the sender's user id.
 */
public class MessageInfo {
	private Long id;
	private int type;
	private String content;
	private long fromUser;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getFromUser() {
		return fromUser;
	}

	public void setFromUser(long fromUser) {
		this.fromUser = fromUser;
	}
}
