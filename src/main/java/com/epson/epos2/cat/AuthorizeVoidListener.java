package com.epson.epos2.cat;

/**
 * Listener of the result of authorizeVoid.
 */
public interface AuthorizeVoidListener {
    /**
     * Called with the result of a void.
     * @param catObj The terminal.
     * @param code The result code.
     * @param sequence The sequence number of the request.
     * @param service The service of the request.
     * @param result The result.
     */
    void onCatAuthorizeVoid(Cat catObj, int code, int sequence, int service, AuthorizeResult result);
}
