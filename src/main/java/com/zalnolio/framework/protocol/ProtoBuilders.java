/*
 * Builds protobuf messages from DataProtos out of plain arguments for the protocol package. Each
 * helper copies an argument into its field only when it is not null, so null means leave the field
 * unset. A few values are always set: version and type in buildProtocol, product type in the login
 * and connect builders, protocol version in buildAppInfo, and both RSA fields. Messages built by
 * the smaller helpers, such as login, connect request, SDP, graphic and control event, are passed
 * into buildProtocol to form the top-level DataProtocol. Byte arrays go through
 * ByteString.copyFrom, which copies them, so later changes to the caller's array do not reach the
 * message.
 */
package com.zalnolio.framework.protocol;

import com.zalnolio.protobuf.dp.DataProtos;
import com.zalnolio.protobuf.dp.DataProtos.ConnectRequest;
import com.zalnolio.protobuf.dp.DataProtos.ConnectRequestRespond;
import com.zalnolio.protobuf.dp.DataProtos.ControlEvent;
import com.zalnolio.protobuf.dp.DataProtos.DataAppInfo;
import com.zalnolio.protobuf.dp.DataProtos.DataAuthInfo;
import com.zalnolio.protobuf.dp.DataProtos.DataLogin;
import com.zalnolio.protobuf.dp.DataProtos.DataLoginRespond;
import com.zalnolio.protobuf.dp.DataProtos.DataProtocol;
import com.zalnolio.protobuf.dp.DataProtos.DataUserInfo;
import com.zalnolio.protobuf.dp.DataProtos.DesktopConfig;
import com.zalnolio.protobuf.dp.DataProtos.Graphic;
import com.zalnolio.protobuf.dp.DataProtos.RSA;
import com.zalnolio.protobuf.dp.DataProtos.SDP;
import com.google.protobuf.ByteString;

import java.util.List;

/**
 * Package-private with static methods only, so callers outside this package cannot use it.
 */
class ProtoBuilders {
    /**
     * The boxed Integer, Long and Boolean parameters let null mean unset; they are unboxed only
     * after the null check. Example: buildProtocol(1, 3, "a1", null, login, null, null, null,
     * null, null, null, 7, null, null, null, null) yields version 1, type 3, id "a1", the login
     * message and dataInt 7, with every other field unset.
     */
    public static DataProtos.DataProtocol buildProtocol(int version,
            int type, String id, String session,
            DataLogin login, DataLoginRespond respond,
            ConnectRequest request, ConnectRequestRespond requestRespond,
            SDP sdp, Graphic graphic, ControlEvent event, Integer data_int, 
            String data_string, byte[] data_bytes, Long data_long, Boolean data_bool){
        DataProtocol.Builder builder = DataProtocol.newBuilder();
        // Version and type are primitive ints and always written, so they are present even when
        // zero.
        builder.setVersion(version);
        builder.setType(type);
        if (id != null) {
            builder.setId(id);
        }
        if (session != null) {
            builder.setSessionId(session);
        }
        if (login != null) {
            builder.setLogin(login);
        }
        if (respond != null) {
            builder.setLoginRespond(respond);
        }
        if (request != null) {
            builder.setConnectRequest(request);
        }
        if (requestRespond != null) {
            builder.setConnectRequestRespond(requestRespond);
        }
        if (sdp != null) {
            builder.setSdp(sdp);
        }
        if (graphic != null) {
            builder.setGraphic(graphic);
        }
        if (event != null) {
            builder.setControlEvent(event);
        }
        if (data_int != null) {
            builder.setDataInt(data_int);
        }
        if (data_string != null) {
            builder.setDataString(data_string);
        }
        // The bytes are copied at build time; an empty array still sets the field, with no bytes.
        if (data_bytes != null) {
            builder.setDataBytes(ByteString.copyFrom(data_bytes));
        }
        if (data_long != null) {
            builder.setDataLong(data_long);
        }
        if (data_bool != null) {
            builder.setDataBool(data_bool);
        }
        return builder.build();
    }
    
    /**
     * DataLogin and ConnectRequest take the same arguments and set the same fields; only the
     * message type differs.
     */
    public static DataProtos.DataLogin buildLogin(int type, DataAuthInfo authInfo,
            DataAppInfo appInfo, DataUserInfo userInfo){
        DataLogin.Builder builder = DataProtos.DataLogin.newBuilder();
        // Product type is always set; the three info messages are optional.
        builder.setProductType(type);
        if(authInfo != null){
            builder.setAuthInfo(authInfo);
        }
        if(appInfo != null){
            builder.setAppInfo(appInfo);
        }
        if(userInfo != null){
            builder.setUserInfo(userInfo);
        }
        return builder.build();
    }
    
