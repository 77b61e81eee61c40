/*
 * The support screen shows three tabs over one RecyclerView: the user's clicks, pending claims and
 * claims, each fetched from IxtarelSdk. Each load tints and shows the spinner, then fetches
 * asynchronously. It then swaps in a new adapter of that tab's type, replays the list animation,
 * and shows the empty view for an empty result. The clicks list is the launch default. When
 * ClicksAdapter calls onClaimClicked, MissingPointsActivity opens for that click.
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
import com.ixtarel.sdk.entities.IxtarelClaim;
import com.ixtarel.sdk.entities.IxtarelClick;
import com.ixtarel.sdk.entities.IxtarelPendingClaim;
import com.ixtarel.sdk.features.support.ClaimsAdapter;
import com.ixtarel.sdk.features.support.ClicksAdapter;
import com.ixtarel.sdk.features.support.PendingClaimsAdapter;
import com.ixtarel.ixtarel_app.R;

import callbacks.ResponseCallback;

public class SupportActivity extends Activity implements BottomNavigationView.OnNavigationItemSelectedListener, ClicksAdapter.OnClaimClickListener {

    private LinearLayoutManager layoutManager;
    private RecyclerView itemsRecycler;

    private BottomNavigationView bottomNav;
    private ProgressBar progressBar;
    private View emptyView;

    /**
     * Each field holds the adapter from the latest load of its tab; only the one last set on
     * itemsRecycler is on screen.
     */
    private ClicksAdapter clicksAdapter;
    private PendingClaimsAdapter pendingClaimsAdapter;
    private ClaimsAdapter claimsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f);

        // Must come before loadClicks, which uses the views bound here.
        bindViews();

        // by default load this
        loadClicks();
    }

    private void bindViews() {
        progressBar = findViewById(R.id.T);
        emptyView = findViewById(R.id.A);
        bottomNav = findViewById(R.id.n);
        bottomNav.setOnNavigationItemSelectedListener(this);
        // A single layout manager serves all three tabs, since each load only swaps the adapter.
        layoutManager = new LinearLayoutManager(this);
        itemsRecycler = findViewById(R.id.U);
        itemsRecycler.setHasFixedSize(true);
        itemsRecycler.setLayoutManager(layoutManager);
    }

    private void loadClicks() {
        showLoading();
        IxtarelSdk.getInstance().fetchClicks(new ResponseCallback<IxtarelClick[]>() {
            @Override
            public void onResponse(IxtarelClick[] claims) {
                hideLoading();
                // The activity is passed as ClicksAdapter's listener, which is how onClaimClicked
                // below receives taps on clicks.
                clicksAdapter = new ClicksAdapter(claims, SupportActivity.this, getResources());
                itemsRecycler.setAdapter(clicksAdapter);
                animateRecycler(itemsRecycler);
                // showLoading hid emptyView, so it comes back only when the response holds zero
                // clicks.
                if (claims.length == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void loadPendingClaims() {
        showLoading();
        IxtarelSdk.getInstance().fetchPendingClaims(new ResponseCallback<IxtarelPendingClaim[]>() {
            @Override
            public void onResponse(IxtarelPendingClaim[] claims) {
                hideLoading();
                // Pending claims and claims get adapters built from the array alone, with no
                // listener from this activity.
                pendingClaimsAdapter = new PendingClaimsAdapter(claims);
                itemsRecycler.setAdapter(pendingClaimsAdapter);
                animateRecycler(itemsRecycler);
                if (claims.length == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void loadClaims() {
        showLoading();
        IxtarelSdk.getInstance().fetchClaims(new ResponseCallback<IxtarelClaim[]>() {
            @Override
            public void onResponse(IxtarelClaim[] claims) {
                hideLoading();
                claimsAdapter = new ClaimsAdapter(claims);
                itemsRecycler.setAdapter(claimsAdapter);
                animateRecycler(itemsRecycler);
                if (claims.length == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, SupportActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start this screen.
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    private void showLoading() {
        int primaryColor = IxtarelSdk.getInstance().getPrimaryColor();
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
        // Requires an adapter already set; each load sets one just before calling here, or
        // getAdapter() would return null.
        recycler.getAdapter().notifyDataSetChanged();
        recycler.scheduleLayoutAnimation();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Every tap on a tab id triggers a new fetch, and the result replaces whatever list was
        // shown.
        if (item.getItemId() == R.id.b) {
            loadClicks();
        } else if (item.getItemId() == R.id.e) {
            loadPendingClaims();
        } else if (item.getItemId() == R.id.a) {
            loadClaims();
        }
        // Returning true keeps the tapped item shown as selected.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reported on every resume, under the simple class name.
        IxtarelSdk.getInstance().trackScreenView(SupportActivity.class.getSimpleName());
    }

    @Override
    public void onClaimClicked(IxtarelClick click) {
        // Opens the claim form with the tapped click as its extra, so MissingPointsActivity does
        // not finish at once.
        MissingPointsActivity.start(click, this);
    }
}
