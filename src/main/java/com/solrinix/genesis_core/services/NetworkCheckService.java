/*
 * Polls every five seconds, on one background thread, whether the device has a network and the
 * session's server connection answers. A missing connection counts as unreachable. Each result
 * goes out as the boolean extra server_reachable on the network_status broadcast. Polling starts
 * on the first start command and stops when the service is destroyed.
 */
package com.solrinix.genesis_core.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solrinix.genesis_core.control.CloudConnection;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.Utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class NetworkCheckService extends Service {
    private ScheduledExecutorService checker;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated start commands reuse the running poller, so there is only ever one schedule.
        if (checker == null) {
            checker = Executors.newSingleThreadScheduledExecutor();
            checker.scheduleWithFixedDelay(this::Check, 0, 5, TimeUnit.SECONDS);
        }
        return START_NOT_STICKY;
    }

    private void Check() {
        CloudConnection server = GLOBAL_SESSION.connection;
        boolean reachable = Utils.isNetworkConnected(this) && server != null && server.IsReachable();
        sendBroadcast(new Intent("network_status").putExtra("server_reachable", reachable));
    }

    @Override
    public void onDestroy() {
        if (checker != null) checker.shutdownNow();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
