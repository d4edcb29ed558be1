/*
 * Holds a person's name, cellphone, email, numeric UID and two workgroup references, and converts
 * persons to and from JSON objects and arrays. JSON writes null for a missing field and for a UID
 * of 0, and reading maps those back to null and 0. The workgroup ID is written but not read back,
 * so a round trip loses the workgroup. equals and hashCode use only name, cellphone, email and
 * UID.
 */
package com.ixberen.client.api;

import java.util.Collection;
import java.util.Comparator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Person {

    private String name;

    private String cellphone;

    protected Workgroup getInitialWorkgroup() {
        return initialWorkgroup;
    }

    protected void setInitialWorkgroup(Workgroup initialWorkgroup) {
        this.initialWorkgroup = initialWorkgroup;
    }

    /**
     * Kept apart from workgroup and left out of JSON, equals and hashCode.
     */
    private Workgroup initialWorkgroup;

    public void setName(String name) {
        this.name = name;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    private String email;

    private int personUID;

    private Workgroup workgroup;

    public Workgroup getWorkgroup() {
        return workgroup;
    }

    public void setWorkgroup(Workgroup workgroup) {
        this.workgroup = workgroup;
    }

    /**
     * Argument order is name, cellphone, email, UID; personJSonObjectToNative relies on it.
     */
    public Person(String name, String cellphone, String email, int personUID) {
        this.name = name;
        this.cellphone = cellphone;
        this.email = email;
        this.personUID = personUID;
    }

    /**
     * personUID is left at 0, which JSON conversion writes as null.
     */
    public Person(String name, String email) {
        this.name = name;
        this.email = email;
        cellphone = null;
    }

    /**
     * Takes email before cellphone, unlike the four-argument constructor.
     */
    public Person(String name, String email, String cellphone) {
        this(name, email);
        this.cellphone = cellphone;
    }

    public String getName() {
        return name;
    }

    public String getCellphone() {
        return cellphone;
    }

    public String getEmail() {
        return email;
    }

    public int getPersonUID() {
        return personUID;
    }

    public static class NameComparator implements Comparator<Person> {
        @Override
        public int compare(Person p1, Person p2) {
            // Case-insensitive order by name. A null name throws NullPointerException.
            return p1.getName().compareToIgnoreCase(p2.getName());
        }
    }

    public static JSONObject personsToJSonObject(Person person) throws JSONException {
        JSONObject joPerson = new JSONObject();
        // A UID of 0 becomes JSON null. personJSonObjectToNative reads
        // that null back as 0.
        joPerson.put("personID", person.getPersonUID() == 0 ? JSONObject.NULL : person.getPersonUID());
        joPerson.put("personName", person.getName() == null ? JSONObject.NULL : person.getName());
        joPerson.put("personEmail", person.getEmail() == null ? JSONObject.NULL : person.getEmail());
        joPerson.put("personCellphone", person.getCellphone() == null ? JSONObject.NULL : person.getCellphone());
        // Only the workgroup's UID is written, and personJSonObjectToNative never reads it back.
        joPerson.put("workgroupID", person.getWorkgroup() == null ? JSONObject.NULL : person.getWorkgroup().getWorkgroupUID());        
        return joPerson;
    }
	
    public static JSONArray personsToJSonArray(Person[] persons) throws JSONException {
        JSONArray destinationSet = new JSONArray();	    	
    	// Keeps array order. A null array or a null element throws NullPointerException.
    	for (int i = 0; i < persons.length; i++) {
            destinationSet.put(personsToJSonObject(persons[i]));
        }
        return destinationSet;
    }
    
    public static Person personJSonObjectToNative(JSONObject j) throws JSONException {
		// isNull is true for a missing key as well as a JSON null, so absent fields become null
		// strings or UID 0.
		Person p = new Person(
		j.isNull("personName")?null:j.getString("personName"),
		j.isNull("personCellphone")?null:j.getString("personCellphone"),
		j.isNull("personEmail")?null:j.getString("personEmail"),
		j.isNull("personID")?0:j.getInt("personID"));
		return p;
	}
    
    
    
   /**
    * Parses the whole string first. Any element that is not a JSON object makes getJSONObject
    * throw JSONException, and a Vector in array order is returned.
    */
   public static Collection<Person> personJSonArrayToNative(String jsonArray) throws JSONException {
        JSONArray destinationSet = new JSONArray(jsonArray);
        Vector<Person> ps = new Vector<Person>();
        for (int i = 0; i < destinationSet.length(); i++) {
            ps.add(personJSonObjectToNative(destinationSet.getJSONObject(i)));
        }
        return ps;
    }

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((cellphone == null) ? 0 : cellphone.hashCode());
		result = prime * result + ((email == null) ? 0 : email.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + personUID;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes means an instance of a subclass is never equal to a plain
		// Person.
		if (getClass() != obj.getClass())
			return false;
		Person other = (Person) obj;
		if (cellphone == null) {
			if (other.cellphone != null)
				return false;
		} else if (!cellphone.equals(other.cellphone))
			return false;
		if (email == null) {
			if (other.email != null)
				return false;
		} else if (!email.equals(other.email))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (personUID != other.personUID)
			return false;
		return true;
	}

}
