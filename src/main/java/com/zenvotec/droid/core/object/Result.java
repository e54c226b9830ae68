/*
 * Carries a background call's outcome: a success flag, a value, a message and a retry flag. Each
 * setter returns this, so calls chain.
 */
package com.zenvotec.droid.core.object;

/**
 * Outcome of a background call, built fluently: new Result<T>().success(true).result(value).
 */
public class Result<T> {

    private boolean success;
    private T result;
    private String message;
    /**
     * All fields start at false or null, so a Result built with no calls reads as a failure with
     * no value, message or retry.
     */
    private boolean retry;

    public Result<T> success(boolean success) {
        this.success = success;
        return this;
    }

    public Result<T> result(T result) {
        this.result = result;
        return this;
    }

    public Result<T> message(String message) {
        this.message = message;
        return this;
    }

    public Result<T> retry(boolean retry) {
        this.retry = retry;
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    public T getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public boolean isRetry() {
        return retry;
    }
}
