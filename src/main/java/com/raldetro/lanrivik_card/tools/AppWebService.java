package com.raldetro.lanrivik_card.tools;

import android.content.Context;

import com.yanzhenjie.andserver.AndServer;
import com.yanzhenjie.andserver.Server;

import java.util.concurrent.TimeUnit;

public class AppWebService {

    private static AppWebService appWebService;
    private Server server;

    public static final String LOCAL_HOST = "http://127.0.0.1";

    public String getLocalServerUrl() {
        return LOCAL_HOST + ":" + server.getPort() + "/";
    }

    /**
     * Lazily created singleton, so only the first caller's context is used to build the server.
     */
    public static AppWebService getInstance(Context context) {
        if (appWebService == null) {
            appWebService = new AppWebService(context);
        }
        return appWebService;
    }

    private AppWebService(Context context) {
        if (server == null) {
            server = AndServer.webServer(context)
                       .port(0)
                       .timeout(10, TimeUnit.SECONDS)
                    .build();
            server.startup();
        }
    }

}
