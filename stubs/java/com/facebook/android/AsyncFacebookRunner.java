package com.facebook.android;

/**
 * Stand-in for the outside Facebook sign-in service: answers "me" with the signed-in identity, on
 * a thread of its own.
 */
public class AsyncFacebookRunner {

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(final String graphPath, final BaseRequestListener listener) {
		new Thread(new Runnable() {
			public void run() {
				// Answers only "me"; the Facebook SDK queries the Graph API instead.
				if (facebook.isSessionValid() && graphPath.equals("me"))
					listener.onComplete(Facebook.getUser());
				else
					listener.onComplete("{\"error\":{\"message\":\"no access to " + graphPath + "\"}}");
			}
		}).start();
	}
}
