package com.mivorio.dev65728.app200935;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;


import java.io.File;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The host's part under Robolectric, which creates no bound or started service by itself: the real
 * AudioService and AudioCacheService are created and handed to bindService, and every service the
 * app starts is run. The feed server stand-in serves the podcast through the JVM's HTTP proxy.
 */
final class Host {
    static final File FEED = new File("stubs/test/resources/feed");

    final Application app = RuntimeEnvironment.getApplication();
    AudioService audioService;
    AudioCacheService cacheService;
    FeedServer server;

    Host() {
        // AsyncTasks run at once on the calling thread; their results reach the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        audioService = bind(AudioService.class, "com.mivorio.dev65728.app200935.audio.action.START",
                "com.mivorio.dev65728.app200935.audio.action.PLAY");
        cacheService = bind(AudioCacheService.class, "com.mivorio.dev65728.app200935.AudioCache.action.START");
    }

    /**
     * Robolectric hands a binder over per intent (action and component), so each intent the app
     * binds with is registered.
     */
    private <T extends Service> T bind(Class<T> serviceClass, String... actions) {
        T service = Robolectric.buildService(serviceClass).create().get();
        ComponentName component = new ComponentName(app, serviceClass);
        for (String action : actions) {
            Intent intent = new Intent(action, null, app, serviceClass);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.onBind(intent));
        }
        return service;
    }

    Host serve(File folder) throws IOException {
        server = FeedServer.start(folder);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return this;
    }

    void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Idles the main looper and runs the services started meanwhile, until none is left.
     */
    @SuppressWarnings("unchecked")
    void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (name.equals(AudioService.class.getName())) {
                audioService.onStartCommand(intent, 0, 1);
            } else if (name.equals(AudioCacheService.class.getName())) {
                cacheService.onStartCommand(intent, 0, 1);
            } else {
                Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(name);
                Robolectric.buildIntentService(type, intent).create().handleIntent();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
