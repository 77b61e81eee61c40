/*
 * List adapter that shows mediation placements, one row per ad, with a banner or full-screen
 * layout chosen by ad type. Callers assign items. Each position's row object is built lazily and
 * cached by placement metadata, so later lookups for the same placement reuse it. View type 2
 * marks banners and 1 every other type, and createView inflates the matching layout. bindView then
 * fills in the icon, type label and instance id, and shows or hides the action area according to
 * showActions.
 */
package ad.mediation;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.sdk.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PlacementListAdapter extends BaseRowAdapter {
    /**
     * Starts empty so count and lookups work before data is set; positions index this list
     * directly.
     */
    public List<com.fyber.offerwall.BaseBannerAdapter> items = Collections.emptyList();
    /**
     * Row objects keyed by placement metadata; entries persist across item changes until the map
     * itself is replaced.
     */
    public Map<PlacementMetadata, RowItem<? extends com.fyber.offerwall.BaseBannerAdapter>> placementTypes = new HashMap<>();
    
    /**
     * When true, rows show the action area and the row binds its actions; when false, the area is
     * hidden.
     */
    public boolean showActions = false;

    public PlacementListAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object itemAt(int position) {
        com.fyber.offerwall.BaseBannerAdapter adapter = items.get(position);
        PlacementMetadata adapterDetails = adapter.getPlacementData();
        // The lookup relies on the metadata's equals and hashCode, so equal metadata share one row
        // object.
        RowItem<? extends com.fyber.offerwall.BaseBannerAdapter> row = placementTypes.get(adapterDetails);
        
        if (row == null) {
            // Banners get a toggle row over the banner controller. Every other type is cast to a
            // cached interstitial ad for a full-screen row, so the adapter must really be of that
            // type.
            if (adapterDetails.getAdType() == Constants.AdType.BANNER) {
                row = new ToggleRowItem((com.fyber.offerwall.BannerAdController) adapter);
            } else {
                row = new FullscreenRowItem((com.fyber.offerwall.CachedInterstitialAd) adapter);
            }
            placementTypes.put(adapterDetails, row);
        }

        return row;
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so ids follow positions rather than placements when
        // items are reordered.
        return position;
    }

    @Override
    public final int getViewTypeCount() {
        // The row types are 1 and 2, and a list keeps its rows by type below this count.
        return 3;
    }

    @Override
    public final int getItemViewType(int itemPosition) {
        com.fyber.offerwall.BaseBannerAdapter adapter = items.get(itemPosition);
        // Must agree with createView's cases: a banner gives 2 for the banner layout, anything
        // else gives 1.
        return adapter.getPlacementData().getAdType() == Constants.AdType.BANNER ? 2 : 1;
    }

    @Override
    public final void bindView(@NonNull View convertView, @NonNull Object item) {
        // The item is expected to be the row object returned by itemAt.
        RowItem<?> row = (RowItem<?>) item;
        PlacementMetadata adapterDetails = row.ad.getPlacementData();

        ImageView placementIcon = convertView.findViewById(R.id.placement_icon);
        TextView placementType = convertView.findViewById(R.id.placement_type);
        
        // Ad types other than these three leave the icon and label as they were in a recycled
        // view.
        switch (adapterDetails.getAdType()) {
            case BANNER:
                placementIcon.setImageResource(R.drawable.fb_ic_banner);

                final Resources resources = convertView.getResources();
                // The format argument chooses MREC or SMART from the placement's isMrec flag.
                final String placementName = resources.getString(
                        R.string.fb_ts_network_placement_type_banner,
                        adapterDetails.getPlacement().isMrec() ? "MREC" : "SMART"
                );

                placementType.setText(placementName);
                break;
            case INTERSTITIAL:
                placementIcon.setImageResource(R.drawable.fb_ic_interstitial);
                placementType.setText(R.string.fb_ts_network_placement_type_interstitial);
                break;
            case REWARDED:
                placementIcon.setImageResource(R.drawable.fb_ic_rewarded);
                placementType.setText(R.string.fb_ts_network_placement_type_rewarded);
                break;
        }

        TextView placementInstanceId = convertView.findViewById(R.id.placement_name);
        placementInstanceId.setText(adapterDetails.getInstanceId());

        // The visibility is set on every bind because a recycled view may carry the other state.
        if (showActions) {
            convertView.findViewById(R.id.placement_actions).setVisibility(View.VISIBLE);
            row.bindActions(convertView);
        } else {
            convertView.findViewById(R.id.placement_actions).setVisibility(View.GONE);
        }
    }

    @Override
    public final View createView(LayoutInflater layoutInflater, int i, ViewGroup viewGroup) {
        View convertView;

        switch (i) {
            case 1:
                convertView = layoutInflater.inflate(R.layout.fb_row_full_screen_placement, viewGroup, false);
                break;
            case 2:
                convertView = layoutInflater.inflate(R.layout.fb_row_banner_placement, viewGroup, false);
                break;
            // Any other view type inflates nothing and returns null.
            default:
                return null;
        }
        return convertView;
    }
}
