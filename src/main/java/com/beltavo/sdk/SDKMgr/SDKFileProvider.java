package com.beltavo.sdk.SDKMgr;

import androidx.core.content.FileProvider;

/**
 * The SDK's own FileProvider (authority {@code <package>.provider}), so that it does not clash
 * with a host app's provider.
 */
public class SDKFileProvider extends FileProvider {
}
