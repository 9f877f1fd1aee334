/*
 * Declares the speaker's system, audio-processing and LED HTTP endpoints as Retrofit methods: GET
 * reads a setting and PUT sends a change, mostly as a Gson-serialized @Body that the device
 * answers with a parsed response. Observable return types need a Retrofit built with an RxJava 2
 * call adapter, such as the one HttpClient.getClient adds. With that plain create() factory, a
 * request runs only when subscribed, on the subscribing thread, and emits one parsed body or an
 * error. Several paths are reached by more than one method with different payload or response
 * types.
 */
package com.quavorio.soundsteer.sl.api;

import com.quavorio.soundsteer.sl.models.BeamMutePayload;
import com.quavorio.soundsteer.sl.models.BeamMuteReponse;
import com.quavorio.soundsteer.sl.models.ConfigPayload;
import com.quavorio.soundsteer.sl.models.ConfigResult;
import com.quavorio.soundsteer.sl.models.DistancePayload;
import com.quavorio.soundsteer.sl.models.DistanceResult;
import com.quavorio.soundsteer.sl.models.InputSourcePayload;
import com.quavorio.soundsteer.sl.models.InputSourceReponse;
import com.quavorio.soundsteer.sl.models.LedControlPayload;
import com.quavorio.soundsteer.sl.models.LedControlResponse;
import com.quavorio.soundsteer.sl.models.LedResetResult;
import com.quavorio.soundsteer.sl.models.OTAActionPayload;
import com.quavorio.soundsteer.sl.models.OTAActionResponse;
import com.quavorio.soundsteer.sl.models.OTAStatusPayload;
import com.quavorio.soundsteer.sl.models.OTAStatusResponse;
import com.quavorio.soundsteer.sl.models.RebootPayload;
import com.quavorio.soundsteer.sl.models.RebootResponse;
import com.quavorio.soundsteer.sl.models.SpeakerFactoryResetPayload;
import com.quavorio.soundsteer.sl.models.SpeakerFactoryResetResponse;
import com.quavorio.soundsteer.sl.models.SpeakerNamePayload;
import com.quavorio.soundsteer.sl.models.SpeakerNameReponse;
import com.quavorio.soundsteer.sl.models.TimezoneResetPayload;
import com.quavorio.soundsteer.sl.models.TimezoneResetResponse;
import com.quavorio.soundsteer.sl.models.ToneControlPayload;
import com.quavorio.soundsteer.sl.models.ToneControlResponse;
import com.quavorio.soundsteer.sl.models.VersionReponse;
import com.quavorio.soundsteer.sl.models.WifiResetPayload;
import com.quavorio.soundsteer.sl.models.WifiResetResponse;
import com.quavorio.soundsteer.sl.models.WisaConfigPayload;
import com.quavorio.soundsteer.sl.models.WisaConfigResponse;
import com.quavorio.soundsteer.sl.models.WisaStatusResponse;
import com.quavorio.soundsteer.sl.ui.sweet_spot.BeamModePayload;
import com.quavorio.soundsteer.sl.ui.sweet_spot.BeamModeReponse;
import com.quavorio.soundsteer.sl.ui.sweet_spot.BeamWidthPayload;
import com.quavorio.soundsteer.sl.ui.sweet_spot.BeamWidthReponse;
import com.quavorio.soundsteer.sl.ui.sweet_spot.PanoramaControlPayload;
import com.quavorio.soundsteer.sl.ui.sweet_spot.PanoramaControlResponse;

import io.reactivex.Observable;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PUT;

public interface MdnsApi {
    @GET("/system/api/v1/wisastatus")
    Observable<WisaStatusResponse> getWisaStatus();

    /**
     * The otaaction path is mapped by four methods: this GET and getStatus parse its reply into
     * different types, and updateOTAStatus and updateStatus PUT different payloads to it.
     */
    @GET("/system/api/v1/otaaction")
    Observable<OTAActionResponse> getOTAStatus();

    /**
     * This path has no leading slash, so Retrofit resolves it relative to the base URL's path,
     * while paths starting with "/" keep only the base URL's scheme, host and port. The same holds
     * for ledReset, updateConfig, updateConfigCall and updateDistance.
     */
    @PUT("system/api/v1/wifireset")
    Observable<WifiResetResponse> updateWifiReset(@Body WifiResetPayload data);

