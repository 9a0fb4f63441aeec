package com.raldetro.lanrivik_card.tools;

import android.content.Context;

import com.yanzhenjie.andserver.AndServer;
import com.yanzhenjie.andserver.Server;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AppWebService {

    private static AppWebService appWebService;
    private Server server;
    private final List<Runnable> whenRunning = new ArrayList<>();

    public static final String LOCAL_HOST = "http://127.0.0.1";

    public String getLocalServerUrl() {
        return LOCAL_HOST + ":" + server.getPort() + "/";
    }

    /**
     * Runs the action on the main thread once the server runs (at once if it does): its address is known only then.
     */
    public void whenRunning(Runnable action) {
        if (server.isRunning()) {
            action.run();
        } else {
            whenRunning.add(action);
        }
    }

    public static AppWebService getInstance(Context context) {
        if (appWebService == null) {
            // Only the context of the first call is used to build the server; contexts passed
            // later are ignored.
            appWebService = new AppWebService(context);
        }
        return appWebService;
    }

    private AppWebService(Context context) {
        if (server == null) {
            // Port 0 asks the system for a free port, so the real port is known only from
            // server.getPort() once the server has started.
            server = AndServer.webServer(context)
                       .port(0)
                       .timeout(10, TimeUnit.SECONDS)
                       .listener(new Server.ServerListener() {
                           @Override
                           public void onStarted() {
                               whenRunning.forEach(Runnable::run);
                               whenRunning.clear();
                           }

                           @Override
                           public void onStopped() {
                           }

                           @Override
                           public void onException(Exception e) {
                               e.printStackTrace();
                           }
                       })
                    .build();
            server.startup();
        }
    }

}
