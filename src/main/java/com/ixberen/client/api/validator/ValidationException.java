/*
 * Checked exception pairing a validation message with an integer type code.
 */
package com.ixberen.client.api.validator;

public class ValidationException extends Exception 
{
	private int type;
	
	public ValidationException( String message, int type )
    {
        super( message );
        this.type = type;
    }

}
