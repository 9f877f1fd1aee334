/*
 * Resets a left and a right speaker to default settings by running a fixed chain of network steps,
 * each started only from the previous step's completion callback. The chain sets tone to zero on
 * the left and then the right speaker, and writes LED settings to the left and then the right. It
 * then sends beam-width PUTs through Retrofit to the left and then the right, fetches preset names
 * from the left speaker, deletes each name on both speakers, and finally sends a volume-0 UDP
 * datagram to both. Every step takes its host from the ServiceInfo objects that init loads from
 * preferences, so both speakers must already be stored when the object is built. A failure that a
 * step's callback detects stops the chain and opens the troubleshooting screen.
 */
package com.quavorio.soundsteer.sl.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavorio.soundsteer.sl.api.HttpClient;
import com.quavorio.soundsteer.sl.api.RetrofitApi;
import com.quavorio.soundsteer.sl.models.PutBeamWidth;
import com.quavorio.soundsteer.sl.models.ServiceInfo;
import com.quavorio.soundsteer.sl.ui.speaker_setup.TroubleshootActivity;

import io.reactivex.disposables.CompositeDisposable;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The task classes are non-static inner classes, so they read serviceInfoLeft, serviceInfoRight,
 * presetNames and restoreWidth from this instance; one instance carries the state of one run.
 */
public class RestoreAppDefaults {

    Context context;
    private Retrofit retrofitOne, retrofitTwo;
    /**
     * Filled by init from the JSON stored under the "left" and "right" preference keys; a missing
     * preference leaves the matching field null.
     */
    private ServiceInfo serviceInfoLeft;
    private ServiceInfo serviceInfoRight;
    private PreferenceManager sharedPreferences;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private String leftIP = null, rightIP = null;
    private DatagramSocket ds = null;
    private Integer distanceInCm = null;
    /**
     * Beam width sent to both speakers by the beam-width step; nothing here assigns it, so the
     * value sent is 0.
     */
    private int restoreWidth = 0;
    /**
     * Instance-level error message written only by setBassTrebelValueLeft; the LED tasks declare
     * their own field of the same name, which shadows this one.
     */
    String erroVal = null;
    /**
     * Filled by getPresetList and read by deletePreset, which is created only in getPresetList's
     * onPostExecute, after the list is complete.
     */
    ArrayList<String> presetNames = new ArrayList<>();
    JSONObject factory_reset_Dictionary;

    /**
     * Loads the speaker addresses at once through init, so later preference changes are not seen
     * by this instance.
     */
    public RestoreAppDefaults(Context context) {
        Log.d("devlog","in restoreAppDefaults constructor");
        this.context = context;
        init();
    }


    /**
     * Only schedules the first task and returns; the rest of the chain runs later, on pool threads
     * and in main-thread callbacks.
     */
    public void restoreAppDefaults(){
        Log.d("devlog","in restoreAppDefaults");
        new setBassTrebelValueLeft().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The flag is set right after scheduling, before any request has completed, whatever the
        // outcome of the chain.
        RequestCodes.REQUEST_RESET_SWEETSPOT = true;
    }


    public void init() {
        sharedPreferences = PreferenceManager.getInstance(context);
        String left, right;
        left = sharedPreferences.getStringPref("left");
        right = sharedPreferences.getStringPref("right");
        if (left!=null) {
            serviceInfoLeft = new Gson().fromJson(left, ServiceInfo.class);
        }if (right!=null){
            serviceInfoRight = new Gson().fromJson(right, ServiceInfo.class);

        }
        try{
            if (serviceInfoLeft!=null && serviceInfoRight!=null) {
                    retrofitOne = HttpClient.getClient("http://" + serviceInfoLeft.getHost() + ":" + serviceInfoLeft.getPort() + "/");
                    retrofitTwo = HttpClient.getClient("http://" + serviceInfoRight.getHost() + ":" + serviceInfoRight.getPort() + "/");
            }
        }
        catch (NullPointerException e){

        }
    }

