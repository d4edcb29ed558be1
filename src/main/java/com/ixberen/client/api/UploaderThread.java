/*
 * Runs upload work off the caller's thread by starting a new thread for each request. The shared
 * instance holds no state, and getInstance creates it on the first call.
 */
package com.ixberen.client.api;

import com.ixberen.common.protocol.data.FileUploadRequestResponseMessage;

public class UploaderThread{
	
	private static UploaderThread ut = null;
	
	public static UploaderThread getInstance(){
		if(ut == null) ut = new UploaderThread();
		return ut;
	}
	
	/**
	 * status stays 0 unless a TransferenceException supplies its error type. A ConnectionException
	 * leaves it at 0. The finally block reports the status with the given uid. If reaching the
	 * peer fails there, the report is dropped.
	 */
	public void resumeTransferenceSet(final FileTransferSet transferSet, final String uid){
		Thread t = new Thread(){
			public void run(){
				int status = 0;
				
				try {
					transferSet.resumeTransference();
				} catch (TransferenceException e) {
					e.printStackTrace();
					status = e.getErroType();
				} catch (ConnectionException e){
					e.printStackTrace();
				}
				finally{
					// always report the outcome back to the peer
					try {
						Peer peer = Peer.getRunningInstance();
						FileUploadRequestResponseMessage message = new FileUploadRequestResponseMessage(status);
						message.setTransferUID(uid);
						peer.sendMessage(message);
					} catch (ConnectionException e1) {
						e1.printStackTrace();
					}
				}
			}
		};
		t.start();
	}
	
	/**
	 * Errors are only printed; unlike a resume, nothing is reported back to the peer.
	 */
	public void addTransferenceSet(final FileTransferSet transferSet, final IFile ifile, final String filename, final String UID){
		Thread t = new Thread(){
			public void run(){
				try {
					transferSet.webUploadFile(ifile, filename, UID);
				} catch (TransferenceException e) {
					e.printStackTrace();
				} catch (ConnectionException e) {
					e.printStackTrace();
				}
			}
		};
		
		
		t.start();
	}
}
