/*
 * Receives signalling-channel callbacks and routes them into the session manager. Data frames and
 * peer events go to its signal handler, channel status and login results become a login success, a
 * login failure or a signal disconnect, and an already-started notice is posted to the login
 * listener.
 */
package com.zalnolio.a2a.sdk.session;

import com.zalnolio.framework.signal.SignalListener;

class SignalSessionCallback
  implements SignalListener.SessionCallback
{
  final SessionManager outer;

  SignalSessionCallback(SessionManager parama)
  {
    this.outer = parama;
  }

  @Override
  public void onData(short paramShort, byte[] paramArrayOfByte)
  {
    // The short message type is widened to int with sign extension, so a type of -1 arrives as -1,
    // not 65535.
    this.outer.getSignalHandler().handleData((int) paramShort, paramArrayOfByte);
  }

  @Override
  public void onStatusChanged(SignalListener.ChannelStatus paramChannelStatus)
  {
    this.outer.logStatus("SignalManager notify type=>" + paramChannelStatus);
    // Any status not listed is logged and treated as a login failure, not ignored.
    switch (paramChannelStatus) {
    case OBTAIN_CERT_FAILED:
    case OBTAIN_ACCESS_TOKEN_FAILED:
    case CONNECT_FAILED:
      this.outer.onLoginFailed();
      break;
    case KICK_OFF:
    case OFFSITE_LOGIN:
    case DISCONNECTED:
      this.outer.onSignalDisconnected();
      break;
    default:
      this.outer.logStatus("SignalManager onNotify unknown type =>" + paramChannelStatus);
      this.outer.onLoginFailed();
      break;
    }
  }

  @Override
  public void onLoginResult(SignalListener.LoginResult paramLoginResult)
  {
    this.outer.Logd("SignalManager onLoginResult result=>" + paramLoginResult);
    // Unknown results also count as failures, so only SUCCESS reaches onLoginSuccess.
    switch (paramLoginResult) {
    case FAILED:
    case APP_VALIDATION_FAILED:
    case ACCESS_TOKEN_INVALID:
      this.outer.onLoginFailed();
      break;
    case SUCCESS:
      this.outer.onLoginSuccess();
      break;
    default:
      this.outer.logStatus("SignalManager onLoginResult unknown result =>" + paramLoginResult);
      this.outer.onLoginFailed();
      break;
    }
  }

  @Override
  public void onPeerEvent(String paramString1, String paramString2, boolean paramBoolean)
  {
    this.outer.getSignalHandler().handlePeerEvent(paramString1, paramString2, paramBoolean);
  }

  @Override
  public void onAlreadyStart()
  {
    this.outer.Logd("startLogin onAlreadyStart");
    if (this.outer.loginListener != null)
      this.outer.handler.post(new Runnable()
      {
        public void run()
        {
          outer.loginListener.onAlreadyStart();
        }
      });
  }
}
