/*
 * Starts the network check service with a fresh server connection and collects the network_status
 * broadcasts it sends. It checks that exactly one arrives before the service is destroyed.
 */
package com.solrinix.genesis_core.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.solrinix.genesis_core.control.CloudConnection;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkCheckServiceTest {
    @Test
    public void sendsNetworkStatusWhileRunning() throws InterruptedException {
        GLOBAL_SESSION.connection = new CloudConnection();
        Application app = RuntimeEnvironment.getApplication();
        List<Boolean> received = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getBooleanExtra("server_reachable", false));
            }
        }, new IntentFilter("network_status"));
        // The service polls on its own thread, so its broadcasts arrive asynchronously.
        ServiceController<NetworkCheckService> service = Robolectric.buildService(NetworkCheckService.class).create().startCommand(0, 1);
        // Waits up to 50 rounds of 100 ms, about 5 s, draining the main looper so the receiver
        // runs, and stops at the first broadcast. The first check runs at once and the next only 5
        // s later, so exactly one is expected.
        for (int i = 0; i < 50 && received.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        service.destroy();
        GLOBAL_SESSION.connection = null;
        assertEquals(1, received.size());
    }
}
