/*
 * Sends each speaker setting to a left and a right speaker together. init parses the ServiceInfo
 * JSON stored under the preference keys left and right into one Retrofit client per speaker; every
 * get and set method calls init, fires one request at each client on new threads and joins the
 * replies with Observable.zip. A pair counts as good only when both replies report OK, ignoring
 * case. Gets then copy the left speaker's value into a public field and sets store the outcome in
 * error, on the main thread, so callers read those fields afterwards.
 */
package com.quavorio.soundsteer.sl.models;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.quavorio.soundsteer.sl.api.HttpClient;
import com.quavorio.soundsteer.sl.api.MdnsApi;
import com.quavorio.soundsteer.sl.ui.sweet_spot.BeamModePayload;
import com.quavorio.soundsteer.sl.ui.sweet_spot.BeamModeReponse;
import com.quavorio.soundsteer.sl.ui.sweet_spot.PanoramaControlPayload;
import com.quavorio.soundsteer.sl.ui.sweet_spot.PanoramaControlResponse;
import com.quavorio.soundsteer.sl.utils.PreferenceManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;

public class GetPutMethodWithRetofit {

    /**
     * Parsed by init from the left and right preferences; when a preference returns null, the
     * object from an earlier init is kept rather than cleared.
     */
    private ServiceInfo serviceInfoLeft,serviceInfoRight;
    /**
     * retrofitOne addresses the left speaker and retrofitTwo the right; both stay null until an
     * init call finds both speakers stored.
     */
    private Retrofit retrofitOne,retrofitTwo;
    /**
     * Every get and set method adds its zipped subscription here.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * init reads the stored speakers from this field, which the constructor assigns.
     */
    private PreferenceManager sharedPreferences;
    /**
     * The last value a get delivered (the left speaker's, 0 or "" while none has arrived) and
     * whether the last set failed; written on the main thread when both replies are in.
     */
    public int beamMode, panorama;
    public String speakerName = "", inputSource = "";
    public boolean error;

    public GetPutMethodWithRetofit(Context context) {
        // Only fetches the PreferenceManager instance; the clients are built later by init.
        sharedPreferences = PreferenceManager.getInstance(context);
    }

    // Builds one client per speaker from the stored left/right service info
    public void init() {

        String leftUnitData = sharedPreferences.getStringPref("left");
        String rightUnitData = sharedPreferences.getStringPref("right");
        // Gson throws JsonSyntaxException on malformed text; only NullPointerException is caught
        // below, so that exception reaches the get or set method that called init.
        if (leftUnitData != null){
            serviceInfoLeft = new Gson().fromJson(leftUnitData, ServiceInfo.class);
        }
        if (rightUnitData != null){
            serviceInfoRight = new Gson().fromJson(rightUnitData, ServiceInfo.class);
        }
        // Only NullPointerException is caught and ignored; if it is thrown while building the
        // right client, retrofitOne has already been replaced and retrofitTwo keeps its old value.
        try {
            // Both clients are rebuilt together or not at all; with one side missing, the clients
            // from the last complete init stay in use.
            if(serviceInfoLeft != null && serviceInfoRight != null) {
                retrofitOne = HttpClient.getClient("http://" + serviceInfoLeft.getHost() + ":" + serviceInfoLeft.getPort() + "/");
                retrofitTwo = HttpClient.getClient("http://" + serviceInfoRight.getHost() + ":" + serviceInfoRight.getPort() + "/");
            }
        }catch (NullPointerException e){

        }
    }


    /**
     * Calls init first so both clients match the stored speakers. The set methods do the same.
     */
    public void getBeamMode(){
        // If no init has ever found both speakers, retrofitOne is still null and the create call
        // below throws NullPointerException straight to the caller.
        init();
        // subscribeOn gives each request its own new thread, so the two speakers are queried in
        // parallel, and observeOn hands each reply to the main thread before zip combines it.
        Observable<BeamModeReponse> beamModeReponseOneObservable = retrofitOne.create(MdnsApi.class).getBeamMode()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        Observable<BeamModeReponse> beamModeReponseTwoObservable = retrofitTwo.create(MdnsApi.class).getBeamMode()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());

        // zip waits for one reply from each speaker and emits a single combined value; if either
        // request fails, onError runs instead and no value is produced.
        Observable<Integer> combined = Observable.zip(beamModeReponseOneObservable, beamModeReponseTwoObservable, new BiFunction<BeamModeReponse, BeamModeReponse, Integer>() {
            @Override
            public Integer apply(BeamModeReponse beamModeReponse, BeamModeReponse beamModeReponse2) throws Exception {
                int value;
                // Case is ignored, so ok or Ok also pass; a null result string throws
                // NullPointerException here, which zip routes to onError.
                if(beamModeReponse != null && beamModeReponse2 != null && beamModeReponse.getResult().equalsIgnoreCase("OK") && beamModeReponse2.getResult().equalsIgnoreCase("OK")){
                    // Only the left speaker's mode is kept. Example: left OK with mode 2 and right
                    // OK with mode 3 give 2, while left OK and right FAIL give 0.
                    value = beamModeReponse.getMode();
                }else
                    value = 0;

                return value;
            }
        });

