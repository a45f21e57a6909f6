package com.zalnolio.a2a.sdk.session;

/**
 * The session A2ASDK runs on (SessionFactory makes it).
 */
public class Session extends SessionManager {
}
