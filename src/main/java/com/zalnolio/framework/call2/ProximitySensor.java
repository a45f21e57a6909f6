/*
 * Tracks whether the proximity sensor reports something near, and separately whether a telephone
 * call is off-hook. The private constructor, reached through create, registers a call-state
 * listener at once. start looks up the default proximity sensor on first use and registers this
 * object for its events, and stop unregisters it. Each sensor event recomputes isNear and then
 * runs the supplied Runnable, which can read the new value through isNear(). checkThread has an
 * empty body, so no thread is enforced.
 */
package com.zalnolio.framework.call2;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zalnolio.framework.call2.log.AppLog;
import com.zalnolio.framework.call2.util.ThreadChecks;
import com.zalnolio.framework.call2.util.state.StateHolder;

/**
 * 距离传感器
 */
public class ProximitySensor implements SensorEventListener {

    private final SensorManager sensorManager;
    private Sensor sensor;
    private boolean isNear = false;
    private boolean inCall = false;
    private final Runnable listener;
    private final StateHolder filter = new StateHolder();

    /**
     * 构造
     *
     * @param context  上下文
     * @param listener 监听
     */
    private ProximitySensor(Context context, Runnable listener) {
        AppLog.d("AppRTCProximitySensorAppRTCProximitySensor" + ThreadChecks.getThreadInfo());
        this.listener = listener;
        this.sensor = null;
        this.sensorManager = ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));

        // 注册来电变化监听器
        TelephonyManager tm = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        // This listener is never removed by this class, so inCall follows the phone state from
        // construction on, independent of start and stop.
        tm.listen(new CallStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
    }

    static ProximitySensor create(Context context, Runnable sensorStateListener) {
        return new ProximitySensor(context, sensorStateListener);
    }


    public boolean isInCall() {
        return inCall;
    }

    /**
     * 启动距离传感器
     *
     * @return 是否启动成功
     */
    public boolean start() {
        checkThread();
        AppLog.d("AppRTCProximitySensorstart" + ThreadChecks.getThreadInfo());
        // When the device has no proximity sensor, start returns false and registers nothing.
        if (!ensureSensor()) return false;
        sensorManager.registerListener(this, sensor,
                SensorManager.SENSOR_DELAY_NORMAL);
        return true;
    }

    /**
     * 停止距离传感器
     */
    public void stop() {
        checkThread();
        AppLog.d("AppRTCProximitySensorstop" + ThreadChecks.getThreadInfo());
        // Before the first successful start the sensor is still null, so stop does nothing.
        if (sensor == null) {
            return;
        }
        sensorManager.unregisterListener(this, sensor);
    }

    /**
     * 检查是否是 近距离状态
     *
     * @return NEAR or FAR
     */
    public boolean isNear() {
        checkThread();
        return isNear;
    }

    // 不做线程检查
    private void checkThread() {
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        checkThread();
        ThreadChecks.check(sensor.getType() == Sensor.TYPE_PROXIMITY);
        // Only unreliable accuracy is reported; other accuracy changes are ignored.
        if (accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) {
            Log.e("AppRTCProximitySensor", "The values returned by this sensor cannot be trusted");
        }
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        checkThread();
        ThreadChecks.check(event.sensor.getType() == Sensor.TYPE_PROXIMITY);
        float distanceInCentimeters = event.values[0];
        // Events arrive only after start has registered the sensor, so the field is already set
        // here.
        final float maxRange = sensor.getMaximumRange();
        // The threshold is the maximum range capped at 5 cm. A sensor with an 8 cm range reports
        // NEAR below 5. A binary sensor with a 1 cm range reports NEAR at 0 and FAR at 1.
        final float threshold =
                maxRange > 5.0F ? 5.0F : maxRange;
        if (distanceInCentimeters < threshold) {
            AppLog.d("AppRTCProximitySensorProximity sensor => NEAR state");
            isNear = true;
        } else {
            AppLog.d("AppRTCProximitySensorProximity sensor => FAR state");
            isNear = false;
        }
        // The callback runs after isNear is updated, so it sees the new state. It fires on every
        // event, even when the state has not changed.
        if (listener != null) {
            listener.run();
        }
        AppLog.d("AppRTCProximitySensoronSensorChanged" + ThreadChecks.getThreadInfo() + ": " + "accuracy=" + event.accuracy + ", timestamp=" + event.timestamp + ", distance=" +
                event.values[0]);
    }

    private boolean ensureSensor() {
        if (sensor == null) {
            // The lookup result is cached in the field, so the details are logged only on the
            // first successful lookup.
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            if (sensor == null) {
                return false;
            }
            logSensorDetails();
        }
        return true;
    }

    /**
     * 记录传感器详情
     */
    private void logSensorDetails() {
        if (sensor == null) {
            return;
        }
        final StringBuilder info = new StringBuilder();
        info.append("Proximity sensor: ").append("name=").append(sensor.getName());
        info.append(", vendor: ").append(sensor.getVendor());
        info.append(", power: ").append(sensor.getPower());
        info.append(", resolution: ").append(sensor.getResolution());
        info.append(", max range: ").append(sensor.getMaximumRange());
        // Each extra detail is appended only on API levels that provide its getter.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            info.append(", min delay: ").append(sensor.getMinDelay());
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT_WATCH) {

            info.append(", type: ").append(sensor.getStringType());
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            info.append(", max delay: ").append(sensor.getMaxDelay());
            info.append(", reporting mode: ").append(sensor.getReportingMode());
            info.append(", isWakeUpSensor: ").append(sensor.isWakeUpSensor());
        }
        AppLog.d("AppRTCProximitySensor" + info.toString());
    }

    /**
     * IDLE clears inCall and OFFHOOK sets it. RINGING only logs and leaves inCall unchanged, and
     * any other state is ignored.
     */
    private class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:    //空闲
                    inCall = false;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:  //响铃
                    AppLog.d("[Listener]wait ringing:" + incomingNumber);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:  //通话中
                    AppLog.d("[Listener]incoming :" + incomingNumber);
                    inCall = true;
                    break;
            }

            super.onCallStateChanged(state, incomingNumber);
        }
    }


}
