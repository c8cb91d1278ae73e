/*
 * Runs the album screen: two tabs kept in step with a ViewPager, plus a native banner ad that
 * falls back to an AdMob banner. onCreate sets the layout and full-screen flag, starts the ad
 * load, then adds the tabs, gives AlbumPagerAdapter the tab count and links pager and tabs both
 * ways. The ad path goes from loadAds either to onAdLoaded and renderBannerAd, which fills
 * adContainer, or to onError, which hides the native container and requests an AdMob banner into
 * g_banner.
 */
package music.video.maker.myalbum;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import music.video.maker.AlbumPagerAdapter;
import music.video.maker.AppConfig;
import music.video.maker.R;

public class AlbumTab extends AppCompatActivity implements TabLayout.OnTabSelectedListener {

    /**
     * Set in onCreate. The onTabSelected callback reads it, so it needs onCreate to have run
     * first.
     */
    public ViewPager viewPager;
    public AlbumPagerAdapter pagerAdapter;
    TabLayout tabLayout;

    /**
     * The one native banner requested by loadAds; onAdLoaded compares the callback's ad with it
     * and renders only on a match.
     */
    private NativeBannerAd bannerAd;
    /**
     * Looked up in loadAds before the request starts, so it is set by the time renderBannerAd adds
     * the inflated ad into it.
     */
    private NativeAdLayout adContainer;

    /**
     * Unregisters the ad from any earlier views first, then inflates the banner layout without
     * attaching it and adds it to adContainer itself before filling and registering it.
     */
    private void renderBannerAd(NativeBannerAd nativeBannerAd) {
        nativeBannerAd.unregisterView();
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.native_banner_ad_layout, adContainer, false);
        adContainer.addView(adView);

        TextView titleText;
        TextView socialContextText;
        TextView sponsoredLabel;
        RelativeLayout adChoicesContainer;
        Button callToActionButton;
        AdIconView adIconView;
        List<View> clickableViews;

        adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(this, nativeBannerAd, adContainer);
        // Clearing first and adding at index 0 leaves the choices container holding just this
        // options view.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);
        titleText = adView.findViewById(R.id.native_ad_title);
        socialContextText = adView.findViewById(R.id.native_ad_social_context);
        sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        adIconView = adView.findViewById(R.id.native_icon_view);
        callToActionButton = adView.findViewById(R.id.native_ad_call_to_action);
        callToActionButton.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space, so the row keeps its layout when
        // the ad has no call to action.
        callToActionButton.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        titleText.setText(nativeBannerAd.getAdvertiserName());
        socialContextText.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());
        clickableViews = new ArrayList<>();
        clickableViews.add(titleText);
        clickableViews.add(callToActionButton);
        nativeBannerAd.registerViewForInteraction(adView, adIconView, clickableViews);

    }

    private void loadAds() {
        adContainer = findViewById(R.id.native_banner_ad_container);

        bannerAd = new NativeBannerAd(this, getString(R.string.fb_native_banner));
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ignores the callback when no ad is held or when it reports an ad other than
                // bannerAd.
                if (bannerAd == null || bannerAd != ad) {
                    return;
                }

                renderBannerAd(bannerAd);
            }

            // Falls back to an AdMob banner when the native banner fails to load
            @Override
            public void onError(Ad ad, AdError adError) {
                findViewById(R.id.native_ad_container).setVisibility(View.GONE);
                final LinearLayout banner = findViewById(R.id.g_banner);
                final AdView adView = new AdView(AlbumTab.this);
                adView.setAdSize(AdSize.g);
                adView.setAdUnitId(getResources().getString(R.string.admob_banner));

                // The overridden a() clears g_banner and adds the AdMob view to it, so the view
                // appears only once that callback runs.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void a() {
                        super.a();
                        banner.removeAllViews();
                        banner.addView(adView);
                    }
                });
                AdRequest adRequest = new AdRequest.Builder().a();
                adView.loadAd(adRequest);

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        };
        // The listener is attached before loadAd so the load and error callbacks reach it.
        bannerAd.setAdListener(nativeAdListener);
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        bannerAd.loadAd();

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab index maps straight to page index: tab 1 selects page 1.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabalbum);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        AppConfig.enabled = true;

       // Runs after setContentView because loadAds looks up native_banner_ad_container in that
       // layout.
       loadAds();

        viewPager = findViewById(R.id.simpleViewPager);
        tabLayout = findViewById(R.id.simpleTabLayout);
        TabLayout.Tab tabOne = tabLayout.newTab();
        tabOne.setText("music album");
        tabLayout.addTab(tabOne);
        TabLayout.Tab tabTwo = tabLayout.newTab();
        tabTwo.setText("music music album");
        tabLayout.addTab(tabTwo);

        // The adapter is given getTabCount(), which is 2 after the two addTab calls above.
        pagerAdapter = new AlbumPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);
        // Swipes update the selected tab here, and taps on a tab move the pager through
        // onTabSelected; viewPager is already set, which that callback needs.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(this);
    }
}
