/*
 * Holds the reply to a clock token request: a success flag, a numeric code, an error message of
 * any type and a data part with a token string and a long time; accessors only read and write
 * fields.
 */
package com.galvonex.checkin.data;

public class CheckinGetClockTokenNetBean {

    private boolean success;
    private int code;
    private DataBean data;
    /**
     * Typed Object, so a caller wanting text has to check the runtime type before casting.
     */
    private Object errorMessage;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public Object getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(Object errorMessage) {
        this.errorMessage = errorMessage;
    }

    public static class DataBean {

        private String token;
        /**
         * A primitive long, so it reads 0 when never set.
         */
        private long time;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }
}
