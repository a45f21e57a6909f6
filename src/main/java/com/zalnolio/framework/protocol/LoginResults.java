/*
 * Enumerates login outcomes as numeric codes 0 to 6, each with a description; getResult returns
 * the code, and the description is stored but has no getter.
 */
package com.zalnolio.framework.protocol;

public class LoginResults {
  public enum LoginResult {
    FAILED(0, "caller login failed"), 
        
    SUCCESS(1, "caller login success"), 
        
    APP_VERIFY_FAILED(2, "app verify failed"), 
    
    UNSUPPORT_SERVICE(3, "unsupport service"), 
        
    SESSION_ALREADY_EXSIT(4, "session already exsit"), 
    
    INSUFFICIENT_BALANCE(5, "insufficient balance"), 
        
    SERVICE_PROHIBITED(6, "service prohibited"); 
    
    private LoginResult(int result, String description) {
      this.code = result;
      this.description = description;
    }

    public int getResult() {
      return code;
    }

    private int code;
    private String description;
  };
}
