package com.cyrelio.guangdianpad;

import android.app.Activity;

/**
 * Base class of the app's screens.
 */
public class SuperActivity extends Activity {
}
