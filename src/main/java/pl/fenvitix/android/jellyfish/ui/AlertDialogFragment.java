/*
 * Shows one of several prebuilt dialogs, chosen by an integer code in the fragment's arguments,
 * and routes button presses and cancels back to a host that implements OnViewActionListener.
 * onAttach finds that host, trying the hosting activity first and the parent fragment second, and
 * stores it in the package-private listener field. onCreateDialog then inflates the layout for the
 * code and wires small listener objects. Each of them calls one host method with that code and the
 * message view. Those objects read fragment.listener only when they fire, so onAttach must have
 * run before any of them.
 */
package pl.fenvitix.android.jellyfish.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import pl.fenvitix.android.mobistat.R;

public class AlertDialogFragment extends DialogFragment {

    /**
     * Read directly by the listener classes in this package. onAttach fills it only while it is
     * still null, so a value set earlier is kept.
     */
    OnViewActionListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (listener == null) {
            if (activity instanceof OnViewActionListener) {
                listener = (OnViewActionListener) activity;
            } else {
                // Checked only when the activity does not implement the interface, so an
                // implementing activity wins over an implementing parent fragment.
                Fragment parent = getParentFragment();
                if (parent != null && parent instanceof OnViewActionListener) {
                    listener = (OnViewActionListener) parent;
                } else {
                    // With neither host implementing the interface, attaching fails at once rather
                    // than later, when a button is pressed.
                    throw new ClassCastException("Parent fragment (" + parent + ") or activity (" + activity.toString()
                            + ") must implement AlertListener");
                }
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        // Bundle.getInt returns 0 when "dialogtype" is absent, and 0 matches none of the cases
        // below.
        int dialogType = args.getInt("dialogtype");
        Dialog dialog = null;

        switch (dialogType) {
            // Phone error layout: a message and an ok button, plus an optional cancel button. The
            // dialog can be cancelled unless "cancellable" is false.
            case 999929288: {

                dialog = new Dialog(getActivity(), R.style.dialog_light);
                View layout = getActivity().getLayoutInflater().inflate(R.layout.error, null);
                // The window only accepts feature requests before content is set, so this call has
                // to stay ahead of setContentView.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                TextView messageView = (TextView) layout.findViewById(R.id.message);
                messageView.setText(args.getString("message"));
                // The whole argument bundle rides on the message view, so the host callback can
                // read any extra arguments from its tag.
                messageView.setTag(args);

                dialog.setContentView(layout);
                dialog.setCancelable(args.getBoolean("cancellable", true));
                // Buttons are looked up on the dialog, which finds them only after setContentView
                // has installed the layout.
                CustomFontTextView ok = (CustomFontTextView) dialog.findViewById(R.id.btn_ok);
                ok.setOnClickListener(new ErrorOkListener(this, messageView, dialog));
                CustomFontTextView cancel = (CustomFontTextView) dialog.findViewById(R.id.btn_cancel);
                cancel.setOnClickListener(new ErrorCancelListener(this, messageView, dialog));
                dialog.setOnCancelListener(new ErrorDismissListener(this, messageView));

                // A missing or empty "btn_ok" keeps the label from the layout.
                String buttonText = args.getString("btn_ok");
                if (!TextUtils.isEmpty(buttonText)) {
                    ok.setText(buttonText);
                }

                // A cancel label makes the cancel button visible next to the ok button
                buttonText = args.getString("btn_cancel");
                if (!TextUtils.isEmpty(buttonText)) {
                    cancel.setVisibility(View.VISIBLE);
                    cancel.setText(buttonText);
                    // With two buttons shown, both get ratio 0 and 20 pixels of padding on every
                    // side.
                    cancel.setRatio(0F);
                    ok.setRatio(0F);
                    ok.setPadding(20, 20, 20, 20);
                    cancel.setPadding(20, 20, 20, 20);
                }
            }
            break;
            // Tablet error layout: ok button only, and the dialog can always be cancelled,
            // whatever the arguments say.
            case 999929289: {
                dialog = new Dialog(getActivity(), R.style.dialog_light);
                View layout = getActivity().getLayoutInflater().inflate(R.layout.error_tablet, null);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                TextView messageView = (TextView) layout.findViewById(R.id.message);
                messageView.setText(args.getString("message"));
                messageView.setTag(args);

                dialog.setContentView(layout);
                dialog.setCancelable(true);
                CustomFontTextView ok = (CustomFontTextView) dialog.findViewById(R.id.btn_ok);
                ok.setOnClickListener(new ErrorTabletOkListener(this, messageView, dialog));
                dialog.setOnCancelListener(new ErrorTabletDismissListener(this, messageView));

            }
            break;
            // Editable item layout with ok and cancel buttons; unlike the other cases, no
            // title-free window feature is requested here.
            case 999929292: {
                dialog = new Dialog(getActivity(), R.style.dialog_light);
                View layout = getActivity().getLayoutInflater().inflate(R.layout.user_list_item_editable, null);

                TextView messageView = (TextView) layout.findViewById(R.id.editable_text);

                String message = args.getString("message");
                messageView.setText(message);
                // The tag keeps the message string as passed in, separate from whatever text the
                // view holds when a button is pressed.
                messageView.setTag(message);

                dialog.setContentView(layout);
                dialog.setCancelable(true);
                dialog.findViewById(R.id.btn_ok).setOnClickListener(
                        new EditableOkListener(this, messageView, dialog));
                dialog.findViewById(R.id.btn_cancel).setOnClickListener(
                        new EditableCancelListener(this, messageView, dialog));
                dialog.setOnCancelListener(new EditableDismissListener(this, messageView));

            }
            break;
            // Wait layout on the app theme with a transparent window background. It cannot be
            // cancelled unless "cancellable" is true.
            case 999929291: {
                dialog = new Dialog(getActivity(), R.style.AppTheme);
                dialog.setCancelable(args.getBoolean("cancellable", false));
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                View layout = getActivity().getLayoutInflater().inflate(R.layout.wait, null);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                dialog.setContentView(layout);
                dialog.setOnCancelListener(new WaitCancelListener(this));
            }
            break;
        }

        return dialog;
    }

}
