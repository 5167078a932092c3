package com.safedk.android.network;

/**
 * Callback base whose methods do nothing by default; a caller overrides only the outcomes it cares
 * about: success, error response or failed request.
 */
public class ResponseHandler {

    /**
     * Notification of a sucessful request
     *
     * @param content - the response content
     * @param contentType - the content type
     * */
    public void success(String content, String contentType) {

    }

    /**
     * Notification of an error response
     *
     * @param content - the response content
     * */
    public void error(String content){

    }

    /**
     * Notification of a failed request.
     *
     * @param errCode - string representing the error
     * */
    public void failure(String errCode) {

    }


}
