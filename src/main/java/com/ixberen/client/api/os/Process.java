/*
 * Runs an external command through Runtime.exec, with two ProcessMonitor threads draining its
 * error and output streams, and reports the outcome through status codes and overridable hooks.
 * execute blocks until the OS process exits, then picks cancelled, success or error. On error it
 * sets STAT_ERROR, calls onExecutionError and throws. kill, called from another thread, marks the
 * run cancelled and tears it down.
 */
package com.ixberen.client.api.os;

import com.ixberen.client.api.Peer;

import java.io.IOException;

public class Process {
	public static final int STAT_ERROR = 102;
	public static final int STAT_SUCCESS = 101;
	public static final int STAT_WORKING = 103; 
	public static final int STAT_KILLED = 104;
	
	/**
	 * One counter is shared by all instances; this field's name hides the nested class, so
	 * PID.getNextPid() calls the field.
	 */
	protected static PID PID = new PID();
	/**
	 * Taken at construction, so the first Process gets 1; ProcessMonitor uses it in its output
	 * file name.
	 */
	protected int pid = PID.getNextPid();
	
	ProcessMonitor errorMonitor;
	ProcessMonitor outputMonitor;
	
	java.lang.Process osProc;
	
	int currentStatus = 0;
	
	private ProcessException exception;
	
	public void kill(){
		// Status is set before teardown, so execute, on returning from waitFor, sees STAT_KILLED
		// and calls onExecutionCanceled instead of judging the exit code.
		currentStatus = STAT_KILLED;
		_terminate();
	}
	
	private void _terminate(){
		if(errorMonitor != null) errorMonitor.stopMonitoring();
		if(outputMonitor != null) outputMonitor.stopMonitoring();
		if(osProc != null) osProc.destroy();
	}

	protected void onExecutionError(ProcessException exception) {
	}

    protected void onExecutionStart(){
    }

	protected void onExecutionCanceled() {
	}

	protected void onConversionFinish() {
	}

	protected void onExecute() {
		if(currentStatus != STAT_WORKING)return;
	}

	public void execute(String[] cmd) throws ProcessException {
		this.execute(cmd, false);
	}
	
	public void execute(String[] cmd, boolean writeOutputToFile) throws ProcessException {

		Peer.log("Starting  process...Please wait");
		try{
			currentStatus = STAT_WORKING;
			onExecutionStart();
			Runtime rt = Runtime.getRuntime();
			osProc = rt.exec(cmd);
			
			// Monitors supplied through the setters are kept; only missing ones are created here.
			if(errorMonitor == null) errorMonitor = new ProcessMonitor(this);
			if(outputMonitor == null) outputMonitor = new ProcessMonitor(this);
				
			errorMonitor.is = osProc.getErrorStream();
			errorMonitor.type = ProcessMonitor.TYPE_ERROR_OTHER;
			errorMonitor.setWriteToFile(writeOutputToFile);
			
			outputMonitor.is = osProc.getInputStream();
			outputMonitor.type = ProcessMonitor.TYPE_OUTPUT;
			outputMonitor.setWriteToFile(writeOutputToFile);
			
			errorMonitor.start();
			outputMonitor.start();
			
			int exitVal = osProc.waitFor();

			
			if(currentStatus == STAT_KILLED){
				onExecutionCanceled();
			}else{
			// Success needs both a zero exit code and the error monitor's statusSuccessful flag;
			// otherwise the error monitor's errorCause becomes the exception message.
			if(exitVal == 0 && errorMonitor.statusSuccessful ){
	            currentStatus = STAT_SUCCESS;
	            onConversionFinish();
	          }
				else exception = new ProcessException(errorMonitor.errorCause,this);
			}
			Peer.log("ExitValue: " + exitVal);
			
		}catch(IOException e){
			exception = new ProcessException("Error executing process "+ e.getMessage(),this);
		}catch(InterruptedException e){
			exception = new ProcessException("Error executing process" + e.getMessage(),this);
		}finally{
			if(exception != null){
				currentStatus = Process.STAT_ERROR;
				onExecutionError(exception);
				throw exception;
			}else{
				_terminate();
			}
		}

	}
	
	public ProcessMonitor getErrorMonitor() {
		return errorMonitor;
	}

	public void setErrorMonitor(ProcessMonitor errorMonitor) {
		this.errorMonitor = errorMonitor;
	}

	public ProcessMonitor getOutputMonitor() {
		return outputMonitor;
	}

	public void setOutputMonitor(ProcessMonitor outputMonitor) {
		this.outputMonitor = outputMonitor;
	}

	public void setCurrentStatus(int currentStatus) {
		this.currentStatus = currentStatus;
	}

	public int getCurrentStatus() {
		return currentStatus;
	}
	
	static class PID{
		int _pid = 0;
		synchronized int getNextPid(){
			return ++_pid;
		}
	}

}
