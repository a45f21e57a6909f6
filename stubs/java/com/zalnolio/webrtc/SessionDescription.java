package com.zalnolio.webrtc;

/**
 * Stand-in for the maker's WebRTC port (not served): an SDP and its type, as the call code reads
 * them.
 */
public class SessionDescription {

	public enum Type {
		OFFER, PRANSWER, ANSWER;

		public String canonicalForm() {
			return name().toLowerCase();
		}

		public static Type fromCanonicalForm(String canonical) {
			return Type.valueOf(canonical.toUpperCase());
		}
	}

	public final Type type;
	public final String description;

	public SessionDescription(Type type, String description) {
		this.type = type;
		this.description = description;
	}
}
