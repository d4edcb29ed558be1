/*
 * Supplies file-backed streams for the transfers run by TransferSetImpl, choosing the source or
 * target from the transfer direction and from which transference is set. The upload and web
 * methods only fill a few fields and then delegate to doPut or doGet. The web variants also
 * replace the origin code and the transfer set UID before delegating. Stream openers return null
 * when a file cannot be opened.
 */
package com.ixberen.client.api;

import com.ixberen.client.api.eventx.FileTransferEvent;
import com.ixberen.client.api.util.NameConflictResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class FileTransferSetImpl extends TransferSetImpl implements FileTransferSet{

    /**
     * Reported by getOrigin; it starts at 11 and the web upload and download methods change it to
     * 10.
     */
    private int origin = 11;


    protected FileTransferSetImpl(Peer peer, PeerSettings settings) {
        super(peer, settings);

    }

    
    protected InputStream getInputStream(){                
        try {
            // Only UPLOAD and P2P directions have a source; any other direction, or a missing
            // file, returns null.
            switch (direction){
                case Transference.UPLOAD:
                    return new FileInputStream(new File(uploadTransference.getLocalFile()));
                case Transference.P2P:
                    return new FileInputStream(new File(p2pTransference.getSource().getAbsolutePath()));
            };
        } catch (FileNotFoundException ex) {
        }            
        
        return null;
    }

    protected FileChannel getInputChannel(){                
        FileChannel channel = null;
        
        try {
            // Always reads the upload's local file, whatever the direction.
            FileInputStream fis = new FileInputStream(new File(uploadTransference.getLocalFile())); 
            channel = fis.getChannel();
        } catch (FileNotFoundException ex) {
        }
        
        return channel;
    }

    protected OutputStream getOutputStream(){
        OutputStream os = null;
        try {
            File outF = getTempOutputFile();
            // Opened in append mode, so data already in the temporary file is kept and extended.
            os = new FileOutputStream(outF, true);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }


        return os;
    }

    public static String checkNamingConflict(File destination){
        // Calls getParentFile().exists() for the log line, so the destination must have a parent
        // directory.
        Peer.log("checkNamingConflict for P2P: " + destination.getAbsolutePath() + " parent exists: " + destination.getParentFile().exists());
        
        String name = destination.getName();
        String result = NameConflictResolver.resolve(name, destination, "copy");
        
        return result;
    }

    protected OutputStream getOutputStream(File destination){
        OutputStream os = null;

        if (downloadTransference != null){
            //Check for previous uncompleted transfernce.
            TransferenceManager tm = TransferenceManager.getInstance();
            Transference previous = null;
            try {
                previous = tm.getTransference(this.downloadTransference.getTransferenceID().longValue());
            } catch (ConnectionException ex) {
                ex.printStackTrace();
            }

            // Without resume, an existing file is removed. With resume but no earlier record
            // found, it is removed too. Otherwise its length becomes the starting byte count: a
            // 4096-byte partial file sets bytesTransfered to 4096, and the append-mode stream
            // continues after it.
            if (!isResume && destination.exists()){
                destination.delete();
            }
            else if (previous == null && destination.exists()){
                destination.delete();
            }
            else {
                //This way  no processing will be necessary for resume
                this.bytesTransfered = destination.length();
            }
        }
        else if (p2pTransference != null){
            Peer.log("getOutputStream for P2P");
            // P2P targets are never overwritten: the resolver's name, resolved with the "copy"
            // label, replaces fileName and the destination.
            fileName = checkNamingConflict(destination);
            destination = new File(destination.getParent(), fileName);
            Peer.log("output for P2P is " + destination.getAbsolutePath());
        }

        
        try {            
            Peer.log("FileTransferSetImpl: Creating file on destination " + destination.getAbsolutePath());
            // Append mode keeps the partial data needed for a resumed download; if opening fails,
            // null is returned.
            os = new FileOutputStream(destination, true);                        
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }


        return os;
    }


    

    public void webUploadFile(IFile localParent, String localPath, String transferUID) throws TransferenceException, ConnectionException {
        File f = new File(localPath);

        this.transferSetUID = transferUID;
        origin = 10;
        doPut(localParent, null, f, null, f.lastModified(), true, null);
    }

    public void uploadFile(IFile localParent, String localPath, boolean checkForConflicts) throws TransferenceException,
                                                                                                  ConnectionException{
        File f = new File(localPath);
        doPut(localParent, null, f, null, f.lastModified(), checkForConflicts, null);
    }

    public void uploadFile(IFile localParent, File file, String name) throws TransferenceException,
                                                                                                  ConnectionException{

        // A named upload never checks for conflicts and passes the given name on to doPut.
        doPut(localParent, null, file, null, file.lastModified(), false, name);
    }

    public void uploadFile(String parentPath, File file, boolean checkForConflicts) throws TransferenceException, ConnectionException {
        try {
            // When the path cannot be turned into an IFile, a TRANSFER_ERROR event with 0 bytes
            // transferred is raised, but only if Peer.events is on. Otherwise the failure produces
            // no event.
            doPut(new IFile(parentPath), null, file, null,  file.lastModified(), checkForConflicts, null);
        } catch (IFileException ex) {
            if (Peer.events){
                this.transferSetUID = getTransferSetUID();
                this.fileName = file.getName();
                this.fileSize = file.length();
                this.direction = Transference.UPLOAD;

                FileTransferEvent fte = new FileTransferEvent(FileTransferEvent.TRANSFER_ERROR, this.fileName, this.fileSize, 0L, this.direction, getTransferSetUID(), this, new TransferenceException(ex.getMessage()));
                handleEvent(fte);
            }
        }
    }

    /**
     * Uploads a file to a system.
     *
     * @param localParent Parent of the file to be copied.
     * @param file The file to put the file system.
     * @param checkForConflicts Flag passed on to the upload.
     */
    public void uploadFile(IFile localParent, File file, boolean checkForConflicts) throws TransferenceException, ConnectionException {
        doPut(localParent, null, file, null, file.lastModified(), checkForConflicts, null);
    }

    public void uploadFile(IFile localParent, File file) throws TransferenceException, ConnectionException {

        // The two-argument upload always checks for conflicts.
        doPut(localParent, null, file, null, file.lastModified(), true, null);
    }

    public void webDownloadFile(IFile origin, File dest, String transferUID) throws TransferenceException, ConnectionException {
        this.transferSetUID = transferUID;
        this.origin = 10;

        doGet(origin, dest);
    }



    public int getOrigin() {
        return origin;
    }
    
    
}
