package com.jb.safebox;

/**
 * Twin of EventMessages.ShutdownEvent, which is the lock event LauncherActivity receives.
 */
public class LockEvent {



}
