package com.garsadex.sdk.Garsadex_c.Garsadex_d.Garsadex_a;

/**
 * 按钮点击
 */
public interface Garsadex_c {
    void Garsadex_a();
}