    @PUT("/system/api/v1/factoryreset")
    Observable<SpeakerFactoryResetResponse> updateSpeakerFactoryReset(@Body SpeakerFactoryResetPayload data);


    @PUT("/system/api/v1/timezone")
    Observable<TimezoneResetResponse> updateTimezone(@Body TimezoneResetPayload data);

    @PUT("led/api/v1/reset")
    Observable<LedResetResult> ledReset();

    @PUT("/system/api/v1/reboot")
    Observable<RebootResponse> updateReboot(@Body RebootPayload data);

    @GET("/val/api/v1/channelconfig")
    Observable<ConfigResult> getConfig();

    /**
     * These three headers go out on this request only; updateConfigCall PUTs to the same path
     * without them.
     */
    @PUT("val/api/v1/channelconfig")
    @Headers({"CONNECT_TIMEOUT: 30000", "READ_TIMEOUT: 30000", "WRITE_TIMEOUT: 30000"})
    Observable<ConfigResult> updateConfig(@Body ConfigPayload data);

    /**
     * Same request as updateConfig, but returned as a Retrofit Call that the caller runs with
     * execute() or enqueue(); a Call runs once, and clone() gives a fresh one for another attempt.
     */
    @PUT("val/api/v1/channelconfig")
    Call<ConfigResult> updateConfigCall(@Body ConfigPayload data);

    @PUT("/system/api/v1/wisareset")
    Observable<WisaConfigResponse> updateWisaConfiguration(@Body WisaConfigPayload data);

    @GET("/system/api/v1/version")
    Observable<VersionReponse> getVersion();

    @PUT("/system/api/v1/otaaction")
    Observable<OTAActionResponse> updateOTAStatus(@Body OTAActionPayload data);


    /**
     * Same method and path as updateOTAStatus; only the payload type sent and the type the reply
     * is parsed into differ.
     */
    @PUT("/system/api/v1/otaaction")
    Observable<OTAStatusResponse> updateStatus(@Body OTAStatusPayload data);

    @GET("/val/api/v1/panorama")
    Observable<PanoramaControlResponse> getPanoramaControl();

    @PUT("/val/api/v1/panorama")
    Observable<PanoramaControlResponse> updatePanoramaControl(@Body PanoramaControlPayload data);

    @GET("/val/api/v1/distance")
    Observable<DistanceResult> getDistance();

    @PUT("val/api/v1/distance")
    Observable<DistanceResult> updateDistance(@Body DistancePayload data);

    @GET("/val/api/v1/beamwidth")
    Observable<BeamWidthReponse> getBeamWidth();

    @PUT("/val/api/v1/beamwidth")
    Observable<BeamWidthReponse> updateBeamWidth(@Body BeamWidthPayload data);

    @PUT("/led/api/v1/control")
    Observable<LedControlResponse> updateLedControl(@Body LedControlPayload data);

    @GET("/led/api/v1/control")
    Observable<LedControlResponse> getLedControl();

    @GET("/val/api/v1/inputsource")
    Observable<InputSourceReponse> getInputSource();

    @GET("/val/api/v1/speakername")
    Observable<SpeakerNameReponse> getSpeakerName();

    @PUT("/val/api/v1/speakername")
    Observable<SpeakerNameReponse> updateSpeakerName(@Body SpeakerNamePayload data);

    @PUT("/val/api/v1/inputsource")
    Observable<InputSourceReponse> updateInputSource(@Body InputSourcePayload data);

    @GET("/val/api/v1/beammode")
    Observable<BeamModeReponse> getBeamMode();

    @PUT("/val/api/v1/beammode")
    Observable<BeamModeReponse> updateBeamMode(@Body BeamModePayload data);

    @GET("/val/api/v1/tonecontrol")
    Observable<ToneControlResponse> getToneControl();

    @PUT("/val/api/v1/tonecontrol")
    Observable<ToneControlResponse> updateToneControl(@Body ToneControlPayload data);

    /**
     * Mute is only written here; no GET for it is declared in this interface.
     */
    @PUT("/val/api/v1/mute")
    Observable<BeamMuteReponse> updateBeamMute(@Body BeamMutePayload data);

    @GET("/system/api/v1/otaaction")
    Observable<OTAStatusResponse> getStatus();

}
