package com.epson.epos2.cat;

/**
 * Listener of the result of authorizeCompletion.
 */
public interface AuthorizeCompletionListener {
    /**
     * Called with the result of a completion.
     * @param catObj The terminal.
     * @param code The result code.
     * @param sequence The sequence number of the request.
     * @param service The service of the request.
     * @param result The result.
     */
    void onCatAuthorizeCompletion(Cat catObj, int code, int sequence, int service, AuthorizeResult result);
}
