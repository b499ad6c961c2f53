// Stand-in for the Baidu location SDK (not served by any registry): start() reports, on the main
// thread, the position that the system property anteater.location gives as "lat,lng"
// (default 39.9087,116.3975), to every registered listener.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * The option given to setLocOption is never read: the position is reported once per start
     * whatever its scan span or coordinate type, where the SDK keeps reporting at the scan span.
     */
    public void start() {
        started = true;
        String[] position = System.getProperty("anteater.location", "39.9087,116.3975").split(",");
        final BDLocation location = new BDLocation(Double.parseDouble(position[0].trim()), Double.parseDouble(position[1].trim()));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    if (started) listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
