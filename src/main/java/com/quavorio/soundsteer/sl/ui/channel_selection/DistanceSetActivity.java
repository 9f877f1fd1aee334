/*
 * Lets the user set the listening distance for the left and right speakers. Their host and port
 * come from ServiceInfo JSON saved under "left" and "right", and one Retrofit client is built for
 * each speaker. presetValue fetches both current distances in parallel and scrolls the pickers to
 * the left one. Afterwards, each time the distance picker stops, setInitialValues sends the
 * selected value to both speakers. A text field toggled by editClick lets the user type the value
 * instead. Every request is added to compositeDisposable, which onDestroy clears.
 */
package com.quavorio.soundsteer.sl.ui.channel_selection;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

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

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;

import travel.ithaka.android.horizontalpickerlib.PickerLayoutManager;

public class DistanceSetActivity extends BaseActivity {

    @BindView(R.id.recyclerViewDistance)
    RecyclerView recyclerView1;

    @BindView(R.id.recyclerViewUnit)
    RecyclerView recyclerView2;

    /**
     * Unit code set by the unit picker: 2 for an item reading "inch" in any case, and 1 for any
     * other item, blanks included. It stays 0 until the picker reports a selection.
     */
    private int unit;

    @BindView(R.id.ediTextDistance)
    EditText ediTextDistance;

    //cancel and save actions
    @BindView(R.id.textView16)
     TextView textViewCancel;
    @BindView(R.id.textView17)
     TextView textViewSave;


    PickerLayoutManager pickerLayoutManager1;
    PickerLayoutManager pickerLayoutManager2;
    private PickerAdapter2 unitAdapter;
    private PickerAdapter2 distanceAdapter;
    private ProgressDialog progressDialog;
    private String TAG = "distance_calc"+ DistanceSetActivity.class.getSimpleName();

    /**
     * retrofitOne and ipOne belong to the left speaker, and retrofitTwo and ipTwo to the right
     * one.
     */
    private Retrofit retrofitOne, retrofitTwo;
    private String ipOne, ipTwo;

    PreferenceManager preferenceManager;
    private ServiceInfo serviceInfoLeft;
    private ServiceInfo serviceInfoRight;


