/*
 * Translates desktop-codec callbacks into calls on the desktop service's listeners for screen
 * sharing. Authorization is answered synchronously through the auth listener. Request, result,
 * exception, exit, pause and graffiti events are logged through the session manager and posted to
 * its handler. Most of these are posted whether or not a listener is set, and most runnables
 * re-check the listener when they run, so a listener cleared in between is skipped. Every failure,
 * respond timeout, exception and remote exit calls releaseService with the short code 1935 before
 * the app is notified.
 */
package com.zalnolio.a2a.sdk.session;

import com.zalnolio.a2a.sdk.base.DesktopService;
import com.zalnolio.a2a.sdk.base.UserData;
import com.zalnolio.framework.model.AccountInfo;
import com.zalnolio.framework.model.DeviceInfo2;
import com.zalnolio.framework.model.SystemInfo;
import com.zalnolio.framework.graphic.constants.ShotSupportType;
import com.zalnolio.framework.desktop.DesktopCodec;
import com.zalnolio.framework.desktop.DesktopMode;

class DesktopSessionListener
  implements DesktopCodec.DesktopCodecListener
{
  /**
   * The owning desktop service; the desktop, auth, pause and graffiti listener fields read here
   * live on it, and any of them may be null.
   */
  final SessionManager.A2ADesktopService service;

  DesktopSessionListener(SessionManager.A2ADesktopService paramc)
  {
    this.service = paramc;
  }

  @Override
  public boolean onAuthUser(SystemInfo paramSystemInfo, AccountInfo paramAccountInfo, DeviceInfo2 paramDeviceInfo2)
  {
    boolean bool = true;
    // Accepts by default when no auth listener is set; otherwise returns the listener's verdict on
    // the calling thread.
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
   * Ordinal lookup guarded by bounds; for example, a code equal to the number of OsType constants,
   * or any negative code, yields null.
   */
  private static UserData.OsType toOsType(int osType)
  {
    UserData.OsType[] types = UserData.OsType.values();
    return (osType >= 0 && osType < types.length) ? types[osType] : null;
  }

  @Override
  public void onDesktopForceRequest(final DesktopCodec.Role paramRole, final SystemInfo paramSystemInfo, final AccountInfo paramAccountInfo)
  {
    this.service.outer.Logd("desktop onDesktopForceRequest");
    if (this.service.desktopListener != null)
      this.service.outer.handler.post(new Runnable()
      {
        public void run()
        {
          // The role is reduced to two modes: ASKER becomes ASK_HELP, and every other role, null
          // included, stays OFFER_HELP.
          DesktopService.DesktopRequestMode localDesktopRequestMode = DesktopService.DesktopRequestMode.OFFER_HELP;
          if (paramRole == DesktopCodec.Role.ASKER)
            localDesktopRequestMode = DesktopService.DesktopRequestMode.ASK_HELP;
          UserData localUserData = service.outer.toUserData(paramSystemInfo, paramAccountInfo);
          // Re-checked because the listener can be cleared after the outer check but before this
          // runnable runs.
          if (service.desktopListener != null)
            service.desktopListener.onForceRequest(localUserData, localDesktopRequestMode);
        }
      });
  }

  @Override
  public void onDesktopRequestAuth(final DesktopCodec.Role paramRole, final SystemInfo paramSystemInfo, final AccountInfo paramAccountInfo)
  {
    this.service.outer.Logd("desktop onDesktopRequestAuth");
    if (this.service.desktopListener != null)
      this.service.outer.handler.post(new Runnable()
      {
        public void run()
        {
          // Same role mapping as onDesktopForceRequest, but here the listener is checked only
          // before posting, not again inside the runnable.
          DesktopService.DesktopRequestMode localDesktopRequestMode = DesktopService.DesktopRequestMode.OFFER_HELP;
          if (paramRole == DesktopCodec.Role.ASKER)
            localDesktopRequestMode = DesktopService.DesktopRequestMode.ASK_HELP;
          UserData localUserData = service.outer.toUserData(paramSystemInfo, paramAccountInfo);
          service.desktopListener.onRequestAuth(localUserData, localDesktopRequestMode);
        }
      });
  }

  @Override
  public void onRequestResult(DesktopCodec.DesktopCodecListener.DesktopError paramDesktopError, final ShotSupportType paramShotSupportType)
  {
    this.service.outer.Logd("desktop onRequestResult " + paramDesktopError);
    // Only DESKTOP_CONNECT_SUCCESS and DESKTOP_RESPOND_TIMEOUT avoid notifyFailed; every other
    // listed error goes through it and so releases the service. Several errors share a reason: the
    // connect timeout and the connect failure both report DESKTOP_CONNECT_SERVER_FAILED, and the
    // remote connect, remote init and remote login failures all report
    // DESKTOP_REMOTE_USER_BUILD_FAILED.
    switch (paramDesktopError)
    {
    case DESKTOP_REQUEST_TIMEOUT:
      notifyFailed(DesktopService.DesktopListener.DesktopRequestFailed.DESKTOP_REQUEST_TIMEOUT);
      break;
    case DESKTOP_CONNECT_TIMEOUT:
      notifyFailed(DesktopService.DesktopListener.DesktopRequestFailed.DESKTOP_CONNECT_SERVER_FAILED);
      break;
    case DESKTOP_DOWNLOAD_SSL_FAILED:
      notifyFailed(DesktopService.DesktopListener.DesktopRequestFailed.DESKTOP_HTTP_FAILED);
      break;
    case DESKTOP_FAILED:
      notifyFailed(DesktopService.DesktopListener.DesktopRequestFailed.DESKTOP_FAILED);
      break;
    case DESKTOP_CONNECT_SUCCESS:
      // Success releases nothing and is posted even when no listener is set; the shot support type
      // is examined only when the runnable runs.
      this.service.outer.handler.post(new Runnable()
      {
        public void run()
        {
          // The shot support type picks the event mode: APP and SERVICE map to their namesakes,
          // and anything else, null included, falls back to NONSUPPORT.
          DesktopService.DesktopListener.DesktopEventMode localDesktopEventMode = DesktopService.DesktopListener.DesktopEventMode.NONSUPPORT;
          if (paramShotSupportType == ShotSupportType.APP)
            localDesktopEventMode = DesktopService.DesktopListener.DesktopEventMode.APP;
          else if (paramShotSupportType == ShotSupportType.SERVICE)
            localDesktopEventMode = DesktopService.DesktopListener.DesktopEventMode.SERVICE;
          if (service.desktopListener != null)
            service.desktopListener.onRequestSuccess(localDesktopEventMode);
        }
      });
      break;
    case DESKTOP_LOGIN_FAILED:
      notifyFailed(DesktopService.DesktopListener.DesktopRequestFailed.DESKTOP_LOGIN_FAILED);
      break;
    case DESKTOP_APP_AUTH_FAILED:
      notifyFailed(DesktopService.DesktopListener.DesktopRequestFailed.DESKTOP_LOGIN_FAILED);
      break;
    case DESKTOP_NO_SUPPORT_SERVICE:
      notifyFailed(DesktopService.DesktopListener.DesktopRequestFailed.DESKTOP_LOGIN_FAILED);
      break;
    case DESKTOP_SESSION_ALREADY_EXIST:
      notifyFailed(DesktopService.DesktopListener.DesktopRequestFailed.DESKTOP_LOGIN_FAILED);
      break;
    case DESKTOP_INSUFFICIENT_BALANCE:
      notifyFailed(DesktopService.DesktopListener.DesktopRequestFailed.DESKTOP_LOGIN_FAILED);
      break;
    case DESKTOP_SERVICE_PROHIBITED:
      notifyFailed(DesktopService.DesktopListener.DesktopRequestFailed.DESKTOP_LOGIN_FAILED);
      break;
    case DESKTOP_CONNECT_FAILED:
      notifyFailed(DesktopService.DesktopListener.DesktopRequestFailed.DESKTOP_CONNECT_SERVER_FAILED);
      break;
    case DESKTOP_ENCODER_INIT_FAILED:
      notifyFailed(DesktopService.DesktopListener.DesktopRequestFailed.DESKTOP_INIT_FAILED);
      break;
    case DESKTOP_DECODER_INIT_FAILED:
      notifyFailed(DesktopService.DesktopListener.DesktopRequestFailed.DESKTOP_INIT_FAILED);
      break;
    case DESKTOP_CAPTURE_INIT_FAILED:
      notifyFailed(DesktopService.DesktopListener.DesktopRequestFailed.DESKTOP_INIT_FAILED);
      break;
    case DESKTOP_DISPLAY_INIT_FAILED:
      notifyFailed(DesktopService.DesktopListener.DesktopRequestFailed.DESKTOP_INIT_FAILED);
      break;
    case DESKTOP_NOT_IDLE:
      notifyFailed(DesktopService.DesktopListener.DesktopRequestFailed.DESKTOP_NOT_IDLE);
      break;
    case DESKTOP_CANNOT_REQUEST_SELF:
      notifyFailed(DesktopService.DesktopListener.DesktopRequestFailed.DESKTOP_CANNOT_REQUEST_SELF);
      break;
    case DESKTOP_REMOTE_USER_OFFLINE:
      notifyFailed(DesktopService.DesktopListener.DesktopRequestFailed.DESKTOP_REMOTE_USER_OFFLINE);
      break;
    case DESKTOP_REMOTE_RESPOND_TIMEOUT:
      notifyFailed(DesktopService.DesktopListener.DesktopRequestFailed.DESKTOP_REMOTE_USER_RESPOND_TIMEOUT);
      break;
    case DESKTOP_REMOTE_BUSY:
      notifyFailed(DesktopService.DesktopListener.DesktopRequestFailed.DESKTOP_REMOTE_USER_BUSY);
      break;
    case DESKTOP_REMOTE_CONNECT_FAILED:
      notifyFailed(DesktopService.DesktopListener.DesktopRequestFailed.DESKTOP_REMOTE_USER_BUILD_FAILED);
      break;
    case DESKTOP_REMOTE_REJECT:
      notifyFailed(DesktopService.DesktopListener.DesktopRequestFailed.DESKTOP_REMOTE_USER_REJECT);
      break;
    case DESKTOP_REMOTE_INIT_FAILED:
      notifyFailed(DesktopService.DesktopListener.DesktopRequestFailed.DESKTOP_REMOTE_USER_BUILD_FAILED);
      break;
    case DESKTOP_RESPOND_TIMEOUT:
      // Respond timeout releases, then posts onRespondTimeout rather than a failure reason.
      this.service.outer.releaseService((short)1935);
      this.service.outer.handler.post(new Runnable()
      {
        public void run()
        {
          if (service.desktopListener != null)
            service.desktopListener.onRespondTimeout();
        }
      });
      break;
    case DESKTOP_REMOTE_LOGIN_FAILED:
      notifyFailed(DesktopService.DesktopListener.DesktopRequestFailed.DESKTOP_REMOTE_USER_BUILD_FAILED);
      break;
    // Errors not listed produce only the log line above.
    default:
      break;
    }
  }

  /**
   * Releases unconditionally before posting, whatever the reason and whether or not a listener
   * exists; the listener is checked only when the runnable runs.
   */
  private void notifyFailed(final DesktopService.DesktopListener.DesktopRequestFailed paramDesktopRequestFailed)
  {
    this.service.outer.Logd("desktop onFailed " + paramDesktopRequestFailed);
    this.service.outer.releaseService((short)1935);
    this.service.outer.handler.post(new Runnable()
    {
      public void run()
      {
        if (service.desktopListener != null)
          service.desktopListener.onRequestFailed(paramDesktopRequestFailed);
      }
    });
  }

  @Override
  public void onDesktopException()
  {
    this.service.outer.Logd("desktop onDesktopException ");
    // Releases first, then posts onDisconnected, checking the listener only when the runnable
    // runs.
    this.service.outer.releaseService((short)1935);
    this.service.outer.handler.post(new Runnable()
    {
      public void run()
      {
        if (service.desktopListener != null)
          service.desktopListener.onDisconnected();
      }
    });
  }

  @Override
  public void onGraphicToggle(final boolean paramBoolean)
  {
    this.service.outer.Logd("desktop onGraphicToggle " + paramBoolean);
    // The pause listener receives the inverse flag: a toggle of true is reported as paused false,
    // and false as paused true.
    this.service.outer.handler.post(new Runnable()
    {
      public void run()
      {
        if (service.pauseListener != null)
          service.pauseListener.onPausedStatus(!paramBoolean);
      }
    });
  }

  @Override
  public void onGraffitiToggle(final boolean paramBoolean)
  {
    this.service.outer.Logd("desktop onGraffitiToggle " + paramBoolean);
    // The graffiti listener gets the toggle value as its first argument, with the second always
    // true.
    this.service.outer.handler.post(new Runnable()
    {
      public void run()
      {
        if (service.graffitiListener != null)
          service.graffitiListener.onCompleted(paramBoolean, true);
      }
    });
  }

  @Override
  public void onToggleDefinitionSuccessed(DesktopMode paramDesktopMode)
  {
    // Definition changes are only logged; no listener is told.
    this.service.outer.Logd("desktop onToggleDefinitionSuccessed " + paramDesktopMode);
  }

  @Override
  public void onRemoteExit()
  {
    this.service.outer.Logd("desktop onRemoteExit");
    // Remote exit follows the same release-then-post order as onDesktopException, posting onExit
    // instead.
    this.service.outer.releaseService((short)1935);
    this.service.outer.handler.post(new Runnable()
    {
      public void run()
      {
        if (service.desktopListener != null)
          service.desktopListener.onExit();
      }
    });
  }
}
