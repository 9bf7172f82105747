// Stand-in for the audio-analysis library's onset callback (no registry here serves the library).
package audio.dsp.core.onset;

public interface OnsetListener {
    void handleOnset(double time, double salience);
}
