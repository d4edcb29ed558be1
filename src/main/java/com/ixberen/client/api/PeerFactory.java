package com.ixberen.client.api;

import com.ixberen.client.api.security.SHAHashEncrypt;
import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.MessageBuilder;
import com.ixberen.common.protocol.data.AccountValidationMessage_V5;
import com.ixberen.common.protocol.data.AccountValidationReplyMessage_V5;
import com.ixberen.common.protocol.data.DisconnectMessage;
import com.ixberen.common.protocol.data.PeerUIDRequestMessage_V5;
import com.ixberen.common.protocol.data.PeerUIDResponseMessage;
import com.ixberen.common.protocol.data.SoftwareUpdateMessage_V3;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;

/**
 * Static entry points that build a Peer, either from settings already stored on this machine or by
 * validating an account with the master server and registering this machine to get a peer UID.
 */
public class PeerFactory {

	public static final int DEFAULT_SERVER_PORT = 38000;

	private static FileSystemView fileSystemView = null;

	private static String DEFAULT_LANG = "en_US";

	/**
	 * Replaces the file system view used by new peers.
	 * 
	 * @param _fileSystemView
	 */
	public static void setFileSystemView(FileSystemView _fileSystemView) {
		fileSystemView = _fileSystemView;
	}

	/**
	 * Creates a FileSystemViewImpl on first use, so a view given to setFileSystemView must be set
	 * before this runs or it only replaces the default afterwards.
	 */
	public static FileSystemView getFileSystemView() {
		if (fileSystemView == null) {
			fileSystemView = new FileSystemViewImpl();
		}
		return fileSystemView;
	}

	/**
	 * 
	 * @return the global settings, if found.
	 * @throws SettingsNotFoundException
	 */
	public static GlobalSettings getGlobalSettings() throws SettingsNotFoundException {
		// Any IOException while loading is treated as "not found", so a read error and a missing
		// file look the same to callers.
		try {
			return SettingsManager.loadGlobalSettings();
		} catch (IOException e) {
		}
		throw new SettingsNotFoundException(
				"No global settings found. It will be automatically created by calling createPeer() to create a new Peer");
	}

	/**
	 * SocialUsers have special configurations files with the socialUserID has
	 * name. With the socialUserID the application can find the configuration
	 * files using this method.
	 * 
	 * @param socialUserID
	 * @return the login of the social used, if found
	 */
	public static String getLoginForSocialUserID(String socialUserID) {
		// The file is named after the social ID in the software home, e.g. home "/opt/td" and ID
		// "123" give "/opt/td/123.dat".
		File file = new File(SettingsManager.getSoftwareHome() + File.separator + socialUserID + ".dat");
		String s = null;
		// A missing or unreadable file, or one without a "username" key, yields null, which
		// getPeerForSocial reports as code 7.
		try {
			s = SettingsManager.readProperties(file).getProperty("username");
		} catch (IOException ex) {
		}
		return s;
	}

	/**
	 * 
	 * @param socialUserID
	 * @param socialProvider
	 * @param socialAccessToken
	 * @param address
	 * @return a Peer Instance if the intenal settings has been found
	 * @throws PeerException
	 */
	public static Peer getPeerForSocial(String socialUserID, String socialProvider, String socialAccessToken, Address[] address) throws PeerException {

		String username = getLoginForSocialUserID(socialUserID);
		String message = "No settings were found. You must create a new configuration using createPeerForSocial() method.";

		if (username == null) {
			// Code 7 is the same code getPeer uses when no stored settings exist.
			throw new PeerException(message, 7);
		}

		PeerSettings settings = null;

		try {
			settings = SettingsManager.loadPeerSettings(username);
		} catch (IOException e) {
			throw new PeerException(message, 7);
		}

		if (fileSystemView == null) {
			fileSystemView = new FileSystemViewImpl();
		}

		// Settings without a language fall back to en_US before the peer is built.
		if(settings.getLang()==null){
			settings.setLang(DEFAULT_LANG);
		}
		
		return Peer.createPeer(address, settings);
	}

