/*
 * Shows a banner ad as an HtmlViewWrapper inside a FrameLayout container, which is sized and
 * placed within this RelativeLayout. A DorlebexBannerPresenter is created during construction and
 * handles initializing, loading and showing, as well as the listener callbacks. The container's
 * size is either a fixed 320x50 dp box or, in smart mode, the full screen width with a height
 * chosen from density and device class. Its position comes from BANNER_POSITION. show() and
 * configuration changes rebuild the children so that the html view sits inside the container.
 */
package com.dorlebex.sdk.api.ui_views.new_dorlebex_banner;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.velvovik.adapters.dorlebex.DorlebexLog;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.FrameworkInfo;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.sdk.api.ui_views.dorlebex_banner.DorlebexBannerListener;

/**
 * A view containing the banner ad.
 * <p>
 * The banner html view is placed inside a container that is positioned according to the selected
 * {@link BANNER_POSITION}.
 */
public class DorlebexBannerView extends RelativeLayout {

    /**
     * Picks between smart and fixed sizing in updateLayout. The setter only stores the flag, and
     * the layout-change listener re-sizes the container only while the flag is true.
     */
    private boolean smartBanner;
    private boolean paused = false;
    private DorlebexBannerPresenter presenter;
    /**
     * When null, the container is only centered horizontally, so RelativeLayout keeps it at the
     * top.
     */
    private BANNER_POSITION bannerPosition;
    private HtmlViewWrapper htmlView;
    private FrameLayout container;
    /**
     * Construction context. Smart sizing casts getContext() to Activity, so smart banners need an
     * Activity context.
     */
    private Context context;
    private boolean ready;

    public DorlebexBannerView(Context context) {
        super(context);
        initView(context);
    }


    private void createPresenter() {
        presenter = new DorlebexBannerPresenter(this);
    }

    private void initView(Context context) {

        this.context = context;

        this.ready = false;

        // The presenter must exist before setupHtmlView, which takes its html listener from the
        // presenter.
        createPresenter();

        setupHtmlView();

        // Runs after the html view and container exist, so the presenter can work with a fully
        // built view.
        presenter.initialize();


    }

