/*
 * Creates and returns a peer through PeerFactory, choosing password or social sign-in depending on
 * whether loginData carries a socialUserID, with a single server address and locale "en_US". Every
 * exception from the factory propagates to the caller.
 */
package com.ixberen.mobile.android;

import com.ixberen.client.api.Address;
import com.ixberen.client.api.ConnectionException;
import com.ixberen.client.api.Peer;
import com.ixberen.client.api.PeerException;
import com.ixberen.client.api.PeerFactory;
import com.ixberen.mobile.android.data.LoginData;
import com.ixberen.mobile.android.log.TLog;

public class PeerSetup {
  public static Peer setupNew(String peerName, String saveLocation, LoginData loginData,
      Address address) throws CreateSettingsException, PeerException, ConnectionException {
	
	// loginData must be non-null; it is dereferenced here before any branch.
	TLog.info("PeerSetup","PeerSetings loginData.socialUserID : "+loginData.socialUserID);
    Peer peer=null;
    // A null socialUserID selects username and password; otherwise the social id, provider and
    // access token are used.
    if(loginData.socialUserID==null){
       peer = PeerFactory.createPeer(peerName, saveLocation,
          loginData.username, loginData.password, new Address[] {address}, true,
          "en_US");
    }else{
    	TLog.error("PeerSetup","loginData.socialUserID: "+loginData.socialUserID);
    	peer = PeerFactory.createPeerforSocial(peerName, saveLocation, 
    			loginData.socialUserID, loginData.socialProvider, loginData.socialAccessToken, new Address[] {address}, "en_US");
    }
    // Reads the created peer's settings only to log its device name.
    TLog.info("PeerSetup","PeerSetings created: "+peer.getSettings().getDeviceName());
    return peer;
  }
}
