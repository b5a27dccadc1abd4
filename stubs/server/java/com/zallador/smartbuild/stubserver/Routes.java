// Backend stand-in (stubs/server): the app's own backend cannot be had; this serves its API for tests and the start.
package com.zallador.smartbuild.stubserver;

/**
 * One module of routes: registers its routes on the server. StubServer.registerModules() has
 * one line per module.
 */
public interface Routes {
    void register(StubServer s);
}
