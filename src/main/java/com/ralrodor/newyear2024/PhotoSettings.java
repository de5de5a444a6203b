/*
 * Settings screen built from R.xml.pref. It keeps each list preference's summary in step with its
 * stored value and adds or removes dependent preferences as switches change. It reacts to the
 * "sound_rate" value by setting the music stream volume. It registers itself as a
 * SharedPreferences listener in onCreate, so every later change goes through
 * onSharedPreferenceChanged, and it unregisters in onDestroy. A native ad is shown in a
 * placeholder: the one cached by the ads manager when there is one, otherwise a freshly loaded one
 * when the device is online; with no network the placeholder is hidden. The back button plays a
 * bounce animation and finishes the activity when the animation ends.
 */
package com.ralrodor.newyear2024;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import ads.NativeAdManager;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.ralrodor.newyear2024.application.HappyNewYear2024Application;
import network.NetworkUtils;

public class PhotoSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener
{

	/**
	 * Registered for change callbacks in onCreate and unregistered at the start of onDestroy.
	 */
	SharedPreferences prefs;
    private ListPreference starsColorPref,backgroundPref;
    private PreferenceCategory starsCategory,sparksCategory;
    private ImageListPreference sparkTypePref;

    private CheckBoxPreference sparksSoundPref;
    private SeekBarPreference soundRatePref;
  
    private AudioManager audioManager;
    
    private ImageButton backButton;
    
    private Animation bounceAnimation;

    private NativeAd nativeAd;
    /**
     * Set only by attachNativeAd for an ad this screen loaded itself, so only this ad is destroyed
     * in onDestroy.
     */
    private NativeAd pendingNativeAd;
    private View adLayoutView;
    private NativeAdView  nativeAdView;

    /**
     * Percentage taken from "sound_rate" (default 50). It is static, so every instance shares it,
     * and onCreate overwrites the initial 10 before applyMediaVolume reads it.
     */
    protected static int volumeLevel=10;
    
    private NativeAdManager adHolder;

