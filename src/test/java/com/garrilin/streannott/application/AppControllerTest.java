package com.garrilin.streannott.application;

import static org.junit.Assert.assertEquals;

import com.garrilin.streannott.host.AppTestRunner;
import com.garrilin.streannott.util.UrlHandler;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class AppControllerTest {

    // the server's URLs: a trailing "/" is added where missing, the ad URL ends in "?", and the
    // main API is rebuilt on the new base
    @Test
    public void serverUrlSettersNormaliseAndTakeEffect() {
        AppController.setServerBaseUrl("http://127.0.0.1:8089/api");
        AppController.setLoadbalancerUrl("http://127.0.0.1:8089/lb/");
        AppController.setInsideAdUrl("http://127.0.0.1:8089/insidead");
        assertEquals("http://127.0.0.1:8089/api/", UrlHandler.getBaseUrl());
        assertEquals("http://127.0.0.1:8089/lb/", UrlHandler.getLoadbalancerUrl());
        assertEquals("http://127.0.0.1:8089/insidead?", AppController.getInsideAdUrl());
        AppController.setInsideAdUrl("http://127.0.0.1:8089/insidead?");
        assertEquals("http://127.0.0.1:8089/insidead?", AppController.getInsideAdUrl());
    }
}
