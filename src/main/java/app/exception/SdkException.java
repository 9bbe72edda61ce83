/*
 * Base type for the SDK errors. Each subclass sets either literal text or an Android string
 * resource id. getMessage resolves the text at call time through the CloudClient context,
 * preferring literal text. The cause lives in a public field that getCause returns, because none
 * of these constructors pass it to Exception.
 */
package app.exception;

import android.content.Context;
import android.text.TextUtils;

import app.auth.CloudClient;

import net.obritra.vlocksim.R;

public abstract class SdkException extends Exception {
    public Throwable cause;
    /**
     * Android string resource id, not a numeric status; 0 means none was set.
     */
    public int errorCode;
    public String message;

    @Override
    public String getMessage() {
        String message;
        Context context = CloudClient.getInstance().getContext();
        if (!TextUtils.isEmpty(this.message)) {
            message = this.message;
        } else {
            // For example, errorCode 0 resolves R.string.error_message. An id missing from the
            // resources makes getString throw Resources.NotFoundException.
            message = context.getString(errorCode==0?R.string.error_message:errorCode);
        }
        return message;
    }

    @Override
    public Throwable getCause() {
        return cause;
    }

    public SdkException() {
    }

    public SdkException(int errorCode) {
        this.errorCode = errorCode;
    }

    public SdkException(String message) {
        this.message = message;
    }
}
