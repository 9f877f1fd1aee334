/*
 * Runs the sixth-location step of the bass calibration. It records the microphone while the
 * activity plays a sweep, first for the left speaker and then for the right, and then turns both
 * recordings into impulse responses. onResume starts the chain. Each RecordWaveTask's
 * onPostExecute hands its samples to pad_size and starts the next step, and IrCalculation ends the
 * chain by reporting to the activity. The steps pass data through the fields bufferFinal,
 * audioRecord, pad_sz_left, pad_sz_right and ir_response, and through arrays on
 * BassCalibrationMainActivity, so each step relies on the one before it having finished. Pausing,
 * going back or confirming exit cancels whichever task is running.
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

import androidx.fragment.app.Fragment;

import com.quavorio.soundsteer.sl.R;
import com.microsoft.appcenter.utils.HandlerUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class SixthLocationFragment extends Fragment {
    View leftView,rightView,irCalculation;
    TextView tv1, tvLeft1st2nd, tvRight1st2nd, tvCalculating1st2nd,tvTitle;

    /**
     * Recorder of the most recently started RecordWaveTask; onPostExecute stops and releases it
     * through this field.
     */
    AudioRecord audioRecord = null;
    /**
     * Output buffer for calculate_impulse_response; IrCalculation sizes it to pad_sz_left, then to
     * pad_sz_right, and clears it after each copy.
     */
    double[] ir_response = null;
    static final int iSampleRate = 48000;
    int iBytesRead;
    /**
     * Samples of the current recording as floats, rebuilt from empty by each RecordWaveTask.
     */
    ArrayList<Float> listArray = null;
    /**
     * Hand-off from a finished RecordWaveTask to pad_size, which copies it into the activity and
     * then sets it to null.
     */
    float[] bufferFinal;

    AsyncTask recording_left,recording_right,recording_ir_calculation;
    /**
     * Power-of-two lengths set by pad_size and used by IrCalculation to size the impulse-response
     * arrays.
     */
    int pad_sz_left,pad_sz_right;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Hides the activity's measurement, additional-measurement and finish controls while this
        // step runs.
        super.onCreate(savedInstanceState);
        ((BassCalibrationMainActivity) getActivity()).take_measurement_button.setVisibility(View.GONE);
        ((BassCalibrationMainActivity) getActivity()).additionalMeasurement.setVisibility(View.GONE);
        ((BassCalibrationMainActivity) getActivity()).finishHere.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_bass_calibration_sixth_location_measurement, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The USB receiver is unregistered for this screen and registered again in onStop.
        super.onActivityCreated(savedInstanceState);
        ((BassCalibrationMainActivity) getActivity()).UnregisterUsbReceiver();

        ((BassCalibrationMainActivity) getActivity()).finishHere.setVisibility(View.GONE);
        ImageView imgClose = (ImageView) getActivity().findViewById(R.id.closeIcon);
        ImageView imgBack = (ImageView) getActivity().findViewById(R.id.backIcon);
        // The back icon is hidden, but its listener still cancels the tasks, brings back the
        // microphone button and removes this fragment from the activity.
        imgBack.setVisibility(View.INVISIBLE);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                roomeqExitDialog();
            }
        });
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calcelAsyncTask();
                ((BassCalibrationMainActivity) getActivity()).showMicrophoneButton();
                ((BassCalibrationMainActivity) getActivity()).removeFragment(((BassCalibrationMainActivity) getActivity()).fragmentLocSixth);

            }
        });
    }

    /**
     * Asks before leaving the calibration. Touching outside does not dismiss the dialog, and Yes
     * cancels the running tasks before starting BassCalibrationGetStartedActivity.
     */
    public void roomeqExitDialog() {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.roomeq_close_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button cancelBtn = (Button) dialog.findViewById(R.id.cancelbtn);
        Button yesBtn = (Button) dialog.findViewById(R.id.yesbtn);

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        yesBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                calcelAsyncTask();
                Intent i = new Intent(getActivity(), BassCalibrationGetStartedActivity.class);
                getActivity().startActivity(i);
            }
        });
        dialog.show();
    }

    /**
     * Cancels each task that has been started, with interruption. A RecordWaveTask cancelled this
     * way releases its own recorder in onCancelled and gets no onPostExecute, so no next step
     * starts.
     */
    private void calcelAsyncTask() {
        if (recording_left != null) {
            recording_left.cancel(true);
        }
        if (recording_right != null) {
            recording_right.cancel(true);
        }
        if (recording_ir_calculation != null) {
            recording_ir_calculation.cancel(true);
        }
    }
    /**
     * Hands the tag "sixthLocFrag" to the activity's failure screen.
     */
    private void launchMeasurementFailedFragment(){
        ((BassCalibrationMainActivity)getActivity()).launchroomeqfailedFrag("sixthLocFrag");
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
        // Views are looked up on every resume, and the left recording always restarts. A pause
        // during the right recording or the calculation therefore begins again with the left
        // speaker.
        leftView = getActivity().findViewById(R.id.rec_left_loc);
        rightView = getActivity().findViewById(R.id.rec_right_loc);
        irCalculation = getActivity().findViewById(R.id.ir_calculation);
        tv1 = (TextView) getActivity().findViewById(R.id.tv1);
        tvLeft1st2nd = (TextView) getActivity().findViewById(R.id.tvLeft1st2nd);
        tvRight1st2nd = (TextView) getActivity().findViewById(R.id.tvRight1st2nd);
        tvCalculating1st2nd = (TextView) getActivity().findViewById(R.id.tvCalculating1st2nd);
        tvTitle = (TextView) getActivity().findViewById(R.id.title);
        tvLeft1st2nd.setText(getString(R.string._6th));
        tvCalculating1st2nd.setText(getString(R.string._6th));



        leftSpeakerRec();
    }

    public void leftSpeakerRec() {
        recording_left = new RecordWaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"left");
    }

    public void rightSpeakerRec() {
        tvRight1st2nd.setText(getString(R.string._6th));

        recording_right = new RecordWaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"right");
    }

    private class RecordWaveTask extends AsyncTask<String, Void, String> {
        File wavFile;
        private static final int AUDIO_SOURCE = MediaRecorder.AudioSource.UNPROCESSED;
        private static final int CHANNEL_MASK = AudioFormat.CHANNEL_IN_MONO;
        private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
        private static final int SAMPLE_RATE = 48000;
        /**
         * 48,000 samples per second × 2 bytes × 3 × 5 = 1,440,000 bytes, which is 720,000 mono
         * samples or 15 seconds of audio; the same value sizes the recorder's internal buffer.
         */
        private static final int BUFFER_SIZE = (SAMPLE_RATE * 2 * 3)*5;

        String whichSpeaker=null;
        // This task's own recorder: the shared audioRecord may already hold a newer task's.
        AudioRecord recorder;
        @Override
        protected String doInBackground(final String... whichSpeaker) {

            // Resets the shared recording state before this task's recorder is created.
            audioRecord = null;
            iBytesRead = 0;
            listArray = new ArrayList<>();
            try {
                byte bData[] = new byte[BUFFER_SIZE];
                audioRecord = recorder = new AudioRecord(AUDIO_SOURCE, SAMPLE_RATE, CHANNEL_MASK, ENCODING, BUFFER_SIZE);
                audioRecord.startRecording();
                // The sweep for this speaker is started from the main thread one second after
                // recording begins, so each recording holds about a second of audio before the
                // sweep starts.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Things to be done after the delay; a cancelled task's fragment may have
                        // left: it plays no sweep.
                        if (!isCancelled())
                            ((BassCalibrationMainActivity) getActivity()).new playSweepSound().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,whichSpeaker[0]);

                    }
                },1000);
                // Blocks while the whole 15-second buffer is filled; the sweep plays during this
                // call.
                audioRecord.read(bData, 0, bData.length, AudioRecord.READ_BLOCKING);
                // A cancelled task leaves the shared fields to the task that replaced it.
                if (isCancelled()) return null;

                int i = 0;
                // Each pair of bytes is one little-endian 16-bit sample. bData's length is even,
                // so the pair reads stay in range. For example, bytes 0x00 and 0x40 give 16384,
                // which scales to about 0.5.
                while(i < bData.length)
                {
                    byte[] bytes = new byte[2];
                    bytes[0] = bData[i++];
                    bytes[1] = bData[i++];

                    ByteBuffer bb = ByteBuffer.wrap(bytes);
                    bb.order(ByteOrder.LITTLE_ENDIAN);
                    short shortVal = bb.getShort();
                    float fVal = shortVal * 3.051851e-5f;   // shortVal / 32767.0f
                    listArray.add(fVal);
                }


                // Unboxes the list into a plain float array for pad_size.
                float[] floatArray = new float[listArray.size()];
                int j = 0;
                for (Float f : listArray) {
                    floatArray[j++] = f;
                }
                bufferFinal = floatArray.clone();
            } catch (Exception e) {
                e.printStackTrace();
                // No recording: its recorder is released and onPostExecute shows the failed screen.
                if (recorder != null)
                    recorder.release();
                return "fail";
            }
            // The returned speaker name chooses the next step in onPostExecute.
            this.whichSpeaker=whichSpeaker[0];
            return this.whichSpeaker;
        }

        @Override
        protected void onPostExecute(String whichSpeaker) {
            super.onPostExecute(whichSpeaker);
            if(whichSpeaker.equals("left"))
            {
                // Left: stops and releases this recorder and stores the samples, then starts the
                // right recording. Both happen before the next task reassigns audioRecord and
                // bufferFinal.
                audioRecord.stop();
                audioRecord.release();
                pad_size("left");
                leftView.setVisibility(View.GONE);
                rightView.setVisibility(View.VISIBLE);
                tv1.setText(getString(R.string.measuring_right_speaker));
                rightSpeakerRec();
            }
            else if(whichSpeaker.equals("right"))
            {
                // Right: the same release and storage, then IrCalculation starts with both
                // recordings held by the activity.
                audioRecord.stop();
                audioRecord.release();
                pad_size("right");
                Log.d("anurag","setting the visibilities");
                leftView.setVisibility(View.GONE);
                rightView.setVisibility(View.GONE);
                irCalculation.setVisibility(View.VISIBLE);
                tv1.setText(getString(R.string.calculating));
                recording_ir_calculation = new IrCalculation().execute();

            }
            else
            {
                // Reached with "fail" from the catch block, whose recorder has already been
                // released.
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

    private void closefragment(String status){

        ((BassCalibrationMainActivity)getActivity()).additional4thLocDone(status);

    }

    /**
     * Copies bufferFinal into ADD_LOC4L_REC or ADD_LOC4R_REC on the activity. It then sets
     * pad_sz_left or pad_sz_right to the smallest power of two at or above the recording length
     * plus 161,867. It needs a non-null bufferFinal. Any other speaker value leaves both sizes
     * untouched but still clears bufferFinal.
     */
    public void pad_size(String whichSpeaker){
        int len_prev = bufferFinal.length;
        if(whichSpeaker.equals("left"))
        {
            ((BassCalibrationMainActivity)getActivity()).ADD_LOC4L_REC = new float[bufferFinal.length];
            ((BassCalibrationMainActivity)getActivity()).ADD_LOC4L_REC= bufferFinal.clone();
        }
        else if(whichSpeaker.equals("right"))
        {
            ((BassCalibrationMainActivity)getActivity()).ADD_LOC4R_REC = new float[bufferFinal.length];
            ((BassCalibrationMainActivity)getActivity()).ADD_LOC4R_REC= bufferFinal.clone();
        }


        bufferFinal=null;
        // With a full 720,000-sample recording this gives 881,867, padded to the next power of
        // two, 1,048,576.
        double recordingSize = len_prev + 161867.0;
        if(whichSpeaker.equals("left"))
        {
            // Rounding the base-2 logarithm up gives the exponent, so a sum of 881,867 gives
            // exponent 20.
            pad_sz_left = (int)Math.pow(2, Math.ceil(log(recordingSize, 2.0)));
        }
        else if(whichSpeaker.equals("right"))
        {
            pad_sz_right = (int)Math.pow(2, Math.ceil(log(recordingSize, 2.0)));
        }

    }

    /**
     * Runs calculate_impulse_response on the left recording and, only if that succeeds, on the
     * right one. Each result is copied into ADD_IRL4 or ADD_IRR4, and the matching recording array
     * is cleared. The status is "pass" only when both calculations succeed.
     */
    private class IrCalculation extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String status = "fail";
            String status1;
            boolean res_left;
            // The left output has length pad_sz_left, as set by pad_size.
            ir_response  = new double[pad_sz_left];
            res_left  = ((BassCalibrationMainActivity)getActivity()).calculate_impulse_response(((BassCalibrationMainActivity)getActivity()).ADD_LOC4L_REC,((BassCalibrationMainActivity)getActivity()).ADD_LOC4L_REC.length, ir_response, iSampleRate);
            if(res_left)
            {
                ((BassCalibrationMainActivity)getActivity()).ADD_LOC4L_REC=null;
                ((BassCalibrationMainActivity)getActivity()).ADD_IRL4 = new double[pad_sz_left];
                ((BassCalibrationMainActivity)getActivity()).ADD_IRL4= ir_response.clone();
                ir_response = null;
                // The right buffer is allocated only after the left result has been copied out.
                ir_response  = new double[pad_sz_right];
                HandlerUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
                status1 = "pass";
            }
            else{
                HandlerUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
                status1 = "fail";
            }
            // When the left calculation failed, status keeps its initial "fail" and the right
            // recording stays in the activity.
            if(res_left)
            {

                status = ((BassCalibrationMainActivity)getActivity()).calculate_impulse_response(((BassCalibrationMainActivity)getActivity()).ADD_LOC4R_REC,((BassCalibrationMainActivity)getActivity()).ADD_LOC4R_REC.length, ir_response, iSampleRate) ? "pass" : "fail";
                ((BassCalibrationMainActivity)getActivity()).ADD_LOC4R_REC = null;
                ((BassCalibrationMainActivity)getActivity()).ADD_IRR4 = new double[pad_sz_right];
                ((BassCalibrationMainActivity)getActivity()).ADD_IRR4 = ir_response.clone();
                ir_response = null;
                HandlerUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
            else
            {
                HandlerUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
             // Either "pass" or "fail"; onPostExecute branches on it.
             return status;



        }

        @Override
        protected void onPostExecute(String status) {
            super.onPostExecute(status);
            // "pass" reaches the activity through closefragment as additional4thLocDone("pass").
            if (status.equals("fail"))
                launchMeasurementFailedFragment();
            else
                closefragment(status);
        }
    }

    /**
     * Widens each float to a double. Null input returns null, and an empty array gives an empty
     * array.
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
     * Change of base. For example, log(881867, 2) is about 19.75, which pad_size rounds up to 20.
     */
    public static double log(double x, double base)
    {
        return (Math.log(x) / Math.log(base));
    }
}