        // Subscribing here starts both requests; the method returns at once, before either reply
        // arrives.
        compositeDisposable.add(combined
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Integer>() {
                    @Override
                    public void onNext(Integer mode) {
                        // A rejected pair also arrives here as 0, so beamMode cannot tell a
                        // reported mode 0 from a failed check.
                        beamMode = mode;
                    }

                    // Network failures and exceptions thrown by the combiner end here and leave
                    // beamMode unchanged.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }


    /**
     * Both speakers receive the same payload object.
     */
    public void setBeamMode(Integer number) {
        init();

        BeamModePayload payload = new BeamModePayload(number);
        Observable<BeamModeReponse> beamModeReponseOneObservable = retrofitOne.create(MdnsApi.class).updateBeamMode(payload)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        Observable<BeamModeReponse> beamModeReponseTwoObservable = retrofitTwo.create(MdnsApi.class).updateBeamMode(payload)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());

        Observable<Boolean> combined = Observable.zip(beamModeReponseOneObservable, beamModeReponseTwoObservable, new BiFunction<BeamModeReponse, BeamModeReponse, Boolean>() {
            @Override
            public Boolean apply(BeamModeReponse beamModeReponse, BeamModeReponse beamModeReponse2) throws Exception {
                boolean value;
                // Success needs OK from both; if only one speaker answers OK, the pair still
                // counts as failed even though that speaker reported success.
                if(beamModeReponse != null && beamModeReponse2 != null && beamModeReponse.getResult().equalsIgnoreCase("OK") && beamModeReponse2.getResult().equalsIgnoreCase("OK")){
                    value = true;
                }else
                    value = false;

                return value;
            }
        });

        compositeDisposable.add(combined
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean bothOk) {
                        // error is not cleared when a set starts, so until the new replies arrive
                        // it still holds the outcome of the previous set.
                        error = !bothOk;
                    }

                    // A failed request on either side, or a null result string, also marks the set
                    // as failed.
                    @Override
                    public void onError(Throwable e) {
                        error = true;
                    }

                    @Override
                    public void onComplete() {

                    }
                }));

    }


    /**
     * Same flow as getBeamMode, reading the panorama value instead of the mode.
     */
    public void getPanoramaControl(){
        init();
        Observable<PanoramaControlResponse> panoramaControlResponseObservable = retrofitOne.create(MdnsApi.class).getPanoramaControl()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        Observable<PanoramaControlResponse> panoramaControlResponseObservable2 = retrofitTwo.create(MdnsApi.class).getPanoramaControl()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());

        Observable<Integer> combined = Observable.zip(panoramaControlResponseObservable, panoramaControlResponseObservable2, new BiFunction<PanoramaControlResponse, PanoramaControlResponse, Integer>() {
            @Override
            public Integer apply(PanoramaControlResponse panoramaControlResponse, PanoramaControlResponse panoramaControlResponse2) throws Exception {
                int value;
                if(panoramaControlResponse != null && panoramaControlResponse2 != null && panoramaControlResponse.getResult().equalsIgnoreCase("OK") && panoramaControlResponse2.getResult().equalsIgnoreCase("OK")){
                    // Example: left OK with panorama 40 and right OK with 10 give 40; any other
                    // combination of results gives 0.
                    value = panoramaControlResponse.getPanorama();
                }else
                    value = 0;

                return value;
            }
        });

        compositeDisposable.add(combined
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Integer>() {
                    @Override
                    public void onNext(Integer value) {
                        panorama = value;
                    }

                    // Leaves panorama unchanged when either request or the combiner fails.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }


    /**
     * Sends the same panorama payload to both speakers.
     */
    public void setPanoramaControl(Integer panorama){
        init();
        PanoramaControlPayload payload = new PanoramaControlPayload(panorama);
        Observable<PanoramaControlResponse> panoramaControlResponseObservable = retrofitOne.create(MdnsApi.class).updatePanoramaControl(payload)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        Observable<PanoramaControlResponse> panoramaControlResponseObservable2 = retrofitTwo.create(MdnsApi.class).updatePanoramaControl(payload)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());

        Observable<Boolean> combined = Observable.zip(panoramaControlResponseObservable, panoramaControlResponseObservable2, new BiFunction<PanoramaControlResponse, PanoramaControlResponse, Boolean>() {
            @Override
            public Boolean apply(PanoramaControlResponse panoramaControlResponse, PanoramaControlResponse panoramaControlResponse2) throws Exception {
                boolean value;
                // Same rule as setBeamMode: true only when both replies are non-null and report
                // OK.
                if(panoramaControlResponse != null && panoramaControlResponse2 != null && panoramaControlResponse.getResult().equalsIgnoreCase("OK") && panoramaControlResponse2.getResult().equalsIgnoreCase("OK")){
                    value = true;
                }else
                    value = false;

                return value;
            }
        });

        compositeDisposable.add(combined
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean bothOk) {
                        // Every set method writes this one shared error flag, so when sets
                        // overlap, the pair whose replies come back last decides its value.
                        error = !bothOk;
                    }

                    @Override
                    public void onError(Throwable e) {
                        error = true;
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }


    /**
     * Same flow as getBeamMode, but the combined value is the left speaker's name.
     */
    public void getSpeakerName(){
        init();
        Observable<SpeakerNameReponse> speakerNameReponseObservable = retrofitOne.create(MdnsApi.class).getSpeakerName()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        Observable<SpeakerNameReponse> speakerNameReponseObservable2 = retrofitTwo.create(MdnsApi.class).getSpeakerName()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());

        Observable<String> combined = Observable.zip(speakerNameReponseObservable, speakerNameReponseObservable2, new BiFunction<SpeakerNameReponse, SpeakerNameReponse, String>() {
            @Override
            public String apply(SpeakerNameReponse speakerNameOneReponse, SpeakerNameReponse speakerNameTwoReponse) throws Exception {
                // A failed check leaves value null instead of a default; RxJava 2 does not allow a
                // zip function to return null, so that case ends in onError and speakerName keeps
                // its previous value.
                String value = null;
                if(speakerNameOneReponse != null && speakerNameTwoReponse != null  && speakerNameOneReponse.getResult().equalsIgnoreCase("OK") && speakerNameTwoReponse.getResult().equalsIgnoreCase("OK")){
                    value = speakerNameOneReponse.getSpeakerName();
                }

                return value;
            }
        });

        compositeDisposable.add(combined
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String>() {
                    @Override
                    public void onNext(String name) {
                        // A null name from the left speaker also ends in onError, so this
                        // assignment never sets speakerName to null.
                        speakerName = name;
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }


    /**
     * Both speakers get the same name payload.
     */
    public void setSpeakerName(String name){
        init();
        SpeakerNamePayload payload = new SpeakerNamePayload(name);
        Observable<SpeakerNameReponse> speakerNameReponseObservable = retrofitOne.create(MdnsApi.class).updateSpeakerName(payload)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        Observable<SpeakerNameReponse> speakerNameReponseObservable2 = retrofitTwo.create(MdnsApi.class).updateSpeakerName(payload)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());

        Observable<Boolean> combined = Observable.zip(speakerNameReponseObservable, speakerNameReponseObservable2, new BiFunction<SpeakerNameReponse, SpeakerNameReponse, Boolean>() {
            @Override
            public Boolean apply(SpeakerNameReponse speakerNameOneReponse, SpeakerNameReponse speakerNameTwoReponse) throws Exception {
                boolean value;
                // Only the result strings are checked; the name each reply carries is not compared
                // with the one sent.
                if(speakerNameOneReponse != null && speakerNameTwoReponse != null && speakerNameOneReponse.getResult().equalsIgnoreCase("OK") && speakerNameTwoReponse.getResult().equalsIgnoreCase("OK")){
                    value = true;
                }else
                    value = false;

                return value;
            }
        });

        compositeDisposable.add(combined
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean bothOk) {
                        error = !bothOk;
                    }

                    @Override
                    public void onError(Throwable e) {
                        error = true;
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }


    /**
     * Same flow as getSpeakerName, with the left speaker's input as the combined value.
     */
    public void getInputSource(){
        init();
        Observable<InputSourceReponse> InputSourceReponseObservable = retrofitOne.create(MdnsApi.class).getInputSource()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        Observable<InputSourceReponse> InputSourceReponseObservable2 = retrofitTwo.create(MdnsApi.class).getInputSource()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());

        Observable<String> combined = Observable.zip(InputSourceReponseObservable, InputSourceReponseObservable2, new BiFunction<InputSourceReponse, InputSourceReponse, String>() {
            @Override
            public String apply(InputSourceReponse inputSourceOneReponse, InputSourceReponse inputSourceTwoReponse) throws Exception {
                // Same null rule as getSpeakerName: a rejected pair, or a null input from the left
                // speaker, goes to onError and inputSource stays as it was.
                String value = null;
                if(inputSourceOneReponse != null && inputSourceTwoReponse != null && inputSourceOneReponse.getResult().equalsIgnoreCase("OK") && inputSourceTwoReponse.getResult().equalsIgnoreCase("OK")){
                    value = inputSourceOneReponse.getInput();
                }

                return value;
            }
        });

        compositeDisposable.add(combined
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String>() {
                    @Override
                    public void onNext(String source) {
                        inputSource = source;
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }


    /**
     * Both speakers get the same input payload.
     */
    public void setInputSource(String input){
        init();
        InputSourcePayload payload = new InputSourcePayload(input);
        Observable<InputSourceReponse> InputSourceReponseObservable = retrofitOne.create(MdnsApi.class).updateInputSource(payload)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        Observable<InputSourceReponse> InputSourceReponseObservable2 = retrofitTwo.create(MdnsApi.class).updateInputSource(payload)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());

        Observable<Boolean> combined = Observable.zip(InputSourceReponseObservable, InputSourceReponseObservable2, new BiFunction<InputSourceReponse, InputSourceReponse, Boolean>() {
            @Override
            public Boolean apply(InputSourceReponse inputSourceOneReponse, InputSourceReponse inputSourceTwoReponse) throws Exception {
                boolean value;
                // Success needs OK from both; the input reported back in each reply is not
                // compared with the one sent.
                if(inputSourceOneReponse != null && inputSourceTwoReponse != null && inputSourceOneReponse.getResult().equalsIgnoreCase("OK") && inputSourceTwoReponse.getResult().equalsIgnoreCase("OK")){
                    value = true;
                }else
                    value = false;

                return value;
            }
        });

        compositeDisposable.add(combined
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean bothOk) {
                        error = !bothOk;
                    }

                    @Override
                    public void onError(Throwable e) {
                        error = true;
                    }

                    @Override
                    public void onComplete() {

                    }
                }));

    }


    /**
     * Sends one beam number and mute flag together to both speakers and records the combined
     * outcome in error, like the other set methods.
     */
    public void setBeamMute(Integer beam, Boolean mute){
        init();
        // Neither argument is checked, so a null beam or mute goes into the payload unchanged.
        BeamMutePayload payload = new BeamMutePayload(beam,mute);
        Observable<BeamMuteReponse> beamMuteResponseObservable = retrofitOne.create(MdnsApi.class).updateBeamMute(payload)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        Observable<BeamMuteReponse> beamMuteResponseObservable2 = retrofitTwo.create(MdnsApi.class).updateBeamMute(payload)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());

        Observable<Boolean> combined = Observable.zip(beamMuteResponseObservable, beamMuteResponseObservable2, new BiFunction<BeamMuteReponse, BeamMuteReponse, Boolean>() {
            @Override
            public Boolean apply(BeamMuteReponse beamMuteReponse, BeamMuteReponse beamMuteReponse2) throws Exception {
                boolean value;
                // The beam and mute echoed in each reply are ignored; only the two result strings
                // decide success.
                if(beamMuteReponse != null && beamMuteReponse2 != null && beamMuteReponse.getResult().equalsIgnoreCase("OK") && beamMuteReponse2.getResult().equalsIgnoreCase("OK")){
                    value = true;
                }else
                    value = false;

                return value;
            }
        });

        compositeDisposable.add(combined
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean bothOk) {
                        error = !bothOk;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request on either speaker sets error to true, as in the other
                        // set methods.
                        error = true;
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * AsyncTask that opens the LED control path on the speakers' hosts and reads brightness and
     * switch from a JSON object built from jsonText; the numbers are not stored, and onPreExecute,
     * onProgressUpdate and onPostExecute do nothing.
     */
    private class getLedControlResponse extends AsyncTask<String, Void, Integer> {

        private InputStream is = null;
        private BufferedReader br;
        private String jsonText = null;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                // Uses the host alone with no port, so the request goes to the default HTTP port
                // 80, not to the port the Retrofit clients use.
                String url = "http://" + serviceInfoLeft.getHost() + "/led/api/v1/control";
                is = new URL(url).openStream();
                // Decodes the stream as UTF-8 whatever charset the server declares.
                br = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));

                // jsonText is still null at this point, so the right speaker's URL is always
                // opened as well, replacing is and br with its stream.
                if (jsonText == null) {
                    String urlNew = "http://" + serviceInfoRight.getHost() + "/led/api/v1/control";
                    is = new URL(urlNew).openStream();
                    br = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
                }

                // getInt throws JSONException when brightness or switch is missing or not numeric;
                // the values it returns are not kept.
                JSONObject jObject = new JSONObject(jsonText);
                jObject.getInt("brightness");
                jObject.getInt("switch");

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } finally {
                try {
                    // Closes the stream currently held in is; a failure while closing is printed
                    // and ignored.
                    if (is != null) {
                        is.close();
                    }

                } catch (IOException e) {
                    e.printStackTrace();

                }

            }
            // Every path returns 0, so onPostExecute gets 0 whether or not the request and parsing
            // worked.
            return 0;

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(Integer success) {

        }

    }

}
