/*
 * Holds decoded samples back until the playback position reaches them, and feeds them to subclass
 * hooks that build output frames. It keeps a pool of ten input buffers, two output buffers and a
 * priority queue of submitted inputs. Callers take one input with dequeueInputBuffer and hand it
 * back with queueInputBuffer before taking another. dequeueOutputBuffer then drains every queued
 * input whose time has been reached through decodeInput, until hasOutputFrame allows
 * createOutputFrame to fill an output buffer. flush returns all queued and pending inputs to the
 * pool and resets the counters.
 */
package media.decoder;

import java.util.ArrayDeque;
import java.util.PriorityQueue;

import frames.OutputFrame;
import subtitle.Decoder;
import subtitle.InputBuffer;
import subtitle.OutputBuffer;
import tools.Platform;

public abstract class BaseDecoder implements Decoder {
    /**
     * Recycled pool of input buffers; every consumed, skipped or flushed input is cleared and
     * added back here.
     */
    public final ArrayDeque availableInputs = new ArrayDeque();
    public final ArrayDeque availableOutputs;
    /**
     * Ordered by TimedBuffer.compareTo, so end-of-stream buffers come last and the rest sort by
     * timeUs, then by sequenceNumber.
     */
    public final PriorityQueue queuedInputs;

    /**
     * The one input buffer handed to the caller and not yet queued; null when none is outstanding.
     */
    public TimedBuffer pendingInput;
    public long startTimeUs;
    /**
     * Increases with each accepted input, so inputs with equal timeUs leave the queue in arrival
     * order.
     */
    public long nextSequence;
    public long positionUs;

    public BaseDecoder() {
        for (int i = 0; i < 10; i++) {
            availableInputs.add(new TimedBuffer(1));
        }
        availableOutputs = new ArrayDeque();
        for (int i = 0; i < 2; i++) {
            OutputBuffer outputBuffer = new OutputBuffer();
            ListenerAdapter adapter = new ListenerAdapter(this,0);
            // Each output buffer is given an adapter of kind 0 that carries this decoder as its
            // payload.
            outputBuffer.owner = adapter;
            availableOutputs.add(outputBuffer);
        }
        queuedInputs = new PriorityQueue();
        // Marks "no start time", which makes queueInputBuffer keep every sample.
        startTimeUs = -9223372036854775807L;
    }

    public abstract void decodeInput(TimedBuffer input);

    public abstract OutputFrame createOutputFrame();

    public abstract boolean hasOutputFrame();

    @Override
    public final Object dequeueInputBuffer() {
        // The previous input buffer must be queued before another one is handed out.
        tools.Checks.checkState(pendingInput == null);
        if (availableInputs.isEmpty()) {
            return null;
        }
        return pendingInput = (TimedBuffer) availableInputs.pollFirst();
    }

    @Override
    public final void queueInputBuffer(InputBuffer buffer) {
        // Only the buffer returned by the last dequeueInputBuffer call is accepted.
        tools.Checks.checkArgument(buffer == pendingInput);
        TimedBuffer in = (TimedBuffer) buffer;
        // Example: with startTimeUs 1000, a sample at 500 is cleared and pooled, while one at 1000
        // is numbered and queued.
        if (startTimeUs == -9223372036854775807L || in.timeUs >= startTimeUs) {
            // Sample should be decoded.
            in.sequenceNumber = nextSequence++;
            queuedInputs.add(in);
        } else {
            // Sample should be skipped.
            in.clear();
            availableInputs.add(in);
        }
        pendingInput = null;
    }

    @Override
    public OutputBuffer dequeueOutputBuffer() {
        // Check if an output frame is available.
        if (availableOutputs.isEmpty()) {
            return null;
        }

        // Check if the next sample should be decoded.
        while (true) {
            if (queuedInputs.isEmpty()) {
                return null;
            }
            TimedBuffer in = (TimedBuffer) queuedInputs.peek();
            int sdkInt = Platform.sdkInt;
            // Example: at positionUs 2000, a head input at 2500 returns null and stays queued;
            // because the queue is ordered, no later input is due either.
            if (in.timeUs > positionUs) {
                return null;
            }
            in = (TimedBuffer) queuedInputs.poll();

            // Check for end of stream.
            if (in.hasFlag(4)) {
                OutputBuffer out = (OutputBuffer) availableOutputs.pollFirst();
                out.addFlag(4);
                in.clear();
                availableInputs.add(in);
                return out;
            }

            // Decode and check if enough samples have been decoded to produce a frame.
            decodeInput(in);
            if (hasOutputFrame()) {
                OutputFrame frame = createOutputFrame();

                // Fill and return the next output buffer.
                OutputBuffer out = (OutputBuffer) availableOutputs.pollFirst();
                out.timeUs = in.timeUs;
                ((OutputBuffer) out).frame = frame;
                // Both timestamps come from the input that completed the frame.
                out.offsetUs = in.timeUs;
                in.clear();
                availableInputs.add(in);
                return out;
            }

            // No frame was produced; recycle the input buffer.
            in.clear();
            availableInputs.add(in);
        }
    }

    @Override
    public void flush() {
        // Sequence and position restart at zero; startTimeUs is left as set.
        nextSequence = 0;
        positionUs = 0;
        while (!queuedInputs.isEmpty()) {
            TimedBuffer in = (TimedBuffer) queuedInputs.poll();
            int sdkInt = Platform.sdkInt;
            in.clear();
            availableInputs.add(in);
        }
        // The outstanding buffer is also reclaimed, so dequeueInputBuffer's precondition holds
        // again after a flush.
        if (pendingInput != null) {
            pendingInput.clear();
            availableInputs.add(pendingInput);
            pendingInput = null;
        }
    }

    @Override
    public void release() {
        // Do nothing.
    }

    @Override
    public final void setStartTimeUs(long startTimeUs) {
        this.startTimeUs = startTimeUs;
    }

    @Override
    public final void setPositionUs(long positionUs) {
        this.positionUs = positionUs;
    }
}
