package com.ixberen.client.api;

public class Search {

	/**
	 * 
	 * @param searchCriteria
	 *            Search string
	 * @param root
	 *            Node to search under
	 * @return Array of IFiles
	 */
	public static IFile[] search(String searchCriteria, INode root)
			throws ConnectionException {
		// The flag is true only when a root node is given. The overload below passes null and
		// false.
		return FileSystem.getInstance().search(searchCriteria, root, true);
	}

	/**
	 * 
	 * @param searchCriteria
	 *            Search string
	 * @return Array of IFiles
	 * @throws ConnectionException
	 */
	public static IFile[] search(String searchCriteria)
			throws ConnectionException {
		return FileSystem.getInstance().search(searchCriteria, null, false);

	}
}
