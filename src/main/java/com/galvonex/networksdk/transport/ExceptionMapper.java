/*
 * Converts a low-level exception into the SDK's NetworkException hierarchy by checking its type:
 * connection failures, timeouts, certificate failures, and everything else.
 */
package com.galvonex.networksdk.transport;

import com.galvonex.networksdk.exception.ConnectionException;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.exception.ResponseParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;

/**
 * exception转化为内部自定义异常类型
 */
class ExceptionMapper {
    private Exception mException;

    public ExceptionMapper(Exception e) {
        mException = e;
    }

    public NetworkException toNetworkException() {
        NetworkException exception;
        // Checks run in order and the first match wins. The certificate branch tests the JDK
        // CertificateException, and its subclass CertificateExpiredException gets its own error
        // code.
        if (mException instanceof UnknownHostException
                || mException instanceof ConnectException) {
            //无法连接到主机
            exception = new ConnectionException(mException);
        } else if(mException instanceof SocketTimeoutException) {
        	//超时
        	exception = new ResponseParseException(mException);
        } else if (mException instanceof CertificateException) {
            //证书异常
            com.galvonex.networksdk.exception.CertificateException certException =
                    new com.galvonex.networksdk.exception.CertificateException(mException);
            exception = certException;
            if(mException instanceof CertificateExpiredException) {
            	// An expired certificate gets 1011 and any other certificate failure gets 1010, so
            	// callers can tell them apart by error code.
            	certException.setErrorCode(1011);
            } else {
            	certException.setErrorCode(1010);
            }
        } else {
            exception = new NetworkException(mException);
        }
        return exception;
    }
}
