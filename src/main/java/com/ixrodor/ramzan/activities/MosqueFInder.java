/*
 * Lists mosques near a location passed in by the launching intent. onCreate reads the ulat and
 * ulong extras, each defaulting to 0, and findMosques sends one asynchronous Retrofit request
 * while a progress dialog is shown. The callback fills a vertical RecyclerView through
 * MosqueAdapter when the status is OK, shows a snackbar for ZERO_RESULTS, and otherwise only logs.
 * onDestroy cancels the stored request.
 */
package com.ixrodor.ramzan.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.github.mrengineer13.snackbar.SnackBar;
import com.ixrodor.ramzan.R;
import com.ixrodor.ramzan.adapters.MosqueAdapter;
import com.ixrodor.ramzan.models.ApiResponse;
import com.ixrodor.ramzan.models.Result;
import com.ixrodor.ramzan.utils.ApiClient;
import com.ixrodor.ramzan.utils.ApiInterface;
import com.ixrodor.ramzan.utils.ProgressDialogHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MosqueFInder extends AppCompatActivity{

    MosqueAdapter adapter;
    Context mContext;
    ProgressDialogHelper progressDialogHelper;
    /**
     * Kept so onDestroy can cancel it. It is assigned in findMosques, which every onCreate runs.
     */
    Call<ApiResponse> call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mosque_finder);

        mContext = MosqueFInder.this;
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MosqueFInder.this.finish();
            }
        });
        Intent intent = getIntent();
        progressDialogHelper = new ProgressDialogHelper(this);
        Log.i("GGGGGG", "I AM IN MOSQUE FINDER");
        findMosques(intent.getDoubleExtra("ulat", 0), intent.getDoubleExtra("ulong", 0));

    }

    private void findMosques(final double ulat, final double ulong){

        progressDialogHelper.show();


        // Coordinates are joined as lat,long; for example 24.5 and 54.25 give 24.5,54.25, and
        // missing extras give 0.0,0.0.
        String location = String.valueOf(ulat) + ","+ String.valueOf(ulong);

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        // The location, key, place type and distance ordering strings go to getMosques, and the
        // answer arrives in the callback below.
        call = apiService.getMosques(location, "YOUR_GOOGLE_PLACES_API_KEY", "mosque", "distance");
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // Dismissed first, so the dialog closes on every response whatever its status or
                // body.
                progressDialogHelper.dismiss();
                // An HTTP error status comes with no body, and the list stays empty.
                if (response.body() == null) {
                    return;
                }
                Log.i("GGGGGG", response.body().getStatus());
                // Any status other than OK or ZERO_RESULTS is only logged.
                if (response.body().getStatus().equals("OK")){
                    RecyclerView mosqueRecycler = (RecyclerView) MosqueFInder.this.findViewById(R.id.themesRecycler);
                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
                    mosqueRecycler.setLayoutManager(layoutManager);
                    mosqueRecycler.setItemAnimator(new DefaultItemAnimator());
                    List<Result> data =  response.body().getResults();
                    // The adapter receives the search coordinates along with the results.
                    adapter = new MosqueAdapter(mContext, data, ulat, ulong);
                    mosqueRecycler.setAdapter(adapter);
                    Log.i("GGGGGG", data.size() + " MOSQUES FOUND");
                } else if (response.body().getStatus().equals("ZERO_RESULTS")){
                    new SnackBar.Builder(MosqueFInder.this)
                            .withMessage(mContext.getString(R.string.nomosques))
                            .withActionIconId(R.drawable.mosque)
                            .withTextColorId(R.color.spinnerbackground)
                            .withBackgroundColorId(R.color.colorPrimaryDark)
                            .withDuration((short)0)
                            .withActionMessage("")
                            .show();
                }

            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // String.valueOf turns a null message into the text null.
                Log.i("GGGGGG", String.valueOf(t.getMessage()));
                progressDialogHelper.dismiss();
            }
        });



    }

    @Override
    protected void onDestroy() {
        // An answer that comes after the screen is gone is dropped, and its dialog closes with it.
        call.cancel();
        progressDialogHelper.dismiss();
        super.onDestroy();
    }

}
