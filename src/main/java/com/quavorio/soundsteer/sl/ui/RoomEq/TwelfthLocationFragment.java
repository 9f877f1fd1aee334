/*
 * Measures one room location for a bass calibration flow hosted by BassCalibrationMainActivity.
 * Each resume starts a chain of background tasks: a recording for the left speaker, then one for
 * the right, then an impulse-response calculation. In each recording task the microphone starts
 * first, the activity is asked to play a sweep a second later, and the 16-bit capture is converted
 * to floats in bufferFinal. pad_size hands each recording to the activity and derives the response
 * length. IrCalculation then turns both recordings into responses, and the activity either closes
 * the step or shows the failure screen.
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

/**
 * Background tasks write the fields below and the UI thread reads them in onPostExecute, so they
 * stay consistent only because the stages run strictly left, then right, then calculation.
 */
public class TwelfthLocationFragment extends Fragment {

    /**
     * These views are looked up through the activity in onResume, not in onCreateView, so they are
     * null until the first resume.
     */
    TextView tv1, tvLeft1st2nd, tvRight1st2nd, tvCalculating1st2nd;
    TextView  tvTitle;
    View leftView, rightView, irCalculation;

    /**
     * Given to the impulse-response calculation; it equals RecordWaveTask.SAMPLE_RATE, so
     * recording and analysis agree on 48000 Hz.
     */
    static final int iSampleRate = (48000);
    /**
     * Each RecordWaveTask sets this to its recorder, and that task's onPostExecute stops and
     * releases it.
     */
    AudioRecord audioRecord = null;
    /**
     * Kept so calcelAsyncTask can cancel whichever stages have started; each stays null until its
     * stage starts.
     */
    AsyncTask recording_left, recording_right, recording_ir_calculation;
    /**
     * Float samples of the latest finished recording; pad_size copies them to the activity and
     * then sets this to null.
     */
    float[] bufferFinal;
    int iBytesRead;
    /**
     * Boxed samples collected during PCM conversion; replaced with a new list at the start of each
     * recording.
     */
    ArrayList<Float> listArray = null;

    /**
     * Output buffer that calculate_impulse_response fills in place; sized first from pad_sz_left,
     * then from pad_sz_right.
     */
    double[] ir_response = null;
    /**
     * Power-of-two lengths set by pad_size; IrCalculation sizes each speaker's response with them.
     */
    int pad_sz_left;
    int pad_sz_right;


