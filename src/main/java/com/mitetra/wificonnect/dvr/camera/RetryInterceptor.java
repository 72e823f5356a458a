/*
 * Retries an OkHttp request only when it fails with a SocketException whose message is "Broken
 * pipe", making up to maxRetries extra attempts. Any other IOException propagates at once.
 */
package com.mitetra.wificonnect.dvr.camera;

import java.io.IOException;
import java.net.SocketException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class RetryInterceptor implements Interceptor {
    private final int maxRetries;

    public RetryInterceptor(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        int retryCount = 0;

        // With maxRetries 2, up to three attempts run; a third broken pipe makes retryCount 3,
        // which exceeds 2, so that exception is rethrown.
        while (retryCount <= maxRetries) {
            try {
                return chain.proceed(chain.request());
            } catch (IOException e) {
                if (isRecoverable(e)) {
                    retryCount++;
                    if (retryCount > maxRetries) {
                        throw e;
                    }
                    continue;
                }
                // Any other IOException is passed on at once without retrying.
                throw e;
            }
        }
        // Reached only when maxRetries is negative, since the loop body then never runs.
        throw new IOException("Failed after " + retryCount + " retries");
    }

    private boolean isRecoverable(IOException e) {
        // 处理SocketException中的管道破裂错误
        return (e instanceof SocketException)
                && "Broken pipe".equals(e.getMessage());
    }
}
