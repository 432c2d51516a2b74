package com.epson.epos2.cat;

/**
 * Listener of the reply to sendDirectIOCommand.
 */
public interface DirectIOCommandReplyListener {
    /**
     * Called with the reply to a direct I/O command.
     * @param catObj The terminal.
     * @param code The result code.
     * @param command The command.
     * @param data The numeric data.
     * @param string The string data.
     * @param sequence The sequence number of the reply.
     * @param service The service.
     * @param result The result.
     */
    void onCatDirectIOCommandReply(Cat catObj, int code, int command, int data, String string,
                                   int sequence, int service, DirectIOResult result);
}
