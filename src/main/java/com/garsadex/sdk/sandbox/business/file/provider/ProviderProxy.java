package com.garsadex.sdk.sandbox.business.file.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;

import com.garsadex.sdk.sandbox.log.SandboxLog;
import com.garsadex.sdk.sandbox.business.ConfigManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A content provider wrapped by file isolation: a call on a URI goes to the sandbox's own
 * provider (its URI rewritten by the prefix tables) unless there is none or the file that the
 * call names lies in a white-listed folder; everything else goes to the original provider.
 */
public class ProviderProxy implements InvocationHandler {

    private static final String TAG = "ProviderProxy";

    /** URI prefixes of the providers that the sandbox has its own of */
    public static final String[] ORIGIN_PREFIXES = {"content://media/", "content://downloads/"};
    /** the sandbox's replacements, by the index of the prefix */
    public static final String[] REDIRECT_PREFIXES = {"content://com.garsadex.emm.providers.media/", "content://garsadex_downloads/"};

    private final String authority;
    private final Object originProvider;
    private final Object redirectProvider;

    public ProviderProxy(String authority, Object originProvider, Object redirectProvider) {
        this.authority = authority;
        this.originProvider = originProvider;
        this.redirectProvider = redirectProvider;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == Object.class) {
            // equals compares proxy identity; hashCode, toString and other Object methods run on
            // this handler, not on a provider.
            return method.getName().equals("equals") ? proxy == args[0] : method.invoke(this, args);
        }
        Object target = originProvider;
        // Only the first Uri argument is considered and rewritten.
        int uriIndex = indexOfUri(args);
        // The white list is consulted only when a redirect provider exists, and the config is read
        // again on every call.
        if (redirectProvider != null && uriIndex >= 0 && !isWhiteListed(args)) {
            Uri from = (Uri) args[uriIndex];
            // The caller's args array is changed in place.
            args[uriIndex] = redirect(from);
            target = redirectProvider;
            SandboxLog.info(TAG, authority + " " + method.getName() + " " + from + " to " + args[uriIndex]);
        }
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // Unwraps so the caller gets the provider's own exception instead of the reflection
            // wrapper.
            throw e.getCause();
        }
    }

    private static int indexOfUri(Object[] args) {
        for (int i = 0; args != null && i < args.length; i++) {
            if (args[i] instanceof Uri) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return whether a path that the call names (the URI's, a string argument or a selection
     * argument) lies in a white-listed folder
     */
    private static boolean isWhiteListed(Object[] args) {
        com.garsadex.sdk.sandbox.config.FileConfig config =
                (com.garsadex.sdk.sandbox.config.FileConfig) ConfigManager.getConfig("file_operation");
        if (config == null) {
            return false;
        }
        // args is non-null here, since invoke calls this only after finding a Uri in it.
        for (Object arg : args) {
            if (arg instanceof Uri && config.isWhiteListed(((Uri) arg).getPath())
                    || arg instanceof String && config.isWhiteListed((String) arg)) {
                return true;
            }
            String[] selectionArgs = arg instanceof String[] ? (String[]) arg
                    : arg instanceof Bundle ? ((Bundle) arg).getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS) : null;
            for (int i = 0; selectionArgs != null && i < selectionArgs.length; i++) {
                if (config.isWhiteListed(selectionArgs[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Uri redirect(Uri uri) {
        String from = uri.toString();
        for (int i = 0; i < ORIGIN_PREFIXES.length; i++) {
            if (from.startsWith(ORIGIN_PREFIXES[i])) {
                return Uri.parse(REDIRECT_PREFIXES[i] + from.substring(ORIGIN_PREFIXES[i].length()));
            }
        }
        // A URI matching no prefix is still sent to the redirect provider, unchanged.
        return uri;
    }
}
