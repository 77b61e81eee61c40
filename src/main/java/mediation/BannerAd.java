package mediation;

import android.content.Context;

import ads.core.AdManager;
import com.velvovik.internal.impl.BannerView2;

/**
 * The public banner view: a BannerView2 for a manager.
 */
public class BannerAd extends BannerView2 {

    /**
     * Adds nothing to BannerView2. It only supplies the public class name.
     */
    public BannerAd(Context context, AdManager manager) {
        super(context, manager);
    }
}
