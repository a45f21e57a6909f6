/*
 * Returns a fresh Session on every create call, with nothing cached.
 */
package com.zalnolio.a2a.sdk.session;

public class SessionFactory {

    public static Session create() {
        return new Session();
    }
}
