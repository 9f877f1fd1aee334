/*
 * Measures the fifth listening location in two recordings, first the left speaker and then the
 * right, and then derives an impulse response from each. Every resume starts a RecordWaveTask for
 * "left". That task captures six seconds of microphone audio while the activity plays a sweep, and
 * converts the samples to floats in bufferFinal. Its onPostExecute hands the floats to pad_size,
 * which stores them on BassCalibrationMainActivity and sizes a padded length, and then starts the
 * "right" task. After the right recording, IrCalculation turns both stored recordings into
 * ADD_IRL3 and ADD_IRR3 and reports pass or fail to the activity. Pausing cancels whichever task
 * is running.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quavorio.soundsteer.sl.R;
import com.microsoft.appcenter.utils.HandlerUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class FifthLocationFragment extends Fragment {
    View leftView, rightView, irCalculation;
    TextView tvTitle, tvLeft1st2nd, tvRight1st2nd, tvCalculating1st2nd, tv1;
    /**
     * Handles for the three tasks, kept so calcelAsyncTask can cancel whichever of them exist.
     */
    AsyncTask recording_left, recording_right, recording_ir_calculation;
    AudioRecord audioRecord = null;
    /**
     * pad_sz_left and pad_sz_right are written by pad_size after each recording and read by
     * IrCalculation to size its output arrays, so both recordings must finish first.
     */
    int iBytesRead, pad_sz_left, pad_sz_right;

    static final int iSampleRate = 48000;
    /**
     * Hand-off from a RecordWaveTask's background thread to pad_size on the UI thread; pad_size
     * sets it back to null once copied.
     */
    float[] bufferFinal;
    ArrayList<Float> listArray = null;
    /**
     * Working buffer for IrCalculation, resized for the left result and then for the right result.
     */
    double[] ir_response = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Hides the activity's measurement buttons while this fragment is active.
        super.onCreate(savedInstanceState);
        ((BassCalibrationMainActivity) getActivity()).take_measurement_button.setVisibility(View.GONE);
        ((BassCalibrationMainActivity)getActivity()).additionalMeasurement.setVisibility(View.GONE);
        ((BassCalibrationMainActivity)getActivity()).finishHere.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bass_calibration_fifth_location_measurement, container, false);
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BassCalibrationMainActivity) getActivity()).UnregisterUsbReceiver();
        ((BassCalibrationMainActivity)getActivity()).finishHere.setVisibility(View.GONE);
        ImageView imgClose = (ImageView) getActivity().findViewById(R.id.closeIcon);
        ImageView imgBack = (ImageView) getActivity().findViewById(R.id.backIcon);
        // The back icon is hidden, so its click listener below only fires if the icon becomes
        // visible again.
        imgBack.setVisibility(View.INVISIBLE);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                roomeqExitDialog();
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // close asynctask and close fragment
                calcelAsyncTask();
                ((BassCalibrationMainActivity) getActivity()).showMicrophoneButton();
                ((BassCalibrationMainActivity) getActivity()).removeFragment(((BassCalibrationMainActivity) getActivity()).fragmentLocFifth);


            }
        });
    }
    /**
     * Confirms leaving calibration: cancel only closes the dialog, while yes stops every running
     * task and opens BassCalibrationGetStartedActivity.
     */
    public void roomeqExitDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.roomeq_close_dialog);
        // Touches outside do not close it, so the user must pick one of the two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        Button cancelBtn = (Button) dialog.findViewById(R.id.cancelbtn);
        Button yesBtn = (Button) dialog.findViewById(R.id.yesbtn);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                calcelAsyncTask();
                Intent in = new Intent(getActivity(), BassCalibrationGetStartedActivity.class);
                getActivity().startActivity(in);
            }
        });
        dialog.show();
    }
    /**
     * Each handle is null until its task has been started, hence the checks; cancel(true) also
     * interrupts a task's running background thread.
     */
    private void calcelAsyncTask(){
        if (recording_left != null)
            recording_left.cancel(true);
        if (recording_right != null)
            recording_right.cancel(true);

        if (recording_ir_calculation != null)
            recording_ir_calculation.cancel(true);
    }
    private void launchMeasurementFailedFragment(){
        ((BassCalibrationMainActivity) getActivity()).launchroomeqfailedFrag("fifthLocFrag");
    }
    @Override
    public void onStop() {
        super.onStop();
        ((BassCalibrationMainActivity) getActivity()).registerUsbReceiver();
    }
    @Override
    public void onPause() {
        super.onPause();
        // onResume restarts the measurement, so the one running is cancelled here.
        calcelAsyncTask();
    }
    @Override
    public void onResume() {
        super.onResume();
        // The views are looked up again on each resume, because each resume begins a new
        // measurement that updates them.
        leftView = getActivity().findViewById(R.id.rec_left_loc);
        rightView = getActivity().findViewById(R.id.rec_right_loc);
        irCalculation = getActivity().findViewById(R.id.ir_calculation);
        tv1 = (TextView)getActivity().findViewById(R.id.tv1);
        tvLeft1st2nd = (TextView)getActivity().findViewById(R.id.tvLeft1st2nd);
        tvRight1st2nd = (TextView)getActivity().findViewById(R.id.tvRight1st2nd);
        tvCalculating1st2nd = (TextView)getActivity().findViewById(R.id.tvCalculating1st2nd);
        tvTitle = (TextView)getActivity().findViewById(R.id.title);
        tvLeft1st2nd.setText(getString(R.string._5th));
        tvCalculating1st2nd.setText(getString(R.string._5th));

        leftSpeakerRec();
    }
    public void leftSpeakerRec(){
        // Runs on the thread pool, so the six-second blocking read does not hold up tasks queued
        // on AsyncTask's default serial executor.
        recording_left = new RecordWaveTask().executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, "left");
    }
    public void rightSpeakerRec(){
        tvRight1st2nd.setText(getString(R.string._5th));
        recording_right = new RecordWaveTask().executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, "right");
    }
    private void closefragment(String result){
        ((BassCalibrationMainActivity) getActivity()).additional13rdLocDone(result);
    }
    /**
     * Records one speaker's sweep; the speaker name passed to execute comes back as the result and
     * picks the branch in onPostExecute, while "fail" marks an exception.
     */
    private class RecordWaveTask extends AsyncTask<String, Void, String> {
        String whichSpeaker = null;
        // This task's own recorder: the shared audioRecord may already hold a newer task's.
        AudioRecord recorder;
        // Configure the values!
        private static final int SAMPLE_RATE = 48000; // Hertz
        private static final int AUDIO_SOURCE = MediaRecorder.AudioSource.UNPROCESSED;
        private static final int CHANNEL_MASK = AudioFormat.CHANNEL_IN_MONO;
        private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
        /**
         * Size in bytes: 576000 bytes of 16-bit mono is 288000 samples, which at 48000 Hz is 6
         * seconds.
         */
        private static final int BUFFER_SIZE = 576000;

        File wavFile;

        @Override
        protected String doInBackground(String... params) {
            // Resets the shared fields from any earlier recording before this one starts.
            audioRecord = null;
            iBytesRead = 0;
            listArray = new ArrayList<Float>();
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                //1.
                audioRecord = recorder = new AudioRecord(AUDIO_SOURCE, SAMPLE_RATE, CHANNEL_MASK, ENCODING, BUFFER_SIZE);
                //2
                audioRecord.startRecording();
                //3.
                //Playing sweep tone
                Handler handler = new Handler(Looper.getMainLooper());
                // Posted to the main thread with a 1000 ms delay, so the recorder is already
                // capturing when the sweep starts, and the recording keeps the silence before it.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // A cancelled task's fragment may have left: it plays no sweep.
                        if (!isCancelled())
                            ((BassCalibrationMainActivity) getActivity()).new playSweepSound().executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, params[0]);
                    }
                },  1000);
                // AudioRecord.READ_BLOCKING makes this call hold the background thread
                // until all 6 seconds are captured.
                audioRecord.read(buffer, 0, buffer.length, AudioRecord.READ_BLOCKING);
                // A cancelled task leaves the shared fields to the task that replaced it.
                if (isCancelled()) return null;
                //4.
                for (int i=0; i< buffer.length;){
                    // Each pass takes the next two bytes as one little-endian signed 16-bit
                    // sample.
                    byte[] tempArray = new byte[2];
                    tempArray[0] =  buffer[i];
                    i++;
                    tempArray[1] =  buffer[i];
                    i++;
                    ByteBuffer bb = ByteBuffer.wrap(tempArray);
                    bb.order(ByteOrder.LITTLE_ENDIAN);
                    short shortVal = bb.getShort();
                    // Scales to roughly -1..1: 32767 gives about 1.0, and -32768 gives about
                    // -1.00003.
                    float floatVal = shortVal * 0.00003051851f;
                    listArray.add(floatVal);
                }
                // Unboxes the list into a plain float array of 288000 values for a full read.
                float[] floatArray = new float[listArray.size()];
                int i= 0;
                for (Float f : listArray) {
                    floatArray[i++] = f;
                }
                bufferFinal =  floatArray.clone();
            } catch (Exception e) {
                e.printStackTrace();
                // No recording: its recorder is released and onPostExecute shows the failed screen.
                if (recorder != null)
                    recorder.release();
                return "fail";
            }
            whichSpeaker = params[0];
            return whichSpeaker;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // End recording
            if (result.equals("left")) {
                audioRecord.stop();
                audioRecord.release();
                // Stores the left recording before rightSpeakerRec replaces bufferFinal.
                pad_size("left");
                leftView.setVisibility(View.GONE);
                rightView.setVisibility(View.VISIBLE);
                tv1.setText(getString(R.string.measuring_right_speaker));
                rightSpeakerRec();

            } else if (result.equals("right")) {
                audioRecord.stop();
                audioRecord.release();
                pad_size("right");
                Log.d("calibration", "setting the visibilities");
                leftView.setVisibility(View.GONE);
                rightView.setVisibility(View.GONE);
                irCalculation.setVisibility(View.VISIBLE);
                tv1.setText(getString(R.string.calculating));
                // Both recordings are stored and sized at this point, which IrCalculation
                // requires.
                recording_ir_calculation = new IrCalculation().execute();
            } else {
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
     * Runs the activity's calculate_impulse_response on the left and then the right recording, and
     * returns "pass" only when both calls return true.
     */
    private class IrCalculation extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            // Sized from the padded length that pad_size computed for the left recording.
            ir_response = new double[pad_sz_left];
            String result_s = "fail";
            String result1_s;

            boolean retValBass3Left = ((BassCalibrationMainActivity) getActivity()).calculate_impulse_response(BassCalibrationMainActivity.ADD_LOC3L_REC, BassCalibrationMainActivity.ADD_LOC3L_REC.length, ir_response, iSampleRate);
            if(retValBass3Left == true){
                // The raw recording is dropped once processed; ADD_IRL3 receives a clone, so the
                // next reallocation of ir_response cannot affect it.
                BassCalibrationMainActivity.ADD_LOC3L_REC=null;
                BassCalibrationMainActivity.ADD_IRL3 = new double[pad_sz_left];
                BassCalibrationMainActivity.ADD_IRL3 = ir_response.clone();
                ir_response = null;
                ir_response = new double[pad_sz_right];
                HandlerUtils.runOnUiThread(new Runnable() {
                    public void run() {

                    }
                });
                result1_s = "pass";
            }else{
                HandlerUtils.runOnUiThread(new Runnable() {
                    public void run() {

                    }
                });
                result1_s = "fail";
            }
            // The right recording is processed only after the left succeeded; otherwise result_s
            // keeps its initial "fail".
            if(retValBass3Left == true) {

                boolean retValBass3Right = ((BassCalibrationMainActivity) getActivity()).calculate_impulse_response(BassCalibrationMainActivity.ADD_LOC3R_REC, BassCalibrationMainActivity.ADD_LOC3R_REC.length, ir_response, iSampleRate);
                // The right result alone decides result_s, because reaching here already means the
                // left passed.
                result_s = retValBass3Right ? "pass" : "fail";
                BassCalibrationMainActivity.ADD_LOC3R_REC=null;
                // Same pattern as the left side: the recording is dropped and a clone of
                // ir_response is stored.
                BassCalibrationMainActivity.ADD_IRR3 = new double[pad_sz_right];
                BassCalibrationMainActivity.ADD_IRR3 = ir_response.clone();
                ir_response = null;

                HandlerUtils.runOnUiThread(new Runnable() {
                    public void run() {

                    }
                });
            }else{
                HandlerUtils.runOnUiThread(new Runnable() {
                    public void run() {

                    }
                });
            }

            return result_s;


        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // "pass" is reported to the activity, which decides what follows this location; "fail"
            // opens the failed screen.
            if (result.equals("fail"))
                launchMeasurementFailedFragment();
            else
                closefragment(result);

        }
    }
    /**
     * Copies bufferFinal into the activity's static recording field for the given speaker, then
     * stores a power-of-two size at least the recording length plus 161867.
     */
    public void pad_size(String speaker){
        int originalIrLen = bufferFinal.length;
        double paddedLength = 0;
        if(speaker.equals("left")) {
            ((BassCalibrationMainActivity)getActivity()).ADD_LOC3L_REC = new float[bufferFinal.length];
            (((BassCalibrationMainActivity)getActivity()).ADD_LOC3L_REC) = bufferFinal.clone();
        }else if(speaker.equals("right")){
            ((BassCalibrationMainActivity)getActivity()).ADD_LOC3R_REC = new float[bufferFinal.length];
            (((BassCalibrationMainActivity)getActivity()).ADD_LOC3R_REC) = bufferFinal.clone();
        }
        bufferFinal = null;
        // With a full 6-second read, 288000 samples plus 161867 gives 449867, padded to the next
        // power of two, 524288.
        paddedLength = originalIrLen + 161867.0;
        if(speaker.equals("left")) {
            // For 449867, log2 is about 18.78; ceil gives 19, and 2 to the 19th is 524288.
            pad_sz_left = (int) (Math.pow(2, Math.ceil(log(paddedLength, 2))));
        }else if(speaker.equals("right")){
            pad_sz_right = (int) (Math.pow(2, Math.ceil(log(paddedLength, 2))));
        }
        return;
    }
    /**
     * Widens each float to a double at the same index; a null input returns null instead of
     * throwing.
     */
    public static double[] convertFloatsToDoubles(float[] input)
    {
        if (input == null)
        {
            return null;
        }
        double[] output = new double[input.length];
        for (int i = 0; i < input.length; i++)
        {
            output[i] = input[i];
        }
        return output;
    }
    /**
     * Logarithm by change of base, for example log(8, 2) = ln 8 / ln 2 = 3; floating point can put
     * the result slightly off an integer.
     */
    public static double log(double x, double base)
    {
        return (Math.log(x) / Math.log(base));
    }

}
