/*
 * Manages the signed-in account, keyed by an alias derived from the session key stored in Prefs.
 * bindCurrentAccount binds the alias to push and analytics and tags the device. On the first
 * sign-in for an alias it makes an RSA key pair and uploads the public key. After that upload
 * succeeds it saves the account list and loads the profile, whose portrait is then downloaded and
 * saved. The static userInfo holds the last profile. In fetchUserProfile, uploadPublicKey and
 * downloadPortrait, each exit calls onFinished, which bindCurrentAccount skips when no session key
 * is stored.
 */
package mirario;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.mirario.XJMU.R;
import com.mirario.superapp.service.GetuiIntentService;
import com.mirario.superapp.service.model.AccountInfo;
import com.mirario.superapp.service.model.Response;
import com.ta.utdid2.device.UTDevice;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;

public class AccountHelper {
    /**
     * Attributes object from the last successful profile response; it stays null until
     * fetchUserProfile succeeds and is shared by all callers.
     */
    public static JSONObject userInfo;

    public interface LoginCallback {
        void onFinished();
    }


    public static void  loadProfile(Context context, final AccountHelper.LoginCallback callback) {
        fetchUserProfile(context, callback);
    }

    /**
     * With no stored session key this returns without calling the callback. A known alias calls
     * the callback at once without reloading the profile. A new alias goes through key upload,
     * profile and portrait before the callback runs.
     */
    public static void bindCurrentAccount(final Context context, final AccountHelper.LoginCallback callback) {
        String sessionKey = Prefs.instance.getString(Constants.sessionKey);
        if (TextUtils.isEmpty(sessionKey)) {
            return;
        }
        String alias = AliasUtil.getAlias(sessionKey);
        Prefs.instance.putString(Constants.aliasKey, alias);

        signInServices(context);

        setPushTags(context);

        String accountListString = Prefs.instance.getString(Constants.accountListKey);
        String deviceId = UTDevice.getUtdid(context);

        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setAccount(alias);
        accountInfo.setDeviceId(deviceId);
        accountInfo.setUserPath(FileUtil.getPortraitDir(context) + File.separator + alias + ".jpg");

        // Presence is tested on the raw stored JSON text, so any occurrence of the alias string in
        // it counts as already registered.
        if (!accountListString.contains(alias)) {

            List<AccountInfo> accountList;
            if (TextUtils.isEmpty(accountListString)) {
                accountList = new ArrayList<>();
            } else {
                accountList = JSON.parseArray(accountListString, AccountInfo.class);
            }
            // Both keys are Base64 with NO_WRAP; the private key bytes are the PKCS#8 encoding,
            // which signParams decodes back with PKCS8EncodedKeySpec.
            KeyPair keyPair = RsaUtil.generateKeyPair(1024);
            String pubKey = android.util.Base64.encodeToString(keyPair.getPublic().getEncoded(), android.util.Base64.NO_WRAP);
            String priKey = android.util.Base64.encodeToString(keyPair.getPrivate().getEncoded(), android.util.Base64.NO_WRAP);

            accountInfo.setPrivateKey(priKey);
            accountList.add(accountInfo);

            // The list with the new entry is written to Prefs only in uploadPublicKey's success
            // branch, so a failed upload leaves the stored list unchanged.
            uploadPublicKey(pubKey, context, accountList, accountInfo, callback);
        } else {
            callback.onFinished();
        }
    }

