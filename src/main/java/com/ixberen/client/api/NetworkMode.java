/*
 * Returns the connection type for a device, using the device's cached value when there is one and
 * otherwise running a blocking NetworkConnectivity query.
 */
package com.ixberen.client.api;

public class NetworkMode {

	public static NetworkConnectivity.P2PConnectionType getP2PConnectionType(
			Device device) throws ConnectionException {

        if(device.cachedConnTypeStatus != null){
            return device.cachedConnTypeStatus;
        }else {
            return _executeConnectionQuery(device.getPeerID(), device.majorProtocolVersion);
        }
	}

	private static NetworkConnectivity.P2PConnectionType _executeConnectionQuery(
			int peerID, int mjv) {

		NetworkConnectivity nc = new NetworkConnectivity();

		NetworkConnectivity.P2PConnectionType status;
		try {
			// A ConnectionException from the query yields UNKNOW, which is returned without being
			// cached.
			status = nc.getP2PConnectionType(peerID, mjv);

			// The cache is written on the Device looked up again by id, so nothing is stored when
			// that lookup returns null.
			Device d = Device.getDeviceById(peerID);
			// A device of the first protocol is never asked, so its unknown type is kept.
			if (d != null && (status != NetworkConnectivity.P2PConnectionType.UNKNOW || mjv < 2)){
				d.cachedConnTypeStatus = status;
			}

		} catch (ConnectionException e) {
			status = NetworkConnectivity.P2PConnectionType.UNKNOW;
			e.printStackTrace();
		}

		return status;
	}
}
