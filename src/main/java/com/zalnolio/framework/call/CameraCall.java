/*
 * Runs the media path of a camera call: openCamera configures a CameraCapture, whose raw frames
 * arrive in onFrame to be rate-checked, encoded, AES-encrypted and passed to a FrameCallback,
 * while decodeRemoteFrame decrypts incoming bytes and decodes them onto the remote surface. Two
 * DisplayControllers report surface events to listeners that re-bind the decoder, restart preview
 * and reapply view scaling when a surface returns. The encoder and decoder each sit behind their
 * own lock, so rebuilding one cannot interleave with a frame being processed. initEncoder reads
 * cameraConfig, so openCamera must succeed first; stop tears everything down, and release also
 * drops the codec factory and views.
 */
package com.zalnolio.framework.call;

import android.view.SurfaceHolder;

import com.zalnolio.base.codec.Decoder;
import com.zalnolio.base.codec.Encoder;
import com.zalnolio.base.codec.h264.EncoderParams.Rotate;
import com.zalnolio.framework.media.camera.CameraCapture;
import com.zalnolio.framework.media.camera.CameraCaptureFactory;
import com.zalnolio.framework.media.camera.FrameListener;
import com.zalnolio.framework.media.camera.FrameRateController;
import com.zalnolio.framework.camera.config.CameraGraphicConfig;
import com.zalnolio.framework.camera.config.CaptureParams;
import com.zalnolio.framework.encoder.EncoderProvider;
import com.zalnolio.framework.encoder.EncoderProviderFactory;
import com.zalnolio.framework.display.DisplayController;
import com.zalnolio.framework.display.VideoView;
import com.zalnolio.framework.utils.LogUtil;
import com.zalnolio.framework.utils.crypto.AesCipher;
import com.zalnolio.framework.utils.crypto.CryptoUtil;

import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;

/**
 * 摄像头通话：本地采集、编解码、显示与加解密
 */
class CameraCall implements FrameListener {
	private VideoView remoteView;
	private SurfaceHolder remoteHolder;
	private DisplayController remoteDisplay;
	private VideoView localView;
	private SurfaceHolder localHolder;
	private DisplayController localDisplay;
	/**
	 * Reacts to the remote surface appearing, changing or going away; it acts only while started,
	 * and it sets discardFrame around the swap, so onFrame drops local frames meanwhile.
	 */
	private DisplayController.DisplayListener remoteDisplayCallback = new DisplayController.DisplayListener() {
		// 创建
		@Override
		public void onSizeReady(int width, int height, SurfaceHolder holder) {
			Logd("remoteCameraDisplayCallback,onCreated==="
					+ started);
			remoteHolder = holder;
			if (started) {
				setDiscardFrame(true);
				synchronized (decodeLock) {
					// 当前有对端展示
					if (decoder != null) {
						decoder.setSurface(remoteHolder);
					}
				}
				// 使用之前保存的显示大小
				setDisplaySize(CameraCall.this.width, CameraCall.this.height);
				setDiscardFrame(false);
			}
		}

		// 销毁
		@Override
		public void onSurfaceDestroyed() {
			Logd("remoteCameraDisplayCallback,onDestroyed==="
					+ started);
            // Only the surface is released, not the decoder, so a later onSizeReady or
            // onSurfaceChanged can bind a new holder to the same decoder.
            if(started)
            {
                setDiscardFrame(true);
            }
            pauseDecoder();

		}

		// 改变
		@Override
		public void onSurfaceChanged(SurfaceHolder holder) {
			Logd("remoteCameraDisplayCallback,onClear==="
					+ started);
			remoteHolder = holder;
			if (started) {
				synchronized (decodeLock) {
					// 当前有对端展示
					if (decoder != null) {
						decoder.setSurface(remoteHolder);
					}
				}
				// This also clears the discardFrame flag that onSurfaceDestroyed set, so local
				// encoding resumes once the surface is back.
				setDisplaySize(width, height);
				setDiscardFrame(false);
			}

		}
	};
	/**
	 * Whenever the local surface is created or changed while started, the view is rescaled and
	 * preview restarts on the new holder; destruction only logs.
	 */
	private DisplayController.DisplayListener localDisplayCallback = new DisplayController.DisplayListener() {
		// 创建
		@Override
		public void onSizeReady(int width, int height, SurfaceHolder holder) {
			Logd("localCameraDisplayCallback,onCreated==="
					+ started);
			localHolder = holder;
			if (started) {
				applyLocalDisplaySize();
				startCapture(cameraId, holder);
			}
		}

		// 销毁
		@Override
		public void onSurfaceDestroyed() {
			Logd("localCameraDisplayCallback,onDestroyed==="
					+ started);
		}

		// 改变
		@Override
		public void onSurfaceChanged(SurfaceHolder holder) {
			Logd("localCameraDisplayCallback,onClear==="
					+ started);
			localHolder = holder;
			if (started) {
				applyLocalDisplaySize();
				startCapture(cameraId, holder);
			}
		}
	};
	/**
	 * Set by start or markStarted and cleared by stop; the surface callbacks ignore events while
	 * it is false.
	 */
	private boolean started;
	private int cameraId;
	/**
	 * While true, onFrame drops every captured frame; it is set around surface swaps and encoder
	 * rebuilds.
	 */
	private boolean discardFrame = false;

