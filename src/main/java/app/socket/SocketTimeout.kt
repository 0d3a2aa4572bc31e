/*
 * Binds a timeout to a socket. When timedOut is called, the socket is closed to abort blocked I/O,
 * and timeouts surface as a SocketTimeoutException carrying any original error as its cause.
 */
package app.socket

import java.io.IOException
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.logging.Level

internal class SocketTimeout constructor(val socket: Socket): AsyncTimeout() {

    public override fun newTimeoutException(e: IOException?): IOException {
        val ioe = SocketTimeoutException("timeout")
        if (e != null) {
            ioe.initCause(e)
        }
        return ioe
    }



    /**
     * Failures to close are logged rather than thrown.
     */
    override fun timedOut() {
        try {
            socket.close()
        } catch (e: Exception) {
            logger.log(Level.WARNING, "$socket Failed to close timed out socket ", e)
        } catch (ae: AssertionError) {
            // AssertionErrors that isExpectedError accepts are logged; any others are rethrown.
            if (!isExpectedError(ae)) {
                throw ae
            }
            logger.log(Level.WARNING, "$socket Failed to close timed out socket ", ae)
        }
    }

}
