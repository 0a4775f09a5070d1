/* Stand-in for the design library's BottomSheetDialogFragment: a framework DialogFragment shown at the bottom. */
package android.support.design.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.ViewGroup;

/**
 * Unlike the library's sheet, this bottom dialog can't be dragged to expand or dismiss.
 */
public class BottomSheetDialogFragment extends DialogFragment {

    public void show(FragmentManager manager, String tag) {
        show(manager.framework, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