	/**
	 * This method simply creates a new Peer instance from the stored settings.
	 * 
	 * @param username
	 * @param password
	 * @param address
	 * @return a Peer object with a valid login or throws a PeerException, and
	 *         in this case you must call createPeer() to create a new
	 *         configuration.
	 */
	public static Peer getPeer(String username, String password, Address[] address) throws PeerException {

		if (username == null) {
			throw new NullPointerException("Username cannot be null");
		}

		if (address == null) {
			throw new NullPointerException("Address cannot be null");
		}

		PeerSettings settings = null;
		try {
			settings = SettingsManager.loadPeerSettings(username);
		} catch (IOException e1) {
			throw new PeerException("No settings were found for user " + username + ". You must create a new configuration using createPeer() method.",
					7);
		}

		// With no password given, a stored hash is required; if neither is present the login
		// cannot proceed.
		if (settings.getHash() == null && (password == null)) {
			throw new PeerException("Invalid stored pass or no pass informed.", 7);
		}

		// A supplied password always replaces the stored hash, and the plain password is also set
		// on the settings.
		if (password != null) {
			settings.setHash(encryptPassword(password));
			settings.setCleanPass(password);
		}

		if (fileSystemView == null) {
			fileSystemView = new FileSystemViewImpl();
		}

		if(settings.getLang()==null){
			settings.setLang(DEFAULT_LANG);
		}
		
		return Peer.createPeer(address, settings);
	}

	private static byte[] encryptPassword(String password) {
		return SHAHashEncrypt.encryptPassword(password);
	}

	/**
	 * Creates a new client configuration for socialUser
	 * 
	 * @param machineName
	 *            name for this machine
	 * @param downloadDirectory
	 *            where you want to save files
	 * @param socialUserID
	 *            social user id
	 * @param socialProvider
	 *            social user provider label. GOOGLE, FACEBOOK, ...
	 * @param socialAccessToken
	 *            social user acess token
	 * @param serverAddress
	 *            the server you want to dial
	 * @param lang
	 *            the language stored in the peer settings
	 * @return a valid Peer object
	 * @throws PeerException
	 *             some error in the Peer. It can be a server side error with an
	 *             extra code.
	 * @throws ConnectionException
	 *             some error with serverAddress
	 */
	public static Peer createPeerforSocial(String machineName, String downloadDirectory, String socialUserID, String socialProvider, String socialAccessToken,
			Address[] serverAddress, String lang) throws PeerException, ConnectionException {
		try {
			Profile profile = fingerUserForSocial(serverAddress, socialUserID, socialProvider, socialAccessToken);
			Peer.log("USER_ID: " + profile.userID);
			Peer.log("STATUS: " + (int) profile.status);
			// Only status 1 is accepted; 8 is reported as an invalid user, any other status as an
			// inactive account, and the status becomes the exception code.
			if (profile.status != 1) {
				if (profile.status == 8) {
					throw new PeerException("Invalid User", profile.status);
				} else {
					throw new PeerException("Account is inactive. Contact system administrator. " + profile.login, profile.status);
				}
			}

			ServerResolver sr = ServerResolver.getInstance();
			// The peer UID is requested from the master server, while the Peer itself is created
			// with the caller's address list.
			Address masterServerAddress = sr.requestMasterServerAddress(serverAddress);

			int peerUID = resolvePeerForSocial(profile.userID, socialUserID, socialProvider, socialAccessToken, machineName, masterServerAddress);
			// Social accounts store a null hash, and the login comes from the server profile
			// rather than the caller.
			PeerSettings peerSettings = loadPeerSettingsValues(machineName, downloadDirectory, null, peerUID, profile.login, "" + profile.userID, lang);
			peerSettings.setSocialUserID(socialUserID);
			SettingsManager.createPeerSettings(peerSettings, false);

			if (fileSystemView == null) {
				fileSystemView = new FileSystemViewImpl();
			}

			return Peer.createPeer(serverAddress, peerSettings);
		} catch (IOException e) {
			// IO and resolve failures become PeerException; a ConnectionException from the
			// validation step passes through unchanged.
			throw new PeerException(e);
		} catch (PeerResolveException e) {
			throw new PeerException(e);
		}
	}

