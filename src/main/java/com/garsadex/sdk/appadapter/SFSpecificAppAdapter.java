/*
 * Checks whether the running app, as reported by JniTool.getPackageName(), is one of a fixed set
 * of packages, and supplies a few fixed package and activity names. Each isXxxApp check passes the
 * current package and one single-entry constant array to matchPackage, which logs and then hands
 * off to matchString for an exact, case-sensitive comparison. isJnhbApp also requires a given
 * device model and maker. isSpecificApp first checks a caller-given name and only then the running
 * app. The one shared instance holds no state, so every check reads the package afresh.
 */
package com.garsadex.sdk.appadapter;

import android.os.Build;
import android.text.TextUtils;

import com.garsadex.atrust.JNIBridge.JniTool;
import com.garsadex.sdk.utils.SFLogN;

/**
 * 特定应用适配
 *
 */
public class SFSpecificAppAdapter {
	
	/**
	 * Each array holds one package name and is matched by exact equality against every entry, so
	 * adding a name to an array widens the matching check for that app.
	 */
	public static final String[] YBSIT_PACKAGES = { "com.huawei.ybsit" };
	public static final String[] NTYDBG_PACKAGES = { "uni.UNIAE07C5B" };
	public static final String[] KK_PLUS_PACKAGES = { "com.landray.kkplus" };
	public static final String[] ENDUSER_PACKAGES = { "net.whir.emp.enduser" };
	public static final String[] SUWELL_OFD_READER_PACKAGES = { "com.suwell.ofdreader" };
	public static final String[] JNHB_PACKAGES = {"com.jdee.jnhb"};
	public static final String[] CHROME_PACKAGES = {"com.android.chrome"}; //安卓Chrome
	public static final String[] VERSE_PACKAGES = {"com.lotus.sync.traveler"};
	public static final String[] KOOK_PACKAGES = {"com.kook.im"};
	
	/**
	 * 懒汉模式
	 *
	 */
	public static final class SingletonHolder {
        /**
         * Built when SingletonHolder is first initialized, on the first getInstance call; the JVM
         * runs that initialization once, so every caller gets the same object.
         */
        public static final SFSpecificAppAdapter sInstance = new SFSpecificAppAdapter();
        
        public static SFSpecificAppAdapter getInstance() {
            return sInstance;
        }
    }
	
	/**
	 * 获取单例
	 *
	 * @return
	 */
	public static final SFSpecificAppAdapter getInstance() {
		return SingletonHolder.getInstance();
	}
    
    private boolean matchClient(String class_name, String[] packages)
    {
    	SFLogN.info("SFSpecificAppAdapter", "matchClass name:" + class_name);
    	return matchString(class_name, packages);
    }
    
    private boolean matchPackage(String packageName, String[] packages)
    {
    	SFLogN.info("SFSpecificAppAdapter", "matchPackage name:" + packageName);
    	return matchString(packageName, packages);
    }
    
    private boolean matchString(String matchName, String[] packages)
    {
    	// A null or zero-length array is logged and returns false; otherwise entries are scanned
    	// in order and the first equal one ends the scan.
    	if (null != packages && packages.length > 0)
		{
			for (int i = 0; i < packages.length; ++i)
			{
				// TextUtils.equals treats two nulls as equal, so a null matchName matches only a
				// null entry; for example "com.kook.im" against KOOK_PACKAGES returns true, while
				// "com.kook.IM" returns false.
				if (TextUtils.equals(matchName, packages[i]))
				{
					SFLogN.info("SFSpecificAppAdapter", "has been matched ");
					return true;
				}
			}
		}
		else
		{
			SFLogN.info("SFSpecificAppAdapter", "packages is empty");
			return false;
		}
		return false;
    }
    
    public String getKkPlusAppPackageName()
    {
    	// Returns the same string that isKkPlusApp compares against.
    	return KK_PLUS_PACKAGES[0];
    }
    
