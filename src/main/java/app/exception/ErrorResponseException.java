/*
 * Carries a numeric code and error text taken from an error response. It extends Exception
 * directly, so SdkException's resource lookup does not apply. toString renders the pair as "Code:
 * 5---ErrorMessage: text".
 */
package app.exception;

import app.hardware.parcel.ParcelUtils;

public class ErrorResponseException extends Exception{
    public int code;
    public String errorMessage;
    public ErrorResponseException(int code, String errorMessage) {
        this.code = code;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return  ParcelUtils.newBuilder("Code: ")
                .append(code)
                .append("---ErrorMessage: ")
                .append(errorMessage)
                .toString();
    }
}
