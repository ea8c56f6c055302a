// Stand-in for the GDT (Tencent) ad SDK (not served here): only the members the project calls.
package com.qq.e.ads;

import android.app.Activity;

/** The SDK's own ad page. */
public class ADActivity extends Activity {
}