    public boolean isAndroidChromeApp() {
        if (matchPackage(JniTool.getPackageName(), CHROME_PACKAGES)) {
            SFLogN.info("SFSpecificAppAdapter", "isAndroidChrome match ");
            return true;
        }
        return false;
    }
    
    public boolean isEnduserApp() 
    {
    	
        if (matchPackage(JniTool.getPackageName(), ENDUSER_PACKAGES)) 
        {
        	SFLogN.info("SFSpecificAppAdapter", "isEnduserApp match ");
            return true;
        }
    	
        return false;
	}
    
    public boolean isJnhbApp() 
    {
        // All three conditions must hold: the current package is in JNHB_PACKAGES, the model is
        // "15" and the manufacturer is "Meizu", both compared ignoring case.
        if ( (matchPackage(JniTool.getPackageName(), JNHB_PACKAGES) 
                && "15".equalsIgnoreCase(Build.MODEL)) 
                && "Meizu".equalsIgnoreCase(Build.MANUFACTURER))
        {
            SFLogN.info("SFSpecificAppAdapter", "isJnhbApp match ");
            return true;
        }
        return false;
    }
    
    public boolean isKkPlusApp() {
        if (matchPackage(JniTool.getPackageName(), KK_PLUS_PACKAGES)) {
            SFLogN.info("SFSpecificAppAdapter", "isKkPlusApp match ");
            return true;
        }
        return false;
    }
    
    /**
     * Kook App
     *
     * @return boolean
     */
    public boolean isKookApp() {
        if (matchPackage(JniTool.getPackageName(), KOOK_PACKAGES)) {
            SFLogN.info("SFSpecificAppAdapter", "is kook App match ");
            return true;
        }
        return false;
    }
    
    public boolean isNtydbgApp() 
    {
    	
        if (matchPackage(JniTool.getPackageName(), NTYDBG_PACKAGES)) 
        {
        	SFLogN.info("SFSpecificAppAdapter", "isNtydbgApp match ");
            return true;
        }
    	
        return false;
	}
    
    /**
     * 判断给定包名是否为需要特殊适配的应用，且当前应用即为该应用
     *
     * @param packageName
     * @return boolean
     */
    public boolean isSpecificApp(String packageName) 
    {
        // The given name must be in YBSIT_PACKAGES or CHROME_PACKAGES and the running app must be
        // that same package; passing the CHROME_PACKAGES entry while another app runs returns
        // false, and a name in neither list returns false without reading the current package.
        if (matchPackage(packageName, YBSIT_PACKAGES)) 
        {
            return isYbsitApp();
        }
        else if (matchPackage(packageName, CHROME_PACKAGES))
        {
            return isAndroidChromeApp();
        }
        
        return false;
    }
    
    public boolean isSuwellOfdReaderApp() {
        if (matchPackage(JniTool.getPackageName(), SUWELL_OFD_READER_PACKAGES)) {
            SFLogN.info("SFSpecificAppAdapter", "is suwell ofdreader App match ");
            return true;
        }
        return false;
    }
    
    public boolean isVerseApp() {
        if (matchPackage(JniTool.getPackageName(), VERSE_PACKAGES)) {
            SFLogN.info("SFSpecificAppAdapter", "isVerseApp match ");
            return true;
        }
        return false;
    }
    
    public boolean isYbsitApp()
    {
    	
        if (matchPackage(JniTool.getPackageName(), YBSIT_PACKAGES))
        {
        	SFLogN.info("SFSpecificAppAdapter", "isYbsitApp match ");
            return true;
        }
        return false;
    }
    
    public String getKkplusLaunchActivityName()
    {
    	// This literal is not built from KK_PLUS_PACKAGES, so changing the package there leaves
    	// this name unchanged.
    	return "com.landray.kkplus.EntranceActivity";
    }
    
    public String getSuwellOfdReaderPackageName()
    {
    	// Equal to SUWELL_OFD_READER_PACKAGES[0] but written out separately, so the two must be
    	// changed together.
    	return "com.suwell.ofdreader";
    }
    
    public String getWPSPackageName()
    {
    	return "cn.wps.moffice_eng";
    }
}
