package com.mirario.superapp.ddauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.mirario.superapp.service.model.AccountInfo;
import com.mirario.superapp.ui.activity.LoginActivity;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import appserver.AppServer;
import mirario.AccountHelper;
import mirario.Constants;
import mirario.DeviceInfo;
import mirario.FileUtil;
import mirario.HashUtil;
import mirario.Prefs;
import mirario.ReportTask;
import mirario.UniMPActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DDAuthActivityTest {
    static {
        // The server replacement gets a free loopback port, which Constants.baseUrl reads.
        if (System.getProperty("baseUrl") == null) {
            // Port 0 asks for any free loopback port. The socket closes at once so AppServer can
            // bind that port.
            try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
                System.setProperty("baseUrl", "http://127.0.0.1:" + socket.getLocalPort() + "/");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;

    @Before
    public void startServer() throws IOException {
        // Each test gets a fresh server on the port taken from Constants.baseUrl, stopped again in
        // stopServer.
        server = AppServer.start(URI.create(Constants.baseUrl).getPort());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs DDAuthActivity until it opens a screen (returned) or shows a toast. */
    private Intent auth(String authCode) throws InterruptedException {
        // Clears earlier toasts, which would otherwise end the wait below at once.
        ShadowToast.reset();
        Robolectric.buildActivity(DDAuthActivity.class, new Intent(app, DDAuthActivity.class).putExtra("authCode", authCode)).setup();
        // Polls every 20 ms for up to 10 s of real time. It returns the first started intent, or
        // null when a toast comes first or time runs out.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null || ShadowToast.getLatestToast() != null) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void authCodeBindsLoadsProfileAndOpensMiniProgram() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // This code is expected to bind account 20231001 with name 张三 and to leave a portrait
        // file.
        Intent started = auth("dd-code-zhang");
        assertEquals(UniMPActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("20231001", Prefs.instance.getString(Constants.aliasKey));
        assertEquals("张三", JSON.parseObject(Prefs.instance.getString("accountData")).getString("name"));
        assertTrue(new File(FileUtil.getPortraitDir(app), Constants.portraitFileName + ".jpg").exists());
    }

    @Test
    public void reportTaskUploadsHashedDeviceId() throws Exception {
        new ReportTask().run();
        assertTrue(server.reported(HashUtil.hash(DeviceInfo.getDeviceId())));
    }

    @Test
    public void boundAccountMakesNoNewKey() throws Exception {
        auth("dd-code-zhang");
        String list = Prefs.instance.getString(Constants.accountListKey);
        AccountInfo account = AccountHelper.getAccountList().get(0);
        // The key uploaded at the first bind; a second auth must keep both it and the stored
        // account list.
        String publicKey = server.publicKey("20231001", account.getDeviceId());
        assertEquals(UniMPActivity.class.getName(), auth("dd-code-zhang").getComponent().getClassName());
        assertEquals(list, Prefs.instance.getString(Constants.accountListKey));
        assertEquals(publicKey, server.publicKey("20231001", account.getDeviceId()));
    }

    @Test
    public void signatureVerifiesWithUploadedKey() throws Exception {
        assertNull(AccountHelper.getAccountList());
        auth("dd-code-zhang");
        AccountInfo account = AccountHelper.getAccountList().get(0);
        assertEquals("20231001", account.getAccount());
        String sign = AccountHelper.signParams("zhang", "cGhvdG8=", "app", account.getDeviceId(), "android", null, "1700000000", "cid",
                account.getPrivateKey());
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.decode(server.publicKey("20231001", account.getDeviceId()), Base64.NO_WRAP))));
        // The signed text lists the parameters sorted by name as key=value joined by "&". A null
        // geo is written as "null".
        verifier.update(("appId=app&clientId=cid&deviceId=" + account.getDeviceId()
                + "&geo=null&osType=android&photoFileBase64=cGhvdG8=&timestamp=1700000000&username=zhang").getBytes(StandardCharsets.UTF_8));
        assertTrue(verifier.verify(Base64.decode(sign, Base64.NO_WRAP)));
        // A value that is not a usable private key gives an empty signature instead of throwing.
        assertEquals("", AccountHelper.signParams("zhang", "", "app", "d", "android", "", "1", "cid", "bm90IGEga2V5"));
    }

    @Test
    public void failuresShowToasts() throws Exception {
        // A null code fails authorisation, an unknown code fails binding, and a stopped server
        // gives a network error.
        assertNull(auth(null));
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        assertNull(auth("dd-code-nobody"));
        assertEquals("绑定失败", ShadowToast.getTextOfLatestToast());
        server.stop();
        assertNull(auth("dd-code-zhang"));
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedKeyUploadKeepsNoAccount() throws Exception {
        // A stored session lets bindCurrentAccount reach the key upload, which fails because the
        // server is stopped.
        Prefs.instance.putString(Constants.sessionKey, "eyJhbGlhcyI6ImEiLCJ0YWdzIjpbXX0.x");
        server.stop();
        boolean[] finished = {false};
        AccountHelper.bindCurrentAccount(app, () -> finished[0] = true);
        // Waits up to 10 s of real time for the completion callback.
        for (long end = System.currentTimeMillis() + 10000; !finished[0] && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
        // A failed upload must leave no account stored.
        assertNull(AccountHelper.getAccountList());
    }
}