    public static void fetchUserProfile(final Context context, final LoginCallback callback) {
        final String sessionKey = Prefs.instance.getString(Constants.sessionKey);
        ApiClient
                .getService()
                .getProfile(sessionKey)
                .enqueue(new Callback<Response<JSONObject>>() {
                    @Override
                    public void onResponse(Call<Response<JSONObject>> call,
                                           retrofit2.Response<Response<JSONObject>> rsp) {
                        Response<JSONObject> obj = rsp.body();
                        // Success needs both HTTP 200 and a body code of 0; anything else ends the
                        // chain through the callback.
                        if (rsp.code() == 200 && obj.code == 0) {
                            setUserInfo(obj.data.getJSONObject("attributes"));

                            String account = AccountHelper.getUserInfo().getString("userUid");
                            String name = AccountHelper.getUserInfo().getString("userName");

                            String role = AccountHelper.getUserInfo().getString("identityTypeName");
                            // The session key is embedded as idToken; a null imageUrl becomes
                            // empty, giving a URL ending "portrait?idToken=K&imageUrl=".
                            String userPortrait = Constants.baseUrl + "api/v1/personal/me/portrait?idToken=" + sessionKey + "&imageUrl=" + (AccountHelper.getUserInfo().getString("imageUrl") == null ? "" : AccountHelper.getUserInfo().getString("imageUrl"));

                            JSONObject accountData = new JSONObject();
                            accountData.put("account", account);
                            accountData.put("name", name);
                            accountData.put("role", role);
                            accountData.put("portrait", userPortrait);

                            Prefs.instance.putString("accountData", accountData.toString());
                            //保存头像本地
                            AccountHelper.fetchPortrait(AccountHelper.getUserInfo().getString("imageUrl"), context, callback);
                        } else {
                            callback.onFinished();
                        }
                    }

                    @Override
                    public void onFailure(Call<Response<JSONObject>> call, Throwable t) {
                        callback.onFinished();
                    }
                });
    }

    public static JSONObject getUserInfo() {
        return userInfo;
    }

    /**
     * Returns the object it stored, allowing the call to be used inline.
     */
    public static JSONObject setUserInfo(JSONObject obj) {
        userInfo = obj;
        return userInfo;
    }

    public static String fetchPortrait(String uri, final Context context, final AccountHelper.LoginCallback callback) {
        return downloadPortrait(uri, context, callback);
    }

    /**
     * Stores the alias again, binds it for push, registers the Prefs client id with the session
     * key, and reports the sign-in under the alias.
     */
    public static void signInServices(final Context context) {
        String sessionKey = Prefs.instance.getString(Constants.sessionKey);
        String alias = AliasUtil.getAlias(sessionKey);
        Prefs.instance.putString(Constants.aliasKey, alias);

        PushManager.getInstance().bindAlias(context, alias);
        String clientId = Prefs.instance.getString(Constants.clientIdKey);
        GetuiIntentService.registerClient(sessionKey, clientId);
        MobclickAgent.onProfileSignIn(alias);

    }

