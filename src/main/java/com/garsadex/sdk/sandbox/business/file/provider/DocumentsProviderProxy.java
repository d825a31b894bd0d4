package com.garsadex.sdk.sandbox.business.file.provider;

/**
 * The external storage documents provider as file isolation sees it: the sandbox has no
 * documents provider of its own, so every call goes to the original.
 */
public class DocumentsProviderProxy extends ProviderProxy {

    public DocumentsProviderProxy(String authority, Object provider) {
        // A null redirect provider makes every invoke go to the original provider.
        super(authority, provider, null);
    }
}
