/*
 * Registers this instance as the process-wide default Authenticator on init, then answers
 * credential challenges from the user-info part of the requesting URL, split at the colon into
 * user name and password.
 */
package it.obderix.sealux.helpers.httpauthenticator;

import it.obderix.sealux.helpers.ArcaManager;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

public class HttpAuthenticatorManager extends Authenticator implements ArcaManager {
    @Override
    public void init() {
        Authenticator.setDefault(this);
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        String user = getRequestingURL().getUserInfo();
        if(user != null) {
            String[] data = user.split(":");
            // Credentials come only from exactly two parts: "user" or "a:b:c" gives null, which
            // declines the challenge, and so does "user:", since split drops the trailing empty
            // string.
            if(data.length == 2)
                return new PasswordAuthentication(data[0], data[1].toCharArray());
        }
        return null;
    }

    @Override
    public void deinit() {}
}
