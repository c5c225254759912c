/*
 * Passes a game's in-app review request, with its package name and mode, to InAppReviewManager on
 * the current game activity.
 */
package com.ixtefen.gmsdkunity.features;

import com.ixtefen.gmsdkunity.MsgType;
import com.ixtefen.gmsdkunity.SdkUnity;
import com.ixtefen.sdk.android.user.review.InAppReviewManager;

public class InAppReviewFeature {

  public static void requestInAppReview(
      final String packageName,
      int mode
  ) {
    SdkUnity.log("requestInAppReview() called with: packageName = [" + packageName +
        "], mode = [" + mode + "]");

    // The manager replies through this callback, and its unwrapped result goes back to the game as
    // a RequestInAppReview message.
    InAppReviewManager.requestInAppReview(
        SdkUnity.getGameActivity(),
        packageName,
        mode,
        result -> SdkUnity.sendToGame(MsgType.RequestInAppReview, result.unwrap()));
  }
}
