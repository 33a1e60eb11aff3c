package com.valrebex.lock.book.password.secret;

import org.junit.rules.ExternalResource;

import java.io.IOException;

import standin.ApiServer;

/** Test helper: a loopback ApiServer for each test, with the app's server setting pointed at it. */
public class ApiServerRule extends ExternalResource {

    private ApiServer api;

    @Override
    protected void before() throws IOException {
        // Port 0 lets the system pick a free port; baseUrl includes it.
        api = ApiServer.start(0);
        // Set before each test, so the app talks to this test's server.
        System.setProperty("diary.api.url", api.baseUrl());
    }

    @Override
    protected void after() {
        stop();
    }

    public String baseUrl() {
        return api.baseUrl();
    }

    /** The password-reset code the server mailed to this address. */
    public String mailedCode(String email) {
        return api.mailedCode(email);
    }

    /**
     * Public, so a test can stop the server early and see how the app behaves with it gone.
     */
    public void stop() {
        api.stop();
    }
}
