/*
 * Runs the tenth-location step of the bass calibration. It records the microphone while the host
 * activity plays a sweep, first for the left speaker and then for the right, and then turns both
 * recordings into impulse responses. onResume starts a RecordWaveTask for "left". That task's
 * onPostExecute stores the samples on the activity through pad_size and starts the "right" task,
 * whose onPostExecute in turn starts IrCalculation. Recordings, pad sizes and impulse responses
 * pass between steps through fields of this fragment and of BassCalibrationMainActivity, so each
 * step relies on the previous one having finished; a failure at any step opens the activity's
 * failed screen.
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

public class TenthLocationFragment extends Fragment {


    int iBytesRead;
    AudioRecord audioRecord = null;
    static final int iSampleRate = 48000;
    /**
     * Padded lengths that pad_size sets once each recording is stored; IrCalculation sizes its
     * impulse-response buffers from them, so both must be set before it runs.
     */
    int pad_sz_left;
    int pad_sz_right;
    /**
     * Samples of the latest finished take, written by RecordWaveTask on its worker thread, then
     * copied to the activity and cleared by pad_size on the UI thread.
     */
    float[] bufferFinal;
    TextView tv1, tvLeft1st2nd,tvRight1st2nd,tvCalculating1st2nd;
    TextView tvTitle;
    View leftView,rightView,irCalculation;
    /**
     * Handles to the started tasks, kept so calcelAsyncTask can cancel whichever exist when the
     * user leaves or the fragment pauses.
     */
    AsyncTask recording_left ,recording_right, recording_ir_calculation ;
    double[] ir_response = null;
    /**
     * Scratch list of scaled samples, which each RecordWaveTask replaces when it starts.
     */
    ArrayList<Float> listArray = null;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Hides the activity's measurement, additional-measurement and finish buttons while this
        // step runs.
        super.onCreate(savedInstanceState);
        ((BassCalibrationMainActivity) getActivity()).take_measurement_button.setVisibility(View.GONE);
        ((BassCalibrationMainActivity) getActivity()).additionalMeasurement.setVisibility(View.GONE);
        ((BassCalibrationMainActivity) getActivity()).finishHere.setVisibility(View.GONE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bass_calibration_tenth_location_measurement, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BassCalibrationMainActivity) getActivity()).UnregisterUsbReceiver();
        ((BassCalibrationMainActivity) getActivity()).finishHere.setVisibility(View.GONE);

        ImageView closeIcon = (ImageView) getActivity().findViewById(R.id.closeIcon);
        ImageView backIcon = (ImageView)getActivity().findViewById(R.id.backIcon);
        // The back icon is hidden; its listener cancels the tasks, restores the microphone button
        // and removes this fragment from the activity.
        backIcon.setVisibility(View.INVISIBLE);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                roomeqExitDialog();
            }
        });
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calcelAsyncTask();
                ((BassCalibrationMainActivity)getActivity()).showMicrophoneButton();
                ((BassCalibrationMainActivity) getActivity()).removeFragment(((BassCalibrationMainActivity) getActivity()).fragmentLocTenth);
            }
        });
    }

    /**
     * Confirms leaving the calibration. The dialog has no title, a transparent window background,
     * and ignores touches outside it. "Yes" cancels the running tasks before opening the
     * get-started activity, so a pending sweep sees the cancellation and does not play.
     */
    public void roomeqExitDialog() {
        final Dialog dialog = new Dialog(getActivity());
        Button cancelButton,yesButton;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.roomeq_close_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        cancelButton = (Button) dialog.findViewById(R.id.cancelbtn);
        yesButton = (Button)dialog.findViewById(R.id.yesbtn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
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
     * Cancels, with interruption, each task this fragment has started; null handles are skipped,
     * and cancelling a task that already finished has no effect.
     */
    private void calcelAsyncTask(){
        if(recording_left!=null)
            recording_left.cancel(true);
        if(recording_right!=null)
            recording_right.cancel(true);
        if(recording_ir_calculation!=null)
            recording_ir_calculation.cancel(true);
    }

    private void launchMeasurementFailedFragment() {
        ((BassCalibrationMainActivity) getActivity()).launchroomeqfailedFrag("tenthLocFrag");
    }

    /**
     * Pairs with the unregister call in onActivityCreated, so the receiver is active again once
     * this step is no longer visible.
     */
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
        // Views are looked up through the activity on every resume, so the fragment's layout must
        // already be attached when this runs.
        leftView = getActivity().findViewById(R.id.rec_left_loc);
        rightView = getActivity().findViewById(R.id.rec_right_loc);
        irCalculation = getActivity().findViewById(R.id.ir_calculation);
        tv1 = getActivity().findViewById(R.id.tv1);
        tvLeft1st2nd = getActivity().findViewById(R.id.tvLeft1st2nd);
        tvRight1st2nd = getActivity().findViewById(R.id.tvRight1st2nd);
        tvCalculating1st2nd = getActivity().findViewById(R.id.tvCalculating1st2nd);
        tvTitle = getActivity().findViewById(R.id.title);
        tvLeft1st2nd.setText(getString(R.string._10th));
        tvCalculating1st2nd.setText(getString(R.string._10th));
        leftSpeakerRec();
    }

    /**
     * Uses the thread pool rather than the serial default executor, so playSweepSound, also on the
     * pool, can play while this task blocks in its read.
     */
    public void leftSpeakerRec() {
        recording_left = new TenthLocationFragment.RecordWaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                "left");
    }

    public void rightSpeakerRec() {
        tvRight1st2nd.setText(getString(R.string._10th));
        recording_right = new TenthLocationFragment.RecordWaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                "right");
    }

    /**
     * Hands the "pass" result to the activity, which moves the calibration on.
     */
    private void closefragment(String res){
        ((BassCalibrationMainActivity) getActivity()).additional8thLocDone(res);
    }

    /**
     * Stores a clone of bufferFinal on the activity as the left or right recording, clears
     * bufferFinal, and records that side's padded length. Any other speaker string stores nothing
     * but still clears the buffer.
     */
    public void pad_size(String speaker)
    {
        int iNumSamples = bufferFinal.length;
        if (speaker.equals("left")) {
            ((BassCalibrationMainActivity) getActivity()).ADD_LOC8L_REC = new float[bufferFinal.length];
            ((BassCalibrationMainActivity) getActivity()).ADD_LOC8L_REC = bufferFinal.clone();
        }
        else if (speaker.equals("right"))
        {
            ((BassCalibrationMainActivity) getActivity()).ADD_LOC8R_REC = new float[bufferFinal.length];
            ((BassCalibrationMainActivity) getActivity()).ADD_LOC8R_REC = bufferFinal.clone();
        }
        bufferFinal = null;

        // The next power of two at or above n + 161867: for 288000 samples, 524288.
        int pad_sz = (int)Math.pow( 2 , Math.ceil(log( iNumSamples +  161867.0,2 )));

        if (speaker.equals("left"))
            pad_sz_left = pad_sz;
        else if (speaker.equals("right"))
            pad_sz_right = pad_sz;
    }
    /**
     * Widens each float to a double; a null input gives null, and an empty one gives an empty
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
     * Change of base through natural logs, for example log(449867, 2) is about 18.78, which
     * pad_size rounds up to 19.
     */
    public static double log(double x, double base)
    {
        return (Math.log(x) / Math.log(base));
    }
    /**
     * Records one fixed-length take for one speaker and, in onPostExecute, starts the step that
     * follows it.
     */
    private class RecordWaveTask extends AsyncTask<String, Void, String> {
        // Configuration (defaults)
        private static final int SAMPLE_RATE = 48000;
        private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
        private static final int CHANNEL_MASK = AudioFormat.CHANNEL_IN_MONO;
        private static final int AUDIO_SOURCE = MediaRecorder.AudioSource.VOICE_RECOGNITION;
        File wavFile;
        String whichSpeaker = null;
        // This task's own recorder: the shared audioRecord may already hold a newer task's.
        AudioRecord recorder;
        /**
         * 576000 bytes hold 288000 sixteen-bit mono samples, six seconds at 48000 Hz. The same
         * size serves as the recorder's internal buffer and as the length of the single read.
         */
        private static final int BUFFER_SIZE = 576000;

        /**
         * speakers[0] is "left" or "right". It selects the speaker that plays the sweep and the branch
         * taken in onPostExecute.
         */
        @Override
        protected String doInBackground(String... speakers) {
            // Resets the shared recorder reference and the byte count before this take starts.
            audioRecord = null;
            iBytesRead = 0;

            listArray = new ArrayList<>();
            try {

                byte sData[] = new byte[BUFFER_SIZE];
                // Create an instance of AudioRecord
                audioRecord = recorder = new AudioRecord(AUDIO_SOURCE, SAMPLE_RATE, CHANNEL_MASK, ENCODING, BUFFER_SIZE);
                audioRecord.startRecording();
                // The sweep is posted to the main looper to start one second later, so the take
                // opens with about a second of room sound before the sweep.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Actions to do after 1 seconds, unless the task was cancelled (its
                        // fragment may have left)
                        if (!isCancelled())
                            ((BassCalibrationMainActivity) getActivity()).new playSweepSound().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    speakers[0]);
                    }
                }, 1000);

                // The blocking read returns only after the whole array is filled, so this thread
                // waits out the full six seconds here.
                audioRecord.read(sData, 0, sData.length,
                        AudioRecord.READ_BLOCKING);
                // A cancelled task leaves the shared fields to the task that replaced it.
                if (isCancelled()) return null;

                // Each pair of bytes is one little-endian signed sample; for example, bytes 0x00
                // then 0x40 give 16384, which scales to about 0.5.
                for (int i = 0; i < sData.length; ) {
                    byte[] b = new byte[2];
                    b[0] = sData[i++];
                    b[1] = sData[i++];
                    ByteBuffer bb = ByteBuffer.wrap(b);
                    // wrap the byte array to the byte buffer
                    // this will be little endian byte buffer
                    bb.order(ByteOrder.LITTLE_ENDIAN);
                    // show the value in the byte buffer
                    short s = bb.getShort();

                    // scale the 16-bit sample to roughly [-1, 1]
                    float f = ((float) s) * 3.051851e-05F;
                    listArray.add(f);
                }

                // Unboxes the list into a plain float array, which is then cloned into the shared
                // bufferFinal.
                float[] floatArray = new float[listArray.size()];
                int i = 0;
                for (Float f : listArray) {
                    floatArray[i++] = f;
                }
                bufferFinal = floatArray.clone();


            } catch (Exception e) {
                e.printStackTrace();
                // No recording: its recorder is released and onPostExecute shows the failed screen.
                if (recorder != null)
                    recorder.release();
                // Any exception from creating, starting or reading the recorder ends the take as
                // "fail".
                return "fail";
            }
            // On success the result is the speaker name itself, which onPostExecute uses to choose
            // the next step.
            whichSpeaker = speakers[0];
            return whichSpeaker;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Only tasks that were not cancelled reach this method, so result is "left", "right"
            // or "fail", never the null a cancelled task returns.
            if (result.equals("left")) {
                // The recorder is stopped and released before the next take creates its own.
                audioRecord.stop();
                audioRecord.release();
                pad_size("left");
                leftView.setVisibility(View.GONE);
                rightView.setVisibility(View.VISIBLE);
                tv1.setText(getString(R.string.measuring_right_speaker));
                rightSpeakerRec();
            } else if (result.equals("right")) {
                audioRecord.stop();
                audioRecord.release();
                pad_size("right");
                Log.d("jdoe","setting the visibilities");
                leftView.setVisibility(View.GONE);
                rightView.setVisibility(View.GONE);
                irCalculation.setVisibility(View.VISIBLE);
                tv1.setText(getString(R.string.calculating));
               // Runs on the default serial executor, after both pad sizes have been set by
               // pad_size.
               recording_ir_calculation = new TenthLocationFragment.IrCalculation().execute();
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
     * Computes the left impulse response first, and the right only if the left succeeded; each is
     * stored on the activity, and its recording there is cleared. The result is "pass" only when
     * both succeed.
     */
    private class IrCalculation extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            String res = "fail";
            // The left buffer takes the left pad length, for example 524288 for a six-second take.
            ir_response = new double[pad_sz_left];

                if (((BassCalibrationMainActivity) getActivity()).calculate_impulse_response(((BassCalibrationMainActivity) getActivity()).ADD_LOC8L_REC, ((BassCalibrationMainActivity) getActivity()).ADD_LOC8L_REC.length, ir_response, iSampleRate)) {
                    ((BassCalibrationMainActivity) getActivity()).ADD_LOC8L_REC = null;
                    ((BassCalibrationMainActivity) getActivity()).ADD_IRL8 = new double[pad_sz_left];
                    ((BassCalibrationMainActivity) getActivity()).ADD_IRL8 = ir_response.clone();
                    ir_response = null;
                    // A fresh buffer sized to the right pad length is prepared for the second
                    // calculation.
                    ir_response = new double[pad_sz_right];
                    HandlerUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                    res = ("pass");
                } else{
                    HandlerUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                    res = ("fail");
                }

                if (res.equals("pass")) {
                    // If the right calculation fails, res becomes "fail", yet the right recording
                    // is still cleared and its buffer is still copied into ADD_IRR8.
                    if (!((BassCalibrationMainActivity) getActivity()).calculate_impulse_response(((BassCalibrationMainActivity) getActivity()).ADD_LOC8R_REC, ((BassCalibrationMainActivity) getActivity()).ADD_LOC8R_REC.length, ir_response, iSampleRate))
                        res = ("fail");

                    ((BassCalibrationMainActivity) getActivity()).ADD_LOC8R_REC = null;
                    ((BassCalibrationMainActivity) getActivity()).ADD_IRR8 = new double[pad_sz_right];
                    ((BassCalibrationMainActivity) getActivity()).ADD_IRR8 = ir_response.clone();
                    ir_response = null;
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
                    res = ("fail");
                }

            // Returns "pass" or "fail" to onPostExecute on the UI thread.
            return res;
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            // Passes "pass" to the activity, which decides what follows; "fail" opens the failed
            // screen.
            if (res.equals("fail"))
                launchMeasurementFailedFragment();
            else
                closefragment(res);
        }
    }
}
