/*
 * Records the eleventh-location room measurement and turns it into two impulse responses: onResume
 * starts a RecordWaveTask for the left speaker, whose onPostExecute hands the samples to pad_size
 * and starts the right-speaker task, whose onPostExecute starts IrCalculation. Each recording task
 * captures six seconds of microphone audio while the activity's sweep plays, converts it to floats
 * in bufferFinal, and pad_size moves that array into the activity and computes a power-of-two
 * length per side. IrCalculation runs the activity's calculate_impulse_response on both recordings
 * and stores the results in the activity. Pausing, the back icon and the exit dialog all cancel
 * whatever task is running.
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

public class EleventhLocationFragment extends Fragment {

    TextView tv1,tvLeft1st2nd,tvRight1st2nd,tvCalculating1st2nd,tvTitle;
    int iBytesRead = 0;
    /**
     * Passed as the sample rate to calculate_impulse_response; it equals the recorder's
     * SAMPLE_RATE, so the recordings and the calculation agree.
     */
    static final int iSampleRate = 48000;
    /**
     * Points at the recorder of the most recently started RecordWaveTask; onPostExecute stops and
     * releases it through this field.
     */
    AudioRecord audioRecord = null;
    ArrayList<Float> listArray = null;
    View leftView, rightView, irCalculation;

    double[] ir_response=null;

    /**
     * Task handles kept only so calcelAsyncTask can cancel them; any of them is null until its
     * step has started.
     */
    AsyncTask recording_left;
    AsyncTask recording_right;
    AsyncTask recording_ir_calculation;

    /**
     * Power-of-two lengths set by pad_size and used by IrCalculation to size the left and right
     * impulse-response arrays.
     */
    int pad_sz_left;
    int pad_sz_right;
    /**
     * Latest converted recording; pad_size hands it to the activity and clears it before the next
     * task fills it.
     */
    float[] bufferFinal;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity's measurement buttons stay hidden while this fragment's automatic sequence
        // runs.
        super.onCreate(savedInstanceState);
        ((BassCalibrationMainActivity) getActivity()).take_measurement_button.setVisibility(View.GONE);
        ((BassCalibrationMainActivity) getActivity()).additionalMeasurement.setVisibility(View.GONE);
        ((BassCalibrationMainActivity) getActivity()).finishHere.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bass_calibration_eleventh_location_measurement, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((BassCalibrationMainActivity) getActivity()).UnregisterUsbReceiver();
        ((BassCalibrationMainActivity) getActivity()).finishHere.setVisibility(View.GONE);
        ImageView closeIcon = getActivity().findViewById(R.id.closeIcon);
        ImageView backIcon = (ImageView) getActivity().findViewById(R.id.backIcon);
        // INVISIBLE keeps the icon's layout space but stops it taking clicks, so the listener
        // below runs only if the icon is shown again.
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

                // Cancelling first stops a running recording or calculation from calling back into
                // the activity after this fragment is removed.
                calcelAsyncTask();
                ((BassCalibrationMainActivity) getActivity()).showMicrophoneButton();
                ((BassCalibrationMainActivity) getActivity()).removeFragment(((BassCalibrationMainActivity) getActivity()).fragmentLocEleventh);
            }
        });

    }

    /**
     * Confirmation dialog for leaving the measurement; only the yes button cancels the tasks and
     * opens the get-started activity, while cancel just closes the dialog.
     */
    public void roomeqExitDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.roomeq_close_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button cancelButton = (Button) dialog.findViewById(R.id.cancelbtn);
        // if button is clicked, close the custom dialog
        Button yesButton = (Button) dialog.findViewById(R.id.yesbtn);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                calcelAsyncTask();
                Intent measurement_activity = new Intent(getActivity(), BassCalibrationGetStartedActivity.class);
                getActivity().startActivity(measurement_activity);
            }
        });
        dialog.show();
    }

    /**
     * cancel(true) also interrupts a task's worker thread; the null checks cover steps that have
     * not been started yet, such as the right recording while the left one is still running.
     */
    private void calcelAsyncTask(){
        if(recording_left != null)
        recording_left.cancel(true);
        if(recording_right != null)
        recording_right.cancel(true);
        if(recording_ir_calculation != null)
        recording_ir_calculation.cancel(true);
    }

    private void launchMeasurementFailedFragment(){
        ((BassCalibrationMainActivity) getActivity()).launchroomeqfailedFrag("eleventhLocFrag");
    }

    @Override
    public void onStop() {
        // Re-registers the USB receiver that onActivityCreated unregistered, so it is not left off
        // once this fragment stops.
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
        // Views are looked up through the activity on every resume, because resuming restarts the
        // sequence from the left speaker.
        leftView = (View) getActivity().findViewById(R.id.rec_left_loc);
        rightView = (View) getActivity().findViewById(R.id.rec_right_loc);
        irCalculation = (View) getActivity().findViewById(R.id.ir_calculation);

        tv1 = (TextView) getActivity().findViewById(R.id.tv1);
        tvLeft1st2nd = (TextView) getActivity().findViewById(R.id.tvLeft1st2nd);
        tvRight1st2nd = (TextView) getActivity().findViewById(R.id.tvRight1st2nd);
        tvCalculating1st2nd = (TextView) getActivity().findViewById(R.id.tvCalculating1st2nd);
        tvTitle = (TextView) getActivity().findViewById(R.id.title);
        tvLeft1st2nd.setText(getString(R.string._11th));
        tvCalculating1st2nd.setText(getString(R.string._11th));

        leftSpeakerRec();

    }

    public void leftSpeakerRec(){
        // Runs on the thread pool rather than the default serial executor, so the six-second
        // blocking read does not hold up tasks started with execute(), such as IrCalculation.
        recording_left = new RecordWaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "left");
    }
    public void rightSpeakerRec(){
        tvRight1st2nd.setText(getString(R.string._11th));
        recording_right = new RecordWaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "right");
    }

    private void closefragment(String irStatus) {
        ((BassCalibrationMainActivity) getActivity()).additional9thLocDone(irStatus);
    }

    /**
     * Records one speaker's sweep: the parameter is "left" or "right", and the result is that same
     * side on success or "fail" on an exception.
     */
    private class RecordWaveTask extends AsyncTask<String, Void, String> {
        private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
        private static final int AUDIO_SOURCE = MediaRecorder.AudioSource.UNPROCESSED;
        private static final int CHANNEL_MASK = AudioFormat.CHANNEL_IN_MONO;
        private static final int SAMPLE_RATE = 48000;
        /**
         * 576000 bytes hold 288000 mono 16-bit samples, which is 6 seconds at 48000 Hz; the same
         * size is used as the recorder's internal buffer.
         */
        private static final int BUFFER_SIZE = 576000;
        File wavFile;
        String whichSpeaker = null;
        // This task's own recorder: the shared audioRecord may already hold a newer task's.
        AudioRecord recorder;

        @Override
        protected String doInBackground(final String... speakers) {
            // Shared fields are reset per task, so a task started later overwrites what an earlier
            // one left there.
            audioRecord = null;
            iBytesRead = 0;
            listArray = new ArrayList<Float>();
            try {
                byte[] byteArrayBuffer = new byte[BUFFER_SIZE];
                audioRecord = recorder = new AudioRecord(AUDIO_SOURCE, SAMPLE_RATE,
                        CHANNEL_MASK, ENCODING, BUFFER_SIZE);
                audioRecord.startRecording();
                Handler handler = new Handler(Looper.getMainLooper());
                // The sweep starts one second after recording, so the recording holds about one
                // second of room noise before the sweep begins.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        //Play sweep, unless the task was cancelled (its fragment may have left)
                        if (!isCancelled())
                            ((BassCalibrationMainActivity) getActivity()).new playSweepSound().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, speakers[0]);
                    }
                }, 1000);

                // READ_BLOCKING returns only after the whole buffer is filled or the read fails,
                // so this thread waits about six seconds while the sweep plays.
                audioRecord.read(byteArrayBuffer,0 ,byteArrayBuffer.length, AudioRecord.READ_BLOCKING);
                // A cancelled task leaves the shared fields to the task that replaced it.
                if (isCancelled()) return null;

                // convert little-endian 16-bit PCM samples to normalized floats
                for (int i = 0; i < byteArrayBuffer.length; i += 2) {
                    ByteBuffer byteBuffer = ByteBuffer.wrap(new byte[]{byteArrayBuffer[i], byteArrayBuffer[i + 1]});
                    byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                    float number = (float) byteBuffer.getShort();
                    // With this factor a full-scale sample of 32767 becomes about 1.0 and -32768
                    // about -1.0.
                    float fl = (float) 3.051851e-5;
                    float sample = number * fl;
                    listArray.add(sample);
                }
                // Unboxes the list into a primitive array; its length is half the byte count,
                // 288000 for a full read.
                float[] bufferArr = new float[listArray.size()];
                int i = 0;
                for (float f : listArray) {
                    bufferArr[i++] = f;
                }
                bufferFinal = bufferArr.clone();


            } catch (Exception e) {
                e.printStackTrace();
                // No recording: its recorder is released and onPostExecute shows the failed screen.
                if (recorder != null)
                    recorder.release();
                // "fail" matches neither side in onPostExecute, so it leads to
                // launchMeasurementFailedFragment.
                return "fail";
            }
            whichSpeaker = speakers[0];
            return whichSpeaker;
        }

        @Override
        protected void onPostExecute(String speakerSide) {
            super.onPostExecute(speakerSide);

            // A cancelled task returns null but gets onCancelled instead of this method, so
            // speakerSide is one of "left", "right" or "fail" here.
            if (speakerSide.equals("left")) {
                //left mic file reading done
                audioRecord.stop();
                audioRecord.release();
                pad_size(speakerSide);
                leftView.setVisibility(View.GONE);
                rightView.setVisibility(View.VISIBLE);
                tv1.setText(getString(R.string.measuring_right_speaker));
                // The right-speaker recording starts only after the left one has been stored, so
                // the two never overlap.
                rightSpeakerRec();
            } else if (speakerSide.equals("right")) {
                audioRecord.stop();
                audioRecord.release();
                pad_size(speakerSide);
                Log.d("devuser","setting the visibilities");
                leftView.setVisibility(View.GONE);
                rightView.setVisibility(View.GONE);
                irCalculation.setVisibility(View.VISIBLE);
                tv1.setText(getString(R.string.calculating));
                // The impulse responses are computed only after both recordings are stored in the
                // activity by pad_size.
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
     * The clone stored in the activity is what IrCalculation reads. pad_sz is the recording length
     * plus 161867: for 288000 samples that gives 449867, whose base-2 log is about 18.78, rounded
     * up to 19.
     */
    public void pad_size(String which_speaker) {
        double IR_REQ_LEN = 161867;
        double pad_sz = bufferFinal.length + IR_REQ_LEN;
        if(which_speaker.equals("left")){
            ((BassCalibrationMainActivity)getActivity()).ADD_LOC9L_REC = new float[bufferFinal.length];
            ((BassCalibrationMainActivity)getActivity()).ADD_LOC9L_REC = bufferFinal.clone();
        }
        else if(which_speaker.equals("right")){
            ((BassCalibrationMainActivity)getActivity()).ADD_LOC9R_REC = new float[bufferFinal.length];
            ((BassCalibrationMainActivity)getActivity()).ADD_LOC9R_REC = bufferFinal.clone();
        }
        // Cleared so a stale recording cannot be handed over again for the other side.
        bufferFinal = null;
        if(which_speaker.equals("left")) {
            // The next power of two at or above pad_sz: 524288 for a 6-second recording.
            this.pad_sz_left = (int) (Math.pow(2, Math.ceil(log(pad_sz, 2))));
        }
        else if (which_speaker.equals("right")) {
            this.pad_sz_right = (int) (Math.pow(2, Math.ceil(log(pad_sz, 2))));
        }

    }

    /**
     * Change of base: log(449867, 2) is about 18.78.
     */
    public static double log(double x, double base)
    {
        return (Math.log(x) / Math.log(base));
    }

    /**
     * Null input returns null; otherwise each float is widened to a double in the same order.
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
     * Computes the left and then the right impulse response from the recordings that pad_size
     * stored in the activity, writing each result into the array ir_response.
     */
    private class IrCalculation extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s.equals("fail"))
                launchMeasurementFailedFragment();
            else
                closefragment(s);
        }
        @Override
        protected String doInBackground(Void... voids) {
            // The status string goes through onPostExecute: "pass" to closefragment, "fail" to the
            // failed screen.
            String irStatus = "fail";
            // calculate_impulse_response writes into this array, so it is sized to the left side's
            // padded length before the call.
            ir_response = new double[pad_sz_left];
            boolean success;
            success = ((BassCalibrationMainActivity) getActivity()).calculate_impulse_response(((BassCalibrationMainActivity) getActivity()).ADD_LOC9L_REC, ((BassCalibrationMainActivity) getActivity()).ADD_LOC9L_REC.length, ir_response, iSampleRate);
            if (success) {
                ((BassCalibrationMainActivity) getActivity()).ADD_LOC9L_REC = null;
                ((BassCalibrationMainActivity) getActivity()).ADD_IRL9 = new double[pad_sz_left];
                ((BassCalibrationMainActivity) getActivity()).ADD_IRL9 = ir_response.clone();
                // Reallocated at the right side's padded length, since pad_sz_right can differ
                // from pad_sz_left.
                ir_response = null;
                ir_response = new double[pad_sz_right];
                irStatus = "pass";//continue the flow for calculating the right speaker
                HandlerUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
            else{
                irStatus = "fail";
                HandlerUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
            // The right side is tried only when the left succeeded. Its result is stored in
            // ADD_IRR9 whether or not this call succeeds, but a failure still returns "fail".
            if(irStatus.equals("pass")) {
                success = ((BassCalibrationMainActivity) getActivity()).calculate_impulse_response(((BassCalibrationMainActivity) getActivity()).ADD_LOC9R_REC, ((BassCalibrationMainActivity) getActivity()).ADD_LOC9R_REC.length, ir_response, iSampleRate);
                if (!success) {
                    irStatus = "fail";
                }
                ((BassCalibrationMainActivity) getActivity()).ADD_LOC9R_REC = null;
                ((BassCalibrationMainActivity) getActivity()).ADD_IRR9 = new double[pad_sz_right];
                ((BassCalibrationMainActivity) getActivity()).ADD_IRR9 = ir_response.clone();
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
            // Either "pass" or "fail"; onPostExecute routes it to closefragment or to the failed
            // screen.
            return irStatus;
        }
    }
}
