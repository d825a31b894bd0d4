// Stand-in for the QQ Open SDK (Tencent Connect) listener interface, which the registry doesn't serve.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
