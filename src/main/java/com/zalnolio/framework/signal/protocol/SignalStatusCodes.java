/*
 * Declares the integer codes of the signalling protocol as four enums, each constant storing an
 * explicit int that a getter returns; RequestResult constants also store a text. The numbers are
 * set in the constructors rather than taken from ordinal(), so reordering the constants does not
 * change any code.
 */
package com.zalnolio.framework.signal.protocol;

public class SignalStatusCodes {
    
    public enum DisconnectType {
        /**
         * 远程异常断开连接
         */
        REMOTE_EXCEPTION_DISCONNECT(0),
        /**
         * 服务关闭断开连接
         */
        FINISH_SERVICE(1),
        /**
         * 自身异常断开连接
         */
        LOCAL_EXCEPTION_DISCONNECT(2);
        
        private int type;
        
        DisconnectType(int type) {
            this.type = type;
        }
        
        public int getType() {
            return type;
        }
    }
    
    /**
     * Each result pairs a code with an English text, which fits the int result and String
     * description taken by SignalMessageFactory's respond builders. For example, REJECT supplies 2
     * and "reject request".
     */
    public enum RequestResult {
        /**
         * 忙
         */
        BUSY(0, "busy"),
        /**
         * 请求应答超时
         */
        RESPOND_TIMEOUT(1, "respond timeout"),
        /**
         * 拒绝请求
         */
        REJECT(2, "reject request"),
        /**
         * 连接失败
         */
        CONNECT_FAILED(3, "connect failed"),
        /**
         * 初始化失败
         */
        INIT_FAILED(4, "init failed"),
        /**
         * 登录失败
         */
        LOGIN_FAILED(5, "login failed"),
        /**
        * 接收请求
        */
        ACCEPT_REQUEST(6, "accept request"),
        
        /**
         * USER_INVALID continues the sequence at 7, so the result codes run from 0 to 7 with no
         * gaps.
         */
        USER_INVALID(7, "user invalid");
        
        private int result;
        private String description;
        
        RequestResult(int result, String description) {
            this.result = result;
            this.description = description;
        }
        
        public int getResult() {
            return result;
        }
        
        public String getDescription() {
            return description;
        }
    }
    
    /**
     * 重连状态
     */
    public enum ReconnectMode {
        /**
         * 普通
         */
        NORMAL(0),
        /**
         * 重连
         */
        RECONNECT(1);
        
        private int value;
        
        ReconnectMode(int value) {
            this.value = value;
        }
        
        public int getValue() {
            return value;
        }
    }
    
    /**
     * CONNECT_FAILED is 1 here but 3 in RequestResult, so these two constants with the same name
     * must not be mixed up when converting to int.
     */
    public enum CancelReason {
        /**
         * 请求取消
         */
        CANCEL(0),
        /**
         * 连接失败
         */
        CONNECT_FAILED(1);
        
        private int value;
        
        CancelReason(int value) {
            this.value = value;
        }
        
        public int getValue() {
            return value;
        }
    }
}
