package com.galvonex.networksdk.exception;

/**
 * The server's certificate was refused; the error code tells expired (1011) from other faults
 * (1010).
 */
public class CertificateException extends NetworkException {

    public CertificateException(Throwable cause) {
        super(cause);
    }
}
