/*
 * Reads a share response from a reply bundle; missing string or bundle keys become null, and
 * missing integers become 0.
 */
package app.share4

import android.os.Bundle

internal fun Bundle.fromBundle(): ShareResponse {
    return ShareResponse(
        getString("_aweme_open_sdk_params_state"),
        getInt("_aweme_open_sdk_params_error_code"),
        getInt("_aweme_open_sdk_params_sub_error_code"),
        getString("_aweme_open_sdk_params_error_msg"),
        getBundle("_bytedance_params_extra")
    )
}
