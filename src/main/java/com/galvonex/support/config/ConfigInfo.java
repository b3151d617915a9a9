package com.galvonex.support.config;

/**
 * Description：远程服务器的配置信息
 */

public class ConfigInfo {
    public String version = "";//配置文件的版本
    public String location = "";//配置文件的保存名称
}
