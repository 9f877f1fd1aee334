/*
 * Runs the second-location step of a bass calibration: it records the left speaker, then the
 * right, and turns both recordings into impulse responses that it hands to the hosting
 * BassCalibrationMainActivity. Each RecordWaveTask starts the microphone, asks the activity to
 * play a sweep one second later, reads a fixed block of 16-bit samples and converts them to floats
 * in bufferFinal. pad_size then copies that block into the activity's LOC2L_REC or LOC2R_REC. The
 * left task's onPostExecute starts the right task, and the right task's starts IrCalculation, so
 * the three steps run in that order. A failure opens the activity's failed screen, while pausing
 * or leaving through the exit dialog cancels whichever task is running.
 */
package com.quavorio.soundsteer.sl.ui.RoomEq;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quavorio.soundsteer.sl.R;
import com.microsoft.appcenter.utils.HandlerUtils;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Nearly every method casts getActivity() to BassCalibrationMainActivity, so the fragment must be
 * hosted by that activity or the casts throw ClassCastException.
 */
public class SecondLocationFragment extends Fragment {
    TextView tvTitle,tv1;
    View leftView,rightView,irCalculation;
    AsyncTask recording_left,recording_right, recording_ir_calculation;
    /**
     * iBytesRead is reset by each recording task. pad_sz_left and pad_sz_right hold the padded
     * lengths for each speaker; pad_size sets them and IrCalculation recomputes them.
     */
    int iBytesRead, pad_sz_left, pad_sz_right;
    FileOutputStream wavOut;
    AudioRecord audioRecord = null;
    /**
     * bufferFinal carries the latest recording as floats from doInBackground to pad_size, which
     * copies it to the activity and then sets it back to null.
     */
    float[] bufferFinal = null;
    float[] buffer_little_endian = null;

    /**
     * Sample rate passed to calculate_impulse_response; it matches the recorder's SAMPLE_RATE in
     * RecordWaveTask.
     */
    static final int iSampleRate = 48000;
    /**
     * Output array handed to calculate_impulse_response for one speaker at a time; its contents
     * are then copied to IRL2 or IRR2.
     */
    double[] ir_response = null;
    int iAudioBufferSize;
    /**
     * Collects each converted sample in order; every recording task replaces it with a new list.
     */
    List<Float> listArray = null;
    private RecordWaveTask recordTask = null;

    /**
     * Hides the activity's measurement, additional-measurement and finish controls while this step
     * is on screen.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((BassCalibrationMainActivity)getActivity()).take_measurement_button.setVisibility(View.GONE);
        ((BassCalibrationMainActivity)getActivity()).additionalMeasurement.setVisibility(View.GONE);
        ((BassCalibrationMainActivity)getActivity()).finishHere.setVisibility(View.GONE);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(
                R.layout.fragment_bass_calibration_second_location_measurement,
                container, false);

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Besides wiring the icons, this unregisters the activity's USB receiver; onStop registers
        // it again.
        super.onActivityCreated(savedInstanceState);
        ((BassCalibrationMainActivity)getActivity()).UnregisterUsbReceiver();
        // The close and back icons belong to the activity layout, so they are looked up there.
        // Both open the same exit dialog, and the tag decides where the user goes.
        ImageView closeIcon = ((ImageView) getActivity().findViewById(R.id.closeIcon));
        ImageView backIcon = ((ImageView) getActivity().findViewById(R.id.backIcon));
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                roomeqExitDialog("close");
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                roomeqExitDialog("back");
            }
        });
    }

    /**
     * Called from both task types' onPostExecute when a step ends in "fail".
     */
    private void launchMeasurementFailedFragment() {
        ((BassCalibrationMainActivity)getActivity()).launchroomeqfailedFrag("secondLocFrag");
    }

