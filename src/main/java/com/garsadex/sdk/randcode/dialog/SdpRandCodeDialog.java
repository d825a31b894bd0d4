package com.garsadex.sdk.randcode.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.R;
import com.garsadex.sdk.SFSecuritySDKWrapper;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFRandCodeMessage;
import com.garsadex.sdk.base.SFRegetRandCodeListener;
import com.garsadex.sdk.utils.SFLogN;

/**
 * 图形验证码对话框：显示验证码图片、输入框、提交与取消
 */
public class SdpRandCodeDialog extends Dialog {

    private static final String TAG = "SdpRandCodeDialog";

    /** 用户取消验证码认证的结果码 */
    public static final int RESULT_CANCEL = -1;

    private final int layoutRes;
    /**
     * Not final, because refreshImage swaps in new image bytes.
     */
    private byte[] imageBytes;
    private OnRandDialogListener listener;
    private ImageView codeImage;
    private EditText codeInput;
    private Button submitButton;

    /**
     * 提交与取消的回调
     */
    public interface OnRandDialogListener {
        void onSubmit(String rand, SFAuthType type);

        void onBack(int resultCode, String msg);
    }

    public SdpRandCodeDialog(Activity activity, int layoutRes, byte[] imageBytes) {
        super(activity);
        this.layoutRes = layoutRes;
        this.imageBytes = imageBytes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views exist only after this. Before onCreate the view fields are null, which
        // setLoading and showImage check for.
        setContentView(layoutRes);
        codeImage = findViewById(R.id.rand_code_image);
        codeInput = findViewById(R.id.rand_code_input);
        submitButton = findViewById(R.id.rand_code_submit);
        // The first image comes from the bytes given to the constructor.
        showImage();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are trimmed, so input made only of spaces counts as empty.
                String rand = codeInput.getText().toString().trim();
                // An empty code leaves submit enabled, since it is not sent and the user can try
                // again.
                setLoading(!rand.isEmpty(), false);
                if (listener != null) {
                    // The type sent with the code is always AUTH_TYPE_RAND.
                    listener.onSubmit(rand, SFAuthType.AUTH_TYPE_RAND);
                }
            }
        });
        findViewById(R.id.rand_code_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before onBack, so the listener runs with the dialog already closed.
                dismiss();
                if (listener != null) {
                    listener.onBack(RESULT_CANCEL, getContext().getString(R.string.rand_code_cancel));
                }
            }
        });
    }

    public void setOnRandDialogListener(OnRandDialogListener listener) {
        this.listener = listener;
    }

    /**
     * @param loading    提交中时禁用提交按钮
     * @param clearInput 清空已输入的验证码
     */
    public void setLoading(boolean loading, boolean clearInput) {
        // Called before onCreate, this does nothing.
        if (submitButton == null) {
            return;
        }
        submitButton.setEnabled(!loading);
        if (clearInput) {
            codeInput.setText("");
        }
    }

    /**
     * 验证码错误后换一张图片
     */
    public void refreshImage() {
        SFSecuritySDKWrapper.getInstance().regetRandCode(new SFRegetRandCodeListener() {
            @Override
            public void onRegetRandCode(final SFBaseMessage message) {
                // A null or non-rand message leaves the old image in place.
                if (!(message instanceof SFRandCodeMessage)) {
                    SFLogN.warn2(TAG, "regetRandCode failed", "message: " + message);
                    return;
                }
                // Posted to the main thread because the swap redraws the ImageView.
                GarsadexCore.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        imageBytes = ((SFRandCodeMessage) message).getImageBytes();
                        showImage();
                    }
                });
            }
        });
    }

    private void showImage() {
        if (codeImage != null && imageBytes != null) {
            // decodeByteArray gives null for bytes it cannot decode, and the image view is then
            // cleared.
            codeImage.setImageBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
        }
    }
}
