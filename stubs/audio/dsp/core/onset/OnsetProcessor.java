// Stand-in for the audio-analysis library's percussive onset detector (no registry here serves
// the library). For each buffer it counts the spectrum bins whose energy rose by more than
// threshold dB over the previous buffer. When that count passes a share of the bins, a share
// that shrinks as sensitivity (0-100) grows, it reports one onset for the burst.
package audio.dsp.core.onset;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;
import org.apache.commons.math3.transform.TransformType;

public class OnsetProcessor {
    private final float sampleRate;
    private final OnsetListener listener;
    private final double riseFactor;
    private final double minShare;
    private final FastFourierTransformer transformer = new FastFourierTransformer(DftNormalization.STANDARD);
    private final double[] frame;
    private double[] previousEnergy;
    private long processedSamples;
    private boolean inBurst;

    public OnsetProcessor(float sampleRate, int bufferSize, OnsetListener listener,
                          double sensitivity, double threshold) {
        this.sampleRate = sampleRate;
        this.listener = listener;
        this.riseFactor = Math.pow(10, threshold / 10);
        this.minShare = (100 - sensitivity) / 200;
        this.frame = new double[Integer.highestOneBit(bufferSize - 1) << 1];
    }

    public void process(float[] buffer) {
        for (int i = 0; i < buffer.length; i++) {
            frame[i] = buffer[i];
        }
        Complex[] spectrum = transformer.transform(frame, TransformType.FORWARD);
        double[] energy = new double[frame.length / 2];
        int rising = 0;
        for (int i = 0; i < energy.length; i++) {
            energy[i] = spectrum[i].abs() * spectrum[i].abs();
            if (previousEnergy != null && energy[i] > previousEnergy[i] * riseFactor) {
                rising++;
            }
        }
        double share = (double) rising / energy.length;
        if (share > minShare) {
            if (!inBurst) {
                listener.handleOnset(processedSamples / sampleRate, share);
            }
            inBurst = true;
        } else {
            inBurst = false;
        }
        previousEnergy = energy;
        processedSamples += buffer.length;
    }
}