    /**
     * Asks for confirmation before leaving; tag is "close" or "back". Touches outside the dialog
     * do not dismiss it, so the user must press one of its two buttons.
     */
    public void roomeqExitDialog(String tag){
        final Dialog dialog =  new Dialog(getActivity()) ;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.roomeq_close_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Button cancel_btn = (Button)dialog.findViewById(R.id.cancelbtn);
        Button ok_btn = (Button)dialog.findViewById(R.id.yesbtn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent;
                // Close cancels any running task and always starts another activity: the
                // retrieved-graph screen when fromRetrieved_graphActivity_bool is set, otherwise
                // the get-started screen.
                if(tag.equals("close")) {
                    calcelAsyncTask();
                    if(((BassCalibrationMainActivity)getActivity()).fromRetrieved_graphActivity_bool) {
                        intent = new Intent(getActivity(), BassCalibrationRetreivedGraphActivity.class);
                    }
                    else
                        intent = new Intent(getActivity(), BassCalibrationGetStartedActivity.class);
                }
                else{
                    // Back cancels the tasks, shows the microphone button again and removes this
                    // fragment. A new activity starts only when fromRetrieved_graphActivity_bool
                    // is set; otherwise intent stays null and the main activity remains.
                    calcelAsyncTask();
                    ((BassCalibrationMainActivity) getActivity()).showMicrophoneButton();
                    ((BassCalibrationMainActivity) getActivity()).removeFragment(((BassCalibrationMainActivity) getActivity()).fragmentLocSecond);

                    if(((BassCalibrationMainActivity)getActivity()).fromRetrieved_graphActivity_bool){
                        intent=new Intent(getActivity(),BassCalibrationRetreivedGraphActivity.class);
                    }
                    else
                        intent = null;
                }
                if (intent != null) {
                    getActivity().startActivity(intent);
                }
            }
        });
        dialog.show();
    }


    @Override
    public void onStop() {
        super.onStop();
        ((BassCalibrationMainActivity)getActivity()).registerUsbReceiver();
        Log.d("devtrace_a","2nd Location fragment onStop");
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume restarts the measurement, so the one running is cancelled here.
        calcelAsyncTask();
    }


    /**
     * Cancels each task that has been started; cancel(true) also interrupts the task's thread.
     * Cancelling a task that has already finished has no effect, so the call is harmless once the
     * flow is done.
     */
    private void calcelAsyncTask() {
        if(recording_left!=null){
            recording_left.cancel(true);
        }
        if(recording_right!=null){
            recording_right.cancel(true);
        }
        if(recording_ir_calculation != null){
            recording_ir_calculation.cancel(true);
        }

    }
    TextView tvLeft1st2nd,tvRight1st2nd,tvCalculating1st2nd;
    /**
     * Views are looked up again on every resume, and the measurement restarts from the left
     * speaker because onPause cancelled the previous run.
     */
    @Override
    public void onResume() {
        super.onResume();
        leftView = getActivity().findViewById(R.id.rec_left_loc);
        rightView = getActivity().findViewById(R.id.rec_right_loc);
        irCalculation = getActivity().findViewById(R.id.ir_calculation);
        tv1 = getActivity().findViewById(R.id.tv1);
        tvLeft1st2nd = getActivity().findViewById(R.id.tvLeft1st2nd);
        tvRight1st2nd = getActivity().findViewById(R.id.tvRight1st2nd);
        tvCalculating1st2nd = getActivity().findViewById(R.id.tvCalculating1st2nd);
        tvTitle = getActivity().findViewById(R.id.title);

        tvLeft1st2nd.setText(getString(R.string._2nd));
        tvCalculating1st2nd.setText(getString(R.string._2nd));

        leftSpeakerRec();
    }



    /**
     * Runs on the thread pool; on success the task returns "left", and its onPostExecute moves on
     * to the right speaker.
     */
    public void leftSpeakerRec(){
        recording_left = new RecordWaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "left");
    }



    /**
     * Started only from the left task's onPostExecute, after the left recorder has been stopped
     * and released, so this task creates its recorder once the earlier one is gone.
     */
    public void rightSpeakerRec() {
        tvRight1st2nd.setText(getString(R.string._2nd));
        recording_right = new RecordWaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "right");
    }

    private void closefragment(String result) {
        ((BassCalibrationMainActivity) getActivity()).micDone(result);
    }

    /**
     * Moves the finished recording to the activity and works out the padded length for that
     * speaker. The clone gives the activity its own array, and bufferFinal is cleared so it no
     * longer holds this recording.
     */
    public void pad_size(String which_speaker) {
        int buffer_size = bufferFinal.length;
        if(which_speaker.equals("left")) {
            ((BassCalibrationMainActivity) getActivity()).LOC2L_REC = new float[bufferFinal.length];
            ((BassCalibrationMainActivity) getActivity()).LOC2L_REC = bufferFinal.clone();
        }
        else if(which_speaker.equals("right")) {
            ((BassCalibrationMainActivity) getActivity()).LOC2R_REC = new float[bufferFinal.length];
            ((BassCalibrationMainActivity) getActivity()).LOC2R_REC = bufferFinal.clone();

        }

        bufferFinal = null;
        // buffer_size is the sample count, 288000 for the fixed 576000-byte read, so fft_len is
        // 288000 + 161867 = 449867.
        double fft_len = buffer_size + 161867.0;

        // The next power of two at or above fft_len, e.g. 524288 for 449867.
        if(which_speaker.equals("left"))
            pad_sz_left = (int) Math.pow(2,Math.ceil(log(fft_len,2)));
        else if(which_speaker.equals("right"))
            pad_sz_right = (int) Math.pow(2,Math.ceil(log(fft_len,2)));
    }



    /**
     * Logarithm of x in any base by the change-of-base rule; for example, log(524288, 2) gives 19,
     * up to floating-point rounding.
     */
    public static double log(double x, double base)
    {
        return (Math.log(x) / Math.log(base));
    }

    /**
     * Records one speaker: the argument is "left" or "right", and the task returns that same word
     * on success or "fail" on any exception.
     */
    private class RecordWaveTask extends AsyncTask<String, Void, String> {


        String which_speaker = null;
        // This task's own recorder: the shared audioRecord may already hold a newer task's.
        AudioRecord recorder;
        /**
         * 48 kHz mono 16-bit PCM from the unprocessed source, so the platform's audio effects are
         * not applied to the recording.
         */
        private static final int SAMPLE_RATE = 48000;
        private static final int AUDIO_SOURCE = MediaRecorder.AudioSource.UNPROCESSED;
        private static final int CHANNEL_MASK = AudioFormat.CHANNEL_IN_MONO;
        private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

        /**
         * Byte count of the single blocking read and also the recorder's buffer size. 576000 bytes
         * is 288000 samples, or 6 seconds at 48000 Hz.
         */
        private static final int BUFFER_SIZE = 576000;


        @Override
        protected String doInBackground(final String... params) {
            // Shared fields are reset at the start of every run, so a new task replaces whatever
            // an earlier one left behind.
            audioRecord = null;
            iBytesRead = 0;
            listArray = new ArrayList<>();
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                audioRecord = recorder = new AudioRecord(AUDIO_SOURCE, SAMPLE_RATE, CHANNEL_MASK, ENCODING, BUFFER_SIZE);

                audioRecord.startRecording();

                // The sweep starts on the main thread one second after recording begins. The
                // 6-second capture therefore has about one second before the sweep and about five
                // seconds for it.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A cancelled task's fragment may have left: it plays no sweep.
                        if (!isCancelled())
                            ((BassCalibrationMainActivity) getActivity()).new playSweepSound().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params[0]);

                    }
                }, 1000);

                // Blocks this background thread until the buffer has been filled, about 6 seconds
                // of audio.
                audioRecord.read(buffer, 0, buffer.length, AudioRecord.READ_BLOCKING);
                // A cancelled task leaves the shared fields to the task that replaced it.
                if (isCancelled()) return null;

                // Each byte pair is one little-endian signed sample. For example, bytes 0x00 then
                // 0x40 give 16384, which scales to about 0.5, and -32768 gives about -1.00003. The
                // loop steps two bytes at a time over the even-length buffer.
                for (int i = 0; i < buffer.length;) {
                    byte[] bytes = new byte[2];
                    bytes[0] = buffer[i++];
                    bytes[1] = buffer[i++];
                    ByteBuffer bb = ByteBuffer.wrap(bytes);
                    bb.order(ByteOrder.LITTLE_ENDIAN);
                    float sam = (float) bb.getShort();
                    sam *= 3.051851e-5f; //1/32767
                    listArray.add(sam);
                }
                // The boxed list is unpacked into a plain array of 288000 floats, and bufferFinal
                // gets a copy for pad_size.
                float[] buffer_little_endian = new float[listArray.size()];
                int i = 0;
                for (Float f : listArray) {
                    buffer_little_endian[i++] = f;
                }

                bufferFinal = buffer_little_endian.clone();
            } catch (final Exception ex) {
                ex.printStackTrace();
                // No recording: its recorder is released and onPostExecute shows the failed screen.
                if (recorder != null)
                    recorder.release();
                return "fail";
            }
            // which_speaker is set only on success, from the same word the task was started with.
            which_speaker = params[0];

            return which_speaker;
        }

        @Override
        protected void onPostExecute(final String res) {
            super.onPostExecute(res);

            // Runs on the main thread. On "left" the recorder is stopped and released before
            // pad_size hands over the samples; then the screen switches to the right speaker and
            // the next task starts.
            if (res.equals("left")){
                audioRecord.stop();
                audioRecord.release();
                pad_size("left");
                leftView.setVisibility(View.GONE);
                rightView.setVisibility(View.VISIBLE);
                tv1.setText(getString(R.string.measuring_right_speaker));
                rightSpeakerRec();

            }
            else if (res.equals("right")){
                // On "right" the same release and hand-over happen; then the calculating view is
                // shown and IrCalculation runs on AsyncTask's default serial executor.
                audioRecord.stop();
                audioRecord.release();
                pad_size("right");
                Log.d("devtrace_b", "setting the visibilities");
                leftView.setVisibility(View.GONE);
                rightView.setVisibility(View.GONE);
                irCalculation.setVisibility(View.VISIBLE);
                tv1.setText(getString(R.string.calculating));
                recording_ir_calculation = new IrCalculation().execute();
            }
            else {
                // The only other result is "fail", returned from the catch block in
                // doInBackground.
                launchMeasurementFailedFragment();
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled task gets no onPostExecute, so its recorder is released here.
            if (recorder != null)
                recorder.release();
        }
    }

    /**
     * Turns the two stored recordings into impulse responses, left first and then right, and
     * returns "pass" only when both calculations succeed.
     */
    private class IrCalculation extends AsyncTask<Void,Void,String> {

        String res = "pass";

        @Override
        protected String doInBackground(final Void... params) {
            boolean result;
            // The padded length is recomputed from the stored recording by the same rule as
            // pad_size, e.g. 288000 + 161867 rounds up to 524288, and it sizes the output array.
            pad_sz_left = (int) Math.pow(2,Math.ceil(log(((BassCalibrationMainActivity)getActivity()).LOC2L_REC.length + 161867,2)));
            ir_response = new double[pad_sz_left];
            result = ((BassCalibrationMainActivity)getActivity()).calculate_impulse_response(((BassCalibrationMainActivity) getActivity()).LOC2L_REC, ((BassCalibrationMainActivity)getActivity()).LOC2L_REC.length, ir_response, iSampleRate);
            // On success the left recording is dropped and the response is copied into IRL2. On
            // failure res becomes "fail" and the right speaker is skipped.
            if (result) {
                ((BassCalibrationMainActivity)getActivity()).LOC2L_REC = null;
                ((BassCalibrationMainActivity)getActivity()).IRL2 = new double[pad_sz_left];
                ((BassCalibrationMainActivity)getActivity()).IRL2 = ir_response.clone();
                ir_response = null;
                ir_response = new double[pad_sz_right];
                HandlerUtils.runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
                res="pass";
            }
            else {
                HandlerUtils.runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
                res="fail";
            }
            if(result) {
                // The right speaker goes through the same steps, and its response is stored in
                // IRR2.
                pad_sz_right = (int) Math.pow(2,Math.ceil(log(((BassCalibrationMainActivity)getActivity()).LOC2R_REC.length+161867,2)));
                ir_response = new double[pad_sz_right];
                result = ((BassCalibrationMainActivity)getActivity()).calculate_impulse_response(((BassCalibrationMainActivity) getActivity()).LOC2R_REC, ((BassCalibrationMainActivity)getActivity()).LOC2R_REC.length, ir_response, iSampleRate);
                if (result) {
                    ((BassCalibrationMainActivity)getActivity()).LOC2R_REC = null;
                    ((BassCalibrationMainActivity)getActivity()).IRR2 = new double[pad_sz_right];
                    ((BassCalibrationMainActivity)getActivity()).IRR2 = ir_response.clone();
                    ir_response = null;

                    HandlerUtils.runOnUiThread(new Runnable() {
                        public void run() {
                        }
                    });
                }
                else {
                    HandlerUtils.runOnUiThread(new Runnable() {
                        public void run() {
                        }
                    });
                    res="fail";
                }
            }
            return res;
        }

        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            // Passes "pass" to the activity once both impulse responses are done; "fail" opens the
            // failed screen.
            if (result.equals("fail"))
                launchMeasurementFailedFragment();
            else
                closefragment(result);

        }
    }
}
