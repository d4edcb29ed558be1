/*
 * Checked exception for share and workgroup failures, carrying a message and a negative type code
 * from the constants below. It keeps its own copy of the message and returns it from getMessage,
 * so the reported message depends on which constructor was used.
 */
package com.ixberen.client.api;

public class ShareException extends Exception {

	public String message;

	/**
	 * Stays 0, which matches none of the codes, unless the (message, type) constructor is used.
	 */
	public int type;

	public static final int NAME_EXCEED_MAX_LENGHT = -1;

	public static final int EMAIL_EXCEED_MAX_LENGHT = -2;

	public static final int PARTICIANT_ID_IS_NULL = -3;

	public static final int WORKGROUP_ALREADY_EXIST = -4;

	public static final int DIFERENT_OWNER = -5;

	public static final int GENERIC_ERROR = -6;

	public static final int PERSON_ALREADY_EXIST = -7;

	public static final int PERSON_DOES_NOT_EXIST = -8;
	
	public static final int WORKGROUP_DOES_NOT_EXIST = -9;

	public ShareException() {
		super();
	}

	public ShareException(String message, Throwable cause) {
		super(message, cause);
		this.message = message;
	}

	public ShareException(String message) {
		super(message);
		this.message = message;
	}

	public ShareException(String message, int type) {
		super(message);
		this.type = type;
		this.message = message;
	}

	/**
	 * Sets no message field, so getMessage returns null here even though the cause is kept; the
	 * no-arg constructor behaves the same.
	 */
	public ShareException(Throwable cause) {
		super(cause);
	}

	public int getType() {
		return this.type;
	}

	@Override
	public String getMessage() {
		return this.message;
	}

	/**
	 * Non-static inner class, so it is created through an enclosing instance, as in
	 * shareException.new WorkGroupException("msg"). Its codes -1 to -3 reuse values that mean
	 * other things in ShareException.
	 */
	public class WorkGroupException extends Exception {
		public String message;

		public int type;

		public final static int ALREADY_EXIST = -1;

		public final static int DIFERENT_OWNER = -2;

		public final static int GENERIC_ERROR = -3;

		public WorkGroupException() {
			super();
		}

		public WorkGroupException(String message, Throwable cause) {
			super(message, cause);
			this.message = message;
		}

		public WorkGroupException(String message) {
			super(message);
			this.message = message;
		}

		public WorkGroupException(String message, int type) {
			super(message);
			this.type = type;
			this.message = message;
		}

		public WorkGroupException(Throwable cause) {
			super(cause);
		}

		public int getType() {
			return this.type;
		}

		@Override
		public String getMessage() {
			return this.message;
		}

	}

}
