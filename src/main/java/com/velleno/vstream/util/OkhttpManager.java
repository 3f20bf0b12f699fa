/*
 * Builds one shared OkHttpClient with 15-second connect, read and write timeouts and a cookie jar
 * held in memory and keyed by host name. Each reply adds its cookies to cookieStore or replaces
 * matching ones. Each request gets back every cookie stored for its exact host, with no check of
 * path or expiry. The cookies last only as long as the process.
 */
package com.velleno.vstream.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * The one OkHttp client of the app, with its cookies kept per host.
 */
public class OkhttpManager {

    /**
     * The jar locks on this map for every read and write, because OkHttp can call it from several
     * threads at once.
     */
    public static final HashMap<String, List<Cookie>> cookieStore = new HashMap<String, List<Cookie>>();

    public static final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .cookieJar(new CookieJar() {
                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                    synchronized (cookieStore) {
                        List<Cookie> stored = cookieStore.get(url.host());
                        // A new list is built instead of editing the stored one, so a list already
                        // handed to a request by loadForRequest does not change under it.
                        List<Cookie> merged = new ArrayList<Cookie>();
                        if (stored != null) {
                            for (Cookie old : stored) {
                                boolean replaced = false;
                                for (Cookie c : cookies) {
                                    // A stored cookie is dropped when the reply carries one with
                                    // the same name, domain and path; e.g. stored sid and lang
                                    // plus a new sid leave lang, then the new sid.
                                    if (c.name().equals(old.name()) && c.domain().equals(old.domain())
                                            && c.path().equals(old.path())) {
                                        replaced = true;
                                        break;
                                    }
                                }
                                if (!replaced) {
                                    merged.add(old);
                                }
                            }
                        }
                        merged.addAll(cookies);
                        cookieStore.put(url.host(), merged);
                    }
                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    synchronized (cookieStore) {
                        List<Cookie> cookies = cookieStore.get(url.host());
                        // A host with no cookies gets a new empty list.
                        return cookies != null ? cookies : new ArrayList<Cookie>();
                    }
                }
            })
            .build();
}
