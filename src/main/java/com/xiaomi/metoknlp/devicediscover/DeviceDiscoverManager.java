/*
 * Runs a local-network discovery in stages, with state going 0 to 4 by one step for each
 * advanceState call. init stores the context and starts the scanner with its listener. Stage 0
 * records device and network info and starts a probe, whose ip map comes back through
 * DiscoverHandler into processIpMap. Later stages fetch the real ip from the configured server. At
 * stage 4 the report is turned into JSON and handed to the context, which must implement
 * ResultCallback. DiscoverHandler calls in while holding lock, and it can reset state to 0.
 */
package com.xiaomi.metoknlp.devicediscover;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.xiaomi.metoknlp.MetokConfig;
import com.xiaomi.metoknlp.ResultCallback;
import com.xiaomi.metoknlp.util.SystemInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class DeviceDiscoverManager {

    private static DeviceDiscoverManager instance;
    private Context context;
    private Scanner scanner;
    private DiscoverListener listener;

    Object lock = new Object();
    int state = 0;
    Reporter reporter;
    Handler handler;
    IpTask ipTask;
    private static String baseUrl;

    /**
     * The instance is created on the first call; the constructor is public, so other instances can
     * also exist.
     */
    public static DeviceDiscoverManager getInstance() {
        if (instance == null)
            instance = new DeviceDiscoverManager();
        return instance;
    }

    public DeviceDiscoverManager() {
        reporter = new Reporter();
        handler = new DiscoverHandler(this);
    }

    /**
     * Example: with the map {wifi ip: A, gateway ip: R, other ip: B}, A becomes the local device,
     * the gateway entry is removed, and devices become [A, B]. The wifi entry stays in the list. A
     * map that held only the gateway would be empty, and the state would not advance.
     */
    void processIpMap(HashMap<String, String> ipMap) {
        if (ipMap == null)
            return;
        String wifiIp = NetworkUtil.getWifiIp(context);
        if (reporter != null && wifiIp != null) {
            reporter.setWifiIp(wifiIp);
            if (ipMap.containsKey(wifiIp))
                reporter.setLocalDevice(ipMap.get(wifiIp));
        }
        String gatewayIp = NetworkUtil.getGatewayIp(context);
        if (gatewayIp != null && ipMap.containsKey(gatewayIp))
            ipMap.remove(gatewayIp);
        if (reporter != null && ipMap.size() > 0) {
            reporter.setDevices(new ArrayList<String>(ipMap.values()));
            advanceState();
        }
    }

    private void startProbe() {
        // The probe is given the manager's handler, so its results can come back on it.
        ProbeSender.send(context, handler, 0);
    }

    private void reportDeviceInfo() {
        String networkType = NetworkUtil.getNetworkType(context);
        String ip = NetworkUtil.getIpAddress(context, 2);
        String localIp = NetworkUtil.getIpAddress(context, 1);
        // If any of the three values is missing, nothing is recorded, but advanceState still goes
        // on to start the probe.
        if (networkType == null || ip == null || localIp == null)
            return;
        // The chain reads listener, so init must have run before this and release must not have
        // run yet; otherwise a NullPointerException is thrown.
        if (reporter != null)
            reporter
                    .setModel(android.os.Build.MODEL)
                    .setSystemVersion(SystemInfo.getVersion())
                    .setNetworkType(networkType)
                    .setIp(ip)
                    .setLocalIp(localIp)
                    .setScanInfo(listener.getScanInfo())
                    .setScanStats(listener.getScanStats());
    }

    private void restartDiscovery() {
        // From state 2, this call runs straight to fetchRealIp, so one call made in state 1 ends
        // in state 3.
        advanceState();
    }

    private void reportResult() {
        if (state == 4) {
            if (reporter != null) {
                String res = reporter.getReport().toJson().toString();
                // If the context does not implement ResultCallback, the cast throws a
                // ClassCastException.
                ResultCallback cb = (ResultCallback) context;
                cb.onResult(res);
            }
        }
    }

    private void fetchRealIp() {
        ipTask = new IpTask(this);
        baseUrl = MetokConfig.getInstance().getServerUrl();
        // The real-ip path is added to the configured server url, and the task is kept in ipTask
        // so stage 3 or a restart can cancel it.
        StringBuffer buffer = new StringBuffer(baseUrl);
        buffer.append("/api/v2/realip");
        String url = buffer.toString();
        ipTask.execute(url);
    }

    public void init(Context context) {
        this.context = context;
        listener = new DiscoverListener(this);

        scanner = new Scanner(context);
        scanner.start();
        scanner.setListener(listener);
    }

    public void release() {
        if (scanner != null) {
            scanner.stop();
            scanner.destroy();
            scanner = null;
        }
        listener = null;
    }

    // Moves to the next stage of the discovery, one stage per call.
    void advanceState() {
        // While the config is disabled, every call does nothing and the state stays where it is.
        if (!MetokConfig.getInstance().isEnabled())
            return;
        switch (state) {
            case 0: {
                state = 1;
                reportDeviceInfo();
                if (reporter != null)
                    startProbe();
                break;
            }
            case 1: {
                state = 2;
                restartDiscovery();
                break;
            }
            case 2: {
                state = 3;
                fetchRealIp();
                break;
            }
            case 3: {
                state = 4;
                // ipTask is assumed to be set here, since only fetchRealIp moves the state to 3.
                ipTask.cancel(true);
                ipTask = null;
                reportResult();
                break;
            }
        }
    }

    public void stopScan() {
        if (scanner != null) {
            scanner.stopScan();
        }
    }
}
