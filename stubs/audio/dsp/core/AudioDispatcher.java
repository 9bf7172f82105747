// Stand-in for the audio-analysis library's dispatcher (no registry here serves the library).
// Until stop(), it reads buffers of bufferSize samples from the recorder and hands each one to
// its processors; it releases the recorder when it ends.
package audio.dsp.core;

import android.media.AudioRecord;

import audio.dsp.core.onset.OnsetProcessor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AudioDispatcher implements Runnable {
    private final AudioRecord recorder;
    private final int bufferSize;
    private final int overlap;
    private final List<OnsetProcessor> processors = new CopyOnWriteArrayList<>();
    private volatile boolean stopped;

    public AudioDispatcher(AudioRecord recorder, int bufferSize, int overlap) {
        this.recorder = recorder;
        this.bufferSize = bufferSize;
        this.overlap = overlap;
    }

    public void addAudioProcessor(OnsetProcessor processor) {
        processors.add(processor);
    }

    public void removeAudioProcessor(OnsetProcessor processor) {
        processors.remove(processor);
    }

    @Override
    public void run() {
        short[] samples = new short[bufferSize];
        float[] buffer = new float[bufferSize];
        try {
            recorder.startRecording();
            // The first buffer is read whole; after it, each read keeps the last overlap samples.
            int offset = 0;
            while (!stopped) {
                int read = offset;
                while (read < bufferSize && !stopped) {
                    int count = recorder.read(samples, read, bufferSize - read);
                    if (count <= 0) {
                        stopped = true;
                    } else {
                        read += count;
                    }
                }
                if (stopped) {
                    break;
                }
                for (int i = 0; i < bufferSize; i++) {
                    buffer[i] = samples[i] / 32768f;
                }
                for (OnsetProcessor processor : processors) {
                    processor.process(buffer);
                }
                System.arraycopy(samples, bufferSize - overlap, samples, 0, overlap);
                offset = overlap;
            }
        } finally {
            stopped = true;
            recorder.stop();
            recorder.release();
        }
    }

    public void stop() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }
}