    /**
     * Hides the activity's measurement, additional-measurement and finish controls while this step
     * runs; the cast throws ClassCastException under any other host activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((BassCalibrationMainActivity) getActivity()).take_measurement_button.setVisibility(View.GONE);
        ((BassCalibrationMainActivity) getActivity()).additionalMeasurement.setVisibility(View.GONE);
        ((BassCalibrationMainActivity) getActivity()).finishHere.setVisibility(View.GONE);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_bass_calibration_twelth_location_measurement, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // The activity's USB receiver stays unregistered while measuring; onStop registers it
        // again.
        super.onActivityCreated(savedInstanceState);
        ((BassCalibrationMainActivity) getActivity()).UnregisterUsbReceiver();
        ((BassCalibrationMainActivity) getActivity()).finishHere.setVisibility(View.GONE);
        ImageView imageCloseIcon = (ImageView) getActivity().findViewById(R.id.closeIcon);
        ImageView imageBackIcon = (ImageView) getActivity().findViewById(R.id.backIcon);

        // The back icon is hidden, so its listener below acts only if the icon is made visible
        // again.
        imageBackIcon.setVisibility(View.INVISIBLE);

        imageCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                roomeqExitDialog();
            }
        });

        imageBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stages are cancelled before the fragment is removed, so no running stage goes on
                // to start the next one.
                calcelAsyncTask();
                ((BassCalibrationMainActivity) getActivity()).showMicrophoneButton();
                ((BassCalibrationMainActivity) getActivity()).removeFragment(
                        ((BassCalibrationMainActivity) getActivity()).fragmentLocTwelth);
            }
        });
    }


    /**
     * Asks for confirmation before leaving the calibration. Cancel only dismisses; Exit also stops
     * every stage and opens BassCalibrationGetStartedActivity.
     */
    public void roomeqExitDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.roomeq_close_dialog);
        // Touching outside does not dismiss, so only the two buttons close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        // A transparent window background leaves only the layout's own background drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button cancelButton = (Button) dialog.findViewById(R.id.cancelbtn);
        Button ExitButton = (Button) dialog.findViewById(R.id.yesbtn);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ExitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                calcelAsyncTask();
                Intent intent = new Intent(getActivity(), BassCalibrationGetStartedActivity.class);
                getActivity().startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * Null checks skip stages that have not started; cancelling a stage that has already finished
     * has no effect.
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
     * Hands this step's tag to the activity's failure-screen launcher.
     */
    private void launchMeasurementFailedFragment() {
        ((BassCalibrationMainActivity) getActivity()).launchroomeqfailedFrag("twelthLocFrag");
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

        // Looked up on every resume, because every resume starts a new chain that updates these
        // views.
        leftView = (View)getActivity().findViewById(R.id.rec_left_loc);
        rightView = (View)getActivity().findViewById(R.id.rec_right_loc);
        irCalculation = (View)getActivity().findViewById(R.id.ir_calculation);

        tv1 = (TextView)getActivity().findViewById(R.id.tv1);
        tvLeft1st2nd= (TextView)getActivity().findViewById(R.id.tvLeft1st2nd);
        tvRight1st2nd= (TextView)getActivity().findViewById(R.id.tvRight1st2nd);
        tvCalculating1st2nd= (TextView)getActivity().findViewById(R.id.tvCalculating1st2nd);
        tvTitle = (TextView)getActivity().findViewById(R.id.title);


        // The left and calculating rows are labelled now; the right row is labelled when its
        // recording starts in rightSpeakerRec.
        tvLeft1st2nd.setText(getString( R.string._12th ));
        tvCalculating1st2nd.setText(getString( R.string._12th ));




        // A chain interrupted by onPause never continues midway; it always restarts from the left
        // speaker.
        leftSpeakerRec();

    }



    public void leftSpeakerRec(){

        // THREAD_POOL_EXECUTOR lets the recording run in parallel with the activity's
        // playSweepSound task, which also uses the pool. On the default serial executor, the sweep
        // would wait until the recording ended.
        recording_left = new RecordWaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"left");
    }

    public void rightSpeakerRec(){
        tvRight1st2nd.setText(getString( R.string._12th ));
        recording_right = new RecordWaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"right");

    }

    private class RecordWaveTask extends AsyncTask<String, Void, String> {

        File wavFile;
        private static final int SAMPLE_RATE = 48000;

        private static final int CHANNEL_MASK = AudioFormat.CHANNEL_IN_MONO;
        private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

        /**
         * 576000 bytes serve as both the AudioRecord buffer size and the single read: 288000 mono
         * 16-bit samples, which is 6 seconds at 48 kHz.
         */
        private static final int BUFFER_SIZE = SAMPLE_RATE * 12;

        String whichSpeaker = null;
        // This task's own recorder: the shared audioRecord may already hold a newer task's.
        AudioRecord recorder;

        /**
         * UNPROCESSED requests microphone audio without the platform's gain control or noise
         * suppression.
         */
        private static final int AUDIO_SOURCE = MediaRecorder.AudioSource.UNPROCESSED;

        @Override
        protected String doInBackground(final String... params) {

            // Each task resets these shared fields at its start, so when two tasks overlap, the
            // later one's values remain.
            audioRecord = null;
            iBytesRead = 0;
            listArray = new ArrayList<>();
            try {
                byte[] buffer = new byte[BUFFER_SIZE];


                audioRecord = recorder = new AudioRecord(AUDIO_SOURCE, SAMPLE_RATE, CHANNEL_MASK, ENCODING, BUFFER_SIZE);

                audioRecord.startRecording();
                final Handler handler = new Handler(Looper.getMainLooper());
                // Start the sweep playback one second after recording begins
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // A cancelled task's fragment may have left: it plays no sweep.
                        if (!isCancelled())
                            ((BassCalibrationMainActivity)getActivity()).new playSweepSound().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params[0]);
                    }
                }, 1000);

                // One blocking read fills the whole buffer, so the task waits here for the full
                // 6-second capture. The sweep starts 1 s in, leaving 5 s of capture after it.
                audioRecord.read(buffer, 0, buffer.length, AudioRecord.READ_BLOCKING);
                // A cancelled task leaves the shared fields to the task that replaced it.
                if (isCancelled()) return null;

                // Convert little-endian 16-bit PCM samples to normalized floats
                for (int i = 0; i < buffer.length; ) {
                    // Each sample is two bytes, low byte first. For example, 0x00 then 0x40
                    // decodes to 16384, which becomes about 0.50002.
                    byte[] byte_short_array = new byte[2];
                    byte_short_array[0] = buffer[i++];
                    byte_short_array[1] = buffer[i++];

                    ByteBuffer bb = ByteBuffer.wrap(byte_short_array);
                    bb.order(ByteOrder.LITTLE_ENDIAN);

                    // Scaling by 1/32767 maps 32767 to 1.0 and -32768 to about -1.00003.
                    float result = bb.getShort()*(1.0f/32767.0f);
                    listArray.add(result);
                }

                // The list is unboxed into a primitive array, and bufferFinal receives a copy of
                // it.
                float[] arrayValues = new float[listArray.size()];
                int index = 0;
                for (Float value : listArray) {
                    arrayValues[index++] = value.floatValue();
                }
                bufferFinal = arrayValues.clone();

            }catch(Exception e) {
                e.printStackTrace();
                // No recording: its recorder is released and onPostExecute shows the failed screen.
                if (recorder != null)
                    recorder.release();
                return "fail";
            }

            // The returned speaker name chooses the next stage in onPostExecute.
            whichSpeaker=params[0];
            return params[0];
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // "left" stores the recording and starts the right speaker; "right" stores it and
            // starts the calculation; anything else, such as "fail", opens the failure screen.
            if(result.equals("left")){
                // Releasing the recorder before the next stage frees the microphone for the next
                // task's recorder.
                audioRecord.stop();
                audioRecord.release();
                pad_size("left");

                leftView.setVisibility(View.GONE);
                rightView.setVisibility(View.VISIBLE);
                tv1.setText(getString(R.string.measuring_right_speaker));
                rightSpeakerRec();
            }else if(result.equals("right")) {
                audioRecord.stop();
                audioRecord.release();
                pad_size("right");

                Log.d("devuser", "setting the visibilities");
                leftView.setVisibility(View.GONE);
                rightView.setVisibility(View.GONE);
                irCalculation.setVisibility(View.VISIBLE);

                tv1.setText(getString(R.string.calculating));
                recording_ir_calculation = new IrCalculation().execute();
            }else {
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
     * Copies the finished recording into the activity's left or right slot and sets the matching
     * response length. bufferFinal must be non-null, so this runs only after a successful
     * recording.
     */
    public void pad_size(String whichSpeaker) {
        int sweep_sz = bufferFinal.length;

        if(whichSpeaker.equals("left")) {
            ((BassCalibrationMainActivity) getActivity()).ADD_LOC10L_REC = new float[bufferFinal.length];
            ((BassCalibrationMainActivity) getActivity()).ADD_LOC10L_REC = bufferFinal.clone();
        }else if(whichSpeaker.equals("right")){
            ((BassCalibrationMainActivity) getActivity()).ADD_LOC10R_REC = new float[bufferFinal.length];
            ((BassCalibrationMainActivity) getActivity()).ADD_LOC10R_REC = bufferFinal.clone();
        }

        // After copying, this fragment drops its reference so the samples are held only by the
        // activity.
        bufferFinal = null;
        // Impulse response buffer size derived from the recording length
        int pad_sz;
        // With 288000 samples: 161867 + 288000 = 449867, padded to the next power of two, 524288.
        pad_sz = (int)(161867.0+sweep_sz);
        // Rounds up to a power of two; a length that already is one stays the same, since the
        // ceiling of an exact whole log is that log.
        pad_sz = (int)Math.pow(2, Math.ceil(log(pad_sz,2)));

        if(whichSpeaker.equals("left")) {

            pad_sz_left = pad_sz;
        }else if(whichSpeaker.equals("right")) {
            pad_sz_right = pad_sz;

        }

    }

    /**
     * Passes the result to the activity's additional10thLocDone, which ends this location's step.
     */
    private void closefragment(String status) {
        ((BassCalibrationMainActivity) getActivity()).additional10thLocDone(status);
    }

    /**
     * Turns both stored recordings into impulse responses; it reads pad_sz_left and pad_sz_right,
     * so it must run after both pad_size calls.
     */
    private class IrCalculation extends AsyncTask<Void, Void, String>{

        @Override
        protected String doInBackground(Void... voids) {
            String strIR_result = "fail";
            // calculate_impulse_response writes into this buffer, which is sized to the left
            // length.
            ir_response = new double[pad_sz_left];
            // If the left calculation fails, the right calculation is skipped and the result stays
            // "fail", for which onPostExecute shows the failed-measurement screen.
            boolean lResult=((BassCalibrationMainActivity) getActivity()).calculate_impulse_response(((BassCalibrationMainActivity) getActivity()).ADD_LOC10L_REC, ((BassCalibrationMainActivity) getActivity()).ADD_LOC10L_REC.length, ir_response, iSampleRate);
            if (lResult==true) {
                // The stored recording is then set to null, and the response is copied into the
                // activity, so only the response is kept.
                strIR_result="pass";
                ((BassCalibrationMainActivity) getActivity()).ADD_LOC10L_REC = null;
                ((BassCalibrationMainActivity) getActivity()).ADD_IRL10 = new double[pad_sz_left];
                ((BassCalibrationMainActivity) getActivity()).ADD_IRL10 = ir_response.clone();
                ir_response = null;
                // The buffer is resized to the right length before it is reused for the right
                // speaker.
                ir_response = new double[pad_sz_right];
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

            // The result fails when either speaker fails; the right response is stored either way
            if (lResult==true) {

                // The right response is computed only after the left one passed.
                lResult = ((BassCalibrationMainActivity) getActivity()).calculate_impulse_response(((BassCalibrationMainActivity) getActivity()).ADD_LOC10R_REC, ((BassCalibrationMainActivity) getActivity()).ADD_LOC10R_REC.length, ir_response, iSampleRate);

                if (lResult==false) {
                    strIR_result = "fail";
                }
                ((BassCalibrationMainActivity) getActivity()).ADD_LOC10R_REC = null;
                ((BassCalibrationMainActivity) getActivity()).ADD_IRR10 = new double[pad_sz_right];
                ((BassCalibrationMainActivity) getActivity()).ADD_IRR10 = ir_response.clone();
                ir_response = null;
                HandlerUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            } else  {
                HandlerUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            // "pass" only when both speakers succeeded.
            return strIR_result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // "pass" is handed to the activity, which ends this location's step; "fail" opens the
            // failed screen.
            if (result.equals("fail"))
                launchMeasurementFailedFragment();
            else
                closefragment(result);
        }
    }


    /**
     * Widens each float to a double; null input gives null, and empty input gives an empty array.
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
            output[i] = (double)input[i];
        }
        return output;
    }


    /**
     * Logarithm by change of base; pad_size calls it with base 2. An x of zero gives -Infinity,
     * and a negative x gives NaN.
     */
    public static double log(double x, double base) {
        return (Math.log(x) / Math.log(base));
    }

}