    public static ConnectRequest buildConnectRequest(int type, DataAuthInfo authInfo,
            DataAppInfo appInfo, DataUserInfo userInfo){
        ConnectRequest.Builder builder = DataProtos.ConnectRequest.newBuilder();
        builder.setProductType(type);
        if(authInfo != null){
            builder.setAuthInfo(authInfo);
        }
        if(appInfo != null){
            builder.setAppInfo(appInfo);
        }
        if(userInfo != null){
            builder.setUserInfo(userInfo);
        }
        return builder.build();
    }
    
    /**
     * Either argument may be null; with both null the result is an empty DataUserInfo.
     */
    public static DataUserInfo buildUserInfo(String account, String userName){
        DataUserInfo.Builder builder = DataProtos.DataUserInfo.newBuilder();
        if(account != null){
            builder.setAccountId(account);
        }
        if(userName != null){
            builder.setUserName(userName);
        }
        return builder.build();
    }
    
    /**
     * Package name, OS type and OS version are copied when non-null; the protocol version is a
     * primitive and always written.
     */
    public static DataAppInfo buildAppInfo(String packageName, Integer osType, String osVersion, 
            String deviceName, String deviceVersion, int version){
        DataAppInfo.Builder builder = DataProtos.DataAppInfo.newBuilder();
        if(packageName != null){
            builder.setPackageName(packageName);
        }
        if(osType != null){
            builder.setOsType(osType);
        }
        if(osVersion != null){
            builder.setOsVersion(osVersion);
        }
        if(deviceName != null){
            builder.setOsVersion(osVersion);
        }
        if(deviceVersion != null){
            builder.setOsVersion(osVersion);
        }
        builder.setProtocolVersion(version);
        return builder.build();
    }
    
    /**
     * Each of the four credential strings is optional and copied as given.
     */
    public static DataAuthInfo buildAuthInfo(String appId, String appKey,
            String accountKey, String accessToken){
        DataAuthInfo.Builder builder = DataProtos.DataAuthInfo.newBuilder();
        if(appId != null){
            builder.setAppId(appId);
        }
        if(appKey != null){
            builder.setAppKey(appKey);
        }
        if(accountKey != null){
            builder.setAccountKey(accountKey);
        }
        if(accessToken != null){
            builder.setAccessToken(accessToken);
        }
        return builder.build();
    }
    
    /**
     * All parameters are optional, and several fill fields of another name: desktop_or_camera
     * fills mode, camera_position fills camera, region_capture fills mediaType, musicFormat fills
     * chooseFormat and phone_status fills status.
     */
    public static SDP buildMediaPacket(Integer protocol_version, Integer type, String sessionIdentifier, 
            Integer desktop_or_camera, Integer camera_position,
            Integer region_capture, List<Integer> supportFormat,
            Integer width, Integer height, Integer ssl_support, RSA publicRsaKey,
            byte[] aes_key, Integer musicFormat, 
            Integer phone_status, Integer os_type, String os_version, DesktopConfig desktopConfig){
        SDP.Builder builder = DataProtos.SDP.newBuilder();
        if(protocol_version != null){
            builder.setVersion(protocol_version);
        }
        if(type != null){
            builder.setType(type);
        }
        if(sessionIdentifier != null){
            builder.setSessionIdentifier(sessionIdentifier);
        }

        if(desktop_or_camera != null){
            builder.setMode(desktop_or_camera);
        }

        if(camera_position != null){
            builder.setCamera(camera_position);
        }

        if(region_capture != null){
            builder.setMediaType(region_capture);
        }
        
        // Formats are appended in list order, duplicates included; a null or empty list adds none.
        if(supportFormat != null && supportFormat.size()>0){
            for(int i=0;i<supportFormat.size();i++){
                builder.addSupportFormat(supportFormat.get(i));
            }
        }
        if(width != null){
            builder.setWidth(width);
        }
        if(height != null){
            builder.setHeight(height);
        }
        if(ssl_support != null){
            builder.setSsl(ssl_support);
        }
        if(publicRsaKey != null){
            builder.setPublicRsaKey(publicRsaKey);
        }
        // The key bytes are copied into the message.
        if(aes_key != null){
            builder.setAesKey(ByteString.copyFrom(aes_key));
        }
        if(musicFormat != null){
            builder.setChooseFormat(musicFormat);
        }
        
        if(phone_status != null){
            builder.setStatus(phone_status);
        }
        
        if(os_type != null){
            builder.setOsType(os_type);
        }
        
        if(os_version != null){
            builder.setOsVersion(os_version);
        }
        
        if(desktopConfig != null){
            builder.setDesktopConfig(desktopConfig);
        }
        
        return builder.build();
    }

