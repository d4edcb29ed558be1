/*
 * Thread that reads one process stream line by line until the stream ends or stopMonitoring is
 * called. Each line is printed, passed to the overridable filterOutputStatus and optionally
 * appended to a per-process file. When callbacks are enabled, a line can also trigger the owning
 * Process's onExecute, at most once every two seconds. statusSuccessful and errorCause are never
 * set here; Process reads them after the run.
 */
package com.ixberen.client.api.os;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ProcessMonitor extends Thread {
	/*Tipos de monitor*/
	public static final String TYPE_OUTPUT = "OUTPUT";
	public static final String TYPE_ERROR_OTHER = "ERROR_OTHER";
	
	private static final int ONEXECUTE_CALL_INTERVAL =  2000;
	private boolean callback;
	private boolean canContinue;
	
	public boolean statusSuccessful = false;
	public String errorCause = null;
	protected Process process;
	long lastCallbackTS = 0l;
	
	protected InputStream is;
	protected String type;
	
	private boolean writeToFile = false;
	private FileWriter fileWriter;
	
	public ProcessMonitor(Process process){
		this.process = process;
	}
	
	public void enableMonitorCallbacks(boolean callback){
		this.callback = callback;
	}
	
	/**
	 * lastCallbackTS starts at 0, so the first call returns true; with calls at t, t+1500 and
	 * t+2500 ms, only the first and third return true.
	 */
	boolean invokeCallback(){
		boolean flag = false;
		if( (System.currentTimeMillis() - lastCallbackTS) >  this.ONEXECUTE_CALL_INTERVAL){
			lastCallbackTS = System.currentTimeMillis();
			flag = true;
		}
		
		return flag;
	}

	private void _filterOutputStatus(String rawOutputLine){
	    System.out.println(rawOutputLine);
	    filterOutputStatus(rawOutputLine);
	    
	    if(callback && canContinue){
	      if(invokeCallback()){
	    	  process.onExecute();
	      }
	    }
    }
	
	public void stopMonitoring(){
		canContinue = false;
	}
	
	public boolean isWriteToFile() {
		return writeToFile;
	}

	public void setWriteToFile(boolean writeToFile) {
		this.writeToFile = writeToFile;
	}

	private FileWriter getFileOutput(){
		if(fileWriter != null){
			return fileWriter;
		}else{
			try {
				// The file is named after the owning process's pid in the working directory, such
				// as process1.txt, and is created only once.
				fileWriter = new FileWriter(new File(".","process"+process.pid+".txt"));
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			return fileWriter;
		}
	}
	
	public void writeToFile(String text){
		if(writeToFile){
			if(getFileOutput() != null){
				try {
					getFileOutput().write(text);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	protected void filterOutputStatus(String rawOutputLine){
	    System.out.println(rawOutputLine);
	    if(writeToFile){
	    	writeToFile(rawOutputLine);
	    }
    }
	
	public void run(){
		try{
            String line=null;
            // Set at the start of run, so a stopMonitoring call made before the thread starts has
            // no effect.
            canContinue = true;
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            // The flag is checked only between lines; a readLine waiting for input keeps blocking
            // until a line arrives or the stream ends.
            while(canContinue){
              line=br.readLine();
              if(line==null) break;
              _filterOutputStatus(line);
            }
        }catch (IOException ioe){
            ioe.printStackTrace();
        }finally{
            if(fileWriter != null){
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
	}
	
}
