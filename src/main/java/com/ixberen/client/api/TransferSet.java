/*
 * Extends the transfer state and listener contract with socket injection, stream URL creation,
 * docker listeners, event notification, a serialized transaction ID, and flags for event handling,
 * checksum calculation and setup.
 */
package com.ixberen.client.api;

import com.ixberen.client.api.eventx.DockerListener;

import java.net.Socket;
import java.net.URL;

public interface TransferSet extends TransferSetBase {

    /**
     * LOCAL and TYPE_P2P_DIRECT share the value 0x0b, so an int equal to it cannot by itself tell
     * the origin group from the connection-type group.
     */
    int LOCAL = 0x0b;
    int WEB = 0x0a;
    int TYPE_CLIENT_SERVER = 0x0d;
    int TYPE_P2P_DIRECT = 0x0b;
    int TYPE_P2P_PROXY = 0x0c;

    /**
     * Injects a socket into this set.
     * 
     * @param socket
     */
    void injectTransferSocket(Socket socket);

    int getOrigin();

    URL createStreamURL(IFile file) throws TransferenceException, ConnectionException;

    URL createStreamURL(PFile file) throws TransferenceException, ConnectionException;

    URL createStreamURL(PFile file, int origin) throws TransferenceException, ConnectionException;

    boolean hasMoreData();

    void addListener(DockerListener listener);

    void removeListener(DockerListener listener);

    void notifyError();

    void notifyPaused();

    void notifyFinished();

    void notifyInterrupted();

    Long getTransactionSerializedID();

    /**
     * The serialized transaction ID is a boxed Long, so it can be null.
     */
    void setTransactionSerializedID(Long idtransacaoSerializado);

    /**
     * @return the handleEvent
     */
    boolean isHandleEvent();

    /**
     * @param handleEvent the handleEvent to set
     */
    void setHandleEvent(boolean handleEvent);

    /**
     * @return the OnTransferPrepareListener
     */
    OnTransferPrepareListener getOnTransferPrepareListener();

    /**
     * @param tempasyncExecListener the OnTransferPrepareListener to set
     */
    void setOnTransferPrepareListener(OnTransferPrepareListener tempasyncExecListener);

    Transference getTransferenceData();

    void setChecksumCalc(boolean checsumCalc);

    boolean isChecsumCalc();

    void setSetupDone(boolean setupDone);

}
