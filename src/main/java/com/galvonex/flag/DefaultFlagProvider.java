package com.galvonex.flag;

import com.download.task.FlagProvider;
import com.galvonex.logsdk.LogSdk2;

/**
 * Download timing logs follow the app's debug log switch.
 */
public class DefaultFlagProvider implements FlagProvider {

    @Override
    public boolean isEnabled() {
        return LogSdk2.DEBUG;
    }
}
