/*
 * Carries a server answer's body text, which callbacks parse as JSON.
 */
package io.jalvato.networking;

public class ABResponse {

    public String body;
}
