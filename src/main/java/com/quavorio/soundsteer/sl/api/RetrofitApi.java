/*
 * Declares Retrofit calls to the speaker's system, audio-processing and LED endpoints, each
 * returning a Call and each sending a Connection: close header so the server closes the connection
 * after replying. A caller runs a Call once with execute() or enqueue(), and clone() gives a fresh
 * one to retry. Several paths are also declared in MdnsApi with different response types.
 */
package com.quavorio.soundsteer.sl.api;

import com.quavorio.soundsteer.sl.models.GetBeamwidth;
import com.quavorio.soundsteer.sl.models.GetDistance;
import com.quavorio.soundsteer.sl.models.GetLRChannel;
import com.quavorio.soundsteer.sl.models.GetTotalBeam;
import com.quavorio.soundsteer.sl.models.GetVersion;
import com.quavorio.soundsteer.sl.models.GetVolume;
import com.quavorio.soundsteer.sl.models.GetWisaInfo;
import com.quavorio.soundsteer.sl.models.LedResetResult;
import com.quavorio.soundsteer.sl.models.PutBeamWidth;
import com.quavorio.soundsteer.sl.models.ServiceInfo;
import com.quavorio.soundsteer.sl.models.SetTimeZoneValue;
import com.quavorio.soundsteer.sl.models.SpeakerStandByStatus;
import com.quavorio.soundsteer.sl.models.SpeakerWifiStatusInfo;
import com.quavorio.soundsteer.sl.models.TimeZoneValue;
import com.quavorio.soundsteer.sl.models.WisaConfigResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PUT;

public interface RetrofitApi {
    /**
     * Interface fields are implicitly public static final, so these two are constants that stay
     * null and can never be assigned.
     */
    ServiceInfo serviceInfoLeft = null;
    ServiceInfo serviceInfoRight = null;

    @Headers("Connection:close")
    @GET("/system/api/v1/grillstatus")
    Call<SpeakerWifiStatusInfo> getSpeakerWifiStatusValue();

    @Headers("Connection:close")
    @GET("/system/api/v1/timezone")
    Call<TimeZoneValue> getTimeZone();

    @Headers("Connection:close")
    @PUT("/system/api/v1/timezone")
    Call<SetTimeZoneValue> setTimeZone();

    @Headers("Connection:close")
    @GET("/system/api/v1/standbystatus")
    Call<SpeakerStandByStatus> getSpeakerStandByStatusValue();

    @Headers("Connection:close")
    @GET("/val/api/v1/beamwidth")
    Call<GetBeamwidth> getBeamwidthValue();


    @Headers("Connection:close")
    @GET("/val/api/v1/sweetspot/1")
    Call<GetTotalBeam> getTotalBeamValue();

    @Headers("Connection:close")
    @GET("/val/api/v1/distance")
    Call<GetDistance> getDistanceValue();

    @Headers("Connection:close")
    @GET("/val/api/v1/volume")
    Call<GetVolume> getVolumeValue();

    @Headers("Connection:close")
    @PUT("/val/api/v1/beamwidth")
    Call<PutBeamWidth> putBeamwidthValue(@Body PutBeamWidth jsonParams);

    @Headers("Connection:close")
    @GET("/system/api/v1/wisastatus")
    Call<GetWisaInfo> getWisaInfo();

    @Headers("Connection:close")
    @PUT("/system/api/v1/wisareset")
    Call<WisaConfigResponse> putWisaConfigData();

    @Headers("Connection:close")
    @PUT("/led/api/v1/reset")
    Call<LedResetResult> putLedReset();

    @Headers("Connection:close")
    @GET("/val/api/v1/channelconfig")
    Call<GetLRChannel> getLRChannelValue();

    @Headers("Connection:close")
    @GET("/system/api/v1/version")
    Call<GetVersion> getVersionValue();

}
