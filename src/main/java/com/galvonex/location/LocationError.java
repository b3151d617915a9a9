package com.galvonex.location;

/**
 * 定位失败的原因。
 */
public enum LocationError {
    /** 没有定位权限 */
    NO_PERMISSION,
    /** 定位服务未开启 */
    PROVIDER_DISABLED,
    /** 超时未得到位置 */
    TIMEOUT
}
