package com.dorrarex.SDK;

import android.content.Context;

/**
 * Supplies the device id sent as googlePlayID: the advertising id that Google Play services give
 * when the app carries them, saved for later runs.
 */
class DeviceIdProvider {
    enum IdType {
        ADVERTISING_ID
    }

    private final IdType idType;
    private volatile String id;
    private DeviceInfoStore store;

    DeviceIdProvider(IdType idType) {
        this.idType = idType;
    }

    IdType getIdType() {
        return idType;
    }

    /**
     * The fetched id, else the one an earlier run saved, else null.
     */
    String getId() {
        if (id != null) {
            return id;
        }
        return store == null ? null : store.getDeviceId();
    }

    /**
     * Play services may not be asked on the main thread, so async asks on a new one. Without
     * them the id stays as it was.
     */
    void fetch(final Context context, final DeviceInfoStore store, boolean async) {
        this.store = store;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                    Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
                    String fetched = (String) info.getClass().getMethod("getId").invoke(info);
                    if (fetched != null) {
                        id = fetched;
                        store.setDeviceId(fetched);
                    }
                } catch (Exception | LinkageError e) {
                    Logger.info("Dorrarex", "advertising id unavailable: " + e);
                }
            }
        };
        if (async) {
            Thread thread = new Thread(task);
            thread.setName("advertisingIdRequest");
            thread.start();
        } else {
            task.run();
        }
    }
}
