/*
 * Adapts call-session camera callbacks into calls on the camera service's listeners. Incoming
 * authorization checks are answered at once, on the calling thread, through the service's auth
 * listener. Request, result, exception, exit and toggle events are logged through the session
 * manager and then posted to its handler, so the app's listeners run from that handler's queue.
 * Most failure-like outcomes call releaseService with the short code 2191 before posting, so the
 * session is released before the app is told. Peer checks, peer notifications and stopping voice
 * calls go straight to the session manager.
 */
package com.zalnolio.a2a.sdk.session;

import com.zalnolio.a2a.sdk.base.CameraService;
import com.zalnolio.a2a.sdk.base.UserData;
import com.zalnolio.framework.model.AccountInfo;
import com.zalnolio.framework.model.DeviceInfo2;
import com.zalnolio.framework.model.SystemInfo;
import com.zalnolio.framework.call.CallMode;
import com.zalnolio.framework.call.CallSession;
import com.zalnolio.framework.call.VideoQuality;

/**
 * Holds no state beyond the service reference, and every callback reads the service's listener
 * fields when it runs, so a listener set or replaced later is used by the next event.
 */
class CameraSessionListener
  implements CallSession.CallListener
{
  /**
   * The owning camera service; its outer session manager supplies logging, the handler,
   * releaseService and the UserData conversion used below.
   */
  final SessionManager.A2ACameraService service;

  CameraSessionListener(SessionManager.A2ACameraService paramb)
  {
    this.service = paramb;
  }

  @Override
  public boolean onAuthUser(SystemInfo paramSystemInfo, AccountInfo paramAccountInfo, DeviceInfo2 paramDeviceInfo2)
  {
    // Defaults to true, so a connection is accepted when no auth listener is set; otherwise the
    // listener's answer is returned directly on the calling thread, not posted.
    boolean bool = true;
    if (this.service.authListener != null)
    {
      UserData localUserData = new UserData();
      localUserData.accountId = paramAccountInfo.accountId;
      localUserData.osType = toOsType(paramSystemInfo.osType);
      localUserData.osVersion = paramSystemInfo.osVersion;
      localUserData.userName = paramAccountInfo.userName;
      bool = this.service.authListener.onAuthUser(localUserData);
    }
    return bool;
  }

  /**
   * Maps a numeric OS code to the UserData.OsType constant with that ordinal; for example 1 yields
   * the second declared constant, while -1 or any value equal to or past the constant count yields
   * null instead of throwing.
   */
  private static UserData.OsType toOsType(int osType)
  {
    UserData.OsType[] types = UserData.OsType.values();
    return (osType >= 0 && osType < types.length) ? types[osType] : null;
  }

  @Override
  public void onCameraRequestAuth(CallMode paramCallMode, final SystemInfo paramSystemInfo, final AccountInfo paramAccountInfo)
  {
    // The call mode's value() is used directly as an index into CameraServiceMode.values(), so it
    // must lie within that enum's range, or the lookup throws before anything is logged.
    final CameraService.CameraServiceMode localCameraServiceMode = CameraService.CameraServiceMode.values()[paramCallMode.value()];
    this.service.outer.Logd("camera onCameraRequestAuth " + localCameraServiceMode);
    // The listener is checked once before posting, and the UserData conversion runs inside the
    // runnable on the handler's thread rather than here.
    if (this.service.cameraListener != null)
      this.service.outer.handler.post(new Runnable()
      {
        public void run()
        {
          UserData localUserData = service.outer.toUserData(paramSystemInfo, paramAccountInfo);
          service.cameraListener.onRequestAuth(localUserData, localCameraServiceMode);
        }
      });
  }

  @Override
  public void onCameraForceRequest(CallMode paramCallMode, final SystemInfo paramSystemInfo, final AccountInfo paramAccountInfo)
  {
    // Same mode lookup and posting pattern as onCameraRequestAuth, but the listener receives
    // onForceRequest.
    final CameraService.CameraServiceMode localCameraServiceMode = CameraService.CameraServiceMode.values()[paramCallMode.value()];
    this.service.outer.Logd("camera onCameraForceRequest " + localCameraServiceMode);
    if (this.service.cameraListener != null)
      this.service.outer.handler.post(new Runnable()
      {
        public void run()
        {
          UserData localUserData = service.outer.toUserData(paramSystemInfo, paramAccountInfo);
          service.cameraListener.onForceRequest(localUserData, localCameraServiceMode);
        }
      });
  }

  @Override
  public void onRequestResult(CallSession.CallListener.CallError paramCallError)
  {
    this.service.outer.Logd("camera onRequestResult " + paramCallError);
    CameraService.CameraListener.CameraRequestFailed localCameraRequestFailed = CameraService.CameraListener.CameraRequestFailed.CAMERA_FAILED;
    // Each CallError becomes one CameraRequestFailed reason, and several errors share a reason:
    // the app-auth, unsupported-service, existing-session, balance and prohibited errors all
    // report CAMERA_LOGIN_FAILED, and the three init errors report CAMERA_INIT_FAILED.
    switch (paramCallError)
    {
    case CAMERA_CONNECT_TIMEOUT:
      notifyFailed(CameraService.CameraListener.CameraRequestFailed.CAMERA_REQUEST_TIMEOUT);
      break;
    case CAMERA_CONNECT_FAILED:
      notifyFailed(CameraService.CameraListener.CameraRequestFailed.CAMERA_CONNECT_SERVER_FAILED);
      break;
    case CAMERA_DOWNLOAD_SSL_FAILED:
      notifyFailed(CameraService.CameraListener.CameraRequestFailed.CAMERA_HTTP_FAILED);
      break;
    case CAMERA_LOGIN_FAILED:
      notifyFailed(CameraService.CameraListener.CameraRequestFailed.CAMERA_LOGIN_FAILED);
      break;
    case CAMERA_APP_AUTH_FAILED:
      notifyFailed(CameraService.CameraListener.CameraRequestFailed.CAMERA_LOGIN_FAILED);
      break;
    case CAMERA_NO_SUPPORT_SERVICE:
      notifyFailed(CameraService.CameraListener.CameraRequestFailed.CAMERA_LOGIN_FAILED);
      break;
    case CAMERA_SESSION_ALREADY_EXIST:
      notifyFailed(CameraService.CameraListener.CameraRequestFailed.CAMERA_LOGIN_FAILED);
      break;
    case CAMERA_INSUFFICIENT_BALANCE:
      notifyFailed(CameraService.CameraListener.CameraRequestFailed.CAMERA_LOGIN_FAILED);
      break;
    case CAMERA_SERVICE_PROHIBITED:
      notifyFailed(CameraService.CameraListener.CameraRequestFailed.CAMERA_LOGIN_FAILED);
      break;
    case CAMERA_INIT_FAILED:
      notifyFailed(CameraService.CameraListener.CameraRequestFailed.CAMERA_INIT_FAILED);
      break;
    case CAMERA_ENCODER_INIT_FAILED:
      notifyFailed(CameraService.CameraListener.CameraRequestFailed.CAMERA_INIT_FAILED);
      break;
    case CAMERA_DECODER_INIT_FAILED:
      notifyFailed(CameraService.CameraListener.CameraRequestFailed.CAMERA_INIT_FAILED);
      break;
    // Success releases nothing; it only posts onRequestSuccess when a listener is present.
    case CAMERA_CONNECT_SUCCESSED:
      if (this.service.cameraListener != null)
      {
        this.service.outer.handler.post(new Runnable()
        {
          public void run()
          {
            service.cameraListener.onRequestSuccess();
          }
        });
      }
      break;
    case CAMERA_REMOTE_INIT_FAILED:
      notifyFailed(CameraService.CameraListener.CameraRequestFailed.CAMERA_REMOTE_INIT_FAILED);
      break;
    case CAMERA_REMOTE_USER_OFFLINE:
      notifyFailed(CameraService.CameraListener.CameraRequestFailed.CAMERA_REMOTE_USER_OFFLINE);
      break;
    case CAMERA_NOT_IDLE:
      notifyFailed(CameraService.CameraListener.CameraRequestFailed.CAMERA_NOT_IDLE);
      break;
    case CAMERA_REMOTE_BUSY:
      notifyFailed(CameraService.CameraListener.CameraRequestFailed.CAMERA_REMOTE_BUSY);
      break;
    case CAMERA_REMOTE_USER_AUTH_NOT_PASSED:
      notifyFailed(CameraService.CameraListener.CameraRequestFailed.CAMERA_REMOTE_USER_AUTH_NOT_PASSED);
      break;
    case CAMERA_REMOTE_RESPOND_TIMEOUT:
      notifyFailed(CameraService.CameraListener.CameraRequestFailed.CAMERA_REMOTE_RESPOND_TIMEOUT);
      break;
    case CAMERA_REMOTE_REJECT:
      notifyFailed(CameraService.CameraListener.CameraRequestFailed.CAMERA_REMOTE_REJECT);
      break;
    case CAMERA_REMOTE_CONNECT_FAILED:
      notifyFailed(CameraService.CameraListener.CameraRequestFailed.CAMERA_REMOTE_BUILD_FAILED);
      break;
    case CAMERA_CANNOT_REQUEST_SELF:
      notifyFailed(CameraService.CameraListener.CameraRequestFailed.CAMERA_CANNOT_REQUEST_SELF);
      break;
    case CAMERA_VOIP_ALREADY_STARTED:
      notifyFailed(CameraService.CameraListener.CameraRequestFailed.CAMERA_VOIP_ALREADY_STARTED);
      break;
    // Respond timeout releases the service here, before the listener check, and reports
    // onRespondTimeout rather than a failure reason, so the release happens even with no camera
    // listener.
    case CAMERA_RESPOND_TIMEOUT:
      this.service.outer.releaseService((short)2191);
      if (this.service.cameraListener != null)
        this.service.outer.handler.post(new Runnable()
        {
          public void run()
          {
            service.cameraListener.onRespondTimeout();
          }
        });
      break;
    // Errors not listed produce only the log line above: no release and no callback.
    default:
      break;
    }
  }

  /**
   * Shared failure path: logs, then, only when a camera listener is set, releases the service and
   * posts onRequestFailed; with no listener, neither the release nor the callback happens.
   */
  private void notifyFailed(final CameraService.CameraListener.CameraRequestFailed paramCameraRequestFailed)
  {
    this.service.outer.Logd("camera onFailed " + paramCameraRequestFailed);
    if (this.service.cameraListener != null)
    {
      // Init failures do not release the service
      if ((paramCameraRequestFailed != CameraService.CameraListener.CameraRequestFailed.CAMERA_INIT_FAILED) && (paramCameraRequestFailed != CameraService.CameraListener.CameraRequestFailed.CAMERA_REMOTE_INIT_FAILED))
        this.service.outer.releaseService((short)2191);
      // The post follows the release, so for most reasons the listener learns of the failure after
      // the session is released; for the two init reasons the service is still held.
      this.service.outer.handler.post(new Runnable()
      {
        public void run()
        {
          service.cameraListener.onRequestFailed(paramCameraRequestFailed);
        }
      });
    }
  }

  @Override
  public void onGraphicToggle(boolean paramBoolean)
  {
    this.service.outer.Logd("camera onGraphicToggle " + paramBoolean);
    // The toggle state reaches only the log line above; the posted runnable passes nothing to the
    // listener.
    if (this.service.cameraListener != null)
      this.service.outer.handler.post(new Runnable()
      {
        public void run()
        {
        }
      });
  }

  @Override
  public void onToggleCameraQualitySuccessed(VideoQuality paramVideoQuality)
  {
    this.service.outer.Logd("camera onToggleCameraQualitySuccessed " + paramVideoQuality);
    if (this.service.cameraListener != null)
      this.service.outer.handler.post(new Runnable()
      {
        public void run()
        {
        }
      });
  }

  @Override
  public void onCameraException()
  {
    this.service.outer.Logd("camera onCameraException");
    // Releases before the listener check, so the session is released even when nobody is notified;
    // a present listener then gets onDisconnected.
    this.service.outer.releaseService((short)2191);
    if (this.service.cameraListener != null)
      this.service.outer.handler.post(new Runnable()
      {
        public void run()
        {
          service.cameraListener.onDisconnected();
        }
      });
  }

  @Override
  public void onToggleCameraSuccessed()
  {
    this.service.outer.Logd("camera onToggleCameraSuccessed");
    // Uses the separate toggleListener rather than cameraListener, and always passes true.
    if (this.service.toggleListener != null)
      this.service.outer.handler.post(new Runnable()
      {
        public void run()
        {
          service.toggleListener.onToggle(true);
        }
      });
  }

  @Override
  public void onRemoteExit()
  {
    this.service.outer.Logd("camera onRemoteExit");
    // Same order as onCameraException: release unconditionally, then post onExit if a listener
    // exists.
    this.service.outer.releaseService((short)2191);
    if (this.service.cameraListener != null)
      this.service.outer.handler.post(new Runnable()
      {
        public void run()
        {
          service.cameraListener.onExit();
        }
      });
  }

  /**
   * These last three callbacks delegate straight to the session manager with no listener check,
   * logging or posting, so they run on whichever thread the call session invokes them from, and
   * onCheckPeer returns the manager's answer as is.
   */
  @Override
  public boolean onCheckPeer(String paramString1, String paramString2)
  {
    return this.service.outer.checkPeer(paramString1, paramString2);
  }

  @Override
  public void onNotifyPeer(String paramString1, String paramString2)
  {
    this.service.outer.notifyPeer(paramString1, paramString2, true);
  }

  @Override
  public void onStopVoip()
  {
    this.service.outer.stopVoip();
  }
}
