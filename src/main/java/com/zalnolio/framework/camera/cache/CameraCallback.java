package com.zalnolio.framework.camera.cache;

import com.zalnolio.framework.protocol.LoginResults;
import com.zalnolio.protobuf.dp.DataProtos;

import java.util.List;

/**
 * camera callback
 * 
 */
public interface CameraCallback {

    interface CameraClientListener {

        void onStarted();

        void onServerInfo(String ipv4Address, String ipv6Address, int port, int sslPort);

        /**
         * The parameter order differs from sendStreamInfo. Here framerate, bitrate and
         * numberDataChannels come before ips and pws.
         */
        void onStreamInfo(int id, int definition, int insertPosition, List<Integer> mByteCount, int width, int height,
                int framerate, int bitrate, int numberDataChannels, String ips, String pws, String candidate);

        /**
         * Unlike sendStreamData, this carries a type before the buffer. The order is otherwise the
         * same.
         */
        void onStreamData(int id, int definition, int insertPosition, List<Integer> mByteCount, int width, int height, int type,
                byte[] buffer, int offset, int length, int numberDataChannels, String candidate);

        void onSessionInfo(String sessionId, String callId);

        void onIceCandidate(String candidate, int id, String sdp, String sdpMLineIndex, String sdpMid);

        void onLoginResult(LoginResults.LoginResult result);

        void onLoginSuccess();

        void onLoginFailed();

        void onCallerReady();

        void onCalleeReady();

        void onMuteChanged(boolean isMute);

        void onVideoChanged(boolean isDisabled);

        void onPaused();

        void onResumed();

        void onDisconnected();

        void onConnected();

        void onBytesReceived(byte[] data, int length);

        /**
         * The result is one of SUCCESS, FAILED or TIMEOUT from CallResult below.
         */
        void onCallResult(CallResult result);

        void onTimeout(int type);

        void onRemoteError(int error);

        void onRemoteState(int state);

        public enum CallResult {
            SUCCESS,
            FAILED,
            TIMEOUT
        }

    }

    /**
     * start call
     */
    void start();

    /**
     * init call
     * 
     * @param ip
     *            server ip
     * @param port
     *            server port
     */
    void connect(String ip, int port);

    /**
     * send video data
     * 
     * @param data
     *            collected data
     */
    void sendData(DataProtos.DataProtocol data);

    /**
     * send video data buffer
     * 
     * @param buffer data buffer
     * @param length data length
     */
    void sendBytes(byte[] buffer, int length);

    /**
     * ips and pws come before framerate and bitrate, and there is no numberDataChannels. Check the
     * order against onStreamInfo when mapping fields.
     */
    void sendStreamInfo(int id, int definition, int insertPosition, List<Integer> mByteCount, int width, int height,
            String ips, String pws, int framerate, int bitrate, String candidate);

    /**
     * Same order as onStreamData without its type argument.
     */
    void sendStreamData(int id, int definition, int insertPosition, List<Integer> mByteCount, int width, int height,
            byte[] buffer, int offset, int length, int numberDataChannels, String candidate);

    /**
     * req pause remote video
     * 
     * @param sessionId callId
     */
    void pauseTransfer(int sessionId);

    /**
     * req resume remote video
     * 
     * @param sessionId callId
     */
    void resumeTransfer(int sessionId);

    /**
     * get remote data
     * 
     * @param count data count
     * @return DataProtocol can empty
     */
    DataProtos.DataProtocol getData(int count);

    /**
     * set audio mute or unmute
     * 
     * @param m true to mute
     */
    void setMuted(boolean m);

    /**
     * stop
     */
    void stop();

    /**
     * local disconnect
     */
    void disconnect();

    /**
     * if finish
     * @return return true means finished
     */
    boolean isIdle();
    
    /**
     * get data frame that can download
     */
    DataProtos.DataProtocol getPendingData();
    
    /**
     * get data frame that can pare
     * @param isImage for text and images
     */
    DataProtos.DataProtocol getNextData(boolean isImage);

    
    /**
     * Takes the same parameters in the same order as loginAsCallee. Swapping adjacent strings
     * still compiles.
     */
    void loginAsCaller(int id,
    		String fromId,String toId,
    		String fromGuid,String toGuid,
    		String guid, int inteval, 
    		String ip,String ipv6,String version,String sdkVersion,
    		String candidate);
    
    void loginAsCallee(int id,String fromId,String toId,String fromGuid,String toGuid ,String guid,  int  inteval,
    		String ip,String ipv6,String version,String sdkVersion,
    		String candidate);
	
	/**
	 * Takes an int code instead of a session id.
	 */
	void clearSession(int code);
	
	void release();

	/**
	 * add a listener
	 * @param listener
	 */
	void addListener(CameraClientListener listener);
	
	/**
	 * The result is an int code. Both addresses are passed as strings.
	 */
	void sendRequestRespond(final String requestId, final int result, final String ipv4Address, final String ipv6Address);
}
