/*
 * Single entry point for the file-isolation feature. initBusiness reads the file config, installs
 * the activity-manager and storage-manager hooks when the config enables hooks, and installs
 * native file hooks when isolation is enabled outside isolated processes. It then hands the hooks
 * to ContentProviderProxy and StorageVolumeBusiness to register their handlers, and finally
 * creates the external cache directory. onPolicyUpdated later forwards the config to the native
 * crypto file manager.
 */
package com.garsadex.sdk.sandbox.business.file;

import com.garsadex.sdk.sandbox.SandboxManager;
import com.garsadex.sdk.sandbox.log.SandboxLog;
import com.garsadex.sdk.sandbox.business.ConfigManager;
import com.garsadex.sdk.sandbox.business.file.jni.CryptoFilesManager;
import com.garsadex.sdk.sandbox.receiver.MultiProcessExitReceiver;
import com.garsadex.sdk.utils.ProcessCompat;

import java.io.File;

public class FileBusiness extends com.garsadex.sdk.sandbox.common.BaseBusiness {
    /**
     * Created lazily by getInstance.
     */
    public static FileBusiness instance = null;

    /**
     * Hook 类
     */
    public com.garsadex.sdk.sandbox.hook.storage.StorageManagerHook storageVolumeHook;
    public com.garsadex.sdk.sandbox.hook.am.ActivityManagerHook activityManagerHook;

    public com.garsadex.sdk.sandbox.config.FileConfig fileConfig;

    /**
     * The instance is created at most once under the class lock; later calls return the same
     * object.
     */
    public static FileBusiness getInstance() {
        // 对象加锁
        synchronized (FileBusiness.class) {
            if (instance == null) {
                instance = new FileBusiness();
            }
        }
        return instance;
    }

    /**
     * 创建Hook,没有config时直接抛出异常
     */
    private void initHook() {
        // 校验config参数,如果没有config手动抛出异常
        if (fileConfig == null) {
            SandboxLog.warn("FileBusiness", "initHook failed." +
                    "config is null");
            throw new RuntimeException("config is null");
        }
        //如果模块不生效，直接返回
        if (!fileConfig.isHookEnabled()){
            SandboxLog.warning("FileBusiness",
                    "file sandbox hook invalid by config");
            // With hooks disabled, activityManagerHook and storageVolumeHook stay null. The proxies
            // below then skip registration through their null checks.
            return;
        }

        SandboxLog.info("FileBusiness",
                "file sandbox hook valid ,config "+ fileConfig.toString());

        //创建Hook实现类
        activityManagerHook = com.garsadex.sdk.sandbox.hook.am.ActivityManagerHook.getInstance();
        // A failed install is only logged. The hook object is still kept and passed on to the
        // proxies.
        if (installHook(activityManagerHook)) {
            SandboxLog.info("FileBusiness",
                    "hook PackageManager success in file business");
        } else {
            SandboxLog.warn("FileBusiness",
                    "hook PackageManager failed in file business");
        }

        //创建Hook实现类
        storageVolumeHook = com.garsadex.sdk.sandbox.hook.storage.StorageManagerHook.getInstance();
        if (installHook(storageVolumeHook)) {
            SandboxLog.info("FileBusiness",
                    "hook StorageVolume success in file business");
        } else {
            SandboxLog.warn("FileBusiness",
                    "hook StorageVolume failed in file business");
        }


        // Isolated processes skip the native file hook even with isolation enabled, but the
        // proxies are still built afterwards.
        if (ProcessCompat.isIsolated()) {
            SandboxLog.info("FileBusiness", "Isolated Process, can't Enable File Separate");
        } else {
            if (fileConfig.isEnabled()) {
                // 安装文件系统hook,完成代理文件操作
                installFileHook();
            }
        }
    }

    /**
     * @brief 启动文件hook
     */
    private void installFileHook(){
        // The native hook receives the same fileConfig object that onPolicyUpdated later passes
        // again.
        CryptoFilesManager.getInstance()
                .installFileHook(SandboxManager.getContext(), fileConfig);
        if (!ProcessCompat.isIsolated()) {
            MultiProcessExitReceiver.register(SandboxManager.getContext());
        }
    }

    /**
     * 创建外部缓存目录
     */
    private void mkCommonDir() {
        SandboxLog.info("FileBusiness", "mkCommonDir");
        // getExternalCacheDir returns null when external storage is unavailable; that case is
        // logged and skipped.
        final File[] checkDirs = {
                SandboxManager.getContext().getExternalCacheDir(),
        };

        for (int i = 0; i < checkDirs.length; i++) {
            File dir = checkDirs[i];
            if (dir == null) {
                SandboxLog.debug("FileBusiness", "mkCommonDir error",
                        "dir is null,please check.");
            } else {
                if (!dir.exists()) {// 如果目录不存在
                    // mkdir creates only the last path segment, so this fails if the parent
                    // directory is missing; the result is only logged.
                    boolean succ = dir.mkdir();
                    SandboxLog.info("FileBusiness",
                            "mkCommonDir mkdir cache succ:" + succ);
                }
            }
        }
    }

    /**
     * @brief 初始化：读取配置、安装Hook、创建目录
     */
    @Override
    public void initBusiness() {

        // Order matters here: initHook must set the hook fields before they are handed to the two
        // proxies.
        this.fileConfig = (com.garsadex.sdk.sandbox.config.FileConfig)
                ConfigManager.getConfig("file_operation");
        // 创建Hook实现类
        initHook();

        // 创建Hook处理类并且安装
        new ContentProviderProxy(activityManagerHook).initBusiness();
        new StorageVolumeBusiness(storageVolumeHook).initBusiness();
        mkCommonDir();
    }

    /**
     * @brief 用于业务策略更新之后通知文件组件
     */
    @Override
    public void onPolicyUpdated() {

        // This assumes initBusiness() already ran; otherwise fileConfig is null and toString throws.
        SandboxLog.info("FileBusiness",
                "will update file policy, config: "
                        + fileConfig.toString());

        // The config is not re-read from ConfigManager here; the instance read in initBusiness is
        // passed on.
        CryptoFilesManager.getInstance()
                .onPolicyUpdated(this.fileConfig);
    }
}