    /**
     * Holds the subscription of every request so onDestroy can dispose them together.
     */
    CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distance_set);
        ButterKnife.bind(this);

        preferenceManager = PreferenceManager.getInstance(getApplicationContext());
        // Both preferences must hold ServiceInfo JSON; Gson returns null for a missing value, and
        // the getHost calls below would then throw.
        serviceInfoLeft = new Gson().fromJson(preferenceManager.getStringPref("left"), ServiceInfo.class);
        serviceInfoRight = new Gson().fromJson(preferenceManager.getStringPref("right"), ServiceInfo.class);

        ipOne = serviceInfoLeft.getHost();
        ipTwo = serviceInfoRight.getHost();

        retrofitOne = HttpClient.getClient("http://" + serviceInfoLeft.getHost() + ":" + serviceInfoLeft.getPort() + "/");
        retrofitTwo = HttpClient.getClient("http://" + serviceInfoRight.getHost() + ":" + serviceInfoRight.getPort() + "/");

        // The pickers and their adapters must exist before presetValue, because its callbacks
        // scroll them and notify their adapters.
        initDistanceBar();
        initUnitBar();

        presetValue();


    }

    /**
     * Toggles between the scrolling distance picker and typed entry, keyed on the picker's current
     * visibility: the picker is always in the opposite state to the text field and its Cancel and
     * Save labels.
     */
    @OnClick(R.id.editText)
    public void editClick() {

        if (View.VISIBLE == recyclerView1.getVisibility()) {
            recyclerView1.setVisibility(View.INVISIBLE);
            ediTextDistance.setVisibility(View.VISIBLE);
            textViewCancel.setVisibility(View.VISIBLE);
            textViewSave.setVisibility(View.VISIBLE);
        }
        else {
            recyclerView1.setVisibility(View.VISIBLE);
            ediTextDistance.setVisibility(View.INVISIBLE);
            textViewCancel.setVisibility(View.INVISIBLE);
            textViewSave.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Cancel only flips back to the picker; any typed text stays in the field.
     */
    @OnClick(R.id.textView16)
    public void cancelClick() {
        editClick();
    }
    @OnClick(R.id.textView17)
    public void saveClick() {
        // The typed text must parse as an int; empty or non-numeric input keeps the typed-entry
        // mode and changes nothing.
        try {
            scrollToPositionOne(Integer.parseInt(ediTextDistance.getText().toString()));
        } catch (NumberFormatException e) {
            return;
        }
        // After a successful parse the view flips back to the picker and the field is emptied; a
        // typed 150 scrolls to adapter index 155.
        editClick();
        ediTextDistance.setText("");
    }

    /**
     * Each GET request runs on its own new thread. zip pairs their first results into one
     * Distance, so the observer sees at most one onNext, and an error from either speaker ends the
     * whole call through onError.
     */
    private void presetValue() {

        showProgress(" ");

        Observable<DistanceResult> observableSpeaker1 = retrofitOne.create(MdnsApi.class).getDistance()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());

        Observable<DistanceResult> observableSpeaker2 = retrofitTwo.create(MdnsApi.class).getDistance()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());


        Observable observable = Observable.zip(observableSpeaker1, observableSpeaker2, new BiFunction<DistanceResult, DistanceResult, Distance>() {
            @Override
            public Distance apply(DistanceResult dr1, DistanceResult dr2) throws Exception {
                return new Distance(dr1, dr2);
            }
        });

        compositeDisposable.add((Disposable) observable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Distance>() {

                    Distance distance;


                    @Override
                    public void onNext(Distance distance) {
                        Log.d(TAG, "onNext: ");
                        this.distance = distance;

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "onError: " + e.getMessage());
                        this.distance = null;
                        scrollToDefault();
                        hideProgress();
                    }

                    @Override
                    public void onComplete() {
                        Log.d(TAG, "onComplete: ");
                        hideProgress();
                        // A left distance of -1 is replaced by 200, and any other value is used as
                        // reported; only the left speaker's value positions the picker.
                        if (distance != null) {
                            int distanceLeft;
                            if (distance.getDistanceResultLeft().getDistance() == -1) {
                                distanceLeft = 200;
                            }
                            else {
                                distanceLeft = distance.getDistanceResultLeft().getDistance();
                            }
                            scrollToPositionOne(distanceLeft);
                            scrollToPositionTwo(false);
                        }
                    }
                }));
    }

    /**
     * Picker items are three blanks, then values 0 to 6068, then three blanks, so value d sits at
     * adapter index d+3. This method scrolls to index d+5, two items past it; for d = 150 the
     * target is index 155.
     */
    public void scrollToPositionOne(Integer distance) {
        recyclerView1.smoothScrollToPosition(distance + 5);
        distanceAdapter.notifyDataSetChanged();
    }

    /**
     * The unit list has blanks at indexes 0–2, cm at 3, inch at 4 and blanks at 5–7. The target is
     * unit + 5, so unit values 0, 1 and 2 map to indexes 5, 6 and 7.
     */
    public void scrollToPositionTwo(boolean isCentimeter) {
        recyclerView2.smoothScrollToPosition(unit + 5);
        unitAdapter.notifyDataSetChanged();
    }

    /**
     * Called from presetValue's onError: the distance list goes to index 204 and the unit list to
     * index 5.
     */
    public void scrollToDefault() {
        recyclerView1.smoothScrollToPosition(204);
        distanceAdapter.notifyDataSetChanged();

        recyclerView2.smoothScrollToPosition(5);
        unitAdapter.notifyDataSetChanged();

    }

    /**
     * Sends the same payload to both speakers in parallel. zip yields true only when both
     * responses are non-null and both results read "OK", in any case.
     */
    private void setInitialValues(Integer distance) {
        showProgress(" ");

        DistancePayload payloadLeft = new DistancePayload(distance);


        Observable<DistanceResult> observableSpeakerLeft = retrofitOne.create(MdnsApi.class).updateDistance(payloadLeft)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());

        Observable<DistanceResult> observableSpeakerRight = retrofitTwo.create(MdnsApi.class).updateDistance(payloadLeft)


                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());


        Observable observable = Observable.zip(observableSpeakerLeft, observableSpeakerRight, new BiFunction<DistanceResult, DistanceResult, Boolean>() {
            @Override
            public Boolean apply(DistanceResult dr1, DistanceResult dr2) throws Exception {
                return (dr1 != null && dr2 != null && dr1.getResult().equalsIgnoreCase("OK") && dr2.getResult().equalsIgnoreCase("OK"));
            }
        });

        compositeDisposable.add((Disposable) observable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Boolean>() {

                    // Set to true when the pair is not OK or a request fails; the dialog is hidden
                    // on both the error and the completion path.
                    boolean error=false;


                    @Override
                    public void onNext(Boolean success) {
                        Log.d(TAG, "onNext: ");
                        this.error = !success;

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "onError: " + e.getMessage());
                        this.error=true;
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
    public void showProgress(String title) {
        if(progressDialog==null)
            progressDialog=new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(title);
        progressDialog.show();
    }

    @Override
    public void hideProgress() {
        // Does nothing when no dialog exists or it is already hidden, so both the onError and
        // onComplete paths can call it.
        if(progressDialog!=null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void initDistanceBar() {


        PickerLayoutManager pickerLayoutManager1 = new PickerLayoutManager(this, PickerLayoutManager.HORIZONTAL, false);
        pickerLayoutManager1.setChangeAlpha(true);
        pickerLayoutManager1.setScaleDownBy(0.99f);
        pickerLayoutManager1.setScaleDownDistance(0.8f);
        
        RecyclerView recyclerView = recyclerView1;
        // 6069 gives values 0 to 6068 with three blank items padding each end, 6075 items in
        // total.
        List<String> data = getData(6069);
        distanceAdapter = new PickerAdapter2(this, data, recyclerView1);

        // LinearSnapHelper settles each scroll with one item snapped to the centre, so the stop
        // listener receives a single whole item.
        SnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView1);

        recyclerView.setLayoutManager(pickerLayoutManager1);
        recyclerView.setAdapter(distanceAdapter);

        pickerLayoutManager1.setOnScrollStopListener(new PickerLayoutManager.onScrollStopListener() {

            public void selectedView(View view) {
                TextView textView = (TextView) view;
                String distance = textView.getText().toString();
                Log.d(TAG, "selectedView: " + distance);
                // Updates are skipped while the dialog is showing, so a stop during a fetch or an
                // earlier update sends nothing. The dialog is created by the showProgress call in
                // presetValue during onCreate.
                if(!progressDialog.isShowing()) {
                    setInitialValues(Integer.parseInt(distance));
                }

            }
        });
    }

    private void initUnitBar() {

        pickerLayoutManager2 = new PickerLayoutManager(this,
                PickerLayoutManager.HORIZONTAL, false);
        pickerLayoutManager2.setChangeAlpha(true);
        pickerLayoutManager2.setScaleDownBy(0.99f);
        pickerLayoutManager2.setScaleDownDistance(0.8f);


        // Same padding as the distance list: three blanks, cm, inch, then three blanks.
        ArrayList<String> dataList = new ArrayList<>();
        dataList.add(" ");
        dataList.add(" ");
        dataList.add(" ");
        dataList.add(getString(R.string.cm));
        dataList.add(getString(R.string.inch));
        dataList.add(" ");
        dataList.add(" ");
        dataList.add(" ");


        unitAdapter = new PickerAdapter2(this, dataList,recyclerView2);
        SnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView2);
        recyclerView2.setAdapter(unitAdapter);

        recyclerView2.setLayoutManager(pickerLayoutManager2);

        pickerLayoutManager2.setOnScrollStopListener(new PickerLayoutManager.onScrollStopListener() {

            public void selectedView(View view) {
                // Any exception while reading the selected item is only logged, and unit keeps its
                // previous value.
                try {
                    TextView textView = (TextView) view;
                    String unitString = textView.getText().toString();
                    unit = unitString.equalsIgnoreCase("inch")? 2 : 1;
                    Log.d(TAG, "selectedView: " + unit);
                }
                catch (Exception e) {
                    Log.d(TAG, "selectedView: " + e.toString());
                }
            }
        });
    }


    /**
     * Returns the values 0 to number-1 as strings, with three blank strings before and after them.
     * For number = 2 the list is " ", " ", " ", "0", "1", " ", " ", " ".
     */
    public List<String> getData(int number) {
        List<String> data = new ArrayList<>();
        data.add(" ");
        data.add(" ");
        data.add(" ");
        for (int i = 0; i < number; i++) {
            data.add(String.valueOf(i));
        }
        data.add(" ");
        data.add(" ");
        data.add(" ");
        return data;
    }

    @Override
    protected void onDestroy() {
        // Clearing disposes the pending requests, so their callbacks no longer touch the pickers
        // or the dialog once the activity is destroyed.
        super.onDestroy();

        if (compositeDisposable != null) {
            compositeDisposable.clear();
        }
    }
}
