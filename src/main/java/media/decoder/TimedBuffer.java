/*
 * Orders queued decoder inputs: end-of-stream buffers come last, then buffers sort by timestamp,
 * with sequenceNumber breaking ties.
 */
package media.decoder;

public final class TimedBuffer extends subtitle.InputBuffer implements Comparable {
    public long sequenceNumber;

    @Override
    public final int compareTo(Object other) {
        TimedBuffer that = (TimedBuffer) other;
        // Flag 4 (end of stream) outranks time, so such a buffer sorts after every buffer without
        // it.
        if (this.hasFlag(4) != that.hasFlag(4)) {
            return this.hasFlag(4) ? 1 : -1;
        }
        // Example: equal times 500 with sequences 3 and 5 give −2, so the result is −1.
        long timeDiff = this.timeUs - that.timeUs;
        if (timeDiff == 0) {
            timeDiff = this.sequenceNumber - that.sequenceNumber;
            if (timeDiff == 0) {
                return 0;
            }
        }
        return timeDiff > 0 ? 1 : -1;
    }

    public TimedBuffer(int bufferReplacementMode) {
        super(bufferReplacementMode);
    }
}
