package com.jb.safebox.processdaemon;

/**
 * <br>类描述:进程保活占位类
 */
class ProcessDaemonPlaceholder {
}
