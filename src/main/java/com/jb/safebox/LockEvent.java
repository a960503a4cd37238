package com.jb.safebox;

/**
 * Posted to lock the app; LauncherActivity finishes when it receives it.
 */
public class LockEvent {



}
