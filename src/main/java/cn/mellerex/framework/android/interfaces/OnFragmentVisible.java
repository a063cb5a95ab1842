/*
 * Callback for when a fragment becomes visible; it accepts any number of Bundles, including none.
 */
package cn.mellerex.framework.android.interfaces;

import android.os.Bundle;

public interface OnFragmentVisible {
    void onVisible(Bundle... bundles);
}
