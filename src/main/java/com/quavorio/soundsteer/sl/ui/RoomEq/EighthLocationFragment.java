/*
 * Runs one room-measurement step. It records six seconds from the microphone while the host
 * activity plays a sweep through the left speaker, does the same for the right speaker, and then
 * has the activity compute an impulse response from each recording. onResume starts the chain, and
 * each task's onPostExecute launches the next step; pad_size hands each recording to
 * BassCalibrationMainActivity fields, which IrCalculation reads back. The fragment and its inner
 * tasks share bufferFinal, audioRecord and the two pad sizes. Pausing cancels whichever tasks
 * exist, and resuming restarts from the left speaker.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quavorio.soundsteer.sl.R;
import com.microsoft.appcenter.utils.HandlerUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Hosted only by BassCalibrationMainActivity: every lifecycle method casts getActivity() to it,
 * and any other host makes the cast throw ClassCastException.
 */
public class EighthLocationFragment extends Fragment {

    /**
     * Rate passed to calculate_impulse_response; it equals the rate RecordWaveTask records at.
     */
    final static int iSampleRate = 48000;
    int iBytesRead;
    View leftView,rightView,irCalculation;
    /**
     * Samples of the running recording as boxed floats. Each doInBackground replaces the list
     * before it reads.
     */
    ArrayList<Float> listArray=null;
    /**
     * Kept so calcelAsyncTask can cancel whichever of the three tasks has been started.
     */
    AsyncTask recording_left,recording_right,recording_ir_calculation;
    /**
     * Set in doInBackground and stopped and released in onPostExecute on the UI thread; it is null
     * while a new task is opening its recorder.
     */
    AudioRecord audioRecord = null;
    /**
     * Finished recording, passed from doInBackground to pad_size, which copies it to the activity
     * and then clears it.
     */
    float[] bufferFinal;
    /**
     * Output array that calculate_impulse_response fills; sized to the pad size of the speaker
     * being processed.
     */
    double[] ir_response=null;
    /**
     * Power-of-two lengths set by pad_size and used by IrCalculation for its output arrays.
     */
    int pad_sz_left;
    int pad_sz_right;
    TextView tvRight1st2nd, tvCalculating1st2nd, tvLeft1st2nd;
    TextView tvTitle;
    TextView tv1;





    /**
     * Hides the activity's measurement, additional-measurement and finish controls while this step
     * runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((BassCalibrationMainActivity)getActivity()).take_measurement_button.setVisibility(View.GONE);
        ((BassCalibrationMainActivity)getActivity()).additionalMeasurement.setVisibility(View.GONE);
        ((BassCalibrationMainActivity)getActivity()).finishHere.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bass_calibration_eighth_location_measurement,container,false);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((BassCalibrationMainActivity)getActivity()).UnregisterUsbReceiver();
        ((BassCalibrationMainActivity)getActivity()).finishHere.setVisibility(View.GONE);
        // The icons belong to the activity's layout, so they are found through the activity and
        // not through the fragment's view.
        ImageView closeIcon = (ImageView)getActivity().findViewById(R.id.closeIcon);
        ImageView backIcon = (ImageView)getActivity().findViewById(R.id.backIcon);
        backIcon.setVisibility(View.INVISIBLE);

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                roomeqExitDialog();
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancelling first keeps a running task's onPostExecute from starting the next
                // step after the fragment is removed.
                calcelAsyncTask ();
                ((BassCalibrationMainActivity)getActivity()).showMicrophoneButton();
                ((BassCalibrationMainActivity)getActivity()).removeFragment(((BassCalibrationMainActivity)getActivity()).fragmentLocEighth );
            }
        });

    }

    public void roomeqExitDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.roomeq_close_dialog);
        // Touches outside the dialog don't dismiss it, so the user must pick one of the two
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button cancelbtn = (Button) dialog.findViewById(R.id.cancelbtn);
        Button yesbtn = (Button) dialog.findViewById(R.id.yesbtn);
        cancelbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        yesbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The tasks are cancelled before leaving so that no sweep or later step starts
                // behind the new screen.
                calcelAsyncTask ();
                Intent bassCalibration=new Intent(getActivity(),BassCalibrationGetStartedActivity.class);
                getActivity().startActivity(bassCalibration);

            }
        });

        dialog.show();
    }

    /**
     * cancel(true) marks each task cancelled. RecordWaveTask checks this after its blocking read
     * and before playing the sweep, and releases its recorder in onCancelled. The null checks
     * cover tasks that haven't started yet.
     */
    private void calcelAsyncTask() {
        if(recording_left!=null){
            recording_left.cancel(true);
        }
        if(recording_right!=null){
            recording_right.cancel(true);
        }

        if(recording_ir_calculation!=null){
            recording_ir_calculation.cancel(true);
        }
    }

