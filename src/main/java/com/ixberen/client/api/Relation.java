package com.ixberen.client.api;

/**
 * A named group of files, remote files and persons. Every operation goes through the TRFFileSystem
 * singleton.
 */
public class Relation {

	private RelationNode[] nodes;

	private String name;

	private long UID;

	private boolean isShared;

	private long versionID;

	private IFile rootFile;

	/**
	 * Set by addPerson and by hasPersons. Nothing here resets it, so once true it stays true for
	 * this instance.
	 */
	private boolean hasPersons = false;

	Relation(RelationNode[] nodes, String name, long UID, boolean isShared,
			long versionID, IFile rootFile) {
		super();
		this.nodes = nodes;
		this.name = name;
		this.UID = UID;
		this.isShared = isShared;
		this.versionID = versionID;
		this.rootFile = rootFile;
	}

	/**
	 * Lists all relations on the file system.
	 * 
	 * @return Array of Relations
	 * @throws ConnectionException
	 */
	public static Relation[] listAll() throws ConnectionException {
		// Passing null lists every relation.
		return TRFFileSystem.getInstance().listRelations(null);

	}

	/**
	 * Removes the relation from the file system.
	 * 
	 * @throws ConnectionException
	 * @throws RelationException
	 */
	public void delete() throws ConnectionException, RelationException {
		TRFFileSystem.getInstance().delete(this);
	}

	/**
	 * Renames the current relation.
	 * 
	 * @param newName
	 *            New name for the relation.
	 * @throws ConnectionException
	 * @throws RelationException
	 */
	public void rename(String newName) throws ConnectionException,
			RelationException {
		TRFFileSystem.getInstance().rename(this, newName);
	}

	/**
	 * 
	 * Creates a Relation on the file system.
	 * 
	 * @param name
	 *            Name of the relation.
	 * @param target
	 *            Root file of the Relation.
	 * @return Newly created Relation
	 * @throws ConnectionException
	 */
	public static Relation create(String name, IFile target)
			throws ConnectionException {
		return TRFFileSystem.getInstance().createRelation(name, target);
	}

	/**
	 * @return All the persons that are part of the Relation.
	 */
	public Person[] getPersons() throws ConnectionException {
		return TRFFileSystem.getInstance().listRelationPersons(this);
	}

	/**
	 * @return All the remote files that are part of the Relation.
	 */
	public PFile[] getRemoteFiles() throws ConnectionException {
		return TRFFileSystem.getInstance().listRelationRemoteFiles(this);
	}

	/**
	 * 
	 * @return All the files that are part of the Relation.
	 */
	public IFile[] getFiles() throws ConnectionException {
		return TRFFileSystem.getInstance().listRelationFiles(this);
	}

	/**
	 * Adds a file to the Relation
	 * 
	 * @param file
	 *            File to be added.
	 * @throws ConnectionException
	 */
	public void addFile(IFile file) throws ConnectionException {
		// Null is rejected before the file system is reached.
		if (file == null) {
			throw new NullPointerException();
		}

		TRFFileSystem.getInstance().addRelationFile(file, this);
	}

	/**
	 * 
	 * @param file
	 *            Remote file to be added Relation.
	 * @throws ConnectionException
	 */
	public void addRemoteFile(PFile file) throws ConnectionException {
		if (file == null) {
			throw new NullPointerException();
		}

		TRFFileSystem.getInstance().addRelationRemoteFile(file, this);
	}

	/**
	 * 
	 * @param person
	 *            Person to be added to the Relation.
	 * @throws ConnectionException
	 */
	public void addPerson(Person person) throws ConnectionException {
		if (person == null) {
			throw new NullPointerException();
		}
		try {
			TRFFileSystem.getInstance().addRelationPerson(person, this);
			// Set only after the server call returns, so a failed add leaves the flag unchanged.
			this.hasPersons = true;
		} catch (ConnectionException e) {
			throw e;
		}

	}

	/**
	 * @return True if there is at least one Person in the Relation.
	 */
	public boolean hasPersons() {
		// Check the nodes
		for (RelationNode node : this.nodes) {
			// Scans only the nodes given at construction, which are never refreshed. Persons added
			// later through addPerson are counted through the flag instead.
			if (node.getType().equals("PERSON")) {
				this.hasPersons = true;

			}
		}

		return this.hasPersons;
	}

	/**
	 * Shares the Relation with all of the persons it contains.
	 * 
	 * @param comment
	 *            Comment to be added to the Share.
	 * @param expirationDays
	 *            Number of days the Share is valid
	 * @throws ConnectionException
	 * @throws ShareException
	 */
	public void share(String comment, int expirationDays)
			throws ConnectionException, ShareException {
		// Sharing needs at least one person. Otherwise ShareException is thrown and nothing is
		// sent.
		if (this.hasPersons()) {
			TRFFileSystem.getInstance().share(this, comment, expirationDays);
		} else {
			throw new ShareException("No persons to share this relation.");
		}
	}

	// //////////////////////////////////////
	// GETTERS FOR THIS RELATION           //
	// //////////////////////////////////////

	public RelationNode[] getSummary() {
		// Returns the internal array itself, so a caller's changes to it affect hasPersons.
		return this.nodes;
	}

	public String getName() {
		return name;
	}

	public long getUID() {
		return UID;
	}

	public boolean isShared() {
		return isShared;
	}

	public IFile getRootFile() {
		return rootFile;
	}
}
