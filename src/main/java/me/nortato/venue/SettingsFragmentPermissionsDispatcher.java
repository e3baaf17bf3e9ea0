/*
 * Runs startSelectPrinterActivity only once ACCESS_COARSE_LOCATION is held, asking for it first if
 * needed and resuming when the fragment forwards the answer.
 */
package me.nortato.venue;

import permissions.dispatcher.PermissionUtils;

@Deprecated
final class SettingsFragmentPermissionsDispatcher {

  /**
   * Sent with the permission request and matched when the fragment passes the answer back.
   */
  private static final int REQUEST_STARTSELECTPRINTERACTIVITY = 0;

  private static final String[] PERMISSION_STARTSELECTPRINTERACTIVITY = new String[] {"android.permission.ACCESS_COARSE_LOCATION"};

  private SettingsFragmentPermissionsDispatcher() {
  }

  static void startSelectPrinterActivityWithPermissionCheck(SettingsFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_STARTSELECTPRINTERACTIVITY)) {
      target.startSelectPrinterActivity();
    } else {
      PermissionUtils.requestPermissions(target, PERMISSION_STARTSELECTPRINTERACTIVITY, REQUEST_STARTSELECTPRINTERACTIVITY);
    }
  }

  static void onRequestPermissionsResult(SettingsFragment target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_STARTSELECTPRINTERACTIVITY:
        // Starts the search only if every requested permission was granted; a denial does nothing.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.startSelectPrinterActivity();
        }
        break;
      default:
        break;
    }
  }
}
