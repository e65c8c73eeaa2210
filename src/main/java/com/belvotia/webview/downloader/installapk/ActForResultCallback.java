/*
 * Callback that receives an activity result as a request code plus the result Intent.
 */
package com.belvotia.webview.downloader.installapk;

import android.content.Intent;

public  interface ActForResultCallback {

    void onActivityResult(int requestCode, Intent data);
}
