/*
 * Local-disk implementation of FileSystemView, built over Swing's FileSystemView. It creates
 * folders, lists directories as name-sorted PFile arrays, lists root nodes and classifies objects
 * by type code. It also deletes and renames files and resolves shared roots and files. Requests
 * that are not local are held to the Permissions singleton: its containment test plus
 * File.canWrite, and a canonical-path check against the parent. Root nodes are cached in rootNodes
 * by getRoots until clear() empties the cache.
 */
package com.ixberen.client.api;

import com.ixberen.client.api.util.DeleteDir;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class FileSystemViewImpl implements FileSystemView{

    // Reference to the view of the system.
    protected javax.swing.filechooser.FileSystemView fsv;
    /**
     * Filled lazily by the synchronized getRoots and set back to null by clear(), which forces a
     * fresh File.listRoots() on the next call.
     */
    protected File[] rootNodes;

    /**
     * True only when Permissions contains the file and the file itself is writable; both
     * conditions must hold.
     */
    private boolean verifyWritePermission(File f){
            Peer.log("FileSystemViewImpl:verifyWritePermission()");
            Permissions p = Permissions.getInstance();
            return (p.isContained(f) && f.canWrite())? true: false;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. The separator is
     * appended so that base "/data/a" does not accept "/data/ab/x". The base itself is not counted
     * as inside, since its path lacks the trailing separator. Any IOException from resolving the
     * paths yields false.
     */
    private static boolean isInside(File base, File f){
        try {
            String basePath = base.getCanonicalPath();
            String path = f.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    public FileSystemViewImpl() {
        // Retrieve the system view.
        fsv = javax.swing.filechooser.FileSystemView.getFileSystemView();
    }

     /**
     * Creates a folder in the system.
     *
     * @param dir the directory to contain the folder.
     * @param filename the name of the folder to add to the directory.
     * @return the file, or <code>null</code> if writing is not permitted.
     */
    public File createFileObject(PFile dir, String filename) {
        // Return the constructed file.
        File f = null;
        
        // Local directories skip the permission check entirely; directories that are not local
        // need write permission on the directory itself.
        if (!dir.isLocal() && !verifyWritePermission(new File(dir.getAbsolutePath()))){
            f = null;
        }
        else{
            File parent = new File(dir.getAbsolutePath());
            f = new File(parent, filename);
        
            // A filename such as "../y" under parent "/srv/x" resolves to "/srv/y" and is rejected
            // here. This check applies only to directories that are not local.
            if (!dir.isLocal() && !isInside(parent, f)){
                f = null;
            }
            else if (!f.exists()){
                // The mkdir result is not checked, so the File is returned whether or not creation
                // succeeded. An existing entry is returned untouched.
                f.mkdir();
            }
        }
        
        return f;
    }

    public File createFileObject(String path) {
        File f = new File(path);

        // Only create the folder when its parent is permitted and writable.
        if (!verifyWritePermission(f.getParentFile())){
            f = null;
        }
        else {
            if (!f.exists()) f.mkdir();
        }

        return f;
    }

    /**
     * Lists the files of a directory; with file hiding only folders are listed.
     * @param dir the directory to list.
     */
    public PFile[] getLocalFiles(File dir, boolean useFileHiding) throws ConnectionException {
        PFile[] pfs = null;
        
        Peer.log("Lisnting: " + dir.getAbsolutePath());
        
        Peer.log("isfile: " + dir.isFile());
        Peer.log("isdirectory: " + dir.isDirectory());
        Peer.log("canread: " + dir.canRead());
        
        // Unreadable paths, plain files and failed listings all produce an empty array, never
        // null.
        if (dir.canRead() && dir.isDirectory() ){
            File[] list = dir.listFiles();

            if (list != null){
                Peer.log("listed: " + list.length);
                
                if (list.length == 0) {
                    pfs = new PFile[0];
                }
                else {
                    // Entries are keyed by absolute path, and the map's order is arbitrary, which
                    // is why the result is sorted afterwards.
                    HashMap<String, PFile> files = new HashMap<String, PFile>();

                    PFile p = null;
                    for (File f: list){
                        // Skip the files that aren't folders, and if using file hiding.
                        if ((f.isDirectory()) || (!useFileHiding)){
                            Peer.log("listed: " + f.getAbsolutePath() + ", isDirectory? " + f.isDirectory());
                            p = new PFile(f);
                            files.put(f.getAbsolutePath(), p);
                        }
                    }
                    
                    pfs = files.values().toArray(new PFile[files.size()]);
                    Arrays.sort(pfs, new PFile.NameComparator());
                    
                    return pfs;
                }
            }
            else pfs = new PFile[0];
        }
        else pfs = new PFile[0];
        
        return pfs;
    }

    /**
     * Filtering by permissions and paging by start and amount are delegated to Permissions;
     * unreadable or non-directory paths give an empty array.
     */
    public PFile[] getFilteredFiles(File dir, boolean useFileHiding, int start, int amount){
        if (dir.isDirectory() && dir.canRead()){
            return FileSystemView.Permissions.getInstance().getFilteredList(dir, useFileHiding, start, amount);
        }
        else return new PFile[0];
    }    
    
    /**
     * Gets the root nodes.
     * @return the root nodes.
     */
    public synchronized PFile[] getRoots()
    {
        // The roots are listed once and reused; an empty cached result is treated like no cache
        // and queried again.
        if (rootNodes == null || rootNodes.length == 0){
            rootNodes = File.listRoots();
        }
        
        // Construct the returned objects
        PFile[] pfiles = new PFile[rootNodes.length];
        
        int i = 0;
        for (File f : rootNodes)
        {
            // Each call builds new PFile objects from the cached File roots, and rootSystemName
            // keeps the raw root path, for example "/" on Unix.
            pfiles[i] = new PFile(f, true);
            pfiles[i].rootSystemName = f.getPath();
            i++;
        }
        
        return pfiles;
    }

    public PFile[] getFilteredRoots(){
        Peer.log("FileSystemViewImpl: getFilteredRoots()");
        PFile[] pfiles = getRoots();

        // Because getRoots returns fresh PFile objects, marking them not local and clearing their
        // flags here never alters the cached rootNodes.
        for (PFile f : pfiles){
            f.isLocal = false;

            // Roots outside the permitted set stay listed but lose both read and write rights.
            if (!FileSystemView.Permissions.getInstance().isContained(f._java_io_file)){
                f.setCanWrite(false);
                f.setCanRead(false);
            }
        }

        return pfiles;
    }

    /**
     * Gets the display name for the specified file.
     *
     * @param f the file which display name is to be returned.
     * @return the display name of the file.
     */
    public String getSystemDisplayName(File f)
    {
        // Swing is asked only for existing files; a missing file shows its plain path.
        String displayName = (!f.exists()) ? f.getPath() : fsv.getSystemDisplayName(f);
        return displayName;
    }

    /**
     * Gets the type of the file.
     * @param f the file which type is to be known.
     * @return the type of the file.
     */
    public String getSystemTypeDescription(File f)
    {
        // Returns null for missing files instead of asking Swing.
        String systemTypeDescription = (!f.exists()) ? null : fsv
                .getSystemTypeDescription(f);
        return systemTypeDescription;
    }

    /**
     * Checks if the given file is a root node.
     * @param f the file to be validate.
     * @return <code>true</code> if the file is a root, <code>false</code>
     * otherwise.
     */
    public boolean isRoot(File f)
    {
        return fsv.isRoot(f);
    }

    public int getFsCode() {
        return 11;
    }

    public PFile getThumbnail(File file, int kind, boolean isLocalRequest){
        return null;
    }
    
    public boolean delete(PFile file){
        File f = new File(file.getAbsolutePath());
        
        boolean deleted = false;

        // Directories go through DeleteDir.deleteDirectory, while plain files use File.delete;
        // either result is passed back.
        if (file.isDirectory()) deleted = DeleteDir.deleteDirectory(f);
        else deleted = f.delete();
        
        return deleted;
    }

    public boolean allowPreview(PFile file){
        return false;
    }

    public boolean rename(PFile file, String newName){
        File f = new File(file.getAbsolutePath());
        // The new name is resolved in the same parent, so this renames in place; the renameTo
        // result is returned as is.
        return f.renameTo(new File(f.getParentFile(), newName));
    }

    public void postInit(){

    }

    /**
     * Checks run in a fixed order: "/", then floppy drives or paths containing "A:", then
     * filesystem roots, and only then the description text. If fetching the description throws, it
     * stays null and the code for a folder is returned. "DVD" is tested before "CD", so a
     * description such as "CD/DVD Drive" yields 9.
     */
    public int getObjectType(File subdir){
        String description = null;

        try{
            description = fsv.getSystemTypeDescription(subdir);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        if (subdir.getAbsolutePath().equals("/")){
            // drive
            return 16;
        }
        else if ((fsv.isFloppyDrive(subdir)) || (subdir.getAbsolutePath().indexOf("A:") > -1)){
            // floppy
            return 3;
        }
        else if (fsv.isFileSystemRoot(subdir)){
            // drive
            return 16;
        }
        else if (description == null)
            return 5;
        else if (description.lastIndexOf("DVD") > -1)
            return 9;
        else if (description.lastIndexOf("CD") > -1)
            return 6;
        else if ((description.toLowerCase().lastIndexOf("rede") > 0) || (description.lastIndexOf("network") > 0))
            // network
            return 7;
        else{
            // folder
            return 5;
        }
    }

	public void clear() {
		// Only the root cache is reset; the next getRoots lists the roots again.
		rootNodes = null;
	}

	public PFile[] getFilteredSharedFiles(File dir, boolean useFileHiding, int start, int amount) {
		return null;
	}

	public PFile[] getFilteredSharedFiles(int systemUserID) {
		return null;
	}

	public PFile[] getSharedRoots(int systemUserID, Collection<RemoteShareData> serverHashes) throws Exception {
		// Permissions maps the server hashes to local shared paths, called here with true, while
		// getSharedFiles calls it with false.
		PFile[] files = FileSystemView.Permissions.getInstance().getSharedPathsForHashes(serverHashes, true);
		return files;
	}

	public PFile[] getSharedFiles(int systemUserID, Collection<RemoteShareData> serverHashes, String parent) throws Exception {
		PFile[] list = FileSystemView.Permissions.getInstance().getSharedPathsForHashes(serverHashes, false);
		File parentFile = new File(parent);
		
		PFile[] files;
				
		// The requested parent must lie within one of the shared paths, otherwise an empty array
		// is returned. Contained parents are listed with file hiding off, so files and folders
		// both appear.
		if (!FileSystemView.Permissions.getInstance().checkContainment(parentFile, list)){
			Peer.log("Not contained!");
			files = new PFile[0];
		}
		else {
			files = this.getLocalFiles(parentFile, false);
		}
		
		return files;
	}

	public String getDeviceIdentifier() {
		return null;
	}
		
}
