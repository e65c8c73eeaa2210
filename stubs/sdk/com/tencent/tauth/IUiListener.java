/* Stand-in for the QQ open SDK (not served by any registry): shares report cancelled. */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
