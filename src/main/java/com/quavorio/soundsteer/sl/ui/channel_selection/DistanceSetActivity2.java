/*
 * Lets the user set one distance shared by two networked speakers, reading it from and writing it
 * to each speaker over HTTP. On creation it loads the left and right speaker records saved as JSON
 * preferences and builds one Retrofit client per speaker. It then fetches both current distances
 * in parallel and scrolls the distance picker to the left speaker's value. Each selection on the
 * first picker sends that index to both speakers at once. A single non-cancelable progress dialog
 * marks any request in flight, picker selections are ignored while it shows, and every
 * subscription lives in one CompositeDisposable that onDestroy clears.
 */
package com.quavorio.soundsteer.sl.ui.channel_selection;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.api.HttpClient;
import com.quavorio.soundsteer.sl.api.MdnsApi;
import com.quavorio.soundsteer.sl.models.Distance;
import com.quavorio.soundsteer.sl.models.DistancePayload;
import com.quavorio.soundsteer.sl.models.DistanceResult;
import com.quavorio.soundsteer.sl.models.ServiceInfo;
import com.quavorio.soundsteer.sl.ui.BaseActivity;
import com.quavorio.soundsteer.sl.utils.PreferenceManager;
import com.wefika.horizontalpicker.HorizontalPicker;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;

public class DistanceSetActivity2 extends BaseActivity {

    /**
     * Log tag made of a fixed prefix plus the simple class name, giving
     * "distance_calcDistanceSetActivity2".
     */
    private String TAG = "distance_calc" + DistanceSetActivity2.class.getSimpleName();

    @BindView(R.id.picker1)
    HorizontalPicker horizontalPicker1;

    @BindView(R.id.picker2)
    HorizontalPicker horizontalPicker2;

    private PickerAdapter2 adapter, adapter2;

    @BindView(R.id.ediTextDistance)
    EditText ediTextDistance;

    @BindView(R.id.textView16)
    TextView textViewCancel;

    @BindView(R.id.textView17)
    TextView textViewSave;

    /**
     * Unit code from the second picker: 2 when its item 1 is selected, 1 for any other item, and 0
     * until the user selects one; scrollToAdapter uses it directly as that picker's item index.
     */
    private int unit;

    PreferenceManager preferenceManager;

    /**
     * retrofitOne always targets the left speaker and retrofitTwo the right, and every zip below
     * keeps that order.
     */
    private Retrofit retrofitOne, retrofitTwo;

    private ProgressDialog progressDialog;

    private String ipOne, ipTwo;

    CompositeDisposable compositeDisposable = new CompositeDisposable();