	private CameraCapture capture;
	private FrameRateController frameStats;
	private CameraGraphicConfig cameraConfig;
	private EncoderProvider codecFactory;
	private Encoder encoder;
	private Decoder decoder;
	/**
	 * Reset to 0 on each openCamera, then 270 for a front camera or 90 for a back one; initEncoder
	 * passes it to the encoder.
	 */
	private Rotate rotation = Rotate.rotate_0;

	/**
	 * Remembered so switchLocalCamera can reopen the other camera at the same requested size.
	 */
	private int captureWidth;
	private int captureHeight;

	/**
	 * Survives startCapture: a restarted preview is stopped again at once while this is true.
	 */
	private boolean paused = false;

	private Object encodeLock = new Object();
	private Object decodeLock = new Object();

	private boolean logEnabled = true;

	// 加密相关
	RSAPublicKey publicKey;
	RSAPrivateKey privateKey;
	private AesCipher cipher;
    private FrameCallback frameCallback;

    /**
     * Last remote display size, reapplied whenever the remote surface comes back.
     */
    private int width;
    private int height;

	public void Logd(String msg) {
		if (logEnabled) {
			LogUtil.D("[CameraCall]" + msg);
		}
	}

	public void Loge(String msg) {
		if (logEnabled) {
			LogUtil.E("[CameraCall]" + msg);
		}
	}

	/**
	 * Unlike start, this only raises the flag; it neither sets a FrameCallback nor starts capture.
	 */
	public void markStarted() {
		this.started = true;
	}

	/**
	 * A null view, or the current view while its controller lives, is ignored. Otherwise the old
	 * controller is released before the new one is built.
	 */
	public void setRemoteView(VideoView view) {
		if (null != view && (remoteView != view || remoteDisplay == null)) {
			this.remoteView = view;
			remoteHolder = remoteView.getHolder();
			if (remoteDisplay != null) {
				remoteDisplay.release();
				remoteDisplay = null;
			}
			remoteDisplay = new DisplayController(remoteView,
                    remoteDisplayCallback);
		}
	}

	public void setLocalView(VideoView view) {
		if (null != view && (localView != view || localDisplay == null)) {
			this.localView = view;
			localHolder = localView.getHolder();
			if (localDisplay != null) {
				localDisplay.release();
				localDisplay = null;
			}
			localDisplay = new DisplayController(view,localDisplayCallback);
			// A new local view while started restarts preview on its holder right away.
			if (started) {
				startCapture(cameraId, localHolder);
			}
		}
	}

