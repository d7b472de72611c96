package com.gallevo.sdk;

/**
 * Result of a Gallevo operation.
 */
public class GallevoOperationResult {
    private int resultCode;
    private GallevoErrorCode errorCode;
    private String errorMessage;

    /**
     * Kept private and set only through the factories below. SUCCESS always comes with null error
     * fields.
     */
    private static final class ResultCode {
        public static final int SUCCESS = 1;
        public static final int ERROR = 2;
    }

    /**
     * True, if the operation succeeded.
     */
    public boolean isSuccess() {
        return (this.resultCode == ResultCode.SUCCESS);
    }

    /**
     * If the operation was not successful, GallevoErrorCode should be accessed
     * to identify the reason for failure.
     */
    public GallevoErrorCode getErrorCode() {
        return this.errorCode;
    }

    /**
     * If the operation was not successful, ErrorMessage could give an
     * additional information.
     */
    public String getErrorMessage() {
        return this.errorMessage;
    }

    /**
     * The code and message are stored as given, without any null check.
     */
    public static GallevoOperationResult createError(GallevoErrorCode errorCode, String errorMessage) {
        return new GallevoOperationResult(ResultCode.ERROR, errorCode, errorMessage);
    }

    public static GallevoOperationResult createSuccess() {
        return new GallevoOperationResult(ResultCode.SUCCESS, null, null);
    }

    /**
     * Private, so instances exist only through createError and createSuccess.
     */
    private GallevoOperationResult(int resultCode, GallevoErrorCode errorCode, String errorMessage) {
        this.resultCode = resultCode;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
