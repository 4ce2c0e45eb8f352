/*
 * Watches the add-user name field and, unless the sex was picked by hand, sets the fragment's sex
 * view from the typed text after every edit.
 */
package pl.fenvitix.android.jellyfish.fragments;

import android.text.Editable;
import android.text.TextWatcher;

class AddUserNameWatcher implements TextWatcher {

    final AddUserFragment addUserFragment;

    AddUserNameWatcher(AddUserFragment parent) {
        this.addUserFragment = parent;
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable e) {
        
        // guesses the sex from the typed name unless the user picked it by hand
        if (!addUserFragment.sexManuallySet) {
            // This exact word, in any letter case, forces the view off even though it ends in 'a'.
            if ("tata".equalsIgnoreCase(e.toString())) {
                addUserFragment.sexView.setSelected(false);
            } else if (e.length() > 0) {
                // Only the last character counts: "Anna" selects the view, "Jan" clears it, and
                // empty text leaves it as it was.
                switch (e.charAt(e.length() - 1)) {
                    case 'a':
                    case 'A':
                        addUserFragment.sexView.setSelected(true);
                        break;
                    default:
                        addUserFragment.sexView.setSelected(false);
                        break;
                }
            }
        }
    }
}
