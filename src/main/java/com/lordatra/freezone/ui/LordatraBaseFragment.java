package com.lordatra.freezone.ui;

import androidx.fragment.app.Fragment;

/**
 * A FreeZone fragment that may take the back key before its activity does.
 */
public class LordatraBaseFragment extends Fragment {
    /**
     * @return true when the fragment has handled back.
     */
    public boolean onBackPressed() {
        return false;
    }
}