    /**
     * Last step of the chain, called from deletePreset.onPostExecute on the main thread; the UDP
     * sends are moved to a new thread because Android does not allow network I/O on the main
     * thread. Nothing waits for this thread, and its errors are only printed, so this step never
     * opens troubleshooting.
     */
    private void restoreDefaultVolume() {

        Thread serverThread = new Thread(new Runnable() {

            private InetAddress serverAddrlft;
            private InetAddress serverAddrryt;
            // These locals shadow the outer leftIP and rightIP fields, which keep their null
            // values.
            private String  leftIP = null, rightIP = null;
            DatagramSocket vol_socket;


            @Override
            public void run() {
                try {
                    // One unbound socket sends to both speakers, and no reply is read.
                    vol_socket = new DatagramSocket();
                    Log.d("restoreAppDefault", "opening Volume socket connection in restoreAppDefault");

                    leftIP = serviceInfoLeft.getHost();
                    rightIP = serviceInfoRight.getHost();
                    serverAddrlft = InetAddress.getByName(leftIP);
                    serverAddrryt = InetAddress.getByName(rightIP);

                    // The same volume-0 JSON body goes to both speakers on UDP port 6789.
                    String msgs = volumeJson(0).toString();

                    // The packet length is the string's char count, which equals its byte count
                    // while the JSON text is ASCII, as it is for this numeric body.
                    DatagramPacket dp = new DatagramPacket(msgs.getBytes(), msgs.length(), serverAddrlft, 6789);

                    DatagramPacket dp_rightspkr = new DatagramPacket(msgs.getBytes(), msgs.length(), serverAddrryt, 6789);


                    vol_socket.send(dp);
                    vol_socket.send(dp_rightspkr);

                    Log.d("restoreAppDefault", "closing Volume socket connection in restoreAppDefault");


                } catch (SocketException e) {
                    e.printStackTrace();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // vol_socket stays null if the DatagramSocket constructor threw, so it is
                    // checked before closing.
                    if (vol_socket != null) {
                        if (!vol_socket.isClosed()) {
                            vol_socket.close();
                            Log.d("restoreAppDefault", "closing Volume socket connection in restoreAppDefault in finally block");
                        }
                    }
                }

            }
        });

        serverThread.start();
    }

    /**
     * Builds a new Retrofit from the host alone, with no port; this local shadows the retrofitOne
     * field that init built. Retrofit calls onResponse for any HTTP reply whatever its status, so
     * a reply of any status moves on to the right speaker, and only a network or conversion
     * failure reaches onFailure and troubleshooting.
     */
    private void putBeamWidthDataToLeftSpeakers(int widthVal) {


        String url = "http://" + serviceInfoLeft.getHost() + "/";
        Retrofit retrofitOne = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        final PutBeamWidth payload = new PutBeamWidth(widthVal);
        RetrofitApi putBeamWidthApi = retrofitOne.create(RetrofitApi.class);
        Call<PutBeamWidth> call = putBeamWidthApi.putBeamwidthValue(payload);
        call.enqueue(new Callback<PutBeamWidth>() {
            @Override
            public void onResponse(Call<PutBeamWidth> call, Response<PutBeamWidth> response) {
                Log.d("app restore", "in putBeamWidthDataToLeftSpeakers onResponse" + response);
                putBeamWidthDataToRightSpeakers(widthVal);

            }

            @Override
            public void onFailure(Call<PutBeamWidth> call, Throwable t) {
                Log.d("app restore", "in putBeamWidthDataToLeftSpeakers onFailure");
                startTroubleShoot();
            }
        });

    }

