/*
 * View binding for the privacy policy consent dialog layout, exposing its agree and reject buttons
 * and its description text. bind looks the three views up by id in that order and builds the
 * binding only if all of them exist; otherwise it throws NullPointerException with the resource
 * name of the first missing one. The inflate overloads inflate the layout and pass its root to
 * bind.
 */
package privacy.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.ixtefen.sdk.android.privacy.policy.R;

public final class PrivacyPolicyDialogBinding {
    private final RelativeLayout rootView;

    public final Button agreeButton;

    public final TextView descriptionView;

    public final Button rejectButton;

    public static PrivacyPolicyDialogBinding bind(View view) {
        int id;
        missingId:
        {
            Button privacy_policy_agree;
            // Each lookup assigns id before searching, so the error message can name the view that
            // was not found.
            if ((privacy_policy_agree = (Button) ViewBindings.findChildViewById(view, id = R.id.privacy_policy_agree)) != null) {
                TextView privacy_policy_desc;
                if ((privacy_policy_desc = (TextView) ViewBindings.findChildViewById(view, id = R.id.privacy_policy_desc)) != null) {
                    Button privacy_policy_reject;
                    if ((privacy_policy_reject = (Button) ViewBindings.findChildViewById(view, id = R.id.privacy_policy_reject)) != null) {
                        return new PrivacyPolicyDialogBinding((RelativeLayout) view, privacy_policy_agree, privacy_policy_desc, privacy_policy_reject);
                    }
                    break missingId;
                }
            }
        }
        // getResourceName resolves the numeric id to its full resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static PrivacyPolicyDialogBinding inflate(
            LayoutInflater inflater
    ) {
        // Passes a null parent with no attachment, so the returned root is left detached.
        return inflate(inflater, null, false);
    }

    public static PrivacyPolicyDialogBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent
    ) {
        View root = inflater.inflate(R.layout.layout_privacy_policy_dialog, parent, false);
        // parent must be non-null whenever attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    private PrivacyPolicyDialogBinding(
            RelativeLayout rootView,
            Button agreeButton,
            TextView descriptionView,
            Button rejectButton
    ) {
        this.rootView = rootView;
        this.agreeButton = agreeButton;
        this.descriptionView = descriptionView;
        this.rejectButton = rejectButton;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }
}
