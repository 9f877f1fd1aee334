/*
 * Runs one bass room-EQ measurement at the ninth listening position: it records the left speaker's
 * sweep, then the right speaker's, then derives an impulse response from each and reports the
 * outcome to the hosting BassCalibrationMainActivity. Control flows from onResume to
 * leftSpeakerRec, a RecordWaveTask for "left", its onPostExecute, rightSpeakerRec, a second
 * RecordWaveTask, and finally IrCalculation, which ends in closefragment or the failed screen.
 * bufferFinal carries each recording until pad_size copies it into the activity and stores the
 * padded length that IrCalculation uses to size its arrays. onPause cancels the running task and
 * onResume starts again from the left speaker, so an interrupted run repeats both recordings.
 */
package com.quavorio.soundsteer.sl.ui.RoomEq;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quavorio.soundsteer.sl.R;
import com.microsoft.appcenter.utils.HandlerUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class NinthLocationFragment extends Fragment {

    View leftView;
    View rightView;
    View irCalculation;
    TextView tvLeft1st2nd, tvRight1st2nd, tvTitle;
    TextView tvCalculating1st2nd;
    TextView tv1;

    int iBytesRead;
    /**
     * Latest recording as floats of about -1 to 1; written by a finished RecordWaveTask, then
     * copied and cleared by pad_size.
     */
    float[] bufferFinal;
    /**
     * Working array for calculate_impulse_response; it is sized for one side, cloned into the
     * activity, then cleared or resized for the other side.
     */
    double[] ir_response;
    /**
     * Power-of-two lengths set by pad_size; IrCalculation sizes the left and right
     * impulse-response arrays with them.
     */
    int pad_sz_left, pad_sz_right;

    /**
     * Passed to calculate_impulse_response and equal to the recording rate, 48000 Hz.
     */
    static final int iSampleRate = 48000;

    ArrayList<Float> listArray;
    /**
     * Points to the recorder of the latest task; onPostExecute stops and releases through it.
     */
    AudioRecord audioRecord = null;
    AsyncTask recording_left;
    AsyncTask recording_right;
    AsyncTask recording_ir_calculation;

    public NinthLocationFragment() {
        ir_response = null;
        listArray = null;
    }

    /**
     * Hides the activity's measurement buttons while this measurement runs.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((BassCalibrationMainActivity)getActivity()).take_measurement_button.setVisibility(View.GONE);
        ((BassCalibrationMainActivity)getActivity()).additionalMeasurement.setVisibility(View.GONE);
        ((BassCalibrationMainActivity)getActivity()).finishHere.setVisibility(View.GONE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bass_calibration_ninth_location_measurement, container, false);
    }

    /**
     * The USB receiver stays unregistered from here until onStop registers it again.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((BassCalibrationMainActivity)getActivity()).UnregisterUsbReceiver();
        ((BassCalibrationMainActivity)getActivity()).finishHere.setVisibility(View.GONE);
        ImageView closeicn = getActivity().findViewById(R.id.closeIcon);
        final ImageView backicn = getActivity().findViewById(R.id.backIcon);

        backicn.setVisibility(View.INVISIBLE);

        closeicn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                roomeqExitDialog();
            }
        });

        // Tasks are cancelled before the fragment is removed, so their onPostExecute never runs
        // against the removed fragment.
        backicn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calcelAsyncTask();
                ((BassCalibrationMainActivity) getActivity()).showMicrophoneButton();
                ((BassCalibrationMainActivity) getActivity()).removeFragment(((BassCalibrationMainActivity) getActivity()).fragmentLocNinth);
            }
        });
    }

    /**
     * Confirmation dialog for leaving room EQ; "yes" cancels the running tasks and opens
     * BassCalibrationGetStartedActivity, "cancel" only closes the dialog.
     */
    public void roomeqExitDialog() {

        final Dialog dialog = new Dialog(getActivity());  //Custom Alert Dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.roomeq_close_dialog);
        // A tap outside the dialog does not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button cancelbtn=(Button) dialog.findViewById(R.id.cancelbtn);
        Button yesbtn=(Button) dialog.findViewById(R.id.yesbtn);
        cancelbtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        yesbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                calcelAsyncTask();
                Intent intent = new Intent(getActivity(), BassCalibrationGetStartedActivity.class);
                getActivity().startActivity(intent);}
        });
        dialog.show();
    }

    /**
     * Each field is null until its task has been started, hence the checks; cancel(true) also
     * interrupts the task's thread.
     */
    private void calcelAsyncTask() {

        if(recording_left != null)
            recording_left.cancel(true);
        if(recording_right != null)
            recording_right.cancel(true);
        if(recording_ir_calculation != null)
            recording_ir_calculation.cancel(true);
    }

    /**
     * Passes the tag "ninthLocFrag" to the activity's failed-screen launcher.
     */
    private void launchMeasurementFailedFragment() {
        ((BassCalibrationMainActivity)getActivity()).launchroomeqfailedFrag("ninthLocFrag");
    }

    @Override
    public void onStop()
    {
        super.onStop();
        ((BassCalibrationMainActivity)getActivity()).registerUsbReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume restarts the measurement, so the one running is cancelled here.
        calcelAsyncTask();
    }

    /**
     * Views are looked up through the activity each time, the labels are set, and a fresh
     * left-then-right run begins.
     */
    @Override
    public void onResume() {
        super.onResume();

        leftView = (View) getActivity().findViewById(R.id.rec_left_loc);
        rightView = (View) getActivity().findViewById(R.id.rec_right_loc);
        irCalculation = (View) getActivity().findViewById(R.id.ir_calculation);

        tv1 = getActivity().findViewById(R.id.tv1);
        tvLeft1st2nd = getActivity().findViewById(R.id.tvLeft1st2nd);
        tvRight1st2nd = getActivity().findViewById(R.id.tvRight1st2nd);
        tvCalculating1st2nd = getActivity().findViewById(R.id.tvCalculating1st2nd);
        tvTitle = getActivity().findViewById(R.id.title);

        tvLeft1st2nd.setText(getString(R.string._9th));
        tvCalculating1st2nd.setText(getString(R.string._9th));
        leftSpeakerRec();
    }

    public void leftSpeakerRec(){
        // The thread-pool executor lets this task run in parallel with other AsyncTasks.
        recording_left = new RecordWaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"left");
    }

    /**
     * Called only from the left task's onPostExecute, after pad_size has stored the left
     * recording.
     */
    public void rightSpeakerRec(){
        tvRight1st2nd.setText(getString(R.string._9th));
        recording_right = new RecordWaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"right");

    }
    // perform the recording on the AudioRecord
    private class RecordWaveTask extends AsyncTask<String, Void, String> {
        String whichSpeaker = null;
        File wavFile;
        // This task's own recorder: the shared audioRecord may already hold a newer task's.
        AudioRecord recorder;
        /**
         * UNPROCESSED asks Android for the microphone signal without its usual voice processing.
         */
        private static final int AUDIO_SOURCE = MediaRecorder.AudioSource.UNPROCESSED;
        private static final int SAMPLE_RATE = 48000;
        private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
        private static final int CHANNEL_MASK = AudioFormat.CHANNEL_IN_MONO;
        /**
         * 576000 bytes is 6 s at 48000 Hz of 2-byte mono samples; the same size serves as the
         * recorder's buffer and as the read length.
         */
        private static final int BUFFER_SIZE = 576000;
        @Override
        protected String doInBackground(final String... params) {
            // Shared state is reset so a repeated run starts from an empty list.
            audioRecord = null;
            iBytesRead = 0;
            listArray = new ArrayList<Float>();

            try
            {
                byte[] buffer = new byte[BUFFER_SIZE];

                audioRecord = recorder = new AudioRecord(AUDIO_SOURCE, SAMPLE_RATE, CHANNEL_MASK, ENCODING, BUFFER_SIZE);
                audioRecord.startRecording();
                // The sweep is started on the main thread 1 s after recording begins, with the
                // same speaker name as this task.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //code to run after x milliseconds; a cancelled task's fragment may have left
                        if (!isCancelled())
                            ((BassCalibrationMainActivity)getActivity()).new playSweepSound().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params[0]);
                    }
                }, 1000);
                // Blocking read: it returns only once all 576000 bytes, 288000 samples or
                // 6 s at 48000 Hz mono, are filled, so the sweep started about 1 s in lands inside
                // the capture.
                audioRecord.read(buffer, 0, buffer.length, AudioRecord.READ_BLOCKING);
                // A cancelled task leaves the shared fields to the task that replaced it.
                if (isCancelled()) return null;

                // Convert the recorded 16-bit little-endian samples to floats
                int i = 0;
                // Pairs of bytes become one sample: bytes 0x00 then 0x40 read as 0x4000, 16384,
                // which scales to about 0.50002; -32768 gives about -1.00003.
                while (i < buffer.length) {
                    byte[] temp = new byte[2];

                    temp[0] = buffer[i++];
                    temp[1] = buffer[i++];

                    ByteBuffer bb = ByteBuffer.wrap(temp);
                    bb.order(ByteOrder.LITTLE_ENDIAN);

                    float buff = (float) bb.getShort() * (1f / 32767f);

                    listArray.add(buff);
                }

                // The boxed list is unpacked into a plain array of 288000 floats.
                float[] buffer1 = new float[listArray.size()];

                int z = 0;

                for (float f : listArray)
                    buffer1[z++] = f;

                bufferFinal = buffer1.clone();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // No recording: its recorder is released and onPostExecute shows the failed screen.
                if (recorder != null)
                    recorder.release();
                return "fail";
            }
            // Reached only when the capture completed and the task was not cancelled.
            whichSpeaker = params[0];
            return whichSpeaker;
        }

        @Override
        protected void onPostExecute(String speaker) {
            super.onPostExecute(speaker);
            // speaker is never null here: doInBackground returns null only when cancelled, and a
            // cancelled task gets onCancelled instead.
            if(speaker.equals("left")){
                audioRecord.stop();
                audioRecord.release();
                // pad_size must take bufferFinal before the right task starts, since that task
                // writes bufferFinal again.
                pad_size("left");

                leftView.setVisibility(View.GONE);
                rightView.setVisibility(View.VISIBLE);
                tv1.setText(getString(R.string.measuring_right_speaker));
                rightSpeakerRec();
            }
            else if(speaker.equals("right")){
                audioRecord.stop();
                audioRecord.release();
                pad_size("right");

                Log.d("roomeq_dev","setting the visibilities");

                leftView.setVisibility(View.GONE);
                rightView.setVisibility(View.GONE);
                irCalculation.setVisibility(View.VISIBLE);
                tv1.setText(getString(R.string.calculating));
                // execute() runs IrCalculation on AsyncTask's serial executor.
                recording_ir_calculation = new IrCalculation().execute();
            }
            else{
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
     * Reports the result, which is "pass" when called from IrCalculation, to the activity.
     */
    private void closefragment(String result){
        ((BassCalibrationMainActivity)getActivity()).additional7thLocDone(result);
    }

    /**
     * Copies bufferFinal into the activity's left or right recording field and stores the padded
     * length for that side; bufferFinal must not be null.
     */
    public void pad_size(String speaker)
    {
        int size = bufferFinal.length;
        if(speaker.equals("left")){
            ((BassCalibrationMainActivity)getActivity()).ADD_LOC7L_REC = new float[bufferFinal.length];
            ((BassCalibrationMainActivity)getActivity()).ADD_LOC7L_REC = bufferFinal.clone();
        }
        else if(speaker.equals("right")){
            ((BassCalibrationMainActivity)getActivity()).ADD_LOC7R_REC = new float[bufferFinal.length];
            ((BassCalibrationMainActivity)getActivity()).ADD_LOC7R_REC = bufferFinal.clone();
        }
        // Cleared so a stale recording is never stored twice.
        bufferFinal = null;

        // Padded length from the sample count plus two fixed margins. With 288000 samples the sum
        // is 449867, k is about 18.78 rounded up to 19, so the result is the next power of two,
        // 524288.
        double k = Math.ceil(log(size + 81867 + 80000, 2.0));

        if(speaker.equals("left")){
            pad_sz_left = (int) Math.pow(2.0,k);
        }
        else if(speaker.equals("right")){
            pad_sz_right = (int) Math.pow(2.0,k);
        }
    }

    /**
     * Works through the left side first, then the right, each with its own padded array size.
     */
    private class IrCalculation extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            boolean result = true;

            // Sized from the left recording's padded length before the left calculation.
            ir_response = new double[pad_sz_left];

            result = ((BassCalibrationMainActivity)getActivity()).calculate_impulse_response(((BassCalibrationMainActivity)getActivity()).ADD_LOC7L_REC, ((BassCalibrationMainActivity)getActivity()).ADD_LOC7L_REC.length, ir_response, iSampleRate);

            String res = "fail";
            String leftRes;
            // On success the left recording is released, its response copied into ADD_IRL7, and
            // the array resized for the right side.
            if(result){
                ((BassCalibrationMainActivity)getActivity()).ADD_LOC7L_REC = null;
                ((BassCalibrationMainActivity)getActivity()).ADD_IRL7 = new double[pad_sz_left];
                ((BassCalibrationMainActivity)getActivity()).ADD_IRL7 = ir_response.clone();
                ir_response = null;
                ir_response = new double[pad_sz_right];
                HandlerUtils.runOnUiThread(() -> {
                });
                leftRes = "pass";
            }
            else{
                HandlerUtils.runOnUiThread(() -> {
                });
                leftRes = "fail";
            }

            // The right channel is only processed when the left one succeeded
            if(result){
                // res becomes "pass" only if the right calculation also succeeds; a left failure
                // leaves it "fail".
                res = ((BassCalibrationMainActivity)getActivity()).calculate_impulse_response(((BassCalibrationMainActivity)getActivity()).ADD_LOC7R_REC, ((BassCalibrationMainActivity)getActivity()).ADD_LOC7R_REC.length, ir_response, iSampleRate) ? "pass" : "fail";
                ((BassCalibrationMainActivity)getActivity()).ADD_LOC7R_REC = null;
                ((BassCalibrationMainActivity)getActivity()).ADD_IRR7 = new double[pad_sz_right];
                ((BassCalibrationMainActivity)getActivity()).ADD_IRR7 = ir_response.clone();
                ir_response = null;
                HandlerUtils.runOnUiThread(() -> {
                });
            }
            else{
                HandlerUtils.runOnUiThread(() -> {
                });
            }
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result.equals("fail"))
                launchMeasurementFailedFragment();
            else
                closefragment(result);
        }
    }

    /**
     * Change of base: log(449867, 2) is ln(449867) / ln(2), about 18.78.
     */
    public static double log(double x, double base)
    {
        return (Math.log(x) / Math.log(base));
    }
}
