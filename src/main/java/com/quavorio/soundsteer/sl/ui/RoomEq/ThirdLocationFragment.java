/*
 * Runs one measurement round inside the host activity: it records the left speaker, then the
 * right, then computes both impulse responses. onResume looks up the views and starts a
 * RecordWaveTask for "left". Each recording task opens an AudioRecord, asks the activity to play a
 * sweep one second later, reads six seconds of 16-bit mono PCM and converts it to floats in
 * bufferFinal. Its onPostExecute stops the recorder, hands the samples to the activity through
 * pad_size, which also fixes the padded impulse-response length, and starts the next step.
 * IrCalculation passes both recordings to the activity's calculate_impulse_response, then reports
 * the pass to the activity or shows the failed screen. Fields are shared between the UI thread and
 * the background tasks, and onPause cancels whatever task is running.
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
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * Every lifecycle method casts getActivity() to BassCalibrationMainActivity, so any other host
 * would throw ClassCastException.
 */
public class ThirdLocationFragment extends Fragment {
    /**
     * Sample rate handed to calculate_impulse_response; it matches the recorder's SAMPLE_RATE, so
     * the impulse-response maths sees the rate the samples were captured at.
     */
    static final int iSampleRate = 48000;
    /**
     * Lengths of the left and right impulse-response arrays. pad_size sets them and IrCalculation
     * reads them; each stays zero until its side's recording has completed.
     */
    int pad_sz_left;
    int pad_sz_right;

