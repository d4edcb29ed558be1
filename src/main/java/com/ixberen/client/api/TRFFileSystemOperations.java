/*
 * Sends relation commands as JSON inside TRFCommandMessage objects and turns the JSON replies back
 * into client objects. Each request method builds a command whose commandType names the operation,
 * tags it with the caller's transaction ID and sends it through the running peer. It then blocks
 * in awaitReply on the TRFFileSystem's monitor. postResult takes each incoming message and decodes
 * a reply by its command name. It stores the result in the operations table under the same ID,
 * then marks the ID in REPLIED and notifies the monitor.
 */
package com.ixberen.client.api;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.data.TRFCommandMessage;
import com.ixberen.common.protocol.data.TRFCommandReplyMessage;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public  class TRFFileSystemOperations {
    // IDs whose reply has been posted; checked and updated under the waiter's monitor. ShareServiceOperations
    // waits through it too.
    static final Set<Object> REPLIED = Collections.synchronizedSet(new HashSet<Object>());

    /**
     * Holding the monitor across the check and the wait means a reply posted between them cannot
     * be missed, because postResult marks and notifies under the same monitor. Removing the ID
     * consumes the mark, and the loop re-checks after every wake-up because notifyAll also wakes
     * threads waiting for other IDs. The loop also ends without a reply if Peer.isConnected() is
     * false when it is checked.
     */
    static void awaitReply(Object monitor, String transactionID) throws InterruptedException {
        synchronized(monitor){
            while(!REPLIED.remove(transactionID) && Peer.isConnected()){
                monitor.wait();
            }
        }
    }

    /**
     * Returns true for any TRFCommandReplyMessage, even when its JSON cannot be parsed, and false
     * for every other message, which it leaves untouched. The reply's command name picks how
     * commandResult is decoded; for example, {"command":"deleteObjectSet","commandResult":[0]}
     * stores Integer 0, which delete treats as success.
     */
    boolean postResult(Message msg, Hashtable operations, TRFFileSystem fileSystem){
        
        boolean received = false; 

        if( msg instanceof TRFCommandReplyMessage){
            received = true;
            TRFCommandReplyMessage replyMsg = (TRFCommandReplyMessage) msg;

            try {
                
                JSONObject commandResult = new JSONObject(replyMsg.getCommandResult());

                if (commandResult.getString("command").equals("getObjectSetUniverse")) {
                    
                    // The whole relation array is kept, since listRelations casts the entry to
                    // Relation[].
                    Relation[] relations = ObjectBuilder.buildRelations(commandResult.getJSONArray("commandResult"));
                    operations.put(replyMsg.getTransactionID(), relations);

                }else if (commandResult.getString("command").equals("createObjectSet")) {
                    
                    Relation[] relations = ObjectBuilder.buildRelations(commandResult.getJSONArray("commandResult"));
                    // Only the first built relation is kept, because createRelation casts the
                    // entry to a single Relation.
                    operations.put(replyMsg.getTransactionID(), relations[0]);

                }else if (commandResult.getString("command").equals("createFileObject")) {
                    
                    // buildFileIFile returns an array, and its first entry is stored as the added
                    // file.
                    IFile[] file = ObjectBuilder.buildFileIFile(commandResult.getJSONArray("commandResult").getJSONObject(0),"");
                    operations.put(replyMsg.getTransactionID(), file[0]);

                }else if (commandResult.getString("command").equals("createFolderObject")) {
                    

                    IFile file = ObjectBuilder.buildFolderIFile(commandResult.getJSONArray("commandResult").getJSONObject(0), "");
                    operations.put(replyMsg.getTransactionID(), file);
                    

                }else if(commandResult.getString("command").equals("createRemoteFileObject")){
                    
                    PFile file = ObjectBuilder.decodePFile(commandResult.getJSONArray("commandResult").getJSONObject(0), null);
                    operations.put(replyMsg.getTransactionID(), file);

                }else if (commandResult.getString("command").equals("createPersonObject")) {
                    Person person = ObjectBuilder.buildPerson(commandResult.getJSONArray("commandResult").getJSONObject(0));
                    operations.put(replyMsg.getTransactionID(), person);
                    
                }else if(commandResult.getString("command").equals("shareRelation")){
                    
                    // shareRelation, deleteObjectSet and renameObjectSet each store the first
                    // integer of commandResult as the status code the caller compares with 1.
                    operations.put(replyMsg.getTransactionID(), commandResult.getJSONArray("commandResult").getInt(0));
                
                }else if(commandResult.getString("command").equals("deleteObjectSet")){
                    
                    operations.put(replyMsg.getTransactionID(), commandResult.getJSONArray("commandResult").getInt(0));
                    
                }else if(commandResult.getString("command").equals("renameObjectSet")){
                        
                    operations.put(replyMsg.getTransactionID(), commandResult.getJSONArray("commandResult").getInt(0));
                        
                    
                }else{
                    
                    // Any command name not matched above is decoded as a collection of objects of
                    // the trfType named in the reply; a reply without trfType throws JSONException
                    // here, and nothing is stored.
                    Collection nodes = ObjectBuilder.buildTRFObjects(commandResult.getJSONArray("commandResult"), commandResult.getString("trfType"));

                    operations.put(replyMsg.getTransactionID(), nodes);

                }



            } catch (JSONException e) {
                // A parse failure stores nothing but still falls through to the wake-up below, so
                // the waiting caller returns and finds no entry for its ID. On success the result
                // is stored before the ID is marked, so a woken caller always finds its entry
                // already in the table.
                e.printStackTrace();
            }

            // wake up the caller waiting for this reply
            synchronized(fileSystem){
                // mark this ID as answered and wake every thread waiting on this fileSystem's monitor.
                REPLIED.add(replyMsg.getTransactionID());
                fileSystem.notifyAll();
            }            
            
        }

        return received;
    }

    /**
     * Sends the share request with the label under the comment key and the day count under days. A
     * ConnectionException from obtaining the peer or sending is not caught and reaches the caller.
     */
    public void shareRelation(TRFFileSystem fileSystem, long objectSetID, String label, int days, String transactionID) throws ConnectionException{
        Peer peer= Peer.getRunningInstance();
        

        JSONObject json = new JSONObject();

           try {
                        
                json.put("commandType", "shareRelation");
                json.put("objectSetID", objectSetID);
                json.put("comment", label);
                json.put("days", days);

                TRFCommandMessage tcm = new TRFCommandMessage();
                tcm.setCommand(json.toString());
                tcm.setTransactionID(transactionID);
                peer.sendMessage(tcm);

                try {
                    // Blocks until postResult marks this ID answered or the peer disconnects. An
                    // interrupt ends the wait early and is only printed, so the caller then reads
                    // whatever the table holds for the ID.
                    awaitReply(fileSystem, transactionID);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }


            } catch (JSONException e1) {
                // A JSONException while building the command skips both sending and waiting, so
                // the caller reads the table with no reply posted.
                e1.printStackTrace();
            }
    }

    /**
     * The trfType selects the command. PERSON sends the participant UID, and FILE sends a folder
     * ID for directories or a version ID otherwise. REMOTE_FILE sends the file's modification
     * time, length, absolute path and owning peer.
     */
    public void addObjectToRelation(TRFFileSystem fileSystem, long objectSetID, Object object, String trfType, String transactionID) throws ConnectionException{
        Peer peer= Peer.getRunningInstance();
        
        try {

           JSONObject json = new JSONObject();

            if (trfType.equals("PERSON")) {
                Person p = (Person) object;
                json.put("commandType", "createPersonObject");
                json.put("participantID", p.getPersonUID());

            } else if (trfType.equals("FILE")) {

                IFile file = (IFile) object;
                if (file.isDirectory()) {
                    json.put("folderID", file.getUID());
                    json.put("commandType", "createFolderObject");
                } else {
                    json.put("versionID", file.getVersionUID());
                    json.put("commandType", "createFileObject");
                }

            } else if(trfType.equals("REMOTE_FILE")){
                PFile file = (PFile) object;
                json.put("commandType", "createRemoteFileObject");
                json.put("modified", file.lastModified());
                json.put("length", file.length());
                json.put("path", file.getAbsolutePath());
                // A remote file with no device is treated as belonging to this peer, so the peer
                // UID from the local settings is sent.
                if(file.getDevice() == null){
                    Peer.getRunningInstance();
                    json.put("peerID", Peer.settings.getPeerUID());
                }else{
                    json.put("peerID", file.getDevice().getPeerID());
                }
                
            }

            json.put("objectSetID", objectSetID);
            // Every added object is placed at position 0,0.
            json.put("xpos", 0); 
            json.put("ypos", 0);

            TRFCommandMessage tcm = new TRFCommandMessage();
            tcm.setCommand(json.toString());
            tcm.setTransactionID(transactionID);
            peer.sendMessage(tcm);

            try {
                awaitReply(fileSystem, transactionID);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }


        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * The file must be non-null here, because its version UID is read unconditionally.
     */
    public void createRelation(TRFFileSystem fileSystem, String name, IFile file, String transactionID) throws ConnectionException{
        Peer peer= Peer.getRunningInstance();
        try {

           JSONObject json = new JSONObject();

            json.put("commandType", "createObjectSet");
            json.put("name", name);
            json.put("versionID", file.getVersionUID());

            TRFCommandMessage tcm = new TRFCommandMessage();
            tcm.setCommand(json.toString());
            tcm.setTransactionID(transactionID);
            peer.sendMessage(tcm);

            try {
                awaitReply(fileSystem, transactionID);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }


        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Lists one kind of object in a relation. The trfType is passed to the server as given, and
     * postResult builds the collection from the trfType the reply carries.
     */
    public void requestRelationContentsList(TRFFileSystem fileSystem, long objectSetID, String trfType, String transactionID) throws ConnectionException{
        Peer peer= Peer.getRunningInstance();
        try {

           JSONObject json = new JSONObject();

            json.put("commandType", "listObjectSetContent");
            json.put("objectSetID", objectSetID);
            json.put("trfType", trfType);


            TRFCommandMessage tcm = new TRFCommandMessage();
            tcm.setCommand(json.toString());
            tcm.setTransactionID(transactionID);
            peer.sendMessage(tcm);

            try {
                awaitReply(fileSystem, transactionID);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }


        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * For example, a null file sends listAll true with no versionID, while a file sends listAll
     * false plus that file's version UID. The user ID comes from the peer's static settings.
     */
    public void requestRelationList(TRFFileSystem fileSystem, String transactionID, IFile file) throws ConnectionException{
        Peer peer= Peer.getRunningInstance();
        try {

           JSONObject json = new JSONObject();

            json.put("commandType", "getObjectSetUniverse");
            json.put("systemUserID", Peer.settings.getUserID());
            json.put("listAll", file == null);
            if(file != null)
                json.put("versionID", file.getVersionUID());
            
            
            TRFCommandMessage tcm = new TRFCommandMessage();
            tcm.setCommand(json.toString());
            tcm.setTransactionID(transactionID);
            peer.sendMessage(tcm);

            try {
                awaitReply(fileSystem, transactionID);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }


        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Sends only the relation ID; TRFFileSystem.delete reads the reply status.
     */
    public void deleteRelation(TRFFileSystem fileSystem, long objectSetID, String transactionID) throws ConnectionException{
        Peer peer= Peer.getRunningInstance();
        try {

           JSONObject json = new JSONObject();

            json.put("commandType", "deleteObjectSet");
            json.put("objectSetID", objectSetID);
   
            TRFCommandMessage tcm = new TRFCommandMessage();
            tcm.setCommand(json.toString());
            tcm.setTransactionID(transactionID);
            peer.sendMessage(tcm);

            try {
                awaitReply(fileSystem, transactionID);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }


        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * The new name is sent unchanged under newName.
     */
    public void renameRelation(TRFFileSystem fileSystem, long objectSetID, String newName, String transactionID) throws ConnectionException{
        Peer peer= Peer.getRunningInstance();
        try {

           JSONObject json = new JSONObject();

            json.put("commandType", "renameObjectSet");
            json.put("objectSetID", objectSetID);
            json.put("newName", newName);
   
            TRFCommandMessage tcm = new TRFCommandMessage();
            tcm.setCommand(json.toString());
            tcm.setTransactionID(transactionID);
            peer.sendMessage(tcm);

            try {
                awaitReply(fileSystem, transactionID);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }


        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

}
