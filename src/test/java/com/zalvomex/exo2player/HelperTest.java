/*
 * Checks Helper.resolveURL against a JDK HttpServer on a free local port: /a answers 301 to /b, /b
 * answers 307 to /c and /c answers 200, so the whole chain must end at /c, while /gone answers 404
 * and must come back unchanged.
 */
package com.zalvomex.exo2player;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;

public class HelperTest {

    // resolveURL follows a chain of redirects itself and returns the URL that answers 200
    @Test
    public void resolveURLFollowsRedirects() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build the base
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Location is relative and -1 means no body, so resolveURL has to resolve /b against the
        // current URL.
        server.createContext("/a", e -> { e.getResponseHeaders().add("Location", "/b"); e.sendResponseHeaders(301, -1); e.close(); });
        server.createContext("/b", e -> { e.getResponseHeaders().add("Location", "/c"); e.sendResponseHeaders(307, -1); e.close(); });
        server.createContext("/c", e -> { e.sendResponseHeaders(200, -1); e.close(); });
        server.createContext("/gone", e -> { e.sendResponseHeaders(404, -1); e.close(); });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            assertEquals(base + "/c", Helper.resolveURL(base + "/a"));
            // any other status gives the input back
            assertEquals(base + "/gone", Helper.resolveURL(base + "/gone"));
        } finally {
            // Stops at once, with no delay, even when an assertion failed.
            server.stop(0);
        }
    }
}
