/*
 * Holds the ICE server settings for a WebRTC call. Either configure method records the URL list
 * and the credential mode, then hands a username, a password and the URLs to one shared builder.
 * That builder turns every URL into a PeerConnection.IceServer, and all of them carry the same
 * credential pair.
 */
package com.zalnolio.framework.call2;

import com.zalnolio.framework.call2.log.AppLog;
import com.zalnolio.webrtc.PeerConnection;

import java.util.LinkedList;
import java.util.List;

public interface IceConfig {
    public static class IceServerSettings {
        /**
         * 是否携带用户名密码来校验
         */
        public boolean hasCredentials;
        public String username, password;
        public String accessToken;
        /**
         * 获取到的ICE服务器的URL列表， 用于本地保存
         */
        public List<String> urls;
        /**
         * ICE服务器列表， 用于传递给WebRtc
         */
        public List<PeerConnection.IceServer> iceServers;


        /**
         * The username and password arguments are stored in the fields, but the servers are built
         * with iceUserName and icePassword instead.
         */
        public void configureWithCredentials(String iceUserName, String icePassword,
                String username,
                String password, List<String> urls) {
            this.username = username;
            this.password = password;
            this.urls = urls;
            hasCredentials = true;
            buildIceServers(iceUserName, icePassword, urls);
        }

        public void configure(String userName, String pwd, String token, List<String> urls) {
            this.urls = urls;
            hasCredentials = false;
            this.accessToken = token;
            buildIceServers(userName, pwd, urls);
        }

        /**
         * The existing list is cleared and reused, so a later configure replaces the earlier
         * servers rather than appending to them; for example, two URLs give exactly two entries.
         * With null or empty urls the previous iceServers stay as they were and only a warning is
         * logged.
         */
        private void buildIceServers(String username, String password, List<String> urls) {
            if (urls != null && urls.size() > 0) {
                if (iceServers == null) iceServers = new LinkedList<>();
                iceServers.clear();
                for (String url : urls) {
                    iceServers.add(new PeerConnection.IceServer(url, username,
                            password));
                }
            } else {
                AppLog.w("getice server urls is empty.");
            }
        }
    }
}
