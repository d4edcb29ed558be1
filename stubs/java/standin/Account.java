package standin;

import com.ixberen.client.api.security.SHAHashEncrypt;

import java.util.Arrays;

/**
 * Stand-in for the service's accounts: one line of the accounts file (login, password, display name, e-mail, and the
 * user id of a sign-in service's identity joined to the account; further columns are ignored), with its user id.
 */
class Account {

	final String login;
	final String password;
	final String name;
	final String email;
	final String socialUserID;
	final int userID;

	Account(String[] columns, int userID) {
		login = columns[0];
		password = columns[1];
		name = columns.length > 2 ? columns[2] : login;
		email = columns.length > 3 ? columns[3] : "";
		socialUserID = columns.length > 4 ? columns[4] : "";
		this.userID = userID;
	}

	/**
	 * Clients send the password's hash, as SHAHashEncrypt makes it.
	 */
	boolean checks(byte[] hash) {
		return Arrays.equals(SHAHashEncrypt.encryptPassword(password), hash);
	}
}
