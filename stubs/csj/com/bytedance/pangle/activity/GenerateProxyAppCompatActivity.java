// Stand-in for the CSJ (Pangle) ad SDK (not served here): only the members the project calls.
package com.bytedance.pangle.activity;

import android.app.Activity;

/** The SDK's own ad page. */
public class GenerateProxyAppCompatActivity extends Activity {
}