	/**
	 * Creates a new client configuration.
	 * 
	 * @param machineName
	 *            name for this machine
	 * @param downloadDirectory
	 *            where you want to save files
	 * @param username
	 *            your account login
	 * @param password
	 *            your account password
	 * @param serverAddress
	 *            the server you want to dial
	 * @param lang
	 *            the language stored in the peer settings
	 * 
	 * @return a valid Peer object
	 * @throws PeerException
	 *             some error in the Peer. It can be a server side error with an
	 *             extra code.
	 * @throws ConnectionException
	 *             some error with serverAddress
	 */
	public static Peer createPeer(String machineName, String downloadDirectory, String username, String password, Address[] serverAddress, boolean savePassword,
			String lang) throws PeerException, ConnectionException {
		try {
			Profile profile = fingerUser(serverAddress, username, password);
			Peer.log("USER_ID: " + profile.userID);
			if (profile.status != 1) {
				// Status 0 is what _execFinger returns for rejected credentials, with an empty
				// profile.
				if (profile.status == 0) {
					throw new PeerException("Invalid User os password for " + username, profile.status);
				} else {
					throw new PeerException("Account is inactive. Contact system administrator." + username, profile.status);
				}
			}

			ServerResolver sr = ServerResolver.getInstance();
			Address masterServerAddress = sr.requestMasterServerAddress(serverAddress);

			int peerUID = resolvePeer(profile.userID, username, password, machineName, masterServerAddress);
			PeerSettings peerSettings = loadPeerSettingsValues(machineName, downloadDirectory, encryptPassword(password), peerUID, username, "" + profile.userID,
					lang);

			peerSettings.setSocialUserID(profile.socialUserID);

			SettingsManager.createPeerSettings(peerSettings, savePassword);

			if (fileSystemView == null) {
				fileSystemView = new FileSystemViewImpl();
			}

			return Peer.createPeer(serverAddress, peerSettings);
		} catch (IOException e) {
			throw new PeerException(e);
		} catch (PeerResolveException e) {
			throw new PeerException(e);
		}
	}

	private static PeerSettings loadPeerSettingsValues(String machineName, String downloadDirectory, byte[] encryptPassword, int peerUID, String login,
			String userID, String lang) {
		PeerSettings peerSettings = new PeerSettings();
		peerSettings.setDeviceName(machineName);
		// Kept equal to the middleclient version sent by _execFinger.
		peerSettings.setClientVersion("5.2");
		peerSettings.setDownloadDirectory(downloadDirectory);
		peerSettings.setHash(encryptPassword);
		peerSettings.setPeerUID(peerUID);
		peerSettings.setUserLogin(login);
		peerSettings.setUserID(userID);
		peerSettings.setLang(lang);
		return peerSettings;
	}

	private static int resolvePeerForSocial(int userUID, String socialUserID, String socialProvider, String socialAccessToken, String machineName,
			Address serverAddress) throws PeerResolveException {
		PeerUIDRequestMessage_V5 prm = new PeerUIDRequestMessage_V5();
		prm.setUserID(userUID);
		prm.setComputerName(machineName);
		prm.setSocialUserID(socialUserID);
		prm.setSocialProvider(socialProvider);
		prm.setSocialAccessToken(socialAccessToken);
		return _execResolvePeer(prm, serverAddress);
	}

	private static int resolvePeer(int userUID, String login, String password, String machineName, Address serverAddress) throws PeerResolveException {
		PeerUIDRequestMessage_V5 prm = new PeerUIDRequestMessage_V5();
		prm.setUserID(userUID);
		prm.setComputerName(machineName);
		prm.setLogin(login);
		prm.setPassword(password);
		return _execResolvePeer(prm, serverAddress);
	}

	/**
	 * Adds the file system code, platform JSON and host identifier to the caller's fields, then
	 * does one request and one reply over a new socket.
	 */
	private static int _execResolvePeer(PeerUIDRequestMessage_V5 prm, Address serverAddress) throws PeerResolveException {
		Peer.HostInfo hostInfo = new Peer.HostInfo();
		prm.setFsCode(getFileSystemView().getFsCode() + "");
		prm.setPlatformData(Peer.HostInfo.getJSONRepresentaion());
		prm.setInternalIP(hostInfo.getHostIdentifier());

		try {
			Peer.log("PeerFactory:resolvePeer() -> " + hostInfo.getHostIdentifier());
			Socket _resolver = Peer.createSocket(serverAddress.getHost(), serverAddress.getPort(), serverAddress.isSSL());

			DataOutputStream out = new DataOutputStream(_resolver.getOutputStream());
			prm.write(out);

			DataInputStream in = new DataInputStream(new BufferedInputStream(_resolver.getInputStream()));
			MessageBuilder mBuilder = new MessageBuilder();
			// The reply is cast to PeerUIDResponseMessage; any other message type raises
			// ClassCastException, which is not wrapped in PeerResolveException.
			PeerUIDResponseMessage response = (PeerUIDResponseMessage) mBuilder.buildMessage(in);
			out.flush();
			out.close();
			in.close();
			return response.getPeerUID();
		} catch (IOException e) {
			throw new PeerResolveException(e);
		} catch (ConnectionException e) {
			throw new PeerResolveException(e);
		}
	}

