/*
 * Read-only record of a share, or of a failed share attempt for one person. status tells the two
 * apart: the package-private full constructor sets 0, and the error constructor sets 1 and fills
 * in only errorMessage and person. Fields have getters but no setters. Values therefore come from
 * the constructors, or through the protected fields from subclasses and same-package code.
 */
package com.ixberen.client.api;

public class ShareData {

	/**
	 * 0 for a built share and for the no-arg default, 1 for an error record.
	 */
	private int status;

	private String errorMessage;

	private Long shareID;

	/**
	 * Boxed IDs such as this one can be null, unlike the primitive create and expire values.
	 */
	protected Integer systemUserID;

	private String owner;

	private Integer nodeID;

	private Long participantID;

	protected String shareUID;

	private long create;

	private long expire;

	private String comment;

	private boolean waitingForUserRegistration;

	private Person person;

	private Long shareLineID;

	private Integer nodeType;

	protected String nodeHash;

	/**
	 * No constructor assigns filterData, privileges, nodePath or targetSystemUserID, so the first
	 * three getters return null and targetSystemUserID stays 0 until set directly.
	 */
	protected String filterData;

	protected String privileges;

	protected String nodePath;

	protected int targetSystemUserID;

	public ShareData() {
		
	}

	/**
	 * Leaves every ID null and create and expire at 0, so share fields are meaningful only when
	 * getStatus is 0.
	 */
	public ShareData(String errorMessage, Person person) {
		this.errorMessage = errorMessage;
		this.status = 1;
		this.person = person;
	}

	ShareData(Long shareID, Integer systemUserID, String owner, Integer nodeID, Integer nodeType, Long participantID, Long shareLineID, String shareUID, long create,
			long expire, String comment, Person person, String nodeHash, boolean waitingForUserRegistration) {
		super();

		this.status = 0;
		this.shareID = shareID;
		this.systemUserID = systemUserID;
		this.owner = owner;
		this.nodeID = nodeID;
		this.participantID = participantID;
		this.shareUID = shareUID;
		this.create = create;
		this.expire = expire;
		this.comment = comment;
		this.person = person;
		this.shareLineID = shareLineID;
		this.nodeType = nodeType;
		this.nodeHash = nodeHash;
		this.waitingForUserRegistration = waitingForUserRegistration;
	}

	public Long getShareID() {
		return shareID;
	}

	public Integer getSystemUserID() {
		return systemUserID;
	}

	public String getOwner() {
		return owner;
	}

	public Integer getNodeID() {
		return nodeID;
	}

	public Integer getNodeType() {
		return nodeType;
	}

	public Long getParticipantID() {
		return participantID;
	}

	public String getShareUID() {
		return shareUID;
	}

	public long getCreate() {
		return create;
	}

	public long getExpire() {
		return expire;
	}

	public String getComment() {
		return comment;
	}

	public Person getPerson() {
		return person;
	}

	public Long getShareLineID() {
		return shareLineID;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public int getStatus() {
		return status;
	}

	public boolean isWaitingForUserRegistration() {
		return waitingForUserRegistration;
	}

	public String getNodePath() {
		return nodePath;
	}

	public String getPrivileges() {
		return privileges;
	}

	public String getFilterData() {
		return filterData;
	}

}
