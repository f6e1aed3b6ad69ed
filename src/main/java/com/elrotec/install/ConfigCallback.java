/*
 * Callback interface handing an AppConfig to whoever implements onConfigLoaded.
 */
package com.elrotec.install;

public interface ConfigCallback {
    void onConfigLoaded(AppConfig config);
}