    /**
     * Mirrors the left call against the right speaker's host. Any HTTP reply starts getPresetList,
     * and onFailure opens troubleshooting.
     */
    private void putBeamWidthDataToRightSpeakers(int widthVal) {


        String url = "http://" + serviceInfoRight.getHost() + "/";
        Retrofit retrofitTwo = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        final PutBeamWidth payload = new PutBeamWidth(widthVal);
        RetrofitApi putBeamWidthApi = retrofitTwo.create(RetrofitApi.class);
        Call<PutBeamWidth> call = putBeamWidthApi.putBeamwidthValue(payload);
        call.enqueue(new Callback<PutBeamWidth>() {
            @Override
            public void onResponse(Call<PutBeamWidth> call, Response<PutBeamWidth> response) {
                Log.d("app restore", "in putBeamWidthDataToRightSpeakers onResponse" + response);
                new getPresetList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }

            @Override
            public void onFailure(Call<PutBeamWidth> call, Throwable t) {
                Log.d("app restore", "in putBeamWidthDataToRightSpeakers onFailure");
                startTroubleShoot();
            }
        });

    }

    /**
     * Called from onPostExecute or a Retrofit callback, both of which run on the main thread on
     * Android. The context is the application's, so the screen needs a task of its own.
     */
    private void startTroubleShoot(){
        Intent troubleshootActivityIntent = new Intent(context, TroubleshootActivity.class);
        troubleshootActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(troubleshootActivityIntent);
    }

