/*
 * Blocking client-side calls for relations: creating, listing, renaming, deleting and sharing
 * them, and adding persons, local files and remote files to them. Each call makes a fresh
 * transaction ID and hands it to the peer's TRFFileSystemOperations. That object sends a command
 * and waits on this object's monitor until postResult has stored the decoded reply under that ID.
 * The call then reads the stored value from the peer's operations table and casts it. Every call
 * goes through the static peer, which only getInstance assigns, so getInstance must run before any
 * other method.
 */
package com.ixberen.client.api;

import java.util.Collection;

/** 
 * TRFFileSystem is an API for dealing with TRF File Systems
 * Get an instance of TRFFileSystem by calling <code> TRFFileSystem.getInstance() </code> method 
 * @see Peer
 * @see Relation
 * @see ConnectionException
 */
public class TRFFileSystem {

    private static TRFFileSystem instance;
    private static Peer peer;

   /**
    * Stores the running peer in the static field every other method uses and returns that peer's
    * own TRFFileSystem, so callers share the object whose monitor the reply wait runs on.
    */
   static TRFFileSystem getInstance() throws ConnectionException{
    
        peer = Peer.getRunningInstance();
        return peer.trfFileSystem;
    }

    /**
     * A null file lists every relation, and a non-null one narrows the request to that file's
     * version. The stored value is the Relation array built from the getObjectSetUniverse reply.
     */
    public Relation[] listRelations(IFile file) throws ConnectionException {
        String transactionID = TransactionUIDGenerator.generateGUID(this);
        peer.trfFsOp.requestRelationList(this, transactionID, file);
        Object obj = peer.operations.get(transactionID);
        
        return (Relation[]) obj;
    }

    public void delete(Relation relation) throws ConnectionException, RelationException {
        String transactionID = TransactionUIDGenerator.generateGUID(this);
        peer.trfFsOp.deleteRelation(this, relation.getUID(), transactionID);

        Object obj = peer.operations.get(transactionID);
        Integer response = (Integer) obj;
      
        // The reply code is the first element of the command result, and only 1 raises, so a reply
        // of [0] returns normally.
        if (response.intValue() == 1) {
            throw new RelationException("Error deleting relation");
        }
    }
    
    public void rename(Relation relation, String newName) throws ConnectionException, RelationException {
        String transactionID = TransactionUIDGenerator.generateGUID(this);
        peer.trfFsOp.renameRelation(this, relation.getUID(), newName, transactionID);

        Object obj = peer.operations.get(transactionID);
        Integer response = (Integer) obj;
      
        if (response.intValue() == 1) {
            throw new RelationException("Error renaming relation");
        }
    }
    
    /**
     * The label travels as the comment field and days as the days field; as with delete, only a
     * reply code of 1 throws.
     */
    public void share(Relation relation, String label, int days) throws ConnectionException, ShareException {
        String transactionID = TransactionUIDGenerator.generateGUID(this);
        peer.trfFsOp.shareRelation(this, relation.getUID(), label, days, transactionID);

        Object obj = peer.operations.get(transactionID);
        Integer response = (Integer) obj;
      
        if (response.intValue() == 1) {
            throw new ShareException("Error executing sharing");
        }
    }
    
    public Person[] listRelationPersons(Relation relation) throws ConnectionException {
        String transactionID = TransactionUIDGenerator.generateGUID(this);
        // The "PERSON" string picks the object kind, and the reply lands in postResult's generic
        // branch, which stores a Collection built for the trfType the reply names.
        peer.trfFsOp.requestRelationContentsList(this, relation.getUID(), "PERSON", transactionID);
        Collection<Person> col = (Collection<Person>) peer.operations.get(transactionID);
    
        return col.toArray(new Person[col.size()]);
    }

    public PFile[] listRelationRemoteFiles(Relation relation) throws ConnectionException {
        String transactionID = TransactionUIDGenerator.generateGUID(this);
        peer.trfFsOp.requestRelationContentsList(this, relation.getUID(), "REMOTE_FILE", transactionID);
        Collection<PFile> col = (Collection<PFile>) peer.operations.get(transactionID);
    
        return col.toArray(new PFile[col.size()]);
    }
    
    public IFile[] listRelationFiles(Relation relation) throws ConnectionException {


    String transactionID = TransactionUIDGenerator.generateGUID(this);

        peer.trfFsOp.requestRelationContentsList(this, relation.getUID(), "FILE", transactionID);

        Collection<IFile> col = (Collection<IFile>) peer.operations.get(transactionID);

        return col.toArray(new IFile[col.size()]);
    
    }

    /**
     * The returned Person is built by postResult from the createPersonObject reply, not the
     * argument passed in.
     */
    public Person addRelationPerson(Person person, Relation relation) throws ConnectionException {
                
        String transactionID = TransactionUIDGenerator.generateGUID(this);

       peer.trfFsOp.addObjectToRelation(this, relation.getUID(), person, "PERSON", transactionID);


        Object obj = peer.operations.get(transactionID);


        return  (Person) obj;
    }

    /**
     * A directory is sent as a folder command and any other file by its version; either reply is
     * stored as a single IFile.
     */
    public IFile addRelationFile(IFile file, Relation relation) throws ConnectionException {
        
        String transactionID = TransactionUIDGenerator.generateGUID(this);

       peer.trfFsOp.addObjectToRelation(this, relation.getUID(), file, "FILE", transactionID);

       Object obj = peer.operations.get(transactionID);
       return (IFile) obj;
    }

    public PFile addRelationRemoteFile(PFile file, Relation relation) throws ConnectionException {
       
       String transactionID = TransactionUIDGenerator.generateGUID(this);

       peer.trfFsOp.addObjectToRelation(this, relation.getUID(), file, "REMOTE_FILE", transactionID);
       

       Object obj = peer.operations.get(transactionID);
       return (PFile) obj;
    }
    
    /**
     * The relation is created from the file's version, and postResult keeps only the first
     * Relation of the reply.
     */
    public Relation createRelation(String name, IFile file) throws ConnectionException {
        String transactionID = TransactionUIDGenerator.generateGUID(this);

       peer.trfFsOp.createRelation(this,name,file, transactionID);
      
       Object obj = peer.operations.get(transactionID);
 
       return (Relation) obj;

    }


}
