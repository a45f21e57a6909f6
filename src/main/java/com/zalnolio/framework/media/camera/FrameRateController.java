/*
 * Callers ask shouldSkipFrame before they handle each frame, and they call onFrameSent and
 * onFrameReceived as frames go out and come back. A frame is skipped while more than maxLag sent
 * frames are still unreceived, or while fewer than frameInterval ms have passed since the last
 * accepted frame. About every ten seconds, onFrameSent compares the accepted rate with the sent
 * rate. It then stretches the interval to the measured send pace or resets it to the 15 fps
 * default. release zeroes the counters but keeps the current interval and maxLag.
 */
package com.zalnolio.framework.media.camera;

/**
 * Throttles frames by the gap between sent and received frame counts and
 * adapts the frame interval to the measured send rate.
 */
public class FrameRateController {

    

    private int maxFps = 15;

    /**
     * Minimum gap in ms between accepted frames; it starts at 1000 / 15 ≈ 66.7 ms.
     */
    private float frameInterval;

    private long maxLag = 5l;

    private long lastFrameTime = 0;

    private long sentCount = 0;

    private long receivedCount = 0;

    private long lastSentCount = 0;

    /**
     * Frames accepted by shouldSkipFrame since the last rate check; it is zeroed after each check.
     */
    private long encodedCount = 0;

    /**
     * Start of the current measurement window; 0 means it has not started yet, and the first
     * shouldSkipFrame call sets it.
     */
    private long checkStartTime = 0;

    public FrameRateController(long maxLag) {
        this.maxLag = maxLag;

        frameInterval = 1000.0f / maxFps;

        Logd("frameDiffTime ==" + frameInterval);
    }

    private void Logd(String msg) {

    }

    public boolean shouldSkipFrame() {

        if (checkStartTime <= 0) {
            checkStartTime = System.currentTimeMillis();
        }
        // The lag test runs first, so a backlog skips frames even when the interval has passed;
        // for example, maxLag 5, sent 12 and received 6 gives 6 > 5, so the frame is skipped.
        if (sentCount - receivedCount > maxLag) {
            Logd("--SFI - RFI >FD--");
            return true;
        }
        long currentTime = System.currentTimeMillis();
        // lastFrameTime starts at 0, so the first frame always passes this test.
        if (currentTime - lastFrameTime < frameInterval) {
            Logd("-- diff < frameDiffTime-- == " + (currentTime - lastFrameTime));
            return true;
        }

        encodedCount++;
        lastFrameTime = currentTime;
        return false;
    }

    public void onFrameSent() {
        // The counter wraps to 0 instead of overflowing.
        if (sentCount == Long.MAX_VALUE)
            sentCount = 0;
        sentCount++;
        Logd("update SFI = " + sentCount);

        long currentTime = System.currentTimeMillis();
        long checkInterval = currentTime - checkStartTime;
        // If onFrameSent runs before any shouldSkipFrame call, checkStartTime is still 0, so the
        // window looks huge and the check runs at once.
        if (checkInterval > 10000) {
            Logd("---------------checkInterval start------------------- ");
            checkStartTime = currentTime;
            Logd("SFI = " + sentCount + ", lastSFI = " + lastSentCount);
            long sendDiff = sentCount - lastSentCount;
            Logd("SendDIFF = " + sendDiff);
            lastSentCount = sentCount;
            // Rates are per second over the window; for example, 150 accepted frames in 10500 ms
            // gives round(14.29) = 14.
            int nEncodeFps = Math.round(encodedCount / (checkInterval / 1000f));
            int nSendFps = Math.round(sendDiff / (checkInterval / 1000f));
            Logd("NEncodeFPS = " + nEncodeFps);
            Logd("NSendFPS = " + nSendFps);
            int DIFF = nEncodeFps - nSendFps;
            Logd("DIFF = " + DIFF);
            if (DIFF > 0) {

                // Long division, then widened to float; for example, 10500 ms over 100 sent frames
                // gives a 105 ms interval, about 9.5 fps.
                frameInterval = checkInterval / sendDiff;
                Logd("DIFF >0,change frameFiffTime = " + frameInterval);

            } else if (Math.abs(DIFF) > 3) {

                // Reached when the send rate exceeds the accepted rate by more than 3 fps; the
                // interval returns to the 15 fps default.
                frameInterval = 1000.0f / maxFps;
                Logd("Math.abs(DIFF) > MaxDIFF,change frameFiffTime = " + frameInterval);
            }
            else
            {
                Logd("Math.abs(DIFF) ><MaxDIFF,frameFiffTime = " + frameInterval);
            }

            encodedCount = 0;
            Logd("---------------checkInterval end------------------- ");
        }

    }

    public void onFrameReceived() {
        if (receivedCount == Long.MAX_VALUE)
            receivedCount = 0;
        receivedCount++;
        Logd("update RFI = " + receivedCount);
    }

    public void release() {
        lastFrameTime = 0;
        sentCount = 0;
        receivedCount = 0;
        lastSentCount = 0;
        encodedCount = 0;
        checkStartTime = 0;
    }

}
