// Stand-in for the audio-analysis library's microphone source (no registry here serves the
// library): a dispatcher over android.media.AudioRecord, mono 16-bit PCM.
package audio.dsp.core.source.mic;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import audio.dsp.core.AudioDispatcher;

public class AudioDispatcherFactory {

    public static AudioDispatcher fromDefaultMicrophone(int sampleRate, int bufferSize, int overlap) {
        int minBufferBytes = AudioRecord.getMinBufferSize(sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                Math.max(minBufferBytes, bufferSize * 2));
        return new AudioDispatcher(recorder, bufferSize, overlap);
    }
}
