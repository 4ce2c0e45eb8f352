/*
 * Shared base for the app's screens. Attaching binds the host activity as action listener and,
 * when possible, as screen-shown host; detaching clears both. The host is told the screen's title
 * resource on every resume. Item events from OnViewActionListener are reduced to an integer id
 * read from the view's tag and routed to onDialogAction, which subclasses override. Alert dialogs
 * are kept one per dialog type under the tag "dialog_" plus the type, so showDialog and
 * dismissDialog address the same instance.
 */
package pl.fenvitix.android.jellyfish.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;

import pl.fenvitix.android.jellyfish.ui.AlertDialogFragment;
import pl.fenvitix.android.jellyfish.ui.OnViewActionListener;

/**
 * Base for screens. The host activity must implement OnFragmentActionListener; OnScreenShownListener is
 * optional.
 */
public abstract class BaseFragment extends Fragment implements OnViewActionListener {

    /**
     * Title string resource for this screen, sent to the screen-shown host on each resume.
     */
    public abstract int getTitleRes();

    /**
     * Set in onAttach and null after onDetach, so subclasses test it before use.
     */
    protected OnFragmentActionListener listener;
    protected Activity activity;
    private OnScreenShownListener host;
    private boolean resumed;

    /**
     * Callback actions invoked from this fragment
     */
    public interface OnFragmentActionListener {
        void onFragmentAction(int actionId, Object data);
    }

    /**
     * An Integer tag is the id itself, and a Bundle tag supplies its "invoke_id" int (0 when the
     * key is absent). Any other tag type yields 0, and a null tag gives no callback. The
     * long-click and action handlers below apply the same rules.
     */
    @Override
    public void onItemClicked(int dialogType, View v) {
        Object obj = v.getTag();
        if (obj != null) {
            int m = 0;
            if (obj instanceof Integer) {
                m = (Integer) obj;
            } else if (obj instanceof Bundle) {
                Bundle bundle = (Bundle) obj;
                m = bundle.getInt("invoke_id");
            }
            onDialogAction(dialogType, m);
        }
    }

    @Override
    public void onItemLongClicked(int dialogType, View v) {
        Object obj = v.getTag();
        if (obj != null) {
            int m = 0;
            if (obj instanceof Integer) {
                m = (Integer) obj;
            } else if (obj instanceof Bundle) {
                Bundle bundle = (Bundle) obj;
                m = bundle.getInt("invoke_id");
            }
            onDialogAction(dialogType, m);
        }
    }

    @Override
    public void onItemAction(int dialogType, View v) {
        Object obj = v.getTag();
        if (obj != null) {
            int m = 0;
            if (obj instanceof Integer) {
                m = (Integer) obj;
            } else if (obj instanceof Bundle) {
                Bundle bundle = (Bundle) obj;
                m = bundle.getInt("invoke_id");
            }
            onDialogAction(dialogType, m);
        }
    }

    @Override
    public void onItemMoved(int fromPos, int toPos) {
        // not implemented
    }

    /**
     * Dialog callback invoked from dialog fragment
     */
    public void onDialogAction(int dialogType, int id) {

    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        this.activity = activity;
        // Optional; without it, resumes are simply not reported.
        if (activity instanceof OnScreenShownListener) {
            host = (OnScreenShownListener) activity;
        }
        // The catch only rethrows with a message that names the host activity.
        try {
            listener = (OnFragmentActionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {

        super.onDetach();

        // Cleared so that a detached fragment keeps no reference to the old activity.
        activity = null;
        listener = null;
        host = null;
    }

    /**
     * Removes any dialog of the same type first. The caller's bundle must not be null and is
     * changed: the type is written into it under "dialogtype" before it becomes the dialog's
     * arguments. commitAllowingStateLoss lets this run even after the activity has saved its
     * state, though the transaction can then be lost on restore.
     */
    void showDialog(int dialogType, Bundle bundle) {

        dismissDialog(dialogType);

        FragmentTransaction ft = getFragmentManager().beginTransaction();

        AlertDialogFragment dialog = new AlertDialogFragment();
        bundle.putInt("dialogtype", dialogType);
        dialog.setArguments(bundle);

        ft.add(dialog, "dialog_" + dialogType);
        ft.commitAllowingStateLoss();
    }

    public void dismissDialog(int dialogType) {
        final String tag = "dialog_" + dialogType;
        // Uses the same tag scheme as showDialog; if no such dialog exists, nothing happens.
        final DialogFragment dialogFragment = (DialogFragment) getFragmentManager().findFragmentByTag(tag);
        if (dialogFragment != null) {
            dialogFragment.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onResume() {
        
        super.onResume();
        
        resumed = false;
        
        // Reports each time the screen returns to the foreground, not only when it is first shown.
        if (host != null) {
            host.onScreenShown(getTitleRes());
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        resumed = true;
    }
    
}