    /**
     * 设置远端显示大小
     */
	public void setDisplaySize(int width, int height) {
        this.width=width;
        this.height=height;
		if (remoteDisplay != null) {
			remoteDisplay.updateScale(width, height);
		}
	}

	/**
	 * 设置本地显示大小
	 */
	public void applyLocalDisplaySize() {
		if (localDisplay != null && cameraConfig != null) {
			// Preview height goes first and width second, so a 640x480 preview scales the local
			// view as 480 by 640.
			localDisplay.updateScale(cameraConfig.previewHeight,cameraConfig.previewWidth);
		}
	}

	/**
	 * Drops both display controllers and all key material, but leaves the camera and codecs to
	 * stop.
	 */
	public void clearResources() {
		Logd(" clearRes");
		if (remoteDisplay != null) {
			remoteDisplay.release();
			remoteDisplay = null;
		}
		if (localDisplay != null) {
			localDisplay.release();
			localDisplay = null;
		}
		cipher = null;
		privateKey = null;
		publicKey = null;
	}

	/**
	 * Views are kept, and because the controllers are now null, passing the same view to
	 * setRemoteView or setLocalView again rebuilds its controller.
	 */
	public void stop() {
		Logd("stop");
		clearResources();
		closeCamera();
		releaseDecoder();
		releaseEncoder();
		remoteHolder = null;
		localHolder = null;
		started = false;
		discardFrame = false;
		paused = false;
	}

	public void release() {
		stop();
		codecFactory = null;
		localView=null;
		remoteView=null;
	}

	/*********************Local Camera Capture*************************************/