    private void launchMeasurementFailedFragment() {
        ((BassCalibrationMainActivity)getActivity()).launchroomeqfailedFrag("eighthLocFrag");
    }

    @Override
    public void onStop() {
        super.onStop();
        ((BassCalibrationMainActivity)getActivity()).registerUsbReceiver();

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
        // Views are looked up on every resume before the left recording starts, because the task
        // callbacks use these fields.
        leftView = (View)getActivity().findViewById(R.id.rec_left_loc);
        rightView = (View)getActivity().findViewById(R.id.rec_right_loc);
        irCalculation = (View)getActivity().findViewById(R.id.ir_calculation);
        tv1=(TextView)getActivity().findViewById(R.id.tv1);
        tvLeft1st2nd= (TextView) getActivity().findViewById(R.id.tvLeft1st2nd);
        tvRight1st2nd = (TextView) getActivity().findViewById(R.id.tvRight1st2nd);
        tvCalculating1st2nd = (TextView) getActivity().findViewById(R.id.tvCalculating1st2nd);
        tvTitle = (TextView) getActivity().findViewById(R.id.title);
        tvLeft1st2nd.setText(getString(R.string._8th));
        tvCalculating1st2nd.setText(getString(R.string._8th));
        // A resumed measurement always starts again from the left speaker, so both speakers are
        // recorded again.
        leftSpeakerRec();


    }

