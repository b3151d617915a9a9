/*
 * Glide model loader that turns a GlideUrl into an OkHttpStreamFetcher. Glide calls Factory.build
 * to get a loader holding the factory's call factory and user agent. It then asks that loader for
 * a fetcher per request, and width and height play no part.
 */
package ru.truba.touchgallery.integration;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkHttpUrlLoader implements ModelLoader {

    /**
     * The factory for {@link OkHttpUrlLoader}s.
     */

    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {

        /**
         * Lazily created OkHttpClient shared by every Factory built with the no-argument
         * constructor; volatile for the double-checked initialisation below.
         */
        private static volatile Call.Factory defaultCallFactory;

        private Call.Factory callFactory;
        private String userAgent;

        /**
         * Constructor for a new Factory that runs requests using a static singleton client.
         */
        public Factory() {
            // Leaves userAgent null, so fetchers pass the GlideUrl headers through unchanged.
            this(getDefaultCallFactory());
        }

        /**
         * Constructor for a new Factory that runs requests using given client.
         *
         * @param client this is typically an instance of {@code OkHttpClient}.
         */
        public Factory(Call.Factory client) {
            // userAgent stays null here as well.
            this.callFactory = client;
        }

        public Factory(Call.Factory client, String defaultUserAgent) {
            this.callFactory = client;
            this.userAgent = defaultUserAgent;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory multiFactory) {
            // A new loader for each build call; all loaders from one Factory share its call
            // factory and user agent.
            return new OkHttpUrlLoader(callFactory, userAgent);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }

        private static Call.Factory getDefaultCallFactory() {
            // The unsynchronized read skips the lock once the client is set. The second check
            // inside the lock stops two threads that both saw null from creating two clients.
            if (defaultCallFactory == null) {
                synchronized (Factory.class) {
                    if (defaultCallFactory == null) {
                        defaultCallFactory = new OkHttpClient();
                    }
                }
            }

            return defaultCallFactory;
        }

    }

    private final Call.Factory callFactory;
    private String userAgent;

    public OkHttpUrlLoader(Call.Factory client, String userAgent) {
        callFactory = client;
        this.userAgent = userAgent;
    }

    @Override
    public DataFetcher getResourceFetcher(Object model, int width, int height) {
        // The model must be a GlideUrl; any other type throws ClassCastException at this cast.
        return buildFetcher((GlideUrl) model, width, height);
    }

    public DataFetcher<InputStream> buildFetcher(GlideUrl model, int width, int height) {
        return new OkHttpStreamFetcher(callFactory, model, userAgent);
    }

}
