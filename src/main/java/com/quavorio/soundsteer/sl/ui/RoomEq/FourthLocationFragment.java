/*
 * Runs the fourth-location bass measurement: a recording of the left speaker, then one of the
 * right, then an impulse-response calculation on both. onResume starts the left RecordWaveTask.
 * Each recording task records a block of 16-bit audio, starts the sweep through the activity one
 * second in, and turns the audio into floats in bufferFinal. When a recording finishes, pad_size
 * copies that buffer into the activity and computes a padded length. The left task's onPostExecute
 * starts the right one, and the right one starts IrCalculation, which stores both responses in the
 * activity and reports pass or fail.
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
import java.nio.ShortBuffer;
import java.util.ArrayList;

/**
 * Every activity call casts getActivity() to BassCalibrationMainActivity, so this fragment must be
 * hosted by that activity or the casts throw ClassCastException.
 */
public class FourthLocationFragment extends Fragment {
    View leftView;
    View irCalculation;
    View rightView;
    /**
     * The three task fields are kept so that calcelAsyncTask can cancel whichever task is in
     * flight; a null field is skipped.
     */
    AsyncTask recording_left;
    AsyncTask recording_right;
    AsyncTask recording_ir_calculation;
    TextView tv1,tvLeft1st2nd,tvRight1st2nd,tvCalculating1st2nd,tvTitle;
    /**
     * Shared between tasks: each RecordWaveTask assigns it when it starts, and its onPostExecute
     * stops and releases it.
     */
    AudioRecord audioRecord = null;
    int iBytesRead;
    /**
     * Passed to the impulse-response calculation; it equals the recorder's SAMPLE_RATE.
     */
    static final int iSampleRate = 48000;
    /**
     * Latest recording as floats, written at the end of RecordWaveTask.doInBackground and then
     * copied and cleared by pad_size.
     */
    float bufferFinal[];
    double ir_response[] = null;
    ArrayList<Float> listArray = null;
    /**
     * Padded lengths set by pad_size, used by IrCalculation to size the left and right output
     * arrays.
     */
    int pad_sz_left, pad_sz_right;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Hides the activity's take-measurement, additional-measurement and finish controls while
        // this measurement runs.
        super.onCreate(savedInstanceState);
        ((BassCalibrationMainActivity) getActivity()).take_measurement_button.setVisibility(View.GONE);
        ((BassCalibrationMainActivity) getActivity()).additionalMeasurement.setVisibility(View.GONE);
        ((BassCalibrationMainActivity) getActivity()).finishHere.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_bass_calibration_fourth_location_measurement, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The USB receiver is unregistered while this screen is up; onStop registers it again.
        super.onActivityCreated(savedInstanceState);
        ((BassCalibrationMainActivity) getActivity()).UnregisterUsbReceiver();
        ((BassCalibrationMainActivity) getActivity()).finishHere.setVisibility(View.GONE);
        ImageView close = getActivity().findViewById(R.id.closeIcon);
        ImageView back = getActivity().findViewById(R.id.backIcon);
        // The back arrow starts hidden; if it is shown, its listener cancels the tasks and removes
        // this fragment.
        back.setVisibility(View.INVISIBLE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                roomeqExitDialog();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling first means a cancelled task gets onCancelled instead of
                // onPostExecute, so it does not start the next step after removal.
                calcelAsyncTask();
                ((BassCalibrationMainActivity) getActivity()).showMicrophoneButton();
                ((BassCalibrationMainActivity) getActivity()).removeFragment(((BassCalibrationMainActivity) getActivity()).fragmentLocFourth);
            }
        });
    }

    public void roomeqExitDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.roomeq_close_dialog);
        // Outside touches do not dismiss the dialog; with no title and a transparent window, the
        // layout draws its whole look.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button cancel = dialog.findViewById(R.id.cancelbtn);
        Button yes = dialog.findViewById(R.id.yesbtn);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Tasks are cancelled before leaving so that a running recording does not go on to
                // start the next step.
                calcelAsyncTask();
                Intent intent = new Intent(getActivity(), BassCalibrationGetStartedActivity.class);
                getActivity().startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * cancel(true) also interrupts the worker thread, and a cancelled task gets onCancelled rather
     * than onPostExecute; on a finished task it has no effect.
     */
    private void calcelAsyncTask() {
        if (recording_left != null)
            recording_left.cancel(true);
        if (recording_right != null)
            recording_right.cancel(true);
        if (recording_ir_calculation != null)
            recording_ir_calculation.cancel(true);
    }

    /**
     * Passes this screen's tag to the activity's failed-screen launcher.
     */
    private void launchMeasurementFailedFragment() {
        ((BassCalibrationMainActivity) getActivity()).launchroomeqfailedFrag("fourthLocFrag");
    }

    @Override
    public void onStop() {
        // Pairs with the unregister in onActivityCreated.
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
        leftView = getActivity().findViewById(R.id.rec_left_loc);
        rightView = getActivity().findViewById(R.id.rec_right_loc);
        irCalculation = getActivity().findViewById(R.id.ir_calculation);
        tv1 = getActivity().findViewById(R.id.tv1);
        tvLeft1st2nd = getActivity().findViewById(R.id.tvLeft1st2nd);
        tvRight1st2nd = getActivity().findViewById(R.id.tvRight1st2nd);
        tvCalculating1st2nd = getActivity().findViewById(R.id.tvCalculating1st2nd);
        tvTitle = getActivity().findViewById(R.id.title);
        tvLeft1st2nd.setText(getString(R.string._4th));
        tvCalculating1st2nd.setText(getString(R.string._4th));
        // The views are looked up on the activity at each resume, and the fourth-location labels
        // are set before the left recording starts.
        leftSpeakerRec();
    }

    public void leftSpeakerRec() {
        // The thread-pool executor keeps the recording's 6 s blocking read from holding the
        // default serial executor, so other tasks such as the sweep playback can run beside it.
        recording_left = new RecordWaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "left");
    }

    public void rightSpeakerRec() {
        tvRight1st2nd.setText(getString(R.string._4th));
        recording_right = new RecordWaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "right");
    }

    private void closefragment(String status) {
        ((BassCalibrationMainActivity) getActivity()).additional12ndLocDone(status);
    }

    /**
     * Must run on the main thread after a recording finishes, while bufferFinal holds its samples;
     * afterwards bufferFinal is null until the next recording fills it.
     */
    public void pad_size(String which_speaker) {
        int data_sz = bufferFinal.length;
        if (which_speaker.equals("left")) {
            ((BassCalibrationMainActivity) getActivity()).ADD_LOC2L_REC = new float[bufferFinal.length];
            ((BassCalibrationMainActivity) getActivity()).ADD_LOC2L_REC = bufferFinal.clone();
        } else if (which_speaker.equals("right")) {
            ((BassCalibrationMainActivity) getActivity()).ADD_LOC2R_REC = new float[bufferFinal.length];
            ((BassCalibrationMainActivity) getActivity()).ADD_LOC2R_REC = bufferFinal.clone();
        }
        // The activity's clone is the copy that IrCalculation reads later.
        bufferFinal = null;
        // Example: a full 6 s recording is 288000 samples, which gives 288000 + 161867 = 449867,
        // padded to the next power of two, 524288.
        data_sz = data_sz + 161867;
        if(which_speaker.equals("left")) {
            pad_sz_left = (int) Math.pow(2, Math.ceil(log(data_sz, 2)));
        }else if(which_speaker.equals("right")){
            pad_sz_right = (int) Math.pow(2, Math.ceil(log(data_sz, 2)));
        }
    }

    /**
     * Logarithm of x in any base, through natural logs; pad_size always passes more than 161867,
     * so x is never zero or negative there.
     */
    public static double log(double x, double base) {
        return Math.log(x) / Math.log(base);
    }

    /**
     * Records one speaker; its single parameter is the speaker name, which is returned on success
     * so onPostExecute can pick the next step, while "fail" marks an exception.
     */
    private class RecordWaveTask extends AsyncTask<String, Void, String> {
        File wavFile;
        String whichSpeaker = null;
        // This task's own recorder: the shared audioRecord may already hold a newer task's.
        AudioRecord recorder;
        // Configure: sample rate, channels, etc..
        private static final int AUDIO_SOURCE = MediaRecorder.AudioSource.UNPROCESSED;
        private static final int SAMPLE_RATE = 48000;
        private static final int CHANNEL_MASK = AudioFormat.CHANNEL_IN_MONO;
        private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
        /**
         * 576000 bytes of 16-bit mono audio are 288000 samples, which is 6 s at 48000 Hz; the same
         * value sizes both the recorder's buffer and the single read.
         */
        private static final int BUFFER_SIZE = 576000;

        @Override
        protected String doInBackground(final String... params) {
            // The shared fields are reset on the worker thread before the new recorder is created.
            audioRecord = null;
            iBytesRead = 0;
            listArray = new ArrayList<Float>();
            try {
                final byte[] byBuffer = new byte[BUFFER_SIZE];
                // Assigned to both fields: audioRecord for onPostExecute, and recorder for this
                // task's own cleanup in the catch block and in onCancelled.
                audioRecord = recorder = new AudioRecord(AUDIO_SOURCE, SAMPLE_RATE, CHANNEL_MASK,
                        ENCODING, BUFFER_SIZE);
                audioRecord.startRecording();
                // The sweep is posted to the main thread with a 1000 ms delay, so about one second
                // is already being recorded before playback starts.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A cancelled task's fragment may have left: it plays no sweep.
                        if (!isCancelled())
                            ((BassCalibrationMainActivity) getActivity()).new playSweepSound().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params[0]);
                    }
                }, 1000);
                // Blocks until the buffer is filled, about 6 s of audio.
                audioRecord.read(byBuffer,0,byBuffer.length,AudioRecord.READ_BLOCKING);
                // A cancelled task leaves the shared fields to the task that replaced it.
                if (isCancelled()) return null;
                float yValue=0;
                // Walks the bytes two at a time and builds each little-endian pair into a signed
                // 16-bit sample; for example, bytes 0x00, 0x80 give -32768.
                for(int i=0; i<byBuffer.length; ){
                    byte []val = {byBuffer[i++], byBuffer[i++]};
                    ShortBuffer sB = ByteBuffer.wrap(val).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                    short theshort = sB.get();
                    // The scale maps 32767 to about 1.0 and -32768 to about -1.00003.
                    float coef = 3.051851e-05F;
                    yValue = theshort*coef;
                    listArray.add(yValue);
                }
                // Unboxes the list into a plain float array, 288000 values for a full buffer.
                final float[] valueArray = new float[listArray.size()];
                int j=0;
                for(Float f : listArray)
                    valueArray[j++] = f;
                bufferFinal = valueArray.clone();
            } catch (Exception e) {
                // Any exception, for example from the AudioRecord constructor or from
                // startRecording, ends the task with "fail".
                e.printStackTrace();
                // No recording: its recorder is released and onPostExecute shows the failed screen.
                if (recorder != null)
                    recorder.release();
                return "fail";
            }
            // whichSpeaker is set only on success; its value chooses the branch in onPostExecute.
            whichSpeaker = params[0];
            return whichSpeaker;
        }

        @Override
        protected void onPostExecute(String recSpeaker) {
            super.onPostExecute(recSpeaker);
            // A failed task returns "fail", which matches neither speaker and goes to the else
            // branch.
            if (recSpeaker.equals("left")) {
                // The recorder is stopped and released before pad_size runs and before the next
                // recording creates its own.
                audioRecord.stop();
                audioRecord.release();
                pad_size("left");
                // The right recording is started only from here, once the left one has finished.
                leftView.setVisibility(View.GONE);
                rightView.setVisibility(View.VISIBLE);
                tv1.setText(getString(R.string.measuring_right_speaker));
                rightSpeakerRec();
            } else if (recSpeaker.equals("right")) {
                audioRecord.stop();
                audioRecord.release();
                pad_size("right");
                Log.d("MeasureTag", "setting the visibilities");
                leftView.setVisibility(View.GONE);
                rightView.setVisibility(View.GONE);
                irCalculation.setVisibility(View.VISIBLE);
                tv1.setText(getString(R.string.calculating));
                // Uses the default execute(), since no recording is running at this point.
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
     * Computes the left and then the right impulse response from the recordings that pad_size
     * stored in the activity; the right one is tried only if the left succeeded, and "pass" is
     * returned only if both did.
     */
    private class IrCalculation extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            String status = "pass";
            // The array handed to the calculation has the left padded size, for example 524288 for
            // a full 6 s recording.
            ir_response = new double[pad_sz_left];
            boolean conversion_status = false;
            conversion_status = ((BassCalibrationMainActivity) getActivity()).calculate_impulse_response(((BassCalibrationMainActivity) getActivity()).ADD_LOC2L_REC, ((BassCalibrationMainActivity) getActivity()).ADD_LOC2L_REC.length, ir_response, iSampleRate);
            // On success the raw left recording is dropped from the activity, a clone of
            // ir_response becomes ADD_IRL2, and ir_response is reallocated at the right padded
            // size.
            if (conversion_status) {
                ((BassCalibrationMainActivity) getActivity()).ADD_LOC2L_REC = null;
                ((BassCalibrationMainActivity) getActivity()).ADD_IRL2 = new double[pad_sz_left];
                ((BassCalibrationMainActivity) getActivity()).ADD_IRL2 = ir_response.clone();
                ir_response = null;
                ir_response = new double[pad_sz_right];
                HandlerUtils.runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            } else {
                status = "fail";
                HandlerUtils.runOnUiThread(new Runnable() {
                    public void run() {

                    }
                });
            }
            // Skipped after a left failure, so status stays "fail" and ADD_LOC2R_REC is kept.
            if (conversion_status) {
                conversion_status = ((BassCalibrationMainActivity) getActivity()).calculate_impulse_response(((BassCalibrationMainActivity) getActivity()).ADD_LOC2R_REC, ((BassCalibrationMainActivity) getActivity()).ADD_LOC2R_REC.length, ir_response, iSampleRate);
                if (conversion_status) {
                    ((BassCalibrationMainActivity) getActivity()).ADD_LOC2R_REC = null;
                    ((BassCalibrationMainActivity) getActivity()).ADD_IRR2 = new double[pad_sz_right];
                    ((BassCalibrationMainActivity) getActivity()).ADD_IRR2 = ir_response.clone();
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
                    status = "fail";
                }
            }
            // Either "pass" or "fail"; onPostExecute receives it on the main thread.
            return status;
        }

        @Override
        protected void onPostExecute(String status) {
            super.onPostExecute(status);
            // Passes "pass" to the activity; "fail" opens the failed screen.
            if (status.equals("fail"))
                launchMeasurementFailedFragment();
            else
                closefragment(status);
        }
    }
}