    private Button mMicroPhoneBtn;
    AudioRecord audioRecord = null;
    FileOutputStream wavOut;
    /**
     * Converted samples of the most recent recording; pad_size copies them to the activity and
     * then sets this to null.
     */
    float[] bufferFinal;
    /**
     * Output buffer for the impulse response being computed, reallocated per side by
     * IrCalculation.
     */
    double[] ir_response = null;
    int iBytesRead;
    /**
     * Rebuilt at the start of every recording, so samples from the left pass never mix into the
     * right pass.
     */
    ArrayList<Float> listArray = null;
    TextView tv1, tvLeft1st2nd, tvRight1st2nd, tvCalculating1st2nd, tvTitle;
    private RecordWaveTask recordTask = null;
    View leftView;
    View rightView;
    View irCalculation;
    /**
     * Handles to the running tasks, kept only so calcelAsyncTask can cancel them.
     */
    AsyncTask recording_left, recording_right,recording_ir_calculation;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity's measurement buttons are hidden while this measurement runs.
        super.onCreate(savedInstanceState);
        ((BassCalibrationMainActivity) getActivity()).take_measurement_button.setVisibility(View.GONE);
        ((BassCalibrationMainActivity) getActivity()).additionalMeasurement.setVisibility(View.GONE);
        ((BassCalibrationMainActivity) getActivity()).finishHere.setVisibility(View.GONE);
        ((BassCalibrationMainActivity) getActivity()).grey_button.setVisibility(View.GONE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bass_calibration_third_location_measurement, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The USB receiver stays unregistered while this fragment is active; onStop registers it
        // again.
        super.onActivityCreated(savedInstanceState);
        ((BassCalibrationMainActivity) getActivity()).UnregisterUsbReceiver();
        ((BassCalibrationMainActivity) getActivity()).finishHere.setVisibility(View.GONE);
        ImageView closeIcon = (ImageView) getActivity().findViewById(R.id.closeIcon);
        ImageView backIcon = (ImageView) getActivity().findViewById(R.id.backIcon);
        // An invisible view receives no clicks, so normally only the close icon opens the exit
        // dialog.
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
                // Besides showing the dialog, this cancels any task, restores the microphone
                // button and removes this fragment from the activity.
                roomeqExitDialog();
                calcelAsyncTask();
                ((BassCalibrationMainActivity) getActivity()).showMicrophoneButton();
                ((BassCalibrationMainActivity) getActivity()).removeFragment(((BassCalibrationMainActivity) getActivity()).fragmentLocThird);
            }
        });
    }
    /**
     * Shows an untitled dialog on a transparent background that ignores outside touches. Cancel
     * only closes it, while Yes cancels the tasks and starts BassCalibrationGetStartedActivity.
     */
    public void roomeqExitDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.roomeq_close_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button cancel = (Button) dialog.findViewById(R.id.cancelbtn);
        Button yes = (Button) dialog.findViewById(R.id.yesbtn);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                calcelAsyncTask();
                Intent intent = new Intent(getActivity(), BassCalibrationGetStartedActivity.class);
                getActivity().startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * Each task that was started is marked cancelled, so onCancelled runs for it instead of
     * onPostExecute and the left-right-calculation chain stops. The null checks cover tasks not
     * yet started.
     */
    private void calcelAsyncTask(){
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
    /**
     * The tag "thirdLocFrag" is passed to the activity's failed-screen launcher.
     */
    private void launchMeasurementFailedFragment() {
        ((BassCalibrationMainActivity) getActivity()).launchroomeqfailedFrag("thirdLocFrag");
    }


    @Override
    public void onStop() {
        super.onStop();
        ((BassCalibrationMainActivity) getActivity()).registerUsbReceiver();
        Log.d("jordan","3rd Location fragment onStop");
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

        // Views are looked up again on every resume, because each resume restarts the sequence
        // from the left speaker.
        leftView = getActivity().findViewById(R.id.rec_left_loc);
        rightView = getActivity().findViewById(R.id.rec_right_loc);
        irCalculation = getActivity().findViewById(R.id.ir_calculation);
        tv1 = (TextView) getActivity().findViewById(R.id.tv1);
        tvLeft1st2nd = (TextView) getActivity().findViewById(R.id.tvLeft1st2nd);
        tvRight1st2nd = (TextView) getActivity().findViewById(R.id.tvRight1st2nd);
        tvCalculating1st2nd = (TextView) getActivity().findViewById(R.id.tvCalculating1st2nd);
        tvTitle = (TextView) getActivity().findViewById(R.id.title);
        tvLeft1st2nd.setText(getString(R.string._3rd));
        tvCalculating1st2nd.setText(getString(R.string._3rd));
        leftSpeakerRec();
    }

    public void leftSpeakerRec() {
        // Runs on the thread pool, so AsyncTasks started with plain execute, such as
        // IrCalculation, don't queue behind the six-second blocking read.
        recording_left = new RecordWaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "left");
    }

    public void rightSpeakerRec() {
        tvRight1st2nd.setText(getString(R.string._3rd));
        recording_right = new RecordWaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "right");
    }

    /**
     * Passes IrCalculation's result, which is "pass" on this path, to the activity's
     * additional1stLocDone.
     */
    private void closefragment(String retVal) {
        ((BassCalibrationMainActivity) getActivity()).additional1stLocDone(retVal);
    }

    /**
     * Its parameter is the speaker side ("left" or "right"). It returns that same side on success
     * and "fail" when an exception prevents a recording.
     */
    private class RecordWaveTask extends AsyncTask<String, Void, String> {

        File wavFile;
        String whichSpeaker = null;
        // This task's own recorder: the shared audioRecord may already hold a newer task's.
        AudioRecord recorder;
        private static final int SAMPLE_RATE = 48000;
        /**
         * Also given to AudioRecord as its internal buffer size, so the whole capture fits in it.
         */
        private static final int BUFFER_SIZE = 576000;
        /**
         * UNPROCESSED asks the platform for the microphone signal without its usual audio
         * processing.
         */
        private static final int AUDIO_SOURCE = MediaRecorder.AudioSource.UNPROCESSED;
        private static final int CHANNEL_MASK = AudioFormat.CHANNEL_IN_MONO;
        private static final int ENCODING =  AudioFormat.ENCODING_PCM_16BIT;

        @Override
        protected String doInBackground(final String... initSide) {

            // Shared fields are reset here on the worker thread before the new recorder exists.
            audioRecord = null;
            iBytesRead = 0;

            listArray = new ArrayList<Float>();

            try {

                byte buffMono[]=new byte[BUFFER_SIZE];
                audioRecord = recorder = new AudioRecord(AUDIO_SOURCE, SAMPLE_RATE, CHANNEL_MASK, ENCODING, (buffMono.length));

                audioRecord.startRecording();
                //call the sweep audio in give interval!
                final Handler handler = new Handler(Looper.getMainLooper());
                // The sweep is posted to the main looper 1000 ms after recording starts. About
                // 48000 samples of room sound come before the sweep, and the rest of the six
                // seconds holds the sweep.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A cancelled task's fragment may have left: it plays no sweep.
                        if (!isCancelled())
                            ((BassCalibrationMainActivity)getActivity()).new playSweepSound().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, initSide[0]);
                    }
                }, 1000);

                // The last argument is AudioRecord.READ_BLOCKING, so this call returns only once
                // all 576000 bytes are filled. That is 288000 16-bit mono samples, or 6 seconds at
                // 48000 Hz.
                audioRecord.read(buffMono,0,buffMono.length,AudioRecord.READ_BLOCKING);
                // A cancelled task leaves the shared fields to the task that replaced it.
                if (isCancelled()) return null;

                // Each sample takes two bytes, and i moves forward twice inside the array
                // initializer, so the loop needs no increment clause. 576000 bytes give 288000
                // floats.
                for(int i = 0; i< buffMono.length;){

                    byte bytes[] = {buffMono[i++],buffMono[i++]};

                    ByteBuffer bb = ByteBuffer.wrap(bytes);
                    bb.order(ByteOrder.LITTLE_ENDIAN);

                    // Scales by 1/32767. For example 16384 becomes about 0.500015, and -32768
                    // becomes about -1.00003, just beyond -1.
                    float f = bb.getShort() * (1 / 32767f);

                    listArray.add(f);
                }

                // Unboxes the list into a primitive array. bufferFinal gets a copy, which pad_size
                // later hands to the activity.
                float[] arra= new float[listArray.size()];
                int i = 0;
                for (Float data : listArray)
                {
                    arra[i++] = data;
                }
                bufferFinal = arra.clone();

            } catch (Exception e) {
                e.printStackTrace();
                // No recording: its recorder is released and onPostExecute shows the failed screen.
                if (recorder != null)
                    recorder.release();
                return "fail";
            }

            // Returning the side tells onPostExecute which step follows.
            whichSpeaker = initSide[0];

            return whichSpeaker;
        }

        @Override
        protected void onPostExecute(final String result) {

            super.onPostExecute(result);

            // The returned side drives the sequence: left, then right, then the impulse-response
            // calculation. Any other string ("fail": no recording) shows the failed screen.
            if (result.equals("left")) {
                // The right-side task is not started yet, so audioRecord still holds this task's
                // recorder when it is stopped and released.
                audioRecord.stop();
                audioRecord.release();
                // pad_size must run before rightSpeakerRec, because the next recording replaces
                // bufferFinal.
                pad_size("left");
                leftView.setVisibility(View.GONE);
                rightView.setVisibility(View.VISIBLE);
                tv1.setText(getString(R.string.measuring_right_speaker));
                rightSpeakerRec();

            } else if (result.equals("right")) {
                audioRecord.stop();
                audioRecord.release();
                pad_size("right");
                Log.d("casey", "setting the visibilities");
                leftView.setVisibility(View.GONE);
                rightView.setVisibility(View.GONE);
                irCalculation.setVisibility(View.VISIBLE);
                tv1.setText(getString(R.string.calculating));
                // Uses the default executor, unlike the recording tasks.
                recording_ir_calculation =new IrCalculation().execute();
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
     * Expects bufferFinal to hold a finished recording. Its samples go to ADD_LOC1L_REC or
     * ADD_LOC1R_REC, and the padded length for that side is stored; any other speaker string
     * stores nothing but still clears bufferFinal.
     */
    public void pad_size(String speaker) {
        int size = bufferFinal.length;
        if (speaker.equals("left")) {
            ((BassCalibrationMainActivity) getActivity()).ADD_LOC1L_REC = new float[bufferFinal.length];
            ((BassCalibrationMainActivity) getActivity()).ADD_LOC1L_REC = bufferFinal.clone();
        } else if (speaker.equals("right")) {
            ((BassCalibrationMainActivity) getActivity()).ADD_LOC1R_REC = new float[bufferFinal.length];
            ((BassCalibrationMainActivity) getActivity()).ADD_LOC1R_REC = bufferFinal.clone();
        }
        bufferFinal = null;
        // For a full 6-second capture, 288000 samples + 161867 = 449867. The impulse-response
        // output arrays are sized to the next power of two at or above it, 524288.
        size = size + 161867;

        // Continuing the example above, log2(449867) is about 18.78, ceil gives 19, and 2^19 =
        // 524288.
        if (speaker.equals("left"))
            pad_sz_left = (int) Math.pow(2, Math.ceil(log(size, 2)));
        else if (speaker.equals("right"))
            pad_sz_right = (int) Math.pow(2, Math.ceil(log(size, 2)));
    }

    /**
     * Change of base: the natural log of x divided by the natural log of base, so log(1024, 2) is
     * 10 up to floating-point rounding.
     */
    public static double log(double x, double base) {
        return (Math.log(x) / Math.log(base));
    }

    /**
     * This task computes the left impulse response and then the right one. The right one is
     * attempted only if the left succeeds. It returns "pass" for closefragment or "fail" for the
     * failed screen.
     */
    private class IrCalculation extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String retVal = "pass";

            // The left side is computed first, into an array of pad_sz_left entries.
            ir_response = new double[pad_sz_left];

            // Takes the recording, its sample count, the output array and the sample rate, and
            // fills ir_response. A false result marks the round as failed.
            boolean res = ((BassCalibrationMainActivity) getActivity()).calculate_impulse_response(((BassCalibrationMainActivity) getActivity()).ADD_LOC1L_REC, ((BassCalibrationMainActivity) getActivity()).ADD_LOC1L_REC.length, ir_response, iSampleRate);
            if (res) {
                ((BassCalibrationMainActivity) getActivity()).ADD_LOC1L_REC = null;
                ((BassCalibrationMainActivity) getActivity()).ADD_IRL1 = new double[pad_sz_left];
                ((BassCalibrationMainActivity) getActivity()).ADD_IRL1 = ir_response.clone();
                // The left result was copied to ADD_IRL1 above, so the buffer is reallocated at
                // the right side's length before reuse.
                ir_response = null;
                ir_response = new double[pad_sz_right];
                HandlerUtils.runOnUiThread(new Runnable() {
                    public void run() {

                    }
                });
            } else {
                HandlerUtils.runOnUiThread(new Runnable() {
                    public void run() {

                    }
                });

                retVal = "fail";
            }

            // The right response is computed only when the left one succeeded, so a left failure
            // returns "fail" at once.
            if (res) {
                // Same call as for the left side, with the right recording and pad_sz_right
                // output.
                res = ((BassCalibrationMainActivity) getActivity()).calculate_impulse_response(((BassCalibrationMainActivity) getActivity()).ADD_LOC1R_REC, ((BassCalibrationMainActivity) getActivity()).ADD_LOC1R_REC.length, ir_response, iSampleRate);

                if (res) {
                    ((BassCalibrationMainActivity) getActivity()).ADD_LOC1R_REC = null;
                    ((BassCalibrationMainActivity) getActivity()).ADD_IRR1 = new double[pad_sz_right];
                    ((BassCalibrationMainActivity) getActivity()).ADD_IRR1 = ir_response.clone();
                    ir_response = null;
                    HandlerUtils.runOnUiThread(new Runnable() {
                        public void run() {

                        }
                    });
                } else {
                    HandlerUtils.runOnUiThread(new Runnable() {
                        public void run() {

                        }
                    });
                    retVal = "fail";
                }

            }
            return retVal;
        }

        @Override
        protected void onPostExecute(final String retVal) {
            super.onPostExecute(retVal);
            // "fail" from either side shows the failed screen, and any other result goes on to
            // closefragment.
            if (retVal.equals("fail"))
                launchMeasurementFailedFragment();
            else
                closefragment(retVal);
        }
    }

}
