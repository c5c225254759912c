/*
 * Returns an EncryptedFileStore only when encryption is requested and the Marshmallow check
 * passes; otherwise returns a PlainFileStore.
 */
package evlenex

import app.callback.DebugHelper
import java.io.File

internal object FileStoreFactory {
    fun create(file: File, shouldEncrypt: Boolean): LogWriter {
        return if (shouldEncrypt && DebugHelper.AndroidVersion.isAtLeastMarshmallow()) {
            EncryptedFileStore(file)
        } else {
            PlainFileStore(file)
        }
    }
}
