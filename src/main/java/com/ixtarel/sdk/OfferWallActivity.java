/*
 * Shows offers from IxtarelSdk in a list. One category set loads at launch, and another loads
 * whenever a bottom navigation item is picked. Each load shows the tinted spinner and fetches
 * asynchronously. It then replaces the adapter, replays the list animation, and shows the empty
 * view if nothing came back. Tapping an offer opens OfferDialog, and the support entry opens
 * SupportActivity.
 */
package com.ixtarel.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixtarel.sdk.entities.IxtarelOffer;
import com.ixtarel.sdk.features.offerWall.OfferDialog;
import com.ixtarel.sdk.features.offerWall.OffersAdapter;
import com.ixtarel.ixtarel_app.R;

import callbacks.ResponseCallback;

public class OfferWallActivity extends Activity implements BottomNavigationView.OnNavigationItemSelectedListener, OffersAdapter.OnOfferClickListener {

    private LinearLayoutManager layoutManager;
    private RecyclerView offersRecycler;
    private OffersAdapter offersAdapter;
    private BottomNavigationView bottomNav;
    private ProgressBar progressBar;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c);

        // Must run before the default load, because loadOffers uses the progress bar, empty view
        // and recycler bound here.
        bindViews();

        // by default load this
        loadOffers("signups,quizz,trial,purchase,social,gambling");
    }

    private void bindViews() {
        progressBar = findViewById(R.id.T);
        emptyView = findViewById(R.id.A);
        bottomNav = findViewById(R.id.n);
        bottomNav.setOnNavigationItemSelectedListener(this);
        layoutManager = new LinearLayoutManager(this);
        offersRecycler = findViewById(R.id.U);
        // setHasFixedSize tells RecyclerView that changes to its items do not change its own size,
        // so it can skip measuring itself again.
        offersRecycler.setHasFixedSize(true);
        offersRecycler.setLayoutManager(layoutManager);
    }

    private void loadOffers(String category) {
        showLoading();
        // category is a comma-separated list passed on unchanged, for example "androidapps" or
        // "dailysurveys,surveys".
        IxtarelSdk.getInstance().fetchOffersByCategory(category, new ResponseCallback<IxtarelOffer[]>() {
            @Override
            public void onResponse(IxtarelOffer[] offers) {
                hideLoading();
                // A new adapter is built for each response, so the list shows exactly the offers
                // of the latest reply.
                offersAdapter = new OffersAdapter(offers, OfferWallActivity.this, OfferWallActivity.this);
                offersRecycler.setAdapter(offersAdapter);
                animateRecycler(offersRecycler);
                // showLoading hid emptyView, so it reappears only when this response holds zero
                // offers.
                if (offers.length == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void showLoading() {
        int primaryColor = IxtarelSdk.getInstance().getPrimaryColor();
        // The spinner is tinted again each time it is shown, using the SDK's current primary
        // colour.
        progressBar.getIndeterminateDrawable().setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        progressBar.getProgressDrawable().setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        progressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    private void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    private void animateRecycler(RecyclerView recycler) {
        Context context = recycler.getContext();
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.b);
        recycler.setLayoutAnimation(controller);
        // The adapter must already be set, as loadOffers does just before, or getAdapter() returns
        // null. notifyDataSetChanged forces the rebind that the layout animation then plays on.
        recycler.getAdapter().notifyDataSetChanged();
        recycler.scheduleLayoutAnimation();
    }

    @Override
    public void onSupportClicked() {
        SupportActivity.start(this);
    }

    @Override
    public void onOfferClicked(IxtarelOffer offer) {
        new OfferDialog(offer, this).show();
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, OfferWallActivity.class);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Each tab maps to a fixed category string; the first tab repeats the launch default.
        if (item.getItemId() == R.id.d) {
            loadOffers("signups,quizz,trial,purchase,social,gambling");
        } else if (item.getItemId() == R.id.c) {
            loadOffers("androidapps");
        } else if (item.getItemId() == R.id.f) {
            loadOffers("dailysurveys,surveys");
        }
        // Returning true makes BottomNavigationView show the tapped item as selected, even for an
        // id that no branch matched.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reported on every resume, not only the first launch, under the simple class name.
        IxtarelSdk.getInstance().trackScreenView(OfferWallActivity.class.getSimpleName());
    }
}