    /**
     * The load callback can arrive after the screen is gone. In that case the ad is destroyed
     * and never inflated.
     */
    private void attachNativeAd(FrameLayout adPlaceHolder, NativeAd ad) {
        try {
            if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                ad.destroy();
                return;
            }

            // Kept in a field so attachPopupAd can populate it and onDestroy can destroy it.
            pendingNativeAd = ad;
            // The row is inflated without a parent, so it is only attached when attachPopupAd adds
            // it to the placeholder.
            adLayoutView = getLayoutInflater().inflate(R.layout.ad_unified, null);
            nativeAdView = adLayoutView.findViewById(R.id.ad);
            attachPopupAd(adLayoutView, adPlaceHolder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a stored index "0" to "23" onto background_1 to background_24, so the name's number is
     * the index plus one: "5" gives background_6. Any other string gives an empty name, and the
     * summary is then only the prefix followed by ":  ".
     */
    private void setBackgroundSummary(String background)
	{
		String backStr="";
		int backStringId=R.string.background_1;
		
		
		switch (background) {
		case "0":
			backStringId=R.string.background_1;
			break;
			
		case "1":
			backStringId=R.string.background_2;
			break;

		case "2":
			backStringId=R.string.background_3;
			break;
		case "3":
			backStringId=R.string.background_4;
			break;
		case "4":
			backStringId=R.string.background_5;
			break;
		case "5":
			backStringId=R.string.background_6;
			break;
		case "6":
			backStringId=R.string.background_7;
			break;
		case "7":
			backStringId=R.string.background_8;
			break;
		case "8":
			backStringId=R.string.background_9;
			break;
		case "9":
			backStringId=R.string.background_10;
			break;
		case "10":
			backStringId=R.string.background_11;
			break;
		case "11":
			backStringId=R.string.background_12;
			break;
		case "12":
			backStringId=R.string.background_13;
			break;
		case "13":
			backStringId=R.string.background_14;
			break;
		case "14":
			backStringId=R.string.background_15;
			break;
		case "15":
			backStringId=R.string.background_16;
			break;
			
		case "16":
			backStringId=R.string.background_17;
			break;
		case "17":
			backStringId=R.string.background_18;
			break;
		case "18":
			backStringId=R.string.background_19;
			break;
		case "19":
			backStringId=R.string.background_20;
			break;
		case "20":
			backStringId=R.string.background_21;
			break;
		case "21":
			backStringId=R.string.background_22;
			break;
		case "22":
			backStringId=R.string.background_23;
			break;
		case "23":
			backStringId=R.string.background_24;
			break;
		default:
			// unknown value: leave the name empty
			backStringId=0;
			break;
		}
		
		// 0 marks an unknown value and is not a string resource, so getString is only called for a
		// matched case.
		if (backStringId!=0)
			backStr=getString(backStringId);
			

		backgroundPref.setSummary(getString(R.string.background_summary_prefix)+ ":  " +backStr);
	}
	
	
	/**
	 * The summary shows the raw number; the caller converts the int to a string.
	 */
	private void setSoundRateSummary(String rate)
	{
				
		soundRatePref.setSummary(rate);
	}
	

	/**
	 * "0" gives spark_random and "1" to "5" give spark_type1 to spark_type5. Other values give an
	 * empty name after "prefix:", with no space, unlike the background summary.
	 */
	private void setSparkTypeSummary(String index)
	{
		String sparktypestr="";
		int sparkTypestrId = R.string.spark_random;
		
		switch (index) {
		
		case "0":
			sparkTypestrId = R.string.spark_random;
			break;
		case "1":
			sparkTypestrId = R.string.spark_type1;
			break;

		case "2":
			sparkTypestrId = R.string.spark_type2;
			break;
		case "3":
			sparkTypestrId = R.string.spark_type3;
			break;
		case "4":
			sparkTypestrId = R.string.spark_type4;
			break;
		case "5":
			sparkTypestrId = R.string.spark_type5;
			break;
		default:
			sparkTypestrId = 0;
			break;
		}

		if (sparkTypestrId!=0)
			sparktypestr=getString(sparkTypestrId);
		sparkTypePref.setSummary(getString(R.string.sparks_summary_prefix)+":"+sparktypestr);
	}
	
	
	/**
	 * "0" to "3" give the four star color names; any other value leaves only the prefix and ":" in
	 * the summary.
	 */
	private void setStarsColorSummary(String colorValue) {
		
		String starscolor = "";
		int	starsColorId=R.string.star_color_1;
		
		switch (colorValue) {
		
		case "0":
			starsColorId=R.string.star_color_1;
			break;
		case "1":
			starsColorId=R.string.Star_color_2;
			break;

		case "2":
			starsColorId=R.string.Star_color_3;
			break;
		case "3":
			starsColorId=R.string.Star_color_4;
			break;
			
		default:
			starsColorId=0;
			break;
		}
		
		if (starsColorId!=0)
			starscolor=getString(starsColorId);
		
		starsColorPref.setSummary(getString(R.string.stars_summary_prefix)+":"+starscolor);
	}

    /**
     * Fills the layout with the freshly loaded pendingNativeAd. removeAllViews keeps at most one
     * ad row in the placeholder if this runs again.
     */
    private void attachPopupAd(View adLayoutView, FrameLayout adPlaceHolder) {
        try {
            HappyNewYear2024Application.getInstance().getAdsManager()
                    .populateNativeAdView(pendingNativeAd, nativeAdView, false);
            adPlaceHolder.removeAllViews();
            adPlaceHolder.addView(adLayoutView);
            adPlaceHolder.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as attachPopupAd, but it fills the layout with the ad taken from the cache in
     * onCreate.
     */
    private void attachCachedPopupAd(View adLayoutView, FrameLayout adPlaceHolder) {
        try {
            HappyNewYear2024Application.getInstance().getAdsManager()
                    .populateNativeAdView(nativeAd, nativeAdView, false);
            adPlaceHolder.removeAllViews();
            adPlaceHolder.addView(adLayoutView);
            adPlaceHolder.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


	 /**
	  * Sets the music stream to volumeLevel percent of its maximum and then halves the result,
	  * truncating at each step. For example, with a maximum of 15 and a level of 50, 50 × 0.15 =
	  * 7.5 becomes 7, and half of that becomes 3. Flags 0 change the volume without showing the
	  * system volume UI.
	  */
	 public void  applyMediaVolume() {
			
			try {

				audioManager=(AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
				  int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				  int currentVolume = (int)(volumeLevel* ((float) maxVolume/ 100.0f));
				  
				  currentVolume= (int)(currentVolume/2.0f);
				  audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

    @Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Preferences are loaded before setContentView, and findPreference below relies on them.
		// The layout must contain a ListView with the id android.R.id.list for PreferenceActivity
		// to host them.
		addPreferencesFromResource(R.xml.pref);
		setContentView(R.layout.preference_main);

        FrameLayout adPlaceHolder = findViewById(R.id.popup_adplaceholder);

        // With no NativeAdManager, nativeAd stays null and the screen takes the load-or-hide path.
        adHolder =  HappyNewYear2024Application.getInstance().getAdsManager().getNativeAdManager();
        if(adHolder!=null) {
            nativeAd = adHolder.getNativeAd();
        }

        try {
            if (nativeAd != null) {
                adLayoutView = getLayoutInflater().inflate(R.layout.ad_unified, null);
                nativeAdView = adLayoutView.findViewById(R.id.ad);

                attachCachedPopupAd(adLayoutView, adPlaceHolder);
            } else {
                if (NetworkUtils.isConnected(getApplicationContext())) {
                    // The ad may arrive after this activity is closed; attachNativeAd checks for
                    // that before inflating.
                    HappyNewYear2024Application.getInstance().getAdsManager()
                            .loadNativeAd(getString(R.string.frames_native_id),
                                    ad -> attachNativeAd(adPlaceHolder, ad));
                } else {
                    adPlaceHolder.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

		// The list is handed to ListLayoutListener, which later sizes the ad frame from the list's
		// rows.
		ListView listView=this.getListView().findViewById(android.R.id.list);
		
		bounceAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce_animation);		
		backButton=findViewById(R.id.img_btn_setng_back);
		
		// A click only starts the bounce; the activity finishes in onAnimationEnd, so the
		// animation plays out before the screen closes.
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backButton.startAnimation(bounceAnimation);				
			}
		});
		
		bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				finish();
			}
		});
		final FrameLayout adFrame=findViewById(R.id.content_frame1);
		final LinearLayout mainLayout=findViewById(R.id.main_layout);
		// The ad frame (content_frame1) is resized to the height of the list one second after the
		// first layout.
		mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ListLayoutListener(this,listView, adFrame, mainLayout));
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.registerOnSharedPreferenceChangeListener(this);
					
		// Get the custom preference
				
		backgroundPref=(ListPreference) findPreference("back_ground");

		starsColorPref=(ImageListPreference) findPreference("starscolor");
		sparkTypePref=(ImageListPreference) findPreference("sparktype");
		sparksSoundPref=(CheckBoxPreference)findPreference("sparks_sound");
		soundRatePref=(SeekBarPreference)findPreference("sound_rate");
		
		sparksCategory=(PreferenceCategory)findPreference("cate4");

		// This repeats the "sparks" and "sparks_sound" handling of onSharedPreferenceChanged. The
		// listener only fires on changes, so the visibility for the stored values has to be set up
		// once here. The sound-rate slider is shown only when both sparks and sound are on.
		if(prefs.getBoolean("sparks", true))
		{
			sparksCategory.addPreference(sparkTypePref);
			sparksCategory.addPreference(sparksSoundPref);
			if(prefs.getBoolean("sparks_sound", true))
				sparksCategory.addPreference(soundRatePref);
			else
				sparksCategory.removePreference(soundRatePref);
	
		}		
		else
		{
			sparksCategory.removePreference(sparkTypePref);
			sparksCategory.removePreference(sparksSoundPref);
			sparksCategory.removePreference(soundRatePref);
		}
		
		starsCategory=(PreferenceCategory)findPreference("cate1");
		
		PreferenceCategory bgCategory=(PreferenceCategory)findPreference("bg_cate");
		
		
		// The star color picker is shown only while "stars" is on; the change handler repeats this
		// check.
		if(prefs.getBoolean("stars", true))
		{
			starsCategory.addPreference(starsColorPref);			
		}
		else
		{
			starsCategory.removePreference(starsColorPref);
		}
		
		
		// These defaults match the ones read in onSharedPreferenceChanged, so a missing key shows
		// the same summary in both places.
		setBackgroundSummary(prefs.getString("back_ground","0"));
		setSparkTypeSummary(prefs.getString("sparktype","0"));
		setStarsColorSummary(prefs.getString("starscolor","0"));
		setSoundRateSummary(Integer.toString(prefs.getInt("sound_rate", 50)));


		// The stored rate is applied to the stream at once through applyMediaVolume at the end of
		// onCreate.
		volumeLevel=prefs.getInt("sound_rate", 50);

		backgroundPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Returning false leaves the click unhandled, so the ListPreference still opens
				// its own choice dialog.
				return false;
			}
		});
		
		  audioManager=(AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		  applyMediaVolume();
	}

	@Override
	protected void onDestroy() {
		// The listener is removed first, so no preference change reaches this activity while it is
		// torn down.
		PreferenceManager.getDefaultSharedPreferences(this)
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
		// The cached ad belongs to adHolder and is only dropped here; only pendingNativeAd, loaded
		// by this screen, is destroyed.
		if (nativeAd != null) {
			nativeAd = null;
		}

		if (pendingNativeAd != null) {
			pendingNativeAd.destroy();
			pendingNativeAd = null;
		}

		// The ad view is destroyed after the ad it showed and then dropped, for both the cached
		// and the loaded case.
		if (nativeAdView != null) {
			nativeAdView.destroy();
			nativeAdView = null;
		}

		if (adHolder != null) {
			adHolder=null;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Every path hands the event to the superclass, so the back key keeps its default
		// behaviour.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {

			if (event.getRepeatCount() == 0) {

				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	};
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
				
		// Returning true reports the click as handled.
		return true;
	}


	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key)
	{
		// Each case either refreshes a summary or changes which preferences are visible. Keys not
		// listed here are ignored.
		switch (key)
		{
		
			case "sparks":
			{
				
				if(sharedPreferences.getBoolean("sparks", true))
				{
					sparksCategory.addPreference(sparkTypePref);
					sparksCategory.addPreference(sparksSoundPref);
					if(sharedPreferences.getBoolean("sparks_sound", true))
						sparksCategory.addPreference(soundRatePref);
					else
						sparksCategory.removePreference(soundRatePref);
				}		
				else
				{
					sparksCategory.removePreference(sparkTypePref);
					sparksCategory.removePreference(sparksSoundPref);
					sparksCategory.removePreference(soundRatePref);
				}
				break;
			}
			
			case "sparks_sound":
			{
				
				
				if(sharedPreferences.getBoolean("sparks_sound", true))
					sparksCategory.addPreference(soundRatePref);
				else
					sparksCategory.removePreference(soundRatePref);
						
				break;
			}
			
			case "sparktype":
				// The summary is built from the preference's own current value rather than read
				// again from sharedPreferences.
				setSparkTypeSummary(sparkTypePref.getValue());	
				break;

				
			case "back_ground":
				setBackgroundSummary(backgroundPref.getValue());
				break;
								
			case "starscolor":
				setStarsColorSummary(starsColorPref.getValue());
				break;

			// Moving the slider changes the stream volume right away. SeekBarPreference persists
			// the value when the touch ends, and that write triggers this case.
			case "sound_rate":
				volumeLevel = sharedPreferences.getInt("sound_rate", 50);
				setSoundRateSummary(Integer.toString(volumeLevel));
				applyMediaVolume();				 
				break;
				
			case "stars":				
				if(sharedPreferences.getBoolean("stars", true))
					starsCategory.addPreference(starsColorPref);						
				else
					starsCategory.removePreference(starsColorPref);
				break;		
			default:
				break;			
		}

	}

}
