package com.galneza.module;

import android.app.Activity;

/**
 * Base of the SDK's own pages, on which the floating button is not shown.
 */
public class SdkBaseActivity extends Activity {
}
