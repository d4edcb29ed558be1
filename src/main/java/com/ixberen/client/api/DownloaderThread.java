/*
 * Starts a new thread for each web download handed to it, through one lazily created shared
 * instance; transfer and connection failures are printed and not returned to the caller.
 */
package com.ixberen.client.api;

import java.io.File;

public class DownloaderThread {
    
    private static DownloaderThread ut = null;
    
    public static DownloaderThread getInstance(){
    	
    	if(ut == null){
    		ut = new DownloaderThread();
    	}
    	
    	return ut;
    }        
        
    public void addTransferenceSet(final FileTransferSet transferSet, final IFile ifile, final String destPath, final String UID){
        Thread th = new Thread(){ 
            @Override
            public void run(){ 
                try {
                	transferSet.webDownloadFile(ifile, new File(destPath), UID);   
                	
                } catch (TransferenceException e) {
					e.printStackTrace();
					
				} catch (ConnectionException e) {
					e.printStackTrace();
				}
            }
        };
        
    	th.start();
   
    }
}