    private void setupHtmlView() {
        htmlView = new HtmlViewWrapper(context, true);
        container = new FrameLayout(context);

        // Starts with the constructor context as the focused activity. setActivityContext can
        // replace it later.
        htmlView.setInFocusActivityContext(context);
        htmlView.setAllowJSResize(false);

        // On this first call the container has no layout params, so new ones are built, and
        // bannerPosition is still null.
        updateLayout();

        htmlView.setHtmlWebViewListener(presenter.getHtmlWebViewListener());

        setTransparentBackground();

        // Recomputes the smart size on every layout pass of this view, so size changes of the
        // screen or parent pick up the new screen width.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                if (smartBanner) updateLayout();
            }
        });
    }

    private void attachHtmlView() {
        removeAllViews();
        this.addView(container);

        // The html view may still belong to the container or another parent. Detaching it first
        // stops addView from rejecting a child that already has a parent.
        ViewGroup parent = (ViewGroup) htmlView.getParent();
        if (parent != null) {
            parent.removeView(htmlView);
        }
        container.addView(htmlView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private Point getBannerDimensions() {
        Point screenDimensions = Utils.getScreenSize(this.context, true);
        int minScreenDimension = Math.min(screenDimensions.x, screenDimensions.y);
        return new Point(minScreenDimension, (int) (minScreenDimension / 6.4f));
    }

    /**
     * Fixed-size banner: 320x50 dp converted to pixels.
     */
    private Point getRealBannerDimensions() {
        int width = (int) FrameworkInfo.convertDpToPixels(320.0F);
        int height = (int) FrameworkInfo.convertDpToPixels(50.0F);
        return new Point(width, height);
    }

    /**
     * Width is the full screen width in pixels. Height first takes a dp value from the density
     * buckets and is then raised to a minimum for the device class and orientation. Example: a
     * phone in portrait with a density of 320 gets 32, then max(50, 32) = 50 dp, which is then
     * converted to pixels.
     */
    private Point getSmartBannerDimensions() {

        Point screenDimensions = Utils.getScreenSize(this.context, true);
        int width = screenDimensions.x;
        // This starting value is always replaced, because the three density buckets below cover
        // every int.
        int height = (int) (width / 6.4f);

        int screenDpiHeight = (int) FrameworkInfo.getScreenDpi(getContext());
        if (screenDpiHeight <= 400) {
            height = 32;
        }

        if (screenDpiHeight > 400 && screenDpiHeight <= 720) {
            height = 50;
        }

        if (screenDpiHeight > 720) {
            height = 90;
        }

        //Tablets
        double screenSizeInInches = FrameworkInfo.getScreenSizeInInches(getContext());
        int orientation = FrameworkInfo.getScreenOrientation((Activity) getContext());
        boolean isTablet = FrameworkInfo.isTablet(getContext());

        // Tablets under 7 inches, and any orientation that is neither portrait nor landscape, keep
        // the bucket height unchanged.
        if (isTablet) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (screenSizeInInches < 7) {
                } else if (screenSizeInInches >= 7 && screenSizeInInches < 10) {
                    height = Math.max(90, height);
                } else if (screenSizeInInches >= 10) {
                    height = Math.max(90, height);
                }
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (screenSizeInInches < 7) {
                } else if (screenSizeInInches >= 7 && screenSizeInInches < 10) {
                    height = Math.max(50, height);
                } else if (screenSizeInInches >= 10) {
                    height = Math.max(90, height);
                }
            }
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                height = Math.max(50, height);
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                height = Math.max(32, height);
            }
        }






        // Height has been in dp until here. Width was already in pixels from the screen size.
        height = (int) FrameworkInfo.convertDpToPixels(height);
        return new Point(width, height);
    }

    private void setTransparentBackground() {
        htmlView.setBackgroundColor(Color.TRANSPARENT);
    }

    private void updateLayout() {
        Point smallestScreenDimension = smartBanner ? getSmartBannerDimensions() : getRealBannerDimensions();
        int bannerWidth = smallestScreenDimension.x;
        int bannerHeight = smallestScreenDimension.y;

        // Reuses the current params so the previous position's rules can be cleared. A rule value
        // of 0 removes that rule. Without this, moving from TOP to BOTTOM would leave both
        // alignments set.
        RelativeLayout.LayoutParams containerLayoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams() != null ?
                (RelativeLayout.LayoutParams) container.getLayoutParams() : new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);

        containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        containerLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
        containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);

        containerLayoutParams.width = bannerWidth;
        containerLayoutParams.height = bannerHeight;

        // Every position is centered horizontally. The LEFT and RIGHT variants add an edge
        // alignment on top of that.
        containerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        if (bannerPosition != null) {
            switch (bannerPosition) {
                case TOP_CENTER:
                case TOP:
                    containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    break;
                case BOTTOM_CENTER:
                case BOTTOM:
                    containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    break;
                case CENTER:
                    containerLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    break;
                case TOP_LEFT:
                    containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    break;
                case TOP_RIGHT:
                    containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    break;
                case BOTTOM_LEFT:
                    containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    break;
                case BOTTOM_RIGHT:
                    containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    break;
            }
        }

        container.setLayoutParams(containerLayoutParams);
    }

    /**
     * User should set the activity creating the banner
     *
     * @param context - the activity creating the banner
     */
    public void setActivityContext(Activity context) {

        if (htmlView != null) {
            htmlView.setInFocusActivityContext(context);
        }

    }

    /**
     * Loads the given url into the banner.
     *
     * @param urlToLoad url to load inside the BannerView.
     */
    public void loadUrl(String urlToLoad) {

        // A null or empty URL is only logged. Nothing is loaded and no listener is called.
        if (TextUtils.isEmpty(urlToLoad)) {
            DorlebexLog.error("DorlebexBanner | Dorlebex banner requested to load empty url.");
        } else {
            // Tags the html view as a banner widget before each load.
            htmlView.setWidgetType(WidgetType.WIDGET_TYPE_BANNER.getStringValue());
            htmlView.loadUrl(urlToLoad);
        }
    }

    public void invokeUrl(final String urlToInvoke, HtmlViewWrapper.BannerInvokeUrlInterface callbackFinished) {
        htmlView.invokeUrl(urlToInvoke, callbackFinished);
    }

    /**
     * Only the html view is torn down here. The presenter is not touched.
     */
    public synchronized void destroy() {

        htmlView.destroy();
    }

    /**
     * Only logs. The view and its children stay attached.
     */
    protected void hide() {
        DorlebexLog.debug("DorlebexBannerPresenter | hideInternal() 0");
    }

    public synchronized boolean isReady() {
        // The answer comes from the presenter, not from the ready field that markReady sets.
        return presenter.isReady();
    }

    /**
     * This asks the BannerView creator to show the banner on screen.
     * <p>
     * This method has no return value but can trigger a callback if needed.
     */

    public synchronized void showBanner() {
        // If the html view never initialized, the listener, when one is set, gets an error instead
        // of the presenter being asked to show.
        if (htmlView.initialized) {
            presenter.showBanner(htmlView);
        } else {
            DorlebexBannerListener bannerListener = presenter.getBannerListener();
            if (bannerListener != null)
                bannerListener.onBannerError("Banner init failed");
        }
    }

    protected void show() {
        DorlebexLog.debug("DorlebexBannerPresenter | nativeShow() 0");

        // The presenter is notified before the container and html view are rebuilt as children.
        presenter.onShow();

        attachHtmlView();
    }

    public void markReady() {
        this.ready = true;
    }

    public synchronized void loadBanner() {

        // The presenter drives loading into this view's html view.
        presenter.loadBanner(htmlView);
    }

    /**
     * Re-attaches the html view to the banner container after a configuration change.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuilds the children after the change. Smart sizing is recomputed by the layout-change
        // listener, not here.
        attachHtmlView();
    }


    public synchronized void setBannerPosition(BANNER_POSITION bannerPosition) {

        this.bannerPosition = bannerPosition;

        // The new position takes effect immediately, using whichever sizing mode is currently set.
        updateLayout();
    }

    public synchronized void setDorlebexBannerListener(DorlebexBannerListener listener) {

        // Stored in the presenter. showBanner reads it back from there to report init failure.
        presenter.setBannerListener(listener);
    }

    public synchronized void setSmartBanner(boolean smartBanner) {

        this.smartBanner = smartBanner;
    }
}