    /**
     * Sends deviceId and the public key as JSON. On success the whole account list, including the
     * new private key, is saved with Gson before the profile load takes over the callback. A
     * network failure calls the callback and then shows the net_error toast.
     */
    public static void uploadPublicKey(String pubKeyPem, final Context context, final List<AccountInfo> accountList, AccountInfo accountInfo,
                                        final AccountHelper.LoginCallback callback) {
        org.json.JSONObject object = new org.json.JSONObject();
        try {
            object.put("deviceId", UTDevice.getUtdid(context));
            object.put("publicKeyPem", pubKeyPem);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String sessionKey = Prefs.instance.getString(Constants.sessionKey);

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
        ApiClient.getService().registerPublicKey(sessionKey, body).enqueue(new Callback<Response<JSONObject>>() {
            @Override
            public void onResponse(Call<Response<JSONObject>> call, retrofit2.Response<Response<JSONObject>> rsp) {
                Response<JSONObject> obj = rsp.body();
                if (rsp.code() == 200 && obj.code == 0) {
                    Prefs.instance.putString(Constants.accountListKey, new Gson().toJson(accountList));
                    loadProfile(context,callback);
                } else {
                    callback.onFinished();
                }
            }

            @Override
            public void onFailure(Call<Response<JSONObject>> call, Throwable t) {
                callback.onFinished();
                Toast.makeText(context, context.getResources().getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * A TreeMap sorts the keys, so the signed text is always in the order appId, clientId,
     * deviceId, geo, osType, photoFileBase64, timestamp, username. The result is an empty string
     * when key parsing or signing throws.
     */
    public static String signParams(String username, String photoFileBase64, String appId, String deviceId,
                                    String osType, String geo, String timestamp, String clientId, String privateKey) {

        TreeMap<String, String> params = new TreeMap<>();
        params.put("username", username);
        params.put("photoFileBase64", photoFileBase64);
        params.put("appId", appId);
        params.put("deviceId", deviceId);
        params.put("osType", osType);
        params.put("timestamp", timestamp);
        params.put("geo", geo);
        params.put("clientId", clientId);

        String src = AccountHelper.toQueryString(params);
        // Drops the trailing "&" that toQueryString adds; for example "appId=a&clientId=c&"
        // becomes "appId=a&clientId=c". The map always holds eight entries here, so the string is
        // never empty.
        String signedText = src.substring(0, src.length() - 1);
        byte[] keyBytes = android.util.Base64.decode(privateKey, android.util.Base64.NO_WRAP);
        String signString = "";
        try {
            PrivateKey priKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
            signString = RsaUtil.sign(signedText, (RSAPrivateKey) priKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signString;
    }

    public static void setPushTags(Context context) {
        String sessionKey = Prefs.instance.getString(Constants.sessionKey);
        String[] items = AliasUtil.getTags(sessionKey);
        // Builds one Tag per string from AliasUtil.getTags, keeping their order.
        Tag[] tags = new Tag[items.length];
        for (int i = 0, l = items.length; i < l; i++) {
            Tag t = new Tag();
            t.setName(items[i]);
            tags[i] = t;
        }
        // The current time in milliseconds is passed as the third argument, giving each call a
        // different string.
        PushManager.getInstance().setTag(context, tags, String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Returns the portrait directory at once, before the asynchronous download has written
     * anything. The image is saved under Constants.portraitFileName plus ".jpg", and the callback
     * runs in every outcome.
     */
    public static String downloadPortrait(String picURL, final Context context, final AccountHelper.LoginCallback callback) {
        final String sessionKey = Prefs.instance.getString(Constants.sessionKey);

        final String portraitDirectory = FileUtil.getPortraitDir(context);
        ApiClient.getService().getPortrait(sessionKey, picURL).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> rsp) {
                ResponseBody body = rsp.body();
                if (rsp.code() == 200) {
                    Bitmap bmp = null;
                    try {
                        byte[] bytes = body.bytes();
                        // decodeByteArray yields null for undecodable bytes, and saveBitmap then
                        // writes nothing.
                        bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        AccountHelper.saveBitmap(bmp, portraitDirectory, Constants.portraitFileName);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Recycling frees the pixel memory once the image is saved; the bitmap is not
                    // used after this.
                    if (bmp != null) {
                        bmp.recycle();
                    }
                    callback.onFinished();
                } else {
                    callback.onFinished();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onFinished();
            }
        });
        return portraitDirectory;
    }

    /**
     * Each entry is followed by "&", including the last, in ascending key order; {a=1, b=2} gives
     * "a=1&b=2&", and a null map gives an empty string.
     */
    public static String toQueryString(TreeMap<String, String> params) {
        if (params == null)
            return "";
        StringBuffer buf = new StringBuffer();
        for (Map.Entry<String, String> en : params.entrySet()) {
            buf.append(en.getKey() + "="
                    + en.getValue());
            buf.append("&");
        }
        return buf.toString();
    }

    /**
     * Returns null rather than an empty list when nothing is stored, so callers must check for
     * null.
     */
    public static List<AccountInfo> getAccountList() {
        String accountListString = Prefs.instance.getString(Constants.accountListKey);
        List<AccountInfo> accountList = new ArrayList<>();
        if (!TextUtils.isEmpty(accountListString)) {
            accountList = JSON.parseArray(accountListString, AccountInfo.class);
            return accountList;
        } else {
            return null;
        }
    }

    /**
     * Returns silently for a null bitmap or unmounted external storage; otherwise it creates the
     * directory and writes path/pictureName.jpg at JPEG quality 80, replacing any existing file.
     */
    public static void saveBitmap(Bitmap bitmap, String path, String pictureName)
            throws IOException {
        if (bitmap == null) {
            return;
        }
        // 判断sdcard是否挂载
        if (!Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            return;
        }
        File appDir = new File(path);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        String fileName = appDir.getPath() + File.separator + pictureName
                + ".jpg";
        File saveFile = new File(fileName);
        FileOutputStream fileOutputStream = new FileOutputStream(saveFile);
        BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
        // 采用压缩转档方法
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        try {
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Closing the buffered stream also closes the underlying FileOutputStream.
        bos.close();
    }
}