    /**
     * Every argument is optional, and argument names differ from field names:
     * accessibility_isEnabled fills remotemethodEnabled, support fills remotemethodSupported,
     * displayX and displayY fill screen width and height, back_version fills rotate, action_level
     * fills screenshotLevel, is_support_touch and is_support_key fill the touch and key modes,
     * getScreen_method fills screenshotMode, is_support_install fills addOnInstall and support_5SS
     * fills supportFiveSs.
     */
    public static DesktopConfig buildDesktopConfig(Integer accessibility_isEnabled,Integer maxSize,Integer support,Integer displayX, 
            Integer displayY, Integer back_version,Integer action_level,
            Integer is_support_touch, Integer is_support_key, Integer getScreen_method,
            Integer is_support_install, Integer support_5SS){
        DesktopConfig.Builder builder = DataProtos.DesktopConfig.newBuilder();
        if(accessibility_isEnabled != null){
            builder.setRemotemethodEnabled(accessibility_isEnabled);
        }
        
        if(maxSize != null){
            builder.setDisplayMaxSize(maxSize);
        }
        
        if(support != null){
            builder.setRemotemethodSupported(support);
        }
                
        if(displayX != null){
            builder.setScreenWidth(displayX);                
        }
        
        if(displayY != null){
            builder.setScreenHeight(displayY);
        }
        
        if(back_version != null){
            builder.setRotate(back_version);
        }
                
        if(action_level != null){
            builder.setScreenshotLevel(action_level);
        }
                
        if(is_support_touch != null){
            builder.setTouchMode(is_support_touch);                
        }
        
        if(is_support_key != null){
            builder.setKeyMode(is_support_key);
        }
        
        if(getScreen_method != null){
            builder.setScreenshotMode(getScreen_method);
        }
        
        if(is_support_install != null){
            builder.setAddOnInstall(is_support_install);                
        }
        
        if(support_5SS != null){
            builder.setSupportFiveSs(support_5SS);
        }
        
        return builder.build();
    }

    /**
     * Both strings are set without a null check, and the generated setters reject null with a
     * NullPointerException, so callers must pass both.
     */
    public static RSA buildRsa(String modulus, String exponent){
        RSA.Builder builder = DataProtos.RSA.newBuilder();
        builder.setModulus(modulus);
        builder.setExponent(exponent);
        return builder.build();
    }

    /**
     * Builds a Graphic for one image block; each of position, size, data and the block counters is
     * optional, and the data bytes are copied. dataLength is set only from its own argument and is
     * not derived from data.
     */
    public static Graphic buildTransferData(Integer width, Integer height, Integer x, Integer y, byte[] data, 
            Integer data_length, Boolean haveJpegHead, Integer quality,
            Integer maxChangeBlockId,Integer currentBlockId, Integer counter){
        Graphic.Builder builder = DataProtos.Graphic.newBuilder();
        if(width != null){
            builder.setWidth(width);
        }
        if(height != null){
            builder.setHeight(height);
        }
        if(x != null){
            builder.setX(x);
        }
        if(y != null){
            builder.setY(y);
        }
        if(data != null){
            builder.setData(ByteString.copyFrom(data));
        }
        if(data_length != null){
            builder.setDataLength(data_length);
        }
        if(haveJpegHead != null){
            builder.setHaveJpegHead(haveJpegHead);
        }
        if(quality != null){
            builder.setQuality(quality);
        }
        if(maxChangeBlockId != null){
            builder.setMaxChangeBlockId(maxChangeBlockId);
        }
        if(currentBlockId != null){
            builder.setCurrentBlockId(currentBlockId);
        }
        if(counter != null){
            builder.setCounter(counter);
        }
        return builder.build();
    }
    
    /**
     * Fills a ControlEvent with any of event type, coordinates, key code and timestamp, each set
     * only when non-null.
     */
    public static ControlEvent buildTimeSync(Integer event_type, Integer x, Integer y, Integer key_code, Long time_stamp){
        ControlEvent.Builder builder = DataProtos.ControlEvent.newBuilder();
        if(event_type != null){
            builder.setEventType(event_type);
        }
        if(x != null){
        	builder.setX(x);
        }
        if(y != null){
        	builder.setY(y);                
        }
        if(key_code != null){
        	builder.setKeyCode(key_code);
        }
        if(time_stamp != null){
        	builder.setTimeStamp(time_stamp);
        }
        return builder.build();
    }
}
