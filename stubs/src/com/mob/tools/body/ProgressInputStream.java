// Stand-in for the MobTools (ShareSDK runtime) counting stream: reports the bytes read so far to its listener.
package com.mob.tools.body;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ProgressInputStream extends FilterInputStream {
    private ProgressListener listener;
    private long count;

    public ProgressInputStream(InputStream in) {
        super(in);
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        if (b != -1) {
            report(1);
        }
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int n = super.read(buffer, offset, length);
        if (n > 0) {
            report(n);
        }
        return n;
    }

    private void report(int n) {
        count += n;
        if (listener != null) {
            listener.onProgress(count);
        }
    }
}
