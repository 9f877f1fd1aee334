/*
 * Measures the room response at the first listening location by recording the left speaker, then
 * the right, and turning both recordings into impulse responses held by the host
 * BassCalibrationMainActivity. onResume starts a RecordWaveTask for the left speaker. Each task
 * records six seconds of mono 16-bit audio at 48 kHz while the activity plays a sweep, starting
 * one second in, and converts the samples to floats in bufferFinal. When a task finishes, pad_size
 * copies that buffer into the activity's LOC1L_REC or LOC1R_REC and sizes the matching impulse
 * array. The left task's completion starts the right task, whose completion starts IrCalculation;
 * its outcome goes to the activity's micPhoneDone or to the failed screen, and leaving through
 * onPause or the exit dialog cancels whichever tasks are running.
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
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * Must be hosted by BassCalibrationMainActivity, since nearly every method casts getActivity() to
 * it and reads or writes its fields.
 */
public class FirstLocationFragment extends Fragment {
    /**
     * Shared with the recording tasks: each task resets it and then points it at its own new
     * recorder, and onPostExecute stops and releases the recorder through this field.
     */
    AudioRecord audioRecord = null;
    FileOutputStream wavOut;
    // this is the sample rate to be used
    static final int iSampleRate = 48000;
    int iBytesRead;
    private RecordWaveTask recordTask = null;
    /**
     * Output array for calculate_impulse_response, sized pad_sz_left for the left pass and then
     * reallocated at pad_sz_right for the right pass.
     */
    double[] ir_response =null;
    /**
     * Latest recording as floats near the range -1 to 1; written at the end of doInBackground and
     * consumed, then nulled, by pad_size.
     */
    float[] bufferFinal;
    /**
     * Per-sample staging list that every recording task replaces before it reads.
     */
    ArrayList<Float> listArray = null;


    View leftView;
    View rightView;
    View irCalculation;
    TextView tv1;
    TextView tvLeft1st2nd;
    TextView tvRight1st2nd;
    TextView tvCalculating1st2nd;
    /**
     * Set by pad_size from the left recording's length and used as the length of the left impulse
     * response arrays; pad_sz_right plays the same role for the right.
     */
    int pad_sz_left;
    int pad_sz_right;

    /**
     * Kept only so calcelAsyncTask can cancel whichever of the three tasks has been started.
     */
    AsyncTask recording_left;
    AsyncTask recording_right;
    AsyncTask recording_ir_calculation;

    /**
     * Hides the activity's take-measurement, additional-measurement and finish buttons while this
     * measurement screen is shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("rakesh","FirstLocationFragment onCreate ");

        ((BassCalibrationMainActivity)getActivity()).take_measurement_button.setVisibility(View.GONE);
        ((BassCalibrationMainActivity)getActivity()).additionalMeasurement.setVisibility(View.GONE);
        ((BassCalibrationMainActivity)getActivity()).finishHere.setVisibility(View.GONE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("rakesh","FirstLocationFragment onCreateView ");
        return inflater.inflate(R.layout.fragment_bass_calibration_first_location_measurement, container, false);

    }

    /**
     * The close and back icons live in the activity's layout, and both open the same confirmation
     * dialog, differing only in the string they pass.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.d("rakesh","FirstLocationFragment onActivityCreated ");
        ImageView closeIcon = (ImageView) getActivity().findViewById(R.id.closeIcon);

        ImageView backIcon = (ImageView) getActivity().findViewById(R.id.backIcon);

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
     * cancel(true) also interrupts a running background thread. A null handle means that task was
     * never started, and cancelling a finished task has no effect; a cancelled RecordWaveTask
     * releases its recorder in onCancelled.
     */
    private void calcelAsyncTask()
    {
        if(recording_left!=null)
        {
            recording_left.cancel(true);
        }

        if(recording_right!=null)
        {
            recording_right.cancel(true);
        }


        if(recording_ir_calculation!=null)
        {
            recording_ir_calculation.cancel(true);
        }

    }

