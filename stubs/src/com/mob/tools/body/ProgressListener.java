// Stand-in for the MobTools (ShareSDK runtime) read listener: told the running count of bytes read.
package com.mob.tools.body;

public interface ProgressListener {
    void onProgress(long bytesRead);
}
