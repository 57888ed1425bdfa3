/* Stand-in for the private base library's upload progress callback. */
package com.and.base.util.upload;

public interface OnUploadListener {

    /** Before sending: the size of the file in bytes. */
    void initUpload(int count);

    /** While sending: the bytes sent so far. */
    void onUploadProcess(int uploadSize);

    /**
     * At the end: responseCode is UploadTools.UPLOAD_SUCCESS_CODE (1) with the response body as
     * message, or another UploadTools code with an error text.
     */
    void onUploadDone(int responseCode, String message, String fileType);

    /** The upload was cancelled or could not be sent. */
    void onUploadCancer(Object cancerObject);
}
