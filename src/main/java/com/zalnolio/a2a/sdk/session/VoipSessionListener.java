/*
 * Bridges voice-engine callbacks to the voice service's listeners through the session manager. The
 * incoming-call check is answered synchronously by the auth listener; start, end, error, close and
 * disconnect events are logged and posted to the manager's handler, and each runnable re-checks
 * voipListener before calling it. The service's isVideoVoip flag is shared state: it blocks the
 * force-request callback while set and is cleared on every error, failure, close and disconnect
 * path. Failure, timeout, close and disconnect paths release the service with the short code 207
 * before posting.
 */
package com.zalnolio.a2a.sdk.session;

import com.zalnolio.a2a.sdk.base.UserData;
import com.zalnolio.a2a.sdk.base.VoipService;
import com.zalnolio.framework.voip.VoipEngine;
import com.zalnolio.framework.model.AccountInfo;
import com.zalnolio.framework.model.DeviceInfo2;
import com.zalnolio.framework.model.SystemInfo;
import com.zalnolio.framework.utils.LogUtil;

class VoipSessionListener
  implements VoipEngine.EngineListener
{
  final SessionManager.A2AVoipService service;

  VoipSessionListener(SessionManager.A2AVoipService paramg)
  {
    this.service = paramg;
  }

  @Override
  public boolean onIncomingCall(SystemInfo paramSystemInfo, AccountInfo paramAccountInfo, DeviceInfo2 paramDeviceInfo2)
  {
    // Returns true when no auth listener is set, so the call is accepted; otherwise the listener
    // decides, on the calling thread.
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
   * Ordinal lookup with a bounds guard; out-of-range codes give null instead of an exception.
   */
  private static UserData.OsType toOsType(int osType)
  {
    UserData.OsType[] types = UserData.OsType.values();
    return (osType >= 0 && osType < types.length) ? types[osType] : null;
  }

  @Override
  public void onCallStarted(final SystemInfo paramSystemInfo, final AccountInfo paramAccountInfo)
  {
    this.service.outer.Logd("onVoipForceRequest " + this.service.isVideoVoip);
    LogUtil.D("dev", "onVoipForceRequest,isVideoVoip ==" + this.service.isVideoVoip);
    this.service.outer.handler.post(new Runnable()
    {
      public void run()
      {
        // isVideoVoip is read when the runnable runs, not when the event arrives, so if the flag
        // is cleared in between, the force request still reaches the listener.
        if ((service.voipListener != null) && (!service.isVideoVoip))
        {
          UserData localUserData = service.outer.toUserData(paramSystemInfo, paramAccountInfo);
          service.voipListener.onForceRequest(localUserData);
        }
      }
    });
  }

  @Override
  public void onCallEnded(final SystemInfo paramSystemInfo, final AccountInfo paramAccountInfo)
  {
    this.service.outer.Logd("onVoipRequestAuth ");
    // This callback forwards to the listener's onRequestAuth with the caller's user data.
    this.service.outer.handler.post(new Runnable()
    {
      public void run()
      {
        if (service.voipListener != null)
        {
          UserData localUserData = service.outer.toUserData(paramSystemInfo, paramAccountInfo);
          service.voipListener.onRequestAuth(localUserData);
        }
      }
    });
  }

  @Override
  public void onError(VoipEngine.EngineListener.VoipError paramVoipError)
  {
    this.service.outer.Logd("A2AVoipService onRequestResult result=>" + paramVoipError);
    // Cleared before the switch, so every result, success included, leaves isVideoVoip false.
    this.service.isVideoVoip = false;
    switch (paramVoipError)
    {
    // Connect timeout is handled like a respond timeout: release, then onRespondTimeout, with no
    // failure reason.
    case VOIP_CONNECT_TIMEOUT:
      this.service.outer.releaseService((short)207);
      this.service.outer.handler.post(new Runnable()
      {
        public void run()
        {
          if (service.voipListener != null)
            service.voipListener.onRespondTimeout();
        }
      });
      break;
    // Several engine errors share VOIP_FAILED: init failure, ICE server fetch failure, plain
    // failure and any value not listed. Remote init failure and remote exception both report
    // VOIP_REMOTE_FAILED.
    case VOIP_INIT_FAILED:
      notifyFailed(VoipService.VoipListener.VoipRequestFailed.VOIP_FAILED);
      break;
    case VOIP_PERMISSION_UNGRANTED:
      notifyFailed(VoipService.VoipListener.VoipRequestFailed.VOIP_PERMISSION_UNGRANTED);
      break;
    case VOIP_FAILED:
      notifyFailed(VoipService.VoipListener.VoipRequestFailed.VOIP_FAILED);
      break;
    // Success releases nothing and posts only onRequestSuccess.
    case VOIP_CONNECT_SUCCESSED:
      this.service.outer.handler.post(new Runnable()
      {
        public void run()
        {
          if (service.voipListener != null)
            service.voipListener.onRequestSuccess();
        }
      });
      break;
    case VOIP_NOT_STOP:
      notifyFailed(VoipService.VoipListener.VoipRequestFailed.VOIP_NOT_STOP);
      break;
    case VOIP_CANNOT_REQUEST_SELF:
      notifyFailed(VoipService.VoipListener.VoipRequestFailed.VOIP_CANNOT_REQUEST_SELF);
      break;
    case VOIP_REMOTE_USER_OFFLINE:
      notifyFailed(VoipService.VoipListener.VoipRequestFailed.VOIP_REMOTE_USER_OFFLINE);
      break;
    case VOIP_HTTP_GET_ICESERVER_FAILED:
      notifyFailed(VoipService.VoipListener.VoipRequestFailed.VOIP_FAILED);
      break;
    case VOIP_REMOTE_BUSY:
      notifyFailed(VoipService.VoipListener.VoipRequestFailed.VOIP_REMOTE_BUSY);
      break;
    case VOIP_REMOTE_RESPOND_TIMEOUT:
      notifyFailed(VoipService.VoipListener.VoipRequestFailed.VOIP_REMOTE_RESPOND_TIMEOUT);
      break;
    case VOIP_REMOTE_REJECT:
      notifyFailed(VoipService.VoipListener.VoipRequestFailed.VOIP_REMOTE_REJECT);
      break;
    case VOIP_REMOTE_INIT_FAILED:
      notifyFailed(VoipService.VoipListener.VoipRequestFailed.VOIP_REMOTE_FAILED);
      break;
    case VOIP_REMOTE_EXCEPTION:
      notifyFailed(VoipService.VoipListener.VoipRequestFailed.VOIP_REMOTE_FAILED);
      break;
    case VOIP_RESPOND_TIMEOUT:
      this.service.outer.releaseService((short)207);
      this.service.outer.handler.post(new Runnable()
      {
        public void run()
        {
          if (service.voipListener != null)
            service.voipListener.onRespondTimeout();
        }
      });
      break;
    case VOIP_REMOTE_USER_AUTH_NOT_PASSED:
      notifyFailed(VoipService.VoipListener.VoipRequestFailed.VOIP_REMOTE_USER_AUTH_NOT_PASSED);
      break;
    default:
      // Unknown values are logged as a warning and then handled as a generic failure.
      LogUtil.W("A2AVoipService onRequestResult unknown result=>" + paramVoipError);
      notifyFailed(VoipService.VoipListener.VoipRequestFailed.VOIP_FAILED);
      break;
    }
  }

  /**
   * The release comes before the flag reset and the post, so the listener is told of the failure
   * only after the session has been released.
   */
  private void notifyFailed(final VoipService.VoipListener.VoipRequestFailed paramVoipRequestFailed)
  {
    this.service.outer.Logd("voip requestFailed " + paramVoipRequestFailed);
    this.service.outer.releaseService((short)207);
    this.service.isVideoVoip = false;
    this.service.outer.handler.post(new Runnable()
    {
      public void run()
      {
        if (service.voipListener != null)
          service.voipListener.onRequestFailed(paramVoipRequestFailed);
      }
    });
  }

  @Override
  public void onEngineReady()
  {
    // Handled as a remote close: releases, clears the flag and posts onRemoteClosed.
    this.service.outer.Logd("voip onRemoterClosed ");
    this.service.outer.releaseService((short)207);
    this.service.isVideoVoip = false;
    this.service.outer.handler.post(new Runnable()
    {
      public void run()
      {
        if (service.voipListener != null)
          service.voipListener.onRemoteClosed();
      }
    });
  }

  /**
   * Both closing callbacks follow the same release, clear and post order, differing only in which
   * listener method is called.
   */
  @Override
  public void onCompleteClosed()
  {
    this.service.outer.Logd("voip onCompleteClosed ");
    this.service.outer.releaseService((short)207);
    this.service.isVideoVoip = false;
    this.service.outer.handler.post(new Runnable()
    {
      public void run()
      {
        if (service.voipListener != null)
          service.voipListener.onCompleteClosed();
      }
    });
  }

  @Override
  public void onDisconnected()
  {
    this.service.outer.Logd("voip onDisconnected ");
    this.service.outer.releaseService((short)207);
    this.service.isVideoVoip = false;
    this.service.outer.handler.post(new Runnable()
    {
      public void run()
      {
        if (service.voipListener != null)
          service.voipListener.onDisconnected();
      }
    });
  }
}
