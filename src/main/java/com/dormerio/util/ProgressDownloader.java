/*
 * An OkHttp ResponseBody that passes type and length through to the wrapped body and counts bytes
 * while the caller reads source(). Each read reports the running total and contentLength to the
 * callback, on the reading thread.
 */
package com.dormerio.util;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Wraps a response body and reports the bytes read so far against its length while it is read.
 */
public class ProgressDownloader extends ResponseBody {

    public interface DownloadProgressInterface {
        void onProgress(long downloaded, long fullSize);
    }

    private final ResponseBody body;
    private final DownloadProgressInterface progress;
    private BufferedSource source;

    public ProgressDownloader(ResponseBody body, DownloadProgressInterface progress) {
        this.body = body;
        this.progress = progress;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public BufferedSource source() {
        // The buffered source is made once and reused, so repeated source() calls do not restart
        // the count.
        if (source == null) {
            source = Okio.buffer(new ForwardingSource(body.source()) {
                long downloaded = 0;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    // At end of stream read returns -1, which leaves the count unchanged, but
                    // progress is still reported once more with the final total; contentLength is
                    // -1 when the length is unknown.
                    if (read != -1) downloaded += read;
                    progress.onProgress(downloaded, contentLength());
                    return read;
                }
            });
        }
        return source;
    }
}
