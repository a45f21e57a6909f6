package com.zalnolio.framework.call2;

import android.content.Context;

import com.zalnolio.webrtc.IceCandidate;
import com.zalnolio.webrtc.PeerConnection;
import com.zalnolio.webrtc.SessionDescription;
import com.zalnolio.webrtc.StatsReport;

import java.util.List;

/**
 * Stand-in for the peer connection of the maker's WebRTC port (not served; it needs the native
 * media engine). It keeps the signalling flow of a real connection so the call code runs: a created
 * connection is reported, an offer or answer is made as a plain SDP, and the connection reports ICE
 * connected once both descriptions are set. No audio flows.
 */
public class PeerConnectionClient {

	public interface PeerConnectionEvents {
		void onLocalDescription(SessionDescription sdp);

		void onIceCandidate(IceCandidate candidate);

		void onIceConnected();

		void onIceDisconnected();

		void onPeerConnectionClosed();

		void onStatsReady(StatsReport[] reports);

		void onPeerConnectionError(String description);

		void onInitiatorRequested(String accessToken);

		void onPeerConnectionCreated();
	}

	public static class PeerConnectionParameters {
		public final boolean loopback;
		public final int videoResolution;
		public final String codec;
		public final boolean tracing;
		public final boolean dynamicResponse;
		public int statsInterval = 1000;

		public PeerConnectionParameters(boolean loopback, int videoResolution, String codec,
				boolean tracing, boolean dynamicResponse) {
			this.loopback = loopback;
			this.videoResolution = videoResolution;
			this.codec = codec;
			this.tracing = tracing;
			this.dynamicResponse = dynamicResponse;
		}
	}

	private PeerConnectionEvents events;
	private boolean muted;
	private boolean localSet;
	private boolean remoteSet;
	private boolean connected;

	public void initialize(Context context, PeerConnectionParameters params,
			PeerConnectionEvents events) {
		this.events = events;
	}

	public void createPeerConnection(List<PeerConnection.IceServer> iceServers) {
		events.onPeerConnectionCreated();
	}

	public void createOffer() {
		setLocal(SessionDescription.Type.OFFER);
	}

	public void createAnswer() {
		setLocal(SessionDescription.Type.ANSWER);
	}

	public void setRemoteDescription(SessionDescription sdp) {
		remoteSet = true;
		checkConnected();
	}

	public void addRemoteIceCandidate(IceCandidate candidate) {
	}

	public void setMuted(boolean muted) {
		this.muted = muted;
	}

	public boolean isMuted() {
		return muted;
	}

	public void setStatsInterval(int interval, int delay) {
	}

	public void close() {
		if (events != null) {
			events.onPeerConnectionClosed();
			events = null;
		}
	}

	private void setLocal(SessionDescription.Type type) {
		localSet = true;
		events.onLocalDescription(new SessionDescription(type,
				"v=0\r\ns=-\r\nm=audio 9 RTP/AVP 0\r\n"));
		checkConnected();
	}

	private void checkConnected() {
		if (localSet && remoteSet && !connected && events != null) {
			connected = true;
			events.onIceConnected();
		}
	}
}
