/*
 * Checked exception carrying a message and, through the two-argument constructor, the Process that
 * failed; otherwise getProcess returns null.
 */
package com.ixberen.client.api.os;

public class ProcessException extends Exception {
	private static final long serialVersionUID = 7734791200614706658L;
	Process process;

	public ProcessException(String message){
		super(message);
	}
	
	public ProcessException(String message,Process process){
		super(message);
		this.process= process;
	}
	
	public Process getProcess(){
		return process;
	}

}
