/*
 * Defines the common view of a transfer: its identifiers, sizes and progress, the resume, pause
 * and cancel controls, state queries, and one callback interface per lifecycle event. Each event
 * has a single setter and getter, so a set holds one listener per event rather than a list.
 */
package com.ixberen.client.api;

import com.ixberen.client.api.eventx.FileTransferEvent;

public interface TransferSetBase {
    String getTransferSetUID();

    Long getTransferenceID();

    /**
     * Only resume declares checked exceptions; pause and cancel are declared without any.
     */
    void resumeTransference() throws ConnectionException, TransferenceException;

    void pauseTransference();

    void cancelTransference();

    /**
     * Both sizes are longs, so sizes beyond the int range fit.
     */
    long getTransferSize();

    long getFileSize();

    boolean isFinished();

    boolean isPaused();

    boolean isTransfering();

    boolean isPreparing();

    boolean isFailed();

    String getFileName();

    boolean isResume();

    boolean isPauseAllowed();
    
    boolean isCanceled();
    
    boolean isSetupDone();

    byte getDirection();

    long getBytesTransfered();

    void setOnTransferStartListener(OnTransferStartListener om);

    void setOnTransferPauseListener(OnTransferPauseListener om);

    void setOnTransferResumeListener(OnTransferResumeListener om);

    void setOnTransferInterruptListener(OnTransferInterruptListener om);

    void setOnTransferLostListener(OnTransferLostListener om);

    void setOnTransferErrorListener(OnTransferErrorListener om);

    void setOnTransferFinishListener(OnTransferFinishListener om);

    void setOnTransferSetupListener(OnTransferSetupListener transferSetupListener);

    OnTransferStartListener getOnTransferStartListener();

    OnTransferPauseListener getOnTransferPauseListener();

    OnTransferResumeListener getOnTransferResumeListener();

    OnTransferInterruptListener getOnTransferInterruptListener();

    OnTransferLostListener getOnTransferLostListener();

    OnTransferErrorListener getOnTransferErrorListener();

    OnTransferFinishListener getOnTransferFinishListener();

    OnTransferSetupListener getOnTransferSetupListener();

    public interface OnTransferSetupListener {
        void onSetup(TransferSetBase source);
    }

    public interface OnTransferStartListener {
        void onStart(TransferSetBase source);
    }

    public interface OnTransferPauseListener {
        void onPause(TransferSetBase source);
    }

    public interface OnTransferResumeListener {
        void onResume(TransferSetBase source);
    }

    public interface OnTransferInterruptListener {
        void onInterrupt(TransferSetBase source);
    }

    public interface OnTransferLostListener {
        void onLost(TransferSetBase source);
    }

    /**
     * The error listener is the only one with two callbacks: one receives the failing set and the
     * other a FileTransferEvent.
     */
    public interface OnTransferErrorListener {
        void onError(TransferSetBase source);

        void onError(FileTransferEvent e);
    }

    public interface OnTransferFinishListener {
        void onFinish(TransferSetBase source);
    }

    /**
     * No setter or getter for this listener is declared here; TransferSet adds them.
     */
    public interface OnTransferPrepareListener {
        void onPrepare(TransferSetBase source);

    }

}