	/**
	 * Each social value must be non-null; a null throws NullPointerException before any connection
	 * is opened.
	 */
	static Profile fingerUserForSocial(Address[] serverAddress, String socialUserID, String socialProvider, String socialAccessToken) throws ConnectionException {
		if (socialUserID == null) {
			throw new NullPointerException();
		}
		if (socialProvider == null) {
			throw new NullPointerException();
		}
		if (socialAccessToken == null) {
			throw new NullPointerException();
		}
		// _execFinger reads the array by position: 0 is the social ID, 1 the provider, 2 the
		// access token.
		return _execFinger(serverAddress, true, new String[] { socialUserID, socialProvider, socialAccessToken });
	}

	static Profile fingerUser(Address[] serverAddress, String username, String password) throws ConnectionException {
		if (password == null) {
			throw new NullPointerException();
		}
		if (username == null) {
			throw new NullPointerException();
		}
		if (serverAddress == null) {
			throw new NullPointerException();
		}
		// Positional: 0 is the login, 1 the plain password, which _execFinger hashes before
		// sending.
		return _execFinger(serverAddress, false, new String[] { username, password });
	}

	private static Profile _execFinger(Address[] serverAddress, boolean isSocial, String[] values) throws ConnectionException {
		try {
			ServerResolver sr = ServerResolver.getInstance();
			Address masterServerAddress = sr.requestMasterServerAddress(serverAddress);

			// Validation always goes to the master server resolved from the list, not directly to
			// an address in it.
			Socket _finger = Peer.createSocket(masterServerAddress.getHost(), masterServerAddress.getPort(), masterServerAddress.isSSL());
			Peer.log("_execFinfer() isSocial: " + isSocial);

			/**
			 * Do validate using finger
			 */
			AccountValidationMessage_V5 avm = new AccountValidationMessage_V5();
			avm.setMiddleclientVersion("5.2");

			if (isSocial) {
				avm.setSocialUserID(values[0]);
				avm.setSocialProvider(values[1]);
				avm.setSocialAccessToken(values[2]);
			} else {
				avm.setLogin(values[0]);
				// The validation message carries the hash from encryptPassword, not the plain
				// password.
				avm.setMd5Hash(encryptPassword(values[1]));
			}

			Peer.log("PeerFActory: _execFinger(): " + avm.toString());
			DataOutputStream out = new DataOutputStream(_finger.getOutputStream());
			DataInputStream in = new DataInputStream(new BufferedInputStream(_finger.getInputStream()));

			avm.write(out);
			MessageBuilder mBuilder = new MessageBuilder();
			Message m = mBuilder.buildMessage(in);

			out.flush();
			out.close();
			in.close();

			// DisconnectMessage reason 1 maps to code 9 (deprecated version), any other reason to
			// code 8; a software update reply also maps to code 9 with the update data attached.
			if (m instanceof DisconnectMessage) {
				if (((DisconnectMessage) m).getReasonCode() == 1) {
					throw new ConnectionException("Deprecated peer version", ConnectionException.DEPRECATED_PEER_VERSION);
				}
				throw new ConnectionException("Could not connect to server", ConnectionException.SERVER_DISCONNECTED);
			}

			if (m instanceof SoftwareUpdateMessage_V3) {
				SoftwareUpdateMessage_V3 updateMessage = (SoftwareUpdateMessage_V3) m;
				SoftwareUpdateData data = ObjectBuilder.buildSoftwareUpdateData(updateMessage.getData());
				throw new ConnectionException(data.message, ConnectionException.DEPRECATED_PEER_VERSION, data);
			}

			// Any reply other than the three handled types raises ClassCastException here.
			AccountValidationReplyMessage_V5 avrm = (AccountValidationReplyMessage_V5) m;
			Peer.log("PeerFActory: _execFinger(): " + avrm.toString());

			Profile profile = null;
			// Status 0 gives a profile with user ID 0 and null login and social ID, so callers
			// must check status before using the other fields.
			if (avrm.getStatus() == 0) {
				profile = new Profile(avrm.getStatus(), 0, null, null);
			} else {
				profile = new Profile(avrm.getStatus(), avrm.getUserID(), avrm.getLogin(), avrm.getSocialUserID());
			}
			return profile;
		} catch (IOException e) {
			e.printStackTrace();
			// Every IOException in this exchange is reported as code 2.
			throw new ConnectionException(e.getMessage(), ConnectionException.IO_EXCEPTION);
		}
	}

}
