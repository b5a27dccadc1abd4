// Backend stand-in (stubs/server): the app's own backend cannot be had; this serves its API for tests and the start.
package com.zallador.smartbuild.stubserver;

/**
 * Answers one route from the request and the server's store.
 */
public interface Handler {
    Reply handle(Req req) throws Exception;
}
