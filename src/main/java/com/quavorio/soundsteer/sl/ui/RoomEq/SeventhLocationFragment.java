/*
 * Runs one two-speaker room measurement. On each resume it records 6 seconds from the microphone
 * while the host activity plays a sweep, first for "left" and then for "right", and then turns
 * both recordings into impulse responses. Each step starts the next from its onPostExecute, so the
 * order is fixed: RecordWaveTask for left, RecordWaveTask for right, then IrCalculation.
 * Recordings pass through the shared bufferFinal into the activity's ADD_LOC5L_REC and
 * ADD_LOC5R_REC, pad_size sets the array lengths, and results land in ADD_IRL5 and ADD_IRR5.
 * Pausing cancels whatever step is running, and any failure opens the activity's failed screen.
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

public class SeventhLocationFragment extends Fragment {
    /**
     * Sample rate handed to calculate_impulse_response; it matches the recorder's SAMPLE_RATE.
     */
    static final int iSampleRate = 48000;
    /**
     * Points at the most recently created recorder, and onPostExecute stops and releases it
     * through this field.
     */
    AudioRecord audioRecord = null;
    int iBytesRead;
    /**
     * Holds the latest converted recording only until pad_size copies it out and nulls it, so the
     * right recording can reuse it.
     */
    float[] bufferFinal;
    ArrayList<Float> listArray = null;
    /**
     * Impulse-response array lengths for each speaker, set by pad_size and read by IrCalculation;
     * each stays 0 until its recording finishes.
     */
    int pad_sz_left;
    int pad_sz_right;
    View leftView, rightView, irCalculation;
    TextView tv1, tvLeft1st2nd, tvRight1st2nd, tvCalculating1st2nd, tvTitle;
    /**
     * Scratch array used first for the left impulse response and then for the right one.
     */
    double[] ir_response = null;
    /**
     * Kept so calcelAsyncTask can cancel whichever step is running; each stays null until its step
     * starts.
     */
    AsyncTask recording_left, recording_right, recording_ir_calculation;
    /**
     * Every getActivity cast in this class requires the host to be BassCalibrationMainActivity,
     * otherwise a ClassCastException is thrown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*remove 3 buttons on the bottom, initially*/
        ((BassCalibrationMainActivity) getActivity()).take_measurement_button.setVisibility(View.GONE);
        ((BassCalibrationMainActivity) getActivity()).additionalMeasurement.setVisibility(View.GONE);
        ((BassCalibrationMainActivity) getActivity()).finishHere.setVisibility(View.GONE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bass_calibration_seventh_location_measurement, container, false);
    }

    /**
     * The USB receiver stays unregistered from here until onStop registers it again. The close
     * icon asks before leaving; the back icon is hidden, but if pressed it cancels the tasks and
     * removes this fragment.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        /*to unregister the usb receiver*/
        ((BassCalibrationMainActivity) getActivity()).UnregisterUsbReceiver();

        ((BassCalibrationMainActivity) getActivity()).finishHere.setVisibility(View.GONE);
        ImageView roomeqclosebutton = getActivity().findViewById(R.id.closeIcon);
        final ImageView roomeqbackbutton = getActivity().findViewById(R.id.backIcon);
        roomeqbackbutton.setVisibility(View.INVISIBLE);
        roomeqclosebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //closing roomeq
                roomeqExitDialog();
            }
        });

        roomeqbackbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling first keeps a running recording from chaining into the next step
                // after the fragment is gone.
                calcelAsyncTask();
                ((BassCalibrationMainActivity) getActivity()).showMicrophoneButton();
                ((BassCalibrationMainActivity) getActivity()).removeFragment(((BassCalibrationMainActivity) getActivity()).fragmentLocSeventh);
            }
        });
    }

    public void roomeqExitDialog() {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.roomeq_close_dialog);
        // Touches outside don't close it, so the user picks cancel or yes.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button cancel = (Button) dialog.findViewById(R.id.cancelbtn);
        Button okbutton = (Button) dialog.findViewById(R.id.yesbtn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        okbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                //avoiding the memory leak
                calcelAsyncTask();
                //going to landing page
                Intent intent = new Intent(getActivity(), BassCalibrationGetStartedActivity.class);
                getActivity().startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * Cancels every step that has been started; cancel(true) may also interrupt the worker thread,
     * and a task that already finished is left as it is. The null checks cover steps not yet
     * launched.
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

    private void launchMeasurementFailedFragment() {
        ((BassCalibrationMainActivity) getActivity()).launchroomeqfailedFrag("seventhLocFrag");
    }

    @Override
    public void onStop() {
        // Pairs with the unregister call in onActivityCreated.
        super.onStop();
        /*to register again*/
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
        // Views are looked up on the activity each resume, so they must exist in the activity's
        // current layout.
        leftView = getActivity().findViewById(R.id.rec_left_loc);
        rightView = getActivity().findViewById(R.id.rec_right_loc);
        irCalculation = getActivity().findViewById(R.id.ir_calculation);
        tv1 = (TextView) getActivity().findViewById(R.id.tv1);
        tvLeft1st2nd = (TextView) getActivity().findViewById(R.id.tvLeft1st2nd);
        tvRight1st2nd = (TextView) getActivity().findViewById(R.id.tvRight1st2nd);
        tvCalculating1st2nd = (TextView) getActivity().findViewById(R.id.tvCalculating1st2nd);
        tvTitle = (TextView) getActivity().findViewById(R.id.title);

        tvLeft1st2nd.setText(getString( R.string._7th ));
        tvCalculating1st2nd.setText(getString( R.string._7th ));
        // Because onPause cancels the running step, every resume restarts the measurement from the
        // left speaker.
        leftSpeakerRec();
    }

    public void leftSpeakerRec() {
        // The thread-pool executor lets this task start even while a cancelled one is still
        // blocked in its read, which the default serial executor would queue behind.
        recording_left = new RecordWaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "left");
    }

    public void rightSpeakerRec() {
        // Called only from the left recording's onPostExecute, after its data was copied out.
        tvRight1st2nd.setText(getString( R.string._7th ));
        recording_right = new RecordWaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "right");
    }

    /**
     * Passes the "pass" result on to the activity, which decides what comes next.
     */
    private void closefragment(String result){
        ((BassCalibrationMainActivity) getActivity()).additional5thLocDone(result);
    }

    //this method is responsible to assign the final WAVE File to the single stream and also pad_size is calculted for left and right
    //whichLoc should be either left or right
    public void pad_size(String whichLoc) {
        int length = bufferFinal.length;
        // Clone gives the activity its own array. Any value other than left or right stores
        // nothing and leaves both pad sizes unchanged.
        if (whichLoc.equals("left")) {
            ((BassCalibrationMainActivity) getActivity()).ADD_LOC5L_REC = new float[bufferFinal.length];
            ((BassCalibrationMainActivity) getActivity()).ADD_LOC5L_REC = bufferFinal.clone();
        } else if (whichLoc.equals("right")) {
            ((BassCalibrationMainActivity) getActivity()).ADD_LOC5R_REC = new float[bufferFinal.length];
            ((BassCalibrationMainActivity) getActivity()).ADD_LOC5R_REC = bufferFinal.clone();
        }
        // Nulled so a stale left recording can never be taken for the right one.
        bufferFinal = null;
        // The pad size is the next power of two at or above length + 161867. For example, 288000
        // samples give 449867, padded to 524288.
        double padded_sz = length + 161867.0;
        if (whichLoc.equals("left")) {
            pad_sz_left = (int) Math.pow(2, Math.ceil(log(padded_sz, 2)));
        } else if (whichLoc.equals("right")) {
            // A right recording of the same 288000 samples gives pad_sz_right equal to
            // pad_sz_left, 524288.
            pad_sz_right = (int) Math.pow(2, Math.ceil(log(padded_sz, 2)));
        }

    }

    /**
     * Widens each float to a double one by one; null input gives null and an empty array gives an
     * empty one.
     */
    public static double[] convertFloatsToDoubles(float[] input) {
        if (input == null) {
            return null;
        }
        double[] output = new double[input.length];
        for (int i = 0; i < input.length; i++) {
            output[i] = input[i];
        }
        return output;
    }

    private class RecordWaveTask extends AsyncTask<String, Void, String> {

        /**
         * UNPROCESSED requests the microphone signal without the platform's usual voice
         * processing, so the recording reflects the room.
         */
        private static final int AUDIO_SOURCE = MediaRecorder.AudioSource.UNPROCESSED;
        private static final int CHANNEL_MASK = AudioFormat.CHANNEL_IN_MONO;
        private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
        private static final int SAMPLE_RATE = 48000;
        /**
         * 576000 bytes of 16-bit mono audio hold 288000 samples, 6 seconds at 48000 Hz. The same
         * value serves as the read size and as the recorder's internal buffer size.
         */
        private static final int BUFFER_SIZE = 576000;
        File wavFile;
        String whichSpeaker = null;
        // This task's own recorder: the shared audioRecord may already hold a newer task's.
        AudioRecord recorder;

        @Override
        protected String doInBackground(String... params) {
            // These shared fields are reset by every recording task, so only one task's results
            // are meaningful at a time.
            audioRecord = null;
            iBytesRead = 0;
            listArray = new ArrayList<Float>();

            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                // A failing constructor, or startRecording throwing on a recorder that did not
                // initialise, lands in the catch below.
                audioRecord = recorder = new AudioRecord(AUDIO_SOURCE, SAMPLE_RATE, CHANNEL_MASK, ENCODING, BUFFER_SIZE);
                audioRecord.startRecording();
                // Posted to the main looper, so the activity's sweep task starts from the UI
                // thread one second after recording begins; params[0] tells it which speaker to
                // play.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // A cancelled task's fragment may have left: it plays no sweep.
                        if (!isCancelled())
                            ((BassCalibrationMainActivity) getActivity()).new playSweepSound().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params[0]);

                    }
                }, 1000);
                // This is a blocking read, so it returns only once the whole 6-second buffer
                // is filled. The sweep is posted to start 1 second in, so the recording opens with
                // about 1 second before the sweep.
                audioRecord.read(buffer, 0, buffer.length, AudioRecord.READ_BLOCKING);//reading the bytes
                // A cancelled task leaves the shared fields to the task that replaced it.
                if (isCancelled()) return null;
                int i = 0;
                // Reads two bytes per sample, low byte first. The buffer length is even, so i
                // never runs past the end.
                while (i < buffer.length) {
                    byte[] bytes = new byte[2];
                    bytes[0] = buffer[i++];
                    bytes[1] = buffer[i++];
                    ByteBuffer bb = ByteBuffer.wrap(bytes);
                    bb.order(ByteOrder.LITTLE_ENDIAN);
                    short temp = bb.getShort();

                    // 16-bit PCM sample scaled to a float of roughly -1..1
                    float f = temp * 3.051851e-05F;

                    // The factor is about 1/32767, so 32767 maps to about 1.0, 16384 to about 0.5,
                    // and -32768 to about -1.00003.
                    listArray.add(f);
                }
                // Copies the boxed list into a primitive array, 288000 floats for a full read.
                float[] floatArray = new float[listArray.size()];
                int index = 0;
                for (float f : listArray) {
                    floatArray[index++] = f;
                }
                bufferFinal = floatArray.clone();

            } catch (Exception e) {
                e.printStackTrace();
                // No recording: its recorder is released and onPostExecute shows the failed screen.
                if (recorder != null)
                    recorder.release();
                // "fail" steers onPostExecute to its last branch.
                return "fail";
            }

            // On success the speaker name itself is the result, which onPostExecute uses to pick
            // the next step.
            whichSpeaker = params[0];
            return whichSpeaker;
        }

        @Override
        protected void onPostExecute(final String whichSpeaker) {
            super.onPostExecute(whichSpeaker);

            // Only a task that was not cancelled reaches here, so whichSpeaker is "left", "right"
            // or "fail", never null.
            if (whichSpeaker.equals("left")) {
                audioRecord.stop();
                audioRecord.release();
                //setting the padding size based for the first location as the bufferFinal is used again for second recording
                pad_size("left");
                leftView.setVisibility(View.GONE);
                rightView.setVisibility(View.VISIBLE);
                tv1.setText(getString(R.string.measuring_right_speaker));

                // The right recording starts only after pad_size has copied the left one out of
                // bufferFinal.
                rightSpeakerRec();
            } else if (whichSpeaker.equals("right")) {
                audioRecord.stop();
                audioRecord.release();
                pad_size("right");//reassignting the buffer final to rightstream
                Log.d("roomeq", "setting the visibilities");
                leftView.setVisibility(View.GONE);
                rightView.setVisibility(View.GONE);
                irCalculation.setVisibility(View.VISIBLE);
                tv1.setText(getString( R.string.calculating ));

                // Started with execute on the serial executor, unlike the recordings; it reads
                // both recordings and both pad sizes set above.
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

    private class IrCalculation extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String state = "fail";
            // Sized to pad_sz_left, so pad_size must have run for the left recording. It is passed
            // to calculate_impulse_response with the left recording, its length and the 48000
            // rate, and then copied out.
            ir_response = new double[pad_sz_left];
            boolean result1, result2;
            result1 = (((BassCalibrationMainActivity) getActivity()).calculate_impulse_response(((BassCalibrationMainActivity) getActivity()).ADD_LOC5L_REC, ((BassCalibrationMainActivity) getActivity()).ADD_LOC5L_REC.length, ir_response, iSampleRate));
            // On success the left recording is dropped, the array is copied into ADD_IRL5, and a
            // fresh array of pad_sz_right is made for the right pass.
            if (result1) {
                ((BassCalibrationMainActivity) getActivity()).ADD_LOC5L_REC = null;
                ((BassCalibrationMainActivity) getActivity()).ADD_IRL5 = new double[pad_sz_left];
                ((BassCalibrationMainActivity) getActivity()).ADD_IRL5 = ir_response.clone();

                ir_response = null;
                ir_response = new double[pad_sz_right];
                HandlerUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                state = "pass";
            } else {
                HandlerUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            // The right pass runs only when the left one succeeded; otherwise state stays "fail".
            if (result1) {

                result2 = (((BassCalibrationMainActivity) getActivity()).calculate_impulse_response(((BassCalibrationMainActivity) getActivity()).ADD_LOC5R_REC, ((BassCalibrationMainActivity) getActivity()).ADD_LOC5R_REC.length, ir_response, iSampleRate));
                // A false result2 turns state back to "fail". The right recording is still cleared
                // and the array still copied into ADD_IRR5 below.
                if (!result2) {
                    state = "fail";
                }

                ((BassCalibrationMainActivity) getActivity()).ADD_LOC5R_REC = null;
                ((BassCalibrationMainActivity) getActivity()).ADD_IRR5 = new double[pad_sz_right];
                ((BassCalibrationMainActivity) getActivity()).ADD_IRR5 = ir_response.clone();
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
            }
            // "pass" only when both calculations returned true.
            return state;
        }

        @Override
        protected void onPostExecute(String state) {
            super.onPostExecute(state);
            // Hands "pass" to the activity, which decides what follows this location; "fail" opens
            // the failed screen.
            if (state.equals("fail"))
                launchMeasurementFailedFragment();
            else
                closefragment(state);
        }
    }

    /**
     * Change-of-base logarithm: log(8, 2) gives 3. pad_size rounds the result up, so 449867 gives
     * about 18.78, which becomes 19.
     */
    public static double log(double x, double base) {
        return (Math.log(x) / Math.log(base));
    }
}