    /**
     * for converting into json from a double value
     */
    public JSONObject volumeJson(double value) {
        // JSONObject.put rejects only NaN or infinite doubles, and for those the caught exception
        // leaves an empty object: volumeJson(Double.NaN) returns {}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("volume", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Fetches the preset names from the left speaker into presetNames; a thrown exception
     * sets errorVal, which sends onPostExecute to troubleshooting instead of deleting.
     */
    class getPresetList extends AsyncTask<Void, Void, List> {

        URL urlLeft, urlRight;
        HttpURLConnection conL, conR = null;
        private ProgressDialog dialog;
        private String jsonTextLeft = null, jsonTextRight = null;
        JSONArray presetList;
        /**
         * Set only when an exception is thrown, so a non-200 reply leaves it null.
         */
        String errorVal = null;
        InputStream inputStreamLeft = null, inputStreamRight = null;

        @Override
        protected List doInBackground(Void... voids) {
            Log.d("getPresetList", "inside do in background");
            try {
                // Presets are read from the left speaker only, and deletePreset later removes the
                // same names from both speakers.
                String urlStringLeft = "http://" + serviceInfoLeft.getHost() + "/system/api/v1/presets";
                if (urlStringLeft.isEmpty()) {
                    Log.d("getPresetList", "urlStringLeft is empty");
                }
                urlLeft = new URL(urlStringLeft);
                conL = (HttpURLConnection) urlLeft.openConnection();
                conL.setRequestMethod("GET");
                conL.setConnectTimeout(15000);
                conL.setReadTimeout(15000);
                // Asks the speaker to close the connection after this reply instead of keeping it
                // alive.
                conL.setRequestProperty("Connection", "Close");
                int rCodeLeft = conL.getResponseCode();
                // Any other status skips parsing without throwing, so errorVal stays null and
                // onPostExecute still goes on to delete whatever presetNames already holds.
                if (rCodeLeft == 200) {
                    System.out.println("Response Code Left : " + rCodeLeft);
                    inputStreamLeft = conL.getInputStream();
                    jsonTextLeft = CharStreams.toString(new InputStreamReader(inputStreamLeft, Charsets.UTF_8));

                    if (jsonTextLeft != null) {
                        JSONObject jsonLeft = new JSONObject(jsonTextLeft);
                        Log.d("getPresetList", "jsonText" + jsonLeft);
                        // Expects {"presets": [[...], ...]}, where element 1 of each entry is the
                        // name: an entry [x, "Movie"] adds "Movie". A missing key or a non-array
                        // entry throws JSONException, which ends the loop and keeps the names
                        // added so far.
                        presetList = jsonLeft.getJSONArray("presets");

                        Log.d("getPresetList", "presetList" + presetList);
                        Log.d("getPresetList", "presetListLength" + presetList.length());
                        for (int i = 0; i < presetList.length(); i++) {
                            JSONArray arrayItem = presetList.getJSONArray(i);
                            Log.d("getPresetList", "arrayItem" + arrayItem);
                            String item = arrayItem.getString(1);
                            Log.d("getPresetList", "arrayItem " + item);
                            // presetNames belongs to the outer object and is never cleared, so
                            // calling restoreAppDefaults twice on one instance sends the earlier
                            // names again.
                            presetNames.add(item);
                        }
                    } else {
                        Log.d("getPresetList", "jsonLeft is null");
                    }
                    // Disconnecting and nulling here keeps the finally block from repeating it;
                    // after an exception the finally block does the disconnect instead.
                    conL.disconnect();
                    conL = null;
                }
            } catch (Exception e) {
                errorVal = e.getMessage();
                e.printStackTrace();
            } finally {
                if (inputStreamLeft != null) {
                    try {
                        inputStreamLeft.close();
                        inputStreamLeft = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conL != null) {
                    conL.disconnect();
                    conL = null;

                }
            }
            // The returned list is the outer presetNames; onPostExecute ignores it, and
            // deletePreset reads the field directly.
            return presetNames;
        }

        @Override
        protected void onPostExecute(List stringList) {
            if (errorVal != null) {
                startTroubleShoot();
                Log.d("sweetSpotPreset", "Error in deletePreset");
            } else {
                new deletePreset().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

/**
 * For each fetched name, sends a DELETE with the body {"name": name} to the left speaker and then
 * the right. A failure is caught inside the per-name loop, so the remaining names are still tried,
 * but a failure on the left skips the right for that name. errorVal keeps the last message, and
 * any failure sends onPostExecute to troubleshooting instead of the volume step. With an empty
 * list no request is made and the chain goes straight on to volume.
 */
private class deletePreset extends AsyncTask<Void, Void, Void> {

    HttpURLConnection con1, con2 = null;
    JSONObject presetDelete = new JSONObject();
    String presetName;
    String errorVal = null;

    @Override
    protected Void doInBackground(Void... voids) {
        if (presetNames != null) {

            for (int i = 0; i < presetNames.size(); i++) {
                try {
                    // A new object for each name, so no earlier name is carried into the body.
                    presetDelete = new JSONObject();
                    presetName = presetNames.get(i);
                    presetDelete.put("name", presetName);
                    String payload = presetDelete.toString();
                    // first pass deletes on the left speaker, second on the right
                    for (int c = 0; c < 2; c++) {
                        if (c == 0) {
                            URL url = new URL("http://" + serviceInfoLeft.getHost() + "/system/api/v1/presets");
                            if (payload != null) {
                                Log.d("sweetspotPresets", "message " + payload);
                                con1 = (HttpURLConnection) url.openConnection();
                                con1.setReadTimeout(10000);
                                con1.setConnectTimeout(10000);
                                con1.setRequestMethod("DELETE");
                                con1.setRequestProperty("Connection", "Close");
                                con1.setDoInput(true);
                                con1.setDoOutput(true);
                                // Fixed-length streaming needs the exact byte count of the body,
                                // so the length comes from getBytes() rather than from the
                                // string's length.
                                con1.setFixedLengthStreamingMode(payload.getBytes().length);
                                con1.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                                con1.connect();
                                // Only the body is written, and the response is not read before
                                // disconnecting.
                                OutputStream outputStream = new BufferedOutputStream(con1.getOutputStream());
                                outputStream.write(payload.getBytes());
                                outputStream.flush();
                                outputStream.close();
                                con1.disconnect();
                                con1 = null;
                            }
                        } else {
                            URL url = new URL("http://" + serviceInfoRight.getHost() + "/system/api/v1/presets");
                            if (payload != null) {
                                Log.d("sweetspotPresets", "message " + payload);
                                con2 = (HttpURLConnection) url.openConnection();
                                con2.setReadTimeout(10000);
                                con2.setConnectTimeout(10000);
                                con2.setRequestMethod("DELETE");
                                con2.setRequestProperty("Connection", "Close");
                                con2.setDoInput(true);
                                con2.setDoOutput(true);
                                con2.setFixedLengthStreamingMode(payload.getBytes().length);
                                con2.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                                con2.connect();
                                OutputStream outputStream = new BufferedOutputStream(con2.getOutputStream());
                                outputStream.write(payload.getBytes());
                                outputStream.flush();
                                outputStream.close();
                                con2.disconnect();
                                con2 = null;
                            }
                        }

                    }

                } catch (Exception e) {
                    errorVal = e.getMessage();
                    e.printStackTrace();
                } finally {
                    // Clears whichever connection an exception left open, so the next name starts
                    // with both connections null.
                    if (con1 != null) {
                        con1.disconnect();
                        con1 = null;
                    }
                    if (con2 != null) {
                        con2.disconnect();
                        con2 = null;
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Non-null if any name failed on either speaker during the loop.
        if (errorVal != null) {
            startTroubleShoot();
            Log.d("sweetSpotPreset", "Error in deletePreset");
        } else {

            restoreDefaultVolume();
        }
    }
}

    /**
     * First step of the chain: PUTs treble and bass of 0.0 to the left speaker's tone-control
     * endpoint, with the key order following the HashMap. An exception's message becomes the
     * result, and onPostExecute opens troubleshooting on a non-null result or else starts the
     * right speaker.
     */
    private class setBassTrebelValueLeft extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("treble", 0.0);
            dataMap.put("bass", 0.0);
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            String payload = gson.toJson(dataMap);
            // Reset on each run so that a message left over from an earlier run cannot stop this
            // one.
            erroVal = null;
            HttpURLConnection con = null;
            try {
                URL url = new URL("http://" + serviceInfoLeft.getHost() + "/val/api/v1/tonecontrol");
                Log.d("EQToneControlActivity", "message " + payload);
                con = (HttpURLConnection) url.openConnection();
                con.setReadTimeout(15000);
                con.setConnectTimeout(15000);
                con.setRequestMethod("PUT");
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setRequestProperty("Connection", "Close");
                // Uses the byte count of the body, which fixed-length streaming requires to be
                // exact.
                con.setFixedLengthStreamingMode(payload.getBytes().length);
                con.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                con.connect();
                OutputStream outputStream = new BufferedOutputStream(con.getOutputStream());
                outputStream.write(payload.getBytes());
                outputStream.flush();
                outputStream.close();

            } catch (Exception e) {
                e.printStackTrace();
                e.printStackTrace();
                erroVal = e.getMessage();
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
            return erroVal;
        }

        @Override
        protected void onPostExecute(String errorMsg) {
            super.onPostExecute(errorMsg);
            if (errorMsg != null) {
                startTroubleShoot();
            } else {
                new setBassTrebelValueRight().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

/**
 * Sends the same tone request to the right speaker. Caught exceptions are only printed and the
 * method then returns null, so onPostExecute goes on to start the left LED step.
 */
private class setBassTrebelValueRight extends AsyncTask<Void, Void, String> {
    @Override
    protected String doInBackground(Void... voids) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("treble", 0.0);
        dataMap.put("bass", 0.0);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String payload = gson.toJson(dataMap);
        HttpURLConnection con = null;
        try {
            URL url = new URL("http://" + serviceInfoRight.getHost() + "/val/api/v1/tonecontrol");
            Log.d("EQToneControlActivity", "message " + payload);
            con = (HttpURLConnection) url.openConnection();
            con.setReadTimeout(15000);
            con.setConnectTimeout(15000);
            con.setRequestProperty("Connection", "Close");
            con.setRequestMethod("PUT");
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setFixedLengthStreamingMode(payload.getBytes().length);
            con.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            con.connect();
            OutputStream outputStream = new BufferedOutputStream(con.getOutputStream());
            outputStream.write(payload.getBytes());
            outputStream.flush();
            outputStream.close();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String errorMsg) {
        super.onPostExecute(errorMsg);
        if (errorMsg != null) {
            startTroubleShoot();
        } else {
            new setLedLeftControlData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}

/**
 * PUTs fixed LED settings to the left speaker: brightness 100, switch 1, always_on 1 and
 * auto_brightness 0. The URL string is built when the task object is created in the previous
 * task's onPostExecute on the main thread, so serviceInfoLeft must already be set by then.
 */
private class setLedLeftControlData extends AsyncTask<String, Void, String> {
    URL url = null;
    String urls = "http://" + serviceInfoLeft.getHost() + "/led/api/v1/control";
    HttpURLConnection conn = null;
    OutputStream os = null;
    /**
     * Shadows the outer erroVal; onPostExecute checks this field, which holds the same value as
     * the returned errorMsg.
     */
    String erroVal = null;

    @Override
    protected String doInBackground(String... strings) {
        try {
            url = new URL(urls);
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("brightness", 100);
            dataMap.put("switch", 1);
            dataMap.put("always_on", 1);
            dataMap.put("auto_brightness", 0);
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            String json = gson.toJson(dataMap);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("PUT");
            conn.setRequestProperty("Connection", "Close");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(json.getBytes().length);
            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            conn.connect();
            os = new BufferedOutputStream(conn.getOutputStream());
            os.write(json.getBytes());
            os.flush();
            os.close();
            // Nulled after a normal close so that the finally block only cleans up after an
            // exception.
            os = null;

            conn.disconnect();
            conn = null;
        } catch (Exception e) {
            e.printStackTrace();
            erroVal = e.getMessage();
        } finally {
            if (conn != null) {
                conn.disconnect();
                conn = null;
            }
        }
        return erroVal;
    }

    @Override
    protected void onPostExecute(String errorMsg) {
        super.onPostExecute(errorMsg);
        if (erroVal != null) {
            startTroubleShoot();
        } else {
            new setLedRightControlData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}

/**
 * Sends the same LED settings to the right speaker, with the URL also fixed when the task is
 * created. Success starts the beam-width step.
 */
private class setLedRightControlData extends AsyncTask<String, Void, String> {
    URL url = null;
    String urls = "http://" + serviceInfoRight.getHost() + "/led/api/v1/control";
    HttpURLConnection conn = null;
    OutputStream os = null;
    String erroVal = null;

    @Override
    protected String doInBackground(String... strings) {
        try {
            url = new URL(urls);
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("brightness", 100);
            dataMap.put("switch", 1);
            dataMap.put("always_on", 1);
            dataMap.put("auto_brightness", 0);
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            String json = gson.toJson(dataMap);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestProperty("Connection", "Close");
            conn.setRequestMethod("PUT");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(json.getBytes().length);
            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            conn.connect();
            os = new BufferedOutputStream(conn.getOutputStream());
            os.write(json.getBytes());
            os.flush();
            os.close();
            os = null;
            conn.disconnect();
            conn = null;
        } catch (Exception e) {
            e.printStackTrace();
            erroVal = e.getMessage();
        } finally {
            if (conn != null) {
                conn.disconnect();
                conn = null;
            }
        }
        return erroVal;
    }

    @Override
    protected void onPostExecute(String errorMsg) {
        super.onPostExecute(errorMsg);
        if (erroVal != null) {
            startTroubleShoot();
        } else {
            // From here the chain continues in Retrofit callbacks instead of AsyncTasks.
            putBeamWidthDataToLeftSpeakers(restoreWidth);
        }
    }
}



}
