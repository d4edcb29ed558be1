package com.ixberen.client.api.validator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
   Utility class used to validate input values for different practical needs.
*/
public class Validator {

    /**
       Checks: value has content and contains none of the chars *, ', /, ", |, :.
    */
    public static void validateEntryName(String value) throws ValidationException
    {
    	// Runs first so null never reaches indexOf, and blank input fails with type 1 or 2 before
    	// the character check.
    	checkForContent(value);
    	if(value.indexOf("*") != -1 || value.indexOf("'") != -1 
    		|| value.indexOf("/") != -1 || value.indexOf("\"") != -1 
    		|| value.indexOf("|") != -1 || value.indexOf(":") != -1)
    	throw new ValidationException("Name cannot contain chars like *, /, | e :, \", '", 3);
    }
    
    /**
       Validates Email format.
    */
    public static boolean isValidEmail(String email)
    {
	    //Set the email pattern string
	    Pattern p = Pattern.compile(".+@.+\\.[a-z]+");
	 
	    //Match the given string with the pattern
	    Matcher m = p.matcher(email);
	 
	    //check whether match is found 
	    boolean matchFound = m.matches();
	    
	    return matchFound;
    }
    
    /**
    Checks: value is not null, contains actual content, and contains not only space characters.
    */
    public static void checkForContent(String aText) throws ValidationException
    {	
    	// An empty string counts as blank like null; trim strips tabs and newlines too, so those
    	// alone give type 2.
    	if (aText == null || aText.equals("")) 
    		throw new ValidationException("Value cannot be blank", 1);
    	else if (aText.trim().equals("")) 
    		throw new ValidationException("Value cannot contain only space characters", 2);
    }

    /**
       Check that an integer is within a closed range.
       @param aNumber An integer.
       @param aLow Lower bound of the range.
       @param aHigh Upper bound of the range.
       @exception IllegalArgumentException aNumber is not in the range aLow to aHigh.
    */
    public static void checkForRange(int aNumber, int aLow, int aHigh) {
    	// Both bounds are inclusive: checkForRange(5, 1, 5) passes.
    	if (aNumber < aLow || aNumber > aHigh) {
    		throw new IllegalArgumentException(aNumber + " not in range " + aLow + ".." + aHigh);
    	}
    }

    /**
       Require that an integer is greater than zero.
       @param aNumber An integer.
       @exception IllegalArgumentException aNumber less than 1.
    */
    public static void checkForPositive(int aNumber) {
    	// Zero and all negatives fail.
    	if (aNumber < 1) {
    		throw new IllegalArgumentException(aNumber + " is less than 1" );
    	}
    }

    /**
       Checks: value is not null.
       @param aObject Reference to any object.
       @exception NullPointerException aObject is null.
    */
    public static void checkForNull (Object aObject) {
    	if (aObject == null) { 
    		throw new NullPointerException();
    	}
    }

    /** "Hidden" constructor. */
    private Validator() {
    	// Nothing to do ...	
    }
}
