/*
 * A checked exception whose three constructors only pass message and cause through to Exception.
 */
package com.ai.appframe2.privilege;

/**
 * A failed login or logout.
 */
public class LoginException extends Exception {
  public LoginException() {
    super();
  }

  public LoginException(String msg) {
    super(msg);
  }

  public LoginException(String msg, Throwable cause) {
    super(msg, cause);
  }
}
