package com.zalnolio.webrtc;

/**
 * Stand-in for the maker's WebRTC port (not served): only the ICE server entry the call code
 * builds.
 */
public class PeerConnection {

	public static class IceServer {
		public final String uri;
		public final String username;
		public final String password;

		public IceServer(String uri, String username, String password) {
			this.uri = uri;
			this.username = username;
			this.password = password;
		}
	}
}
