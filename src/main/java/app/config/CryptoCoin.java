package app.config;

import android.graphics.Bitmap;
import android.widget.LinearLayout;

/**
 * A coin offered for withdrawal, and the wallets (1 to 5) that take it.
 */
public class CryptoCoin {
    public String imageUrl;
    public String cryptoShort;
    public String priceUsd;
    public int wallet1;
    public int wallet2;
    public int wallet3;
    public int wallet4;
    public int wallet5;
    /**
     * Plain public fields with no accessors. Unset references stay null and ints stay 0.
     */
    public Bitmap image;
    public LinearLayout layout;
    public int viewId;
}
