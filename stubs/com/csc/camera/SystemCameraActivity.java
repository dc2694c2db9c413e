/*
 * Stand-in for the maker's camera screen (com.csc.camera.SystemCameraActivity), which no registry
 * serves: a plain empty screen in place of the device camera.
 */
package com.csc.camera;

import android.app.Activity;

public class SystemCameraActivity extends Activity {
}
