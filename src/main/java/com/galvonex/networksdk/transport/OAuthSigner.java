/*
 * OAuth consumer for OkHttp signing, built from SdkConfig's consumer key and secret, which are
 * read once at construction. Its timestamps are server-adjusted seconds, e.g. 12,345,678 ms gives
 * "12345", so device clock drift does not break signatures.
 */
package com.galvonex.networksdk.transport;

import com.galvonex.networksdk.SdkConfig;

import se.akerfeldt.okhttp.signpost.OkHttpOAuthConsumer;

/**
 * Description: oauth签名
 */
public class OAuthSigner extends OkHttpOAuthConsumer {

    public OAuthSigner() {
        super(SdkConfig.getInstance().getConsumerKey(), SdkConfig.getInstance().getConsumerSecret());
    }

    @Override
    protected String generateTimestamp() {
        return Long.toString(SdkConfig.getInstance().getServerTime() / 1000);
    }
}
