package com.talbevik.app.talbevik.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

/**
 * Runtime permission helpers. The result of a request arrives in the activity's
 * onRequestPermissionsResult with the given request id.
 */
public class PermissionUtils {

    private static final String ARG_FINISH_ACTIVITY = "finish";

    /**
     * Requests the permission, first explaining why if the system says a rationale is due. If the
     * user declines the rationale and finishActivity is true, the activity is closed.
     */
    public static void requestPermission(final FragmentActivity activity, final int requestId,
                                         final String permission, final boolean finishActivity) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            new AlertDialog.Builder(activity)
                    .setMessage("Location permission is needed to show your position on the map.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{permission}, requestId);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (finishActivity) {
                                activity.finish();
                            }
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestId);
        }
    }

    /**
     * True if permission is among grantPermissions and its matching result is a grant.
     */
    public static boolean isPermissionGranted(String[] grantPermissions, int[] grantResults,
                                              String permission) {
        if (grantPermissions == null || grantResults == null) {
            return false;
        }
        for (int i = 0; i < grantPermissions.length && i < grantResults.length; i++) {
            if (permission.equals(grantPermissions[i])) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }

    /**
     * Says the location permission is missing; optionally finishes the activity when dismissed.
     */
    public static class PermissionDeniedDialog extends DialogFragment {

        private boolean finishActivity = false;

        public static PermissionDeniedDialog newInstance(boolean finishActivity) {
            Bundle arguments = new Bundle();
            arguments.putBoolean(ARG_FINISH_ACTIVITY, finishActivity);

            PermissionDeniedDialog dialog = new PermissionDeniedDialog();
            dialog.setArguments(arguments);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            finishActivity = getArguments() != null
                    && getArguments().getBoolean(ARG_FINISH_ACTIVITY, false);

            return new AlertDialog.Builder(getActivity())
                    .setMessage("Location permission is needed to use this feature. It can be granted in the app settings.")
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // A rotation also dismisses the dialog; the activity is kept then.
            if (finishActivity && getActivity() != null
                    && !getActivity().isChangingConfigurations()) {
                getActivity().finish();
            }
        }
    }
}