    /**
     * 打开camera并配置参数，配置无效时返回null
     */
	public CameraGraphicConfig openCamera(int cameraId, int width, int height) {
		CameraGraphicConfig config = null;
		try {
			Logd("openCamera =  " + cameraId);
			// Any earlier capture is stopped and destroyed first, so at most one CameraCapture is
			// held.
			closeCamera();
			rotation = Rotate.rotate_0;
			captureWidth = width;
			captureHeight = height;
			capture = CameraCaptureFactory.create();
			if (capture == null) {
				Loge("open camera capture is null");
			} else {
				CaptureParams params = new CaptureParams();
				params.setWidth(width);
				params.setHeight(height);
				params.setCameraId(cameraId);
				cameraConfig = capture.configure(params, this);
				if (cameraConfig != null) {
				    Logd("cameraConfig is " + cameraConfig.toString());
				}
				// A config counts as usable only if preview width, height and format are all
				// positive; otherwise null is returned, though cameraConfig still holds what
				// configure gave back. Exceptions are swallowed and also yield null.
				if (cameraConfig != null && cameraConfig.previewWidth > 0
						&& cameraConfig.previewHeight > 0 && cameraConfig.previewFormat > 0) {
					if (cameraConfig.isFrontCameraSelected()) {
						rotation = Rotate.rotate_270;
					} else {
						if (cameraConfig.isBackCameraSelected()) {
							rotation = Rotate.rotate_90;
						}
					}
					config = cameraConfig;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return config;
	}

	public int getLocalCameraId() {
        // Reports 0 when no camera config exists yet.
        return cameraConfig==null ? 0 : cameraConfig.currentCameraId;
	}

    /**
     * 切换摄像头
     */
	public int switchLocalCamera() {
		Logd("switchLocalCamera");
		int ret = 0;
		if (cameraConfig != null) {
			// A result of -1 means there is no other camera, so the method returns 0 without
			// touching the current one.
			int cameraId = cameraConfig.getOtherCameraId();
			if(cameraId==-1)
			{
				return ret;
			}
			CameraGraphicConfig config = openCamera(cameraId, captureWidth,captureHeight);
			// The switch succeeds, returning 1, only if the reopened config reports the requested
			// camera id.
			if (config == null || config.currentCameraId != cameraId) {
				return ret;
			}
			// The encoder is rebuilt at the current preset because the new camera may differ in
			// preview size and rotation.
			initEncoder(getLocalQuality().getValue());
			startCapture(this.cameraId, localHolder == null ? null : localHolder);
			return 1;
		}
		return ret;
	}

	public boolean isLocalCameraEnabled() {
		boolean ret = false;
		if (cameraConfig == null) {
			Logd("isLocalCameraEnabled,cameraGraphicConfig is null");
		} else {
			ret = cameraConfig.isEnabled();
		}
		return ret;
	}

    /**
     * 开始摄像采集
     */
	public void start(int cameraId, FrameCallback callback) {
	    this.frameCallback = callback;
		this.cameraId = cameraId;
		this.started = true;
		startCapture(cameraId, localHolder == null ? null : localHolder);
	}

	public void pause() {
		paused = true;
		stopCapture();
	}

	public void resume() {
		paused = false;
		startCapture(cameraId, localHolder == null ? null : localHolder);
	}

	private void startCapture(int cameraId, SurfaceHolder holder) {
		Logd("start captrue " + cameraId);
		// Preview starts only with an enabled camera and a live capture; a running preview is
		// stopped first and a new FrameRateController replaces the old one.
		if (!isLocalCameraEnabled()) {
			Loge("startcapture is local camera unable");
		} else {
			if (capture == null) {
				Loge("startcapture capture is null");
			} else {
				if (capture.isStart()) {
					stopCapture();
				}
				frameStats = new FrameRateController(cameraId);
				capture.startPreview(holder);
				// Calling pause here stops the preview just started, so a paused session stays
				// paused across restarts.
				if (paused) {
					pause();
				}
			}
		}
	}

	private void stopCapture() {
		Logd("stopcapture");
		if (capture != null) {
			capture.stop();
			// frameStats is released here but not cleared, and onFrame and the counters below
			// still dereference it.
			if (frameStats != null) {
				frameStats.release();
			}
		}
	}

	public void closeCamera() {
		Logd("closeCamera");
		stopCapture();
		if (capture != null) {
			capture.destroy();
			capture = null;
		}
	}

	public void decodeRemoteFrame(byte[] frameData) {
		byte[] in = frameData;
		in = decryptBytes(in);
		decodeFrame(in);
	}

	private void frameDone() {
		// Needs frameStats, so startCapture must have run at least once.
		frameStats.onFrameSent();
	}
	
	public void resetFrameStats() {
		frameStats.onFrameReceived();
	}

    @Override
    public void onFrame(byte[] data) {
        if (isPaused() || isDiscardingFrame()) {
            return;
        } else {
            if (frameStats.shouldSkipFrame()) {
                return;
            } else {
            	byte[] encData = encodeFrame(data);
                if (encData != null) {
                	byte[] encrypt = encryptBytes(encData);
                    // send data
                	if(frameCallback!=null){
                		frameCallback.onFrameEncoded(encrypt);
                	}
                    frameDone();
                }
            }
        }

    }

    public boolean isPaused() {
        return paused;
    }

    private void setDiscardFrame(boolean discard) {
        Logd("discardFrame isDiscard===" + discard);
        discardFrame = discard;
    }

    private boolean isDiscardingFrame() {
        return discardFrame;
    }

	/*********************Encoder Process*************************************/
	public boolean initEncoder(int presetLevel) {
		Logd("initEncoder " + presetLevel);
		releaseEncoder();
		synchronized (encodeLock) {
			if (codecFactory == null) {
				codecFactory = EncoderProviderFactory.create();
			}
			encoder = codecFactory.createConfig(cameraConfig.previewWidth,
					cameraConfig.previewHeight, presetLevel, rotation);
			return encoder != null;
		}
	}

	private byte[] encodeFrame(byte[] frameData) {
		synchronized (encodeLock) {
			return encoder == null ? null : encoder.encode(frameData);
		}
	}

	public void releaseEncoder() {
		synchronized (encodeLock) {
			if (encoder != null) {
				encoder.release();
				encoder = null;
			}
		}
	}

	/*********************Decoder Process*************************************/
	public boolean initDecoder() {
		Logd("initdecoder");
		releaseDecoder();
		synchronized (decodeLock) {
			if (codecFactory == null) {
				codecFactory = EncoderProviderFactory.create();
			}
			decoder = codecFactory.getCodecConfig();
			if (decoder == null) {
				return false;
			} else {
				// Binding happens only with a remote view; otherwise the remote surface callbacks
				// attach a holder once one exists.
				if(remoteView!=null)
                {
                    decoder.setSurface(remoteHolder);
                }
				return true;
			}
		}
	}

	public void pauseDecoder() {
		synchronized (decodeLock) {
			if (decoder != null) {
				decoder.releaseSurface();
			}
		}
	}

	public void releaseDecoder() {
		synchronized (decodeLock) {
			if (decoder != null) {
				decoder.release();
				decoder = null;
			}
		}
	}

	public void decodeFrame(byte[] frameData) {
		synchronized (decodeLock) {
			if (decoder != null) {
				decoder.decode(frameData);
			}
		}
	}

    /**
     * 设置本地清晰度
     */
	public void setLocalQuality(VideoQuality quality) {
		Logd("setlocalquality " + quality);
        if(isLocalCameraEnabled())
        {
        	// Frames are discarded while the encoder is rebuilt; nothing happens if the camera is
        	// not enabled.
        	setDiscardFrame(true);
        	initEncoder(quality.getValue());
        	setDiscardFrame(false);
        }
	}

    /**
     * 获取本地清晰度
     */
	public VideoQuality getLocalQuality() {
		// The factory's preset level indexes VideoQuality.values(), so level 2 maps to HD; null
		// before any codec factory exists.
		return codecFactory == null ? null : VideoQuality.values()[codecFactory
				.getPresetLevel()];
	}

	/*********************Encrypt Process**************************************/
    public void generateRsaKeys() throws NoSuchAlgorithmException {
		// Generates a 2048-bit pair, read back from the map under the keys "public" and "private".
		HashMap<String, Object> keyMap = CryptoUtil.generateKeyPair(2048);
		publicKey = (RSAPublicKey) keyMap.get("public");
		privateKey = (RSAPrivateKey) keyMap.get("private");
	}

	public String getExponent() {
		return publicKey == null ? null : CryptoUtil.getExponentBase64(publicKey);
	}

	public String getModulus() {
		return publicKey == null ? null : CryptoUtil.getModulusBase64(publicKey);
	}

	public byte[] rsaDecrypt(byte[] source) {
		return privateKey == null ? null : CryptoUtil.decryptWithPrivateKey(source,
				privateKey);
	}

	/**
	 * Encrypts with the modulus and exponent passed in, not with this object's own key pair.
	 */
	public byte[] encryptFields(String localMod, String localExp, String key) {
		return CryptoUtil.encryptWithPublicKey(localMod, localExp, key);
		
	}

	public void setCipherKey(String key) {
		// Each call builds a fresh AesCipher, replacing the one used by encryptBytes and
		// decryptBytes until clearResources drops it.
		cipher = new AesCipher();
		cipher.setKey(key);
	}

	public byte[] decryptBytes(byte[] in) {
		return cipher == null ? null : cipher.decrypt(in);
	}

	/**
	 * Returns null when no cipher is set, and onFrame passes that null on to the FrameCallback.
	 */
	public byte[] encryptBytes(byte[] in) {
		return cipher == null ? null : cipher.encrypt(in);
	}

	public interface FrameCallback {
		void onFrameEncoded(byte[] frame);
	}
}
