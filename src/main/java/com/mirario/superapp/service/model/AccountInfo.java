package com.mirario.superapp.service.model;

import lombok.Data;

/** An account bound on this device; the field names are the JSON names (Gson writes, fastjson reads). */
@Data
public class AccountInfo {
    /**
     * The field names are the JSON keys, so renaming a field changes the stored format.
     */
    private String account;
    private String deviceId;
    private String userPath;
    private String privateKey;
}
