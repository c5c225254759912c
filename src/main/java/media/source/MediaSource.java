/*
 * Declares what a media source offers: prepare, release and cancel, creating and releasing a
 * MediaPeriod for a Request, and getting a start time, SampleStream or format tied to an
 * HttpResponse, along with its Metadata.
 */
package media.source;

import http.HttpResponse;
import http.Request;

import stream.MediaPeriod;
import stream.SampleStream;

import network.connection.Metadata;

public interface MediaSource {
    void prepare();

    void release();

    MediaPeriod createPeriod(Request ts, long playerStartPosUs);

    void cancel();

    void releasePeriod(Request ts);

    long getStartTimeUs(HttpResponse channel);

    SampleStream createStream(HttpResponse channel);

    HttpResponse.Format getFormat(boolean allowLocalFileRead);

    Metadata getMetadata();
}
