package com.zalnolio.framework.voip;

import com.zalnolio.framework.settings.SettingsProvider;

public class VoipEngineFactory {
    /**
     * 创建VOIP通讯对象
     *
     * @param protocolType 协议类型
     * @param config       设置提供者
     * @param listener     事件监听
     */
    public static VoipEngine create(short protocolType, SettingsProvider config, VoipEngine.EngineListener listener) {
        // Each call returns a new DefaultVoipManager, so every caller gets an independent engine
        // bound to its own listener.
        return new DefaultVoipManager(protocolType, config, listener);
    }
}
