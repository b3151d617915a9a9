/*
 * Supplies the on/off flag that DownloadConfig copies into TimingLogger's logging switch.
 */
package com.download.task;

public interface FlagProvider {
    boolean isEnabled();
}
