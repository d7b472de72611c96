/*
 * Keeps app objects in a disk-backed object cache through one shared instance: it writes the
 * customer and settings and reads back the driver, the customer and alias results. init must run
 * with a Context before any other call, because every read, write and clear goes through the cache
 * it creates there. If creating that cache throws an IOException, the exception is printed and the
 * cache stays null.
 */
package com.lordedex.platform.util;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.iainconnor.objectcache.DiskCache;
import com.lordedex.platform.model.Customer;
import com.lordedex.platform.model.Driver;
import com.lordedex.platform.model.api.AliasResult;
import com.lordedex.platform.model.api.Settings;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Cache Store Class
 *
 */
public class CacheManager {

    private static CacheManager instance = null;
    private com.iainconnor.objectcache.CacheManager cache = null;

    private CacheManager() {
    }

    public void init(Context ctx) {
        // Entries live in a "lordedex" folder under the app's cache directory.
        String cachePath = ctx.getCacheDir().getPath();
        // Entries sit in a "lordedex" folder under the app cache dir, which Android may clear when
        // storage runs low.
        File cacheDirectory = new File(cachePath + File.separator + "lordedex");
        try {
            cache = com.iainconnor.objectcache.CacheManager.getInstance(new DiskCache(cacheDirectory, 46, 10*1024*1024));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on the first call; init still has to be called on it separately.
     */
    public static CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    public void saveCustomer(Customer customer){
        // Removes the old entry before writing, so the key holds only the newest customer.
        cache.unset("customer");
        cache.put("customer", customer);
    }

    public void saveSettings(Settings settings){
        cache.unset("settings");
        cache.put("settings", settings);
    }

    public Driver getDriver(){
        // The TypeToken gives the full type the cache uses to rebuild the stored object.
        Type listType = new TypeToken<Driver>(){}.getType();
        return (Driver) cache.get("driver", Driver.class, listType);
    }

    public Customer getCustomer(){
        Type listType = new TypeToken<Customer>(){}.getType();
        return (Customer) cache.get("customer", Customer.class, listType);
    }

    public ArrayList<AliasResult> getAliasResults(){
        Type listType = new TypeToken<List<AliasResult>>(){}.getType();
        ArrayList<AliasResult> totals = (ArrayList<AliasResult>) cache.get("aliasResults", AliasResult.class, listType);
        // A null result from the cache becomes an empty list, so callers can iterate without a
        // null check.
        if(totals == null){
            totals = new ArrayList<AliasResult>();
        }
        return totals;
    }

    public void clear() {
        try {
            cache.clear();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