    private ServiceInfo serviceInfoRight, serviceInfoLeft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distance_set2);

        // Binding must follow setContentView because the binder searches the window's decor view
        // for each id, and a missing required view makes it throw.
        ButterKnife.bind(this);

        preferenceManager = PreferenceManager.getInstance(getApplicationContext());
        serviceInfoLeft = new Gson().fromJson(preferenceManager.getStringPref("left"), ServiceInfo.class);
        serviceInfoRight = new Gson().fromJson(preferenceManager.getStringPref("right"), ServiceInfo.class);

        ipOne = serviceInfoLeft.getHost();
        ipTwo = serviceInfoRight.getHost();


        retrofitOne = HttpClient.getClient("http://" + serviceInfoLeft.getHost() + ":" + serviceInfoLeft.getPort() + "/");
        retrofitTwo = HttpClient.getClient("http://" + serviceInfoRight.getHost() + ":" + serviceInfoRight.getPort() + "/");

        // Runs before the picker listeners are set because it creates progressDialog, which the
        // first picker's listener dereferences without a null check.
        getInitialValues();


        horizontalPicker1.setOnItemClickedListener(new HorizontalPicker.OnItemClicked() {
            @Override
            public void onItemClicked(int position) {
            }
        });


        // A selection is ignored while the dialog shows, so no update starts while the initial
        // fetch or an earlier update is still running.
        horizontalPicker1.setOnItemSelectedListener(new HorizontalPicker.OnItemSelected() {
            @Override
            public void onItemSelected(int index) {
                Log.d(TAG, "selected1Item: " + index);
                if (!progressDialog.isShowing()) {
                    setInitialValues(index);
                }
            }
        });

        horizontalPicker2.setOnItemClickedListener(new HorizontalPicker.OnItemClicked() {
            @Override
            public void onItemClicked(int position) {
            }
        });


        horizontalPicker2.setOnItemSelectedListener(new HorizontalPicker.OnItemSelected() {
            @Override
            public void onItemSelected(int index) {

                try {
                    // Worked mapping: index 1 gives 2, while index 0 or 2 gives 1.
                    unit = index == 1 ? 2 : 1;
                    Log.d(TAG, "selectedView: " + unit);
                } catch (Exception e) {
                    Log.d(TAG, "selectedView: " + e.toString());
                }
            }
        });

    }

    @OnClick(R.id.imageView8)
    public void editClick() {
        // Toggles between picker mode and text-entry mode, using the first picker's visibility as
        // the current mode; INVISIBLE rather than GONE keeps each hidden view's space, so the
        // layout does not shift.
        if (horizontalPicker1.getVisibility() == View.VISIBLE) {
            horizontalPicker1.setVisibility(View.INVISIBLE);
            ediTextDistance.setVisibility(View.VISIBLE);

            textViewCancel.setVisibility(View.VISIBLE);
            textViewSave.setVisibility(View.VISIBLE);

        } else {
            horizontalPicker1.setVisibility(View.VISIBLE);
            ediTextDistance.setVisibility(View.INVISIBLE);

            textViewCancel.setVisibility(View.INVISIBLE);
            textViewSave.setVisibility(View.INVISIBLE);

        }
    }

    @OnClick(R.id.textView16)
    public void cancelClick() {
        // Leaves text-entry mode without applying anything; the typed text is not cleared, so it
        // is still there the next time the field opens.
        editClick();
    }

    @OnClick(R.id.textView17)
    public void saveClick() {

        // The text must be a whole number; empty or non-numeric input keeps text-entry mode and
        // changes nothing. The value becomes the picker position.
        try {
            scrollToAdapter2(Integer.parseInt(ediTextDistance.getText().toString()));
        } catch (NumberFormatException e) {
            return;
        }

        editClick();


    }

    private void getInitialValues() {

        // The blank message shows a bare spinner; both onError and onComplete hide it, so either
        // outcome removes it.
        showProgress(" ");

        // zip waits for one reply from each speaker and pairs them into a Distance; each request
        // subscribes on its own new thread so both run concurrently, and a failure of either fails
        // the whole pair.
        Observable<Distance> distanceObservable = Observable.zip(

                retrofitOne.create(MdnsApi.class).getDistance()
                        .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()),

                retrofitTwo.create(MdnsApi.class).getDistance()
                        .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()),

                new BiFunction<DistanceResult, DistanceResult, Distance>() {
                    @Override
                    public Distance apply(DistanceResult distanceResult, DistanceResult distanceResult2) throws Exception {
                        return new Distance(distanceResult, distanceResult2);
                    }
                });


        compositeDisposable.add(distanceObservable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Distance>() {

                    // Holds the paired result from onNext until onComplete applies it; onError
                    // clears it so nothing is applied.
                    Distance distance;

                    @Override
                    public void onNext(Distance value) {
                        Log.d(TAG, "onNext: ");

                        distance = value;

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "onError: " + e.getMessage());
                        distance = null;
                        hideProgress();
                    }

                    @Override
                    public void onComplete() {
                        Log.d(TAG, "onComplete: ");
                        hideProgress();
                        if (distance != null) {

                            // a distance of -1 from the left speaker falls back to 200
                            int minDistance = distance.getDistanceResultLeft().getDistance() == -1 ?
                                    200 : distance.getDistanceResultLeft().getDistance();

                            // Only the left speaker's value positions the picker, and the right
                            // reading is ignored; for example a left reading of 350 selects item
                            // 350. The unit picker is then restored from the unit field.
                            scrollToAdapter2(minDistance);
                            scrollToAdapter();

                        }
                    }


                }));

    }


    /**
     * The distance value is used directly as the item index; invalidate redraws the picker so the
     * new selection shows at once.
     */
    public void scrollToAdapter2(Integer position) {

        horizontalPicker1.setSelectedItem(position);
        horizontalPicker1.invalidate();
    }


    /**
     * Selects the second picker's item at index unit, which is 1 or 2 after a selection and 0
     * before any, then redraws it.
     */
    public void scrollToAdapter() {
        horizontalPicker2.setSelectedItem(unit);
        horizontalPicker2.invalidate();
    }

    private void setInitialValues(Integer distance) {
        showProgress(" ");
        // The same payload goes to both speakers so they end up holding the same distance.
        DistancePayload payload = new DistancePayload(distance);
        // zip pairs the two update replies; if either request fails, the pair fails and onError
        // runs instead of onNext.
        Observable<Boolean> distanceObservable = Observable.zip(

                retrofitOne.create(MdnsApi.class).updateDistance(payload)
                        .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()),

                retrofitTwo.create(MdnsApi.class).updateDistance(payload)
                        .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()),

                new BiFunction<DistanceResult, DistanceResult, Boolean>() {
                    @Override
                    public Boolean apply(DistanceResult distanceResult, DistanceResult distanceResult2) throws Exception {

                        // Success needs both replies present and both results equal to OK in any
                        // letter case; for example "ok" with "OK" gives true, while "OK" with
                        // "FAIL" gives false.
                        if (distanceResult != null && distanceResult2 != null) {
                            if (distanceResult.getResult().equalsIgnoreCase("OK")
                                    && distanceResult2.getResult().equalsIgnoreCase("OK")
                            ) {
                                return true;
                            } else {
                                return false;
                            }
                        } else {
                            return false;
                        }


                    }
                });


        compositeDisposable.add(distanceObservable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Boolean>() {

                    boolean error = false;

                    @Override
                    public void onNext(Boolean value) {
                        Log.d(TAG, "onNext: ");
                        error = !value;
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "onError: " + e.getMessage());
                        error = true;
                        hideProgress();
                    }

                    @Override
                    public void onComplete() {
                        Log.d(TAG, "onComplete: ");
                        hideProgress();

                    }
                }));

    }

    @Override
    public void showProgress(String message) {
        // The dialog is created once and reused for every request. It is made non-cancelable so a
        // back press cannot hide it mid-request, because that would let picker selections start a
        // second update early.
        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    @Override
    public void hideProgress() {
        // Does nothing when no dialog has been created yet or it is already hidden, so it can be
        // called from both onError and onComplete.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear disposes pending requests so their callbacks do not touch the dialog or pickers of
        // a destroyed activity; unlike dispose, it leaves the container usable.
        if (compositeDisposable != null)
            compositeDisposable.clear();
    }
}
