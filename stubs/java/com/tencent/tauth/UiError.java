// Stand-in for the QQ Open SDK (Tencent Connect) error type, which the registry doesn't serve.
package com.tencent.tauth;

public class UiError {
}
