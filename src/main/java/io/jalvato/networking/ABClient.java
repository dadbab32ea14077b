/*
 * Declares a client that turns an ABRequest into an ABResponse and may throw.
 */
package io.jalvato.networking;

interface ABClient {
    ABResponse call(ABRequest request) throws Exception;
}