    public void leftSpeakerRec() {

        // The task runs on the thread pool instead of AsyncTask's default serial executor.
        recording_left =new RecordWaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"left");

    }

    /**
     * Called only from the left task's onPostExecute, once its recording has been stored.
     */
    public void rightSpeakerRec() {
        tvRight1st2nd.setText(getString(R.string._8th));
        recording_right =new RecordWaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"right");

    }

    private void closefragment(String status) {
        ((BassCalibrationMainActivity)getActivity()).additional6thLocDone(status);

    }

    /**
     * Must run after a recording task has filled bufferFinal, and only once per recording, because
     * bufferFinal is cleared here. A name other than "left" or "right" only clears the buffer. The
     * new array allocated in each branch is replaced at once by the clone.
     */
    public void pad_size(String loudspeaker) {
        int numSamplesRequired = bufferFinal.length;

        if(loudspeaker.equals("left"))
        {

            ((BassCalibrationMainActivity)getActivity()).ADD_LOC6L_REC =new float[bufferFinal.length];
            ((BassCalibrationMainActivity)getActivity()).ADD_LOC6L_REC= bufferFinal.clone();

        }
        else if(loudspeaker.equals("right")){
            ((BassCalibrationMainActivity)getActivity()).ADD_LOC6R_REC =new float[bufferFinal.length];
            ((BassCalibrationMainActivity)getActivity()).ADD_LOC6R_REC=bufferFinal.clone();

        }
        bufferFinal=null;
        // A full read gives 288000 samples, and 288000 + 161867 = 449867 samples.
        double actualNumSamplesRequired = numSamplesRequired+161867.0;

        if(loudspeaker.equals("left")) {
            // The exponent is rounded up, so this is the next power of two at or above the
            // padded count, e.g. 524288 for 449867.
            pad_sz_left = (int) (Math.pow(2, Math.ceil(log(actualNumSamplesRequired, 2))));
        }
        else if(loudspeaker.equals("right")){
            // Same rounding as the left branch, for the right speaker's recording.
            pad_sz_right = (int) (Math.pow(2, Math.ceil(log(actualNumSamplesRequired, 2))));
        }

    }

    /**
     * Records one speaker. It takes the speaker name and returns that name, "fail" on an
     * exception, or null when cancelled after the read.
     */
    private class RecordWaveTask extends AsyncTask<String, Void, String> {
        File wavFile;
        String whichSpeaker=null;
        // This task's own recorder: the shared audioRecord may already hold a newer task's.
        AudioRecord recorder;
        /**
         * UNPROCESSED asks the platform for microphone input without its usual audio processing,
         * on devices that support it.
         */
        private static final int AUDIO_SOURCE = MediaRecorder.AudioSource.UNPROCESSED;
        private static final int CHANNEL_MASK = AudioFormat.CHANNEL_IN_MONO;
        private static final int SAMPLE_RATE = 48000;
        /**
         * 576000 bytes hold 288000 16-bit mono samples, which is 6 s at 48000 Hz. The same size
         * sets the recorder's internal buffer and the single read.
         */
        private static final int BUFFER_SIZE = 576000;
        private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

        @Override
        protected String doInBackground(final String... speakers) {

            // Shared state is reset for every run, because the left and right runs use the same
            // fields.
            audioRecord = null;
            iBytesRead = 0;
            listArray=new ArrayList<Float>();

            try {

                byte[] bufferData = new byte[BUFFER_SIZE];
                audioRecord = recorder = new AudioRecord(
                        AUDIO_SOURCE,
                        SAMPLE_RATE,
                        CHANNEL_MASK,
                        ENCODING,
                        BUFFER_SIZE);
                audioRecord.startRecording();


                // The sweep starts 1 s after recording begins, so about 1 s of room noise comes
                // before it and about 5 s remain for the sweep and what follows.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A cancelled task's fragment may have left: it plays no sweep.
                        if (!isCancelled())
                            ((BassCalibrationMainActivity)getActivity()).new playSweepSound().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,speakers[0]);
                    }
                }, 1000);

                // Blocks this background thread until the 6 s buffer is filled or the read stops
                // with an error.
                audioRecord.read(bufferData, 0, bufferData.length,AudioRecord.READ_BLOCKING);
                // A cancelled task leaves the shared fields to the task that replaced it.
                if (isCancelled()) return null;

                // Each pass takes two bytes, low byte first. The buffer length is even, so the
                // loop never reads past the end.
                for (int i = 0; i < bufferData.length; ) {
                    byte[] arr = new byte[2];
                    arr[0] = bufferData[i++];
                    arr[1] = bufferData[i++];
                    ByteBuffer wrapped = ByteBuffer.wrap(arr); // big-endian by default
                    wrapped.order(ByteOrder.LITTLE_ENDIAN);
                    short sample = wrapped.getShort();
                    // scale the 16-bit PCM sample to the range [-1, 1]
                    float scaled=sample*3.051851e-05F;
                    // For example, a sample of 16384 becomes about 0.5.
                    listArray.add(scaled);
                }

                // Unboxes the list into the float[] that pad_size and the activity expect.
                float[] bufferFloat= new float[listArray.size()];
                Iterator<Float> iter = listArray.iterator();
                int k=0;
                while (iter.hasNext()) {
                    bufferFloat[k++] = iter.next();
                }

                bufferFinal=bufferFloat.clone();

            } catch (Exception e) {

                e.printStackTrace();
                // No recording: its recorder is released and onPostExecute shows the failed screen.
                if (recorder != null)
                    recorder.release();
                return "fail";
            }

            whichSpeaker=speakers[0];

            return whichSpeaker;

        }

        @Override
        protected void onPostExecute(String spkr) {
            super.onPostExecute(spkr);
            if(spkr.equals("left")) {
                // The recorder is stopped and released before pad_size clears the buffer and the
                // next recording opens its own AudioRecord.
                audioRecord.stop();
                audioRecord.release();
                pad_size("left");
                leftView.setVisibility(View.GONE);
                rightView.setVisibility(View.VISIBLE);
                tv1.setText(getString(R.string.measuring_right_speaker));
                rightSpeakerRec();
            }
            else if(spkr.equals("right")){
                audioRecord.stop();
                audioRecord.release();
                pad_size("right");
                Log.d("jdoe","setting the visibilities");
                leftView.setVisibility(View.GONE);
                rightView.setVisibility(View.GONE);
                irCalculation.setVisibility(View.VISIBLE);
                tv1.setText(getString(R.string.calculating));
                // By now both recordings are stored on the activity, and both pad sizes are set.
                recording_ir_calculation= new IrCalculation().execute();
            }
            else {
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
     * Computes the left impulse response and then the right one, but the right only if the left
     * succeeded. It returns "pass" only when both succeed.
     */
    private class IrCalculation extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // calculate_impulse_response writes into this array; its length is pad_sz_left from
            // the left recording.
            ir_response = new double[pad_sz_left];
            boolean success;
            success = ((BassCalibrationMainActivity)getActivity()).calculate_impulse_response(((BassCalibrationMainActivity)getActivity()).ADD_LOC6L_REC, ((BassCalibrationMainActivity)getActivity()).ADD_LOC6L_REC.length, ir_response, iSampleRate);
            String LeftImpulseStatus;
            // Starting at "fail" makes a failed left calculation end the whole task as "fail".
            String RightImpulseStatus = "fail";
            if ( success == true ) {
                ((BassCalibrationMainActivity)getActivity()).ADD_LOC6L_REC=null;
                ((BassCalibrationMainActivity)getActivity()).ADD_IRL6=new double[pad_sz_left];
                ((BassCalibrationMainActivity)getActivity()).ADD_IRL6=ir_response.clone();
                ir_response=null;
                // The array is resized to the right pad size before the right calculation uses it.
                ir_response = new double[pad_sz_right];
                LeftImpulseStatus = "pass";
                HandlerUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            } else {
                LeftImpulseStatus = "fail";
                HandlerUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }



            if ( success == true ) {
                success = ((BassCalibrationMainActivity)getActivity()).calculate_impulse_response(((BassCalibrationMainActivity)getActivity()).ADD_LOC6R_REC, ((BassCalibrationMainActivity)getActivity()).ADD_LOC6R_REC.length, ir_response, iSampleRate);
                if ( success == true ) {
                    RightImpulseStatus = "pass";
                } else {
                    RightImpulseStatus = "fail";
                }
                ((BassCalibrationMainActivity)getActivity()).ADD_LOC6R_REC=null;
                ((BassCalibrationMainActivity)getActivity()).ADD_IRR6=new double[pad_sz_right];
                ((BassCalibrationMainActivity)getActivity()).ADD_IRR6=ir_response.clone();
                ir_response=null;
                HandlerUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            } else {
                HandlerUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            // Only the right status is returned, and it can be "pass" only when the left also
            // passed.
            return RightImpulseStatus;
        }

        @Override
        protected void onPostExecute(String status) {
            super.onPostExecute(status);
            // "pass" goes to the activity, which records this location; "fail" opens the failed
            // screen.
            if (status.equals("fail"))
                launchMeasurementFailedFragment();
            else
                closefragment(status);
        }


    }
    /**
     * Copies each float into a double of the same value; a null input gives null.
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
     * Logarithm by change of base: log(8, 2) is 3, up to floating-point rounding. pad_size uses it
     * for base-2 exponents.
     */
    public static double log(double x, double base)
    {
        return (Math.log(x) / Math.log(base));
    }
}
