/*
 * View binding for the privacy policy detail dialog layout. inflate builds the layout without
 * attaching it, adds the root to the parent only when asked, then hands it to bind. bind looks up
 * the close layout, the title text and the webview wrapper by id, and returns a binding only when
 * all three are found; otherwise it throws NullPointerException naming the first missing id.
 */
package privacy.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.ixtefen.sdk.android.privacy.policy.R;

public final class PrivacyPolicyDetailDialogBinding {
    private final RelativeLayout rootView;

    public final LinearLayout closeLayout;

    public final TextView titleView;

    public final FrameLayout webviewWrapper;

    public static PrivacyPolicyDetailDialogBinding bind(View view) {
        // Holds the id of the most recent lookup, which is the missing view's id when the throw
        // below is reached.
        int id;
        missingId:
        {
            LinearLayout privacy_policy_detail_close;
            if ((privacy_policy_detail_close = (LinearLayout) ViewBindings.findChildViewById(view, id = R.id.privacy_policy_detail_close)) != null) {
                TextView privacy_policy_detail_title;
                if ((privacy_policy_detail_title = (TextView) ViewBindings.findChildViewById(view, id = R.id.privacy_policy_detail_title)) != null) {
                    FrameLayout privacy_policy_webview_wrapper;
                    if ((privacy_policy_webview_wrapper = (FrameLayout) ViewBindings.findChildViewById(view, id = R.id.privacy_policy_webview_wrapper)) != null) {
                        // The root is cast to RelativeLayout, so a root of another view type fails
                        // with ClassCastException.
                        return new PrivacyPolicyDetailDialogBinding((RelativeLayout) view, privacy_policy_detail_close, privacy_policy_detail_title, privacy_policy_webview_wrapper);
                    }
                    // Leaves the labeled block for the throw; a missing close or title view falls
                    // through to that throw as well.
                    break missingId;
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static PrivacyPolicyDetailDialogBinding inflate(
            LayoutInflater inflater
    ) {
        return inflate(inflater, null, false);
    }

    public static PrivacyPolicyDetailDialogBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent
    ) {
        // Inflated with attachToParent false, so inflate returns the layout's own root, which bind
        // expects; attaching is done separately below.
        View root = inflater.inflate(R.layout.layout_privacy_policy_detail_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    private PrivacyPolicyDetailDialogBinding(
            RelativeLayout rootView,
            LinearLayout closeLayout,
            TextView titleView,
            FrameLayout webviewWrapper
    ) {
        this.rootView = rootView;
        this.closeLayout = closeLayout;
        this.titleView = titleView;
        this.webviewWrapper = webviewWrapper;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }
}
