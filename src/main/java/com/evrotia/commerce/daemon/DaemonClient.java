/*
 * A lazily created shared instance holds the configuration given to init, and start reads the
 * current process name from /proc and hands control to a strategy chosen for the device. That name
 * selects one of three entry points: the process named in the persistent configuration, the one
 * named in the daemon configuration, or any other process. Startup stops early, after logging,
 * when init was never called, when the stored "permitted" flag is false, or when DaemonSupport
 * reports the device as unsupported. So init must run before start.
 */
package com.evrotia.commerce.daemon;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.evrotia.commerce.daemon.log.DaemonLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class DaemonClient {

    private static DaemonClient instance;

    private DaemonConfigurations configurations;
    /**
     * Kept as a field so that getProcessName can open it and closeReader can close it once
     * initDaemon has started the strategy.
     */
    private BufferedReader reader;
    
    /**
     * Creates the instance on the first call and returns that same one on every later call.
     */
    public static DaemonClient getInstance() {
        if (instance == null) {
            instance = new DaemonClient();
        }
        return instance;
    }

    public void init(DaemonConfigurations configurations) {
        this.configurations = configurations;

        if (DaemonLog.enabled) {
            // With logging enabled, both persistentConfig and daemonConfig must be non-null here,
            // because toString is called on each.
            DaemonLog.debug("Daemon", String.format("DaemonClient::init-->{persistent:%s}, {daemon:%s}",
                    configurations.persistentConfig.toString(), configurations.daemonConfig.toString()));
        }
    }

    public void enableDebug() {
        DaemonLog.enabled = true;
    }

    /**
     * Returns null until init has supplied a configuration that has a persistent part.
     */
    public String getServiceName() {
        return configurations != null && configurations.persistentConfig != null ?
                configurations.persistentConfig.serviceName:null;
    }

    public void start(Context context) {
        initDaemon(context);
    }

    private void initDaemon(Context context) {
        DaemonLog.log("Daemon", "DaemonClient::initDaemon-->enter");
        if (null == configurations){
            DaemonLog.log("Daemon", "DaemonClient::initDaemon-->exit, mConfigurations == null");
            return;
        }
        // Reads a stored flag that defaults to true, so startup goes ahead unless the flag was
        // explicitly written as false.
        if (!isDaemonPermitted(context)){
            DaemonLog.log("Daemon", "DaemonClient::initDaemon-->exit, isDaemonPermitting == false");
            return;
        }
        if (DaemonSupport.isNotSupportDaemon()){
            DaemonLog.log("Daemon", "DaemonClient::initDaemon-->exit, isNotSupportDaemon == true"
                    + ", fingerprint:" + android.os.Build.FINGERPRINT);
            return;
        }
        String processName = getProcessName();
        String pkgName = context.getPackageName();
        if (DaemonLog.enabled){
            DaemonLog.log("Daemon", "DaemonClient::initDaemon-->processName:" + processName
                    + ", pkgName:" + pkgName);
        }

        DaemonStrategy strategy = DaemonStrategy.StrategyFetcher.fetchStrategy();
        strategy.setProcessName(processName);
        // The persistent name is tested first, so if both configurations name the same process,
        // startPersistent wins.
        if (processName.equals(configurations.persistentConfig.processName)) {
            strategy.startPersistent(context, configurations);
        } else if (processName.equals(configurations.daemonConfig.processName)) {
            strategy.startDaemon(context, configurations);
        } else {
            strategy.startDefault(context);
        }
        // Closed only after the strategy call returns; the reader opened by getProcessName stays
        // open until then.
        closeReader();
    }

    private String getProcessName(){
        String processName = null;
        try {
            // /proc/<pid>/cmdline holds the process name padded with NUL characters; readLine
            // reads up to a newline or end of file.
            File file = new File("/proc/" + android.os.Process.myPid() + "/cmdline");
            reader = new BufferedReader(new FileReader(file));
            processName = reader.readLine();
        } catch (Exception e){
            e.printStackTrace();
        }
        // trim drops the trailing NULs, since String.trim strips every character at or below
        // U+0020. For example, "name\0\0" becomes "name". It returns null if the read failed.
        return null != processName ? processName.trim():processName;
    }

    private void closeReader(){
        if (null != reader){
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reset to null so that a second closeReader call does nothing.
            reader = null;
        }
    }

    private boolean isDaemonPermitted(Context context){
        SharedPreferences sp = context.getSharedPreferences("d_permit",Context.MODE_PRIVATE);
        return sp.getBoolean("permitted",true);
    }
}