    /**
     * Each time this fragment stops, it asks the activity to register its USB receiver.
     */
    @Override
    public void onStop() {
        super.onStop();


        ((BassCalibrationMainActivity) getActivity()).registerUsbReceiver();

        Log.d("rakesh", "1st Location fragment onStop");


    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume restarts the measurement, so the one running is cancelled here.
        calcelAsyncTask();
    }

    /**
     * what is "close" for the close icon; every other value takes the back path.
     */
    public void roomeqExitDialog(final String what)
    {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.roomeq_close_dialog);

        // Touching outside does not dismiss the dialog, so the user must pick cancel or yes.
        dialog.setCanceledOnTouchOutside(false);
        // A transparent window background lets only the layout's own drawing show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final Button cancelButton = (Button) dialog.findViewById(R.id.cancelbtn);
        Button yesButton = (Button) dialog.findViewById(R.id.yesbtn);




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

                if(what.equals("close"))
                {
                    calcelAsyncTask();

                    Intent intent;
                    // The destination depends on whether the calibration was opened from the
                    // retrieved-graph activity, as the activity's flag records.
                    if(((BassCalibrationMainActivity)getActivity()).fromRetrieved_graphActivity_bool == true)
                    {
                        intent = new Intent(getActivity(), BassCalibrationRetreivedGraphActivity.class);
                    }else
                    {
                        intent = new Intent(getActivity(), BassCalibrationGetStartedActivity.class);
                    }

                    getActivity().startActivity(intent);

                }
                else
                {
                    // The back path cancels the measurement, restores the microphone button and
                    // removes this fragment; it opens the graph activity only when calibration
                    // started there.
                    calcelAsyncTask();
                    ((BassCalibrationMainActivity)getActivity()).showMicrophoneButton();

                    ((BassCalibrationMainActivity)getActivity()).removeFragment(((BassCalibrationMainActivity)getActivity()).fragmentLocFirst);

                    if(((BassCalibrationMainActivity)getActivity()).fromRetrieved_graphActivity_bool == true)
                    {
                        Intent intent = new Intent(getActivity(), BassCalibrationRetreivedGraphActivity.class);
                        getActivity().startActivity(intent);
                    }
                }
            }
        });


        dialog.show();
    }


    /**
     * Views are looked up again on every resume, and a fresh left measurement starts each time.
     * Because onPause cancels the tasks, a resumed screen always starts over from the left
     * speaker.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("rakesh","FirstLocationFragment onResume ");

        leftView = getActivity().findViewById(R.id.rec_left_loc);
        rightView = getActivity().findViewById(R.id.rec_right_loc);
        irCalculation = getActivity().findViewById(R.id.ir_calculation);

        tv1 = (TextView)getActivity().findViewById(R.id.tv1);
        tvLeft1st2nd = (TextView)getActivity().findViewById(R.id.tvLeft1st2nd);
        tvRight1st2nd = (TextView)getActivity().findViewById(R.id.tvRight1st2nd);
        tvCalculating1st2nd = (TextView)getActivity().findViewById(R.id.tvCalculating1st2nd);

        tvCalculating1st2nd.setText(getString(R.string._1st));


        leftSpeakerRec();
    }

    public void leftSpeakerRec(){
        // The thread pool lets this blocking recording run alongside the sweep task, which is also
        // started on the pool; on the default serial executor the sweep would wait until the
        // recording finished.
        recording_left = new RecordWaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "left");
    }

    public void rightSpeakerRec(){
        recording_right = new RecordWaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "right");
    }

    /**
     * Takes "left" or "right" and returns that same string on success or "fail" on an exception,
     * which is how onPostExecute chooses the next step.
     */
    private class RecordWaveTask extends AsyncTask<String, Void, String> {


        private static final int SAMPLE_RATE = 48000;
        private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
        private static final int CHANNEL_MASK = AudioFormat.CHANNEL_IN_MONO;
        private static final int AUDIO_SOURCE = MediaRecorder.AudioSource.UNPROCESSED;
        /**
         * This is 576000 bytes, or 288000 samples.
         */
        private static final int BUFFER_SIZE = SAMPLE_RATE*6*2;  // 6 seconds of 2-byte samples

        File wavFile;
        String whichSpeaker = null;
        // This task's own recorder: the shared audioRecord may already hold a newer task's.
        AudioRecord recorder;



        @Override
        protected String doInBackground(final String... params) {

            // Resets the shared state so nothing from the previous speaker's recording is carried
            // over.
            audioRecord = null;
            iBytesRead = 0;
            listArray = new ArrayList<>();

            try {

                byte[] buffer = new byte[BUFFER_SIZE];

                // The recorder's internal buffer is made as large as the whole capture.
                // UNPROCESSED asks for input without the platform's usual capture processing.
                audioRecord = recorder = new AudioRecord(AUDIO_SOURCE, SAMPLE_RATE, CHANNEL_MASK, ENCODING, BUFFER_SIZE);
                audioRecord.startRecording();

                // start the sweep one second after recording has begun
                Handler handler1 = new Handler(Looper.getMainLooper());
                // Posted to the main looper, so the sweep begins about one second into the
                // capture, and five of the six recorded seconds follow its start.
                handler1.postDelayed(new Runnable() {
                    public void run() {
                        // A cancelled task's fragment may have left: it plays no sweep.
                        if (!isCancelled())
                            ((BassCalibrationMainActivity) getActivity()).new playSweepSound().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params[0]);
                    }
                }, 1000 );

                // READ_BLOCKING returns only once the buffer is full or the read fails, so this
                // thread waits about six seconds.
                audioRecord.read(buffer, 0, buffer.length, AudioRecord.READ_BLOCKING);
                // A cancelled task leaves the shared fields to the task that replaced it.
                if (isCancelled()) return null;

                // Each byte pair is read as a little-endian signed short and scaled. Since 32767 ×
                // 3.051851e-05 ≈ 1.0, full scale maps to about ±1; for example, bytes 0x00, 0x40
                // give 16384, which becomes about 0.5.
                for(int i = 0; i < buffer.length;)  // 2 bytes in 16bit format
                {
                    byte[] arr = new byte[2];
                    arr[0] = buffer[i++];
                    arr[1] = buffer[i++];

                    ByteBuffer bb = ByteBuffer.wrap(arr);
                    bb.order(ByteOrder.LITTLE_ENDIAN);
                    float f = bb.getShort() * 3.051851e-05f;
                    listArray.add(f);

                }

                // Unboxes the list into a float array, then publishes a copy in the shared
                // bufferFinal.
                float[] floatArray = new float[listArray.size()];
                int i = 0;

                for (Float f : listArray) {
                    floatArray[i++] = f;
                }

                bufferFinal = floatArray.clone();

            }

            catch (Exception e) {
                e.printStackTrace();
                // No recording: its recorder is released and onPostExecute shows the failed screen.
                if (recorder != null)
                    recorder.release();
                return "fail";
            }
            // Only a successful recording stores which speaker it was.
            whichSpeaker = params[0];
            return whichSpeaker;
        }

        /**
         * Runs on the UI thread. pad_size must consume bufferFinal before the next recording task
         * starts, because that task writes the field again.
         */
        @Override
        protected void onPostExecute(String whichSpeaker) {
            super.onPostExecute(whichSpeaker);

            if(whichSpeaker.equals("left"))
            {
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
                audioRecord.stop();
                audioRecord.release();
                pad_size("right");

                Log.d("anurag","setting the visibilities");
                leftView.setVisibility(View.GONE);
                rightView.setVisibility(View.GONE);
                irCalculation.setVisibility(View.VISIBLE);
                tv1.setText(getString(R.string.calculating));

                // execute() uses the default serial executor; nothing is being recorded at this
                // point, so it does not wait behind a recording.
                recording_ir_calculation = new IrCalculation().execute();

            }
            else
            {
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
     * Computes the left impulse response, then the right one only if the left succeeded, and
     * returns "pass" only when both calculations succeed.
     */
    private class IrCalculation extends AsyncTask<Void, Void, String>
    {

        @Override
        protected String doInBackground(Void... params) {

            String response = "";
            boolean sloppy_impulse_response_success ;


            // The output length comes from pad_size; for a full 288000-sample capture it is
            // 524288.
            ir_response = new double[pad_sz_left];

            // Passes the recording, its length, the output array and the sample rate, and gets
            // back whether the calculation succeeded.
            sloppy_impulse_response_success = ((BassCalibrationMainActivity) getActivity()).calculate_impulse_response(((BassCalibrationMainActivity) getActivity()).LOC1L_REC, ((BassCalibrationMainActivity) getActivity()).LOC1L_REC.length, ir_response, iSampleRate);
            if (sloppy_impulse_response_success) {
                // On success, the raw recording is dropped from the activity, a copy of the result
                // is stored in IRL1, and ir_response is resized for the right pass.
                response= "pass";
                ((BassCalibrationMainActivity) getActivity()).LOC1L_REC = null;
                ((BassCalibrationMainActivity) getActivity()).IRL1 = new double[pad_sz_left];
                ((BassCalibrationMainActivity) getActivity()).IRL1 = ir_response.clone();

                ir_response = null;
                ir_response = new double[pad_sz_right];

                HandlerUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

            } else {
                response= "fail";

                HandlerUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

            }

            // When the left pass fails, this block is skipped, so the task returns "fail".
            if(sloppy_impulse_response_success == true) {
                sloppy_impulse_response_success = ((BassCalibrationMainActivity) getActivity()).calculate_impulse_response(((BassCalibrationMainActivity) getActivity()).LOC1R_REC, ((BassCalibrationMainActivity) getActivity()).LOC1R_REC.length, ir_response, iSampleRate);
                if (sloppy_impulse_response_success) {
                    response= "pass";
                    ((BassCalibrationMainActivity) getActivity()).LOC1R_REC = null;
                    ((BassCalibrationMainActivity) getActivity()).IRR1 = new double[pad_sz_right];
                    ((BassCalibrationMainActivity) getActivity()).IRR1 = ir_response.clone();

                    ir_response = null;
                    HandlerUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                } else {
                    response= "fail";

                    HandlerUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }


            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // "pass" is handed to the activity's micPhoneDone; "fail" opens the failed screen.
            if (s.equals("fail"))
                launchMeasurementFailedFragment();
            else
                closefragment(s);


        }
    }



    /**
     * s is always "pass" here, because onPostExecute routes "fail" elsewhere.
     */
    private void closefragment(String s)
    {
        Log.d("anurag", "closefragment, about to close calculating fragment");
        ((BassCalibrationMainActivity) getActivity()).micPhoneDone(s);


    }

    /**
     * Used for a failed recording and a failed calculation alike.
     */
    private void launchMeasurementFailedFragment()
    {
        ((BassCalibrationMainActivity)getActivity()).launchroomeqfailedFrag("firstLocFrag");
    }


    /**
     * Precondition: bufferFinal holds a finished recording. It is nulled here, so each recording
     * feeds exactly one call. Only "left" and "right" store data and set a size; any other value
     * just drops the buffer.
     */
    public void pad_size(String whichSpeaker) {
        int sz = bufferFinal.length;
        double padded_sz;

        if(whichSpeaker.equals("left"))
        {
            ((BassCalibrationMainActivity) getActivity()).LOC1L_REC = new float[bufferFinal.length];
            ((BassCalibrationMainActivity) getActivity()).LOC1L_REC = bufferFinal.clone();

        }
        if(whichSpeaker.equals("right"))
        {
            ((BassCalibrationMainActivity) getActivity()).LOC1R_REC = new float[bufferFinal.length];
            ((BassCalibrationMainActivity) getActivity()).LOC1R_REC = bufferFinal.clone();

        }

        bufferFinal = null;

        // For a full capture, sz is 288000, so padded_sz is 449867.
        padded_sz = 161867 + sz;

        if(whichSpeaker.equals("left"))
        {
            // The next power of two at or above padded_sz, e.g. 524288 for 449867.
            pad_sz_left = (int) Math.pow(2, Math.ceil(log(padded_sz, 2)));
        }
        else if(whichSpeaker.equals("right"))
        {
            pad_sz_right = (int) Math.pow(2, Math.ceil(log(padded_sz, 2)));
        }

    }

    /**
     * Change of base: for example, log(1024, 2) gives 10, computed in floating point.
     */
    public static double log(double x, double base)
    {
        return (Math.log(x) / Math.log(base));
    }
}
