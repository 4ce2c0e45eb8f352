package pl.fenvitix.android.jellyfish.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import pl.fenvitix.android.jellyfish.ui.AlertDialogFragment;
import pl.fenvitix.android.jellyfish.ui.OnViewActionListener;
import pl.fenvitix.android.mobistat.R;

/**
 * Base for dialog-showing activities. It loads "AUTH" preferences in onCreate and maps dialog
 * button callbacks to onDialogAccept or onDialogDismiss by the view's tag.
 */
public class BaseActivity extends FragmentActivity implements OnViewActionListener {
    protected SharedPreferences authPrefs;

    /**
     * Reads FLAG_NEEDS_MENU_KEY by reflection so it runs where the field does not exist; a missing
     * field is ignored silently. Throws unless a decor view exists, i.e. before setContentView().
     */
    public static void addLegacyOverflowButton(Window window) {
        if (window.peekDecorView() == null) {
            throw new RuntimeException("Must call addLegacyOverflowButton() after setContentView()");
        }
        try {
            window.addFlags(WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(null));
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e2) {
            Log.w(HelpActivity.class.getSimpleName(), "Could not access FLAG_NEEDS_MENU_KEY in addLegacyOverflowButton()", e2);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.authPrefs = getSharedPreferences("AUTH", MODE_PRIVATE);
    }

    public void onDialogAccept(int dialogId, int invokeId) {
    }

    public void onDialogDismiss(int dialogId, int invokeId) {
    }

    @Override
    public void onItemAction(int i, View view) {
        // The invoke id comes from an Integer tag or a Bundle's "invoke_id"; any other tag type
        // gives 0, and a null tag drops the event. Action and long click both accept, while a
        // plain click dismisses.
        Object tag = view.getTag();
        int invokeId = 0;
        if (tag != null) {
            if (tag instanceof Integer) {
                invokeId = (Integer) tag;
            } else if (tag instanceof Bundle) {
                invokeId = ((Bundle) tag).getInt("invoke_id");
            }
            onDialogAccept(i, invokeId);
        }
    }

    @Override
    public void onItemClicked(int i, View view) {
        Object tag = view.getTag();
        int invokeId = 0;
        if (tag != null) {
            if (tag instanceof Integer) {
                invokeId = (Integer) tag;
            } else if (tag instanceof Bundle) {
                invokeId = ((Bundle) tag).getInt("invoke_id");
            }
            onDialogDismiss(i, invokeId);
        }
    }

    @Override
    public void onItemLongClicked(int i, View view) {
        Object tag = view.getTag();
        int invokeId = 0;
        if (tag != null) {
            if (tag instanceof Integer) {
                invokeId = (Integer) tag;
            } else if (tag instanceof Bundle) {
                invokeId = ((Bundle) tag).getInt("invoke_id");
            }
            onDialogAccept(i, invokeId);
        }
    }

    @Override
    public void onItemMoved(int i, int i2) {
    }

    /**
     * Any dialog of the same type is passed to dismissAlertDialog first. The tag is "dialog_" plus
     * the type, e.g. "dialog_999929288". "cancellable" defaults to true when absent.
     */
    void showAlertDialog(int i, Bundle bundle) {
        dismissAlertDialog(i);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        AlertDialogFragment dialog = new AlertDialogFragment();
        bundle.putInt("dialogtype", i);
        dialog.setArguments(bundle);
        dialog.setCancelable(bundle.getBoolean("cancellable", true));
        transaction.add(dialog, "dialog_" + i);
        transaction.commitAllowingStateLoss();
    }

    protected void showProxyNoticeIfNeeded() {
        // VERIFIED defaults to true here, so a missing flag shows nothing, unlike
        // MainTabletActivity, which defaults it to false.
        if (!this.authPrefs.getBoolean("VERIFIED", true) && this.authPrefs.contains("proxyport")) {
            Bundle bundle = new Bundle();
            bundle.putString("message", getString(R.string.proxy_noti_notdefault_port, this.authPrefs.getInt("proxyport", 8080)));
            bundle.putString("btn_ok", getString(R.string.ok_button));
            showAlertDialog(999929288, bundle);
        }
    }

    // The wait dialog of the requests that AuthActivity and CheckProxyActivity run (RequestCallback).
    public void onFailure(int id) {
        dismissAlertDialog(999929291);
    }

    public void onError(int id) {
        showAlertDialog(999929291, new Bundle());
    }

    public void onCancelled() {
        dismissAlertDialog(999929291);
    }

    public void dismissAlertDialog(int i) {
        // Assumes anything under a "dialog_" tag is a DialogFragment.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("dialog_" + i);
        if (fragment != null) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }
}
