/*
 * Empty DialogFragment subclass that adds no fields or behaviour.
 */
package tv.pps.tpad;

import android.support.v4.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment{

}
