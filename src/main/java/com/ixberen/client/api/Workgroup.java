package com.ixberen.client.api;

import java.util.Comparator;

/**
 * Workgroup class, which holds information about the given user wotkgroup.
 * 
 */
public class Workgroup {

	/**
	 * User group name.
	 */
	private String	name;

	/**
	 * Workgroup UID.
	 */
	private int		workgroupUID;

	/**
	 * Persons in the user group.
	 */
	private Person[]	persons;

	/**
	 * Default protected construct, so that only API can create instances of
	 * Workgroup.
	 */
	protected Workgroup(String name, int workgroupUID, Person[] persons) {
		this.name = name;
		this.workgroupUID = workgroupUID;
		// The array is kept as passed, and getPersons hands back that same array.
		this.persons = persons;
	}

	/**
	 * Returns the group name.
	 * 
	 * @return Group name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns this group UID.
	 * 
	 * @return Workgroup UID.
	 */
	public int getWorkgroupUID() {
		return workgroupUID;
	}

	/**
	 * Changes the group name.
	 * 
	 * @param name
	 *            new group name.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Changes the group UID.
	 * 
	 * @param workgroupUID
	 *            new group UID.
	 */
	void setWorkgroupUID(int workgroupUID) {
		this.workgroupUID = workgroupUID;
	}

	/**
	 * Returns user working under this group.
	 * 
	 * @return users.
	 */
	public Person[] getPersons() {
		return persons;
	}

	@Override
	public String toString() {
		return "name, " + name + ", workgroupUID: " + workgroupUID;
	}

	/**
	 * Assgins new users under this group.
	 * 
	 * @param users
	 */
	void setPersons(Person[] users) {
		this.persons = users;
	}

	/**
	 * Hash over name (null counts as 0) and the UID, with the usual 31 multiplier: the fields that
	 * equals compares.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + workgroupUID;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Workgroup other = (Workgroup) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (workgroupUID != other.workgroupUID)
			return false;
		return true;
	}

	/**
	 * Sorts by name ignoring case; a workgroup whose name is null throws NullPointerException.
	 */
	public static class NameComparator implements Comparator<Workgroup> {

		@Override
		public int compare(Workgroup w1, Workgroup w2) {
			return w1.getName().compareToIgnoreCase(w2.getName());
		}

	}

}
