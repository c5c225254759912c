package binding;

import androidx.annotation.NonNull;

import com.ixtefen.sdk.android.bind.listener.OnBindPlatformInfoListener;
import com.ixtefen.sdk.android.model.MSDKError;

import msdk.MsdkError;

/**
 * Unity's listener for the platform binding info: an OnBindPlatformInfoListener that takes its
 * error as MsdkError.
 */
public interface PlatformBindingInfoCallback extends OnBindPlatformInfoListener {
    void onFailure(@NonNull MsdkError error);

    @Override
    default void onFailure(@NonNull MSDKError error) {
        onFailure(new MsdkError(error.getCode(), error.getMessage(), error.getCause()));
    }
}
