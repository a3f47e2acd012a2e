/*
 * Static font helpers. The Typeface getters load a named Montserrat .otf from the activity's
 * assets on every call, with nothing cached. Each matching SpannableString builder wraps the given
 * text and spans its full length with a CustomTypefaceSpan carrying that typeface, for use as
 * styled dialog titles and messages. getItalicsRegular instead applies the platform italic style
 * and loads no asset.
 */
package com.zalvelor.zalvelor.Utils;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

public class CustomFont extends StyleSpan {
    /**
     * Passes the style to StyleSpan; the static helpers never use an instance.
     */
    public CustomFont(int style) {
        super(style);
    }

    public static Typeface getBlack(Activity activity) {
        return Typeface.createFromAsset(activity.getAssets(), "Montserrat-Black.otf");
    }

    public static Typeface getBold(Activity activity) {
        return Typeface.createFromAsset(activity.getAssets(), "Montserrat-Bold.otf");
    }

    public static Typeface getExtraBold(Activity activity) {
        return Typeface.createFromAsset(activity.getAssets(), "Montserrat-ExtraBold.otf");
    }

    public static Typeface getHairline(Activity activity) {
        return Typeface.createFromAsset(activity.getAssets(), "Montserrat-Hairline.otf");
    }

    public static Typeface getLight(Activity activity) {
        return Typeface.createFromAsset(activity.getAssets(), "Montserrat-Light.otf");
    }

    public static Typeface getRegular(Activity activity) {
        return Typeface.createFromAsset(activity.getAssets(), "Montserrat-Regular.otf");
    }

    public static Typeface getSemiBold(Activity activity) {
        return Typeface.createFromAsset(activity.getAssets(), "Montserrat-SemiBold.otf");
    }

    public static Typeface getUltraLight(Activity activity) {
        return Typeface.createFromAsset(activity.getAssets(), "Montserrat-UltraLight.otf");
    }

    public static SpannableString getRegularFont(CharSequence font, Activity activity) {
        SpannableString descriptions = new SpannableString(font);
        // The span covers index 0 through the length with SPAN_INCLUSIVE_INCLUSIVE, so text later
        // inserted at either end also gets the font. Empty text gets a zero-length span.
        descriptions.setSpan(new CustomTypefaceSpan("", getRegular(activity)), 0, descriptions.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return descriptions;
    }

    public static SpannableString getBlackFont(CharSequence font, Activity activity) {
        SpannableString descriptions = new SpannableString(font);
        descriptions.setSpan(new CustomTypefaceSpan("", getBlack(activity)), 0, descriptions.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return descriptions;
    }

    public static SpannableString getBoldFont(CharSequence font, Activity activity) {
        SpannableString descriptions = new SpannableString(font);
        descriptions.setSpan(new CustomTypefaceSpan("", getBold(activity)), 0, descriptions.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return descriptions;
    }

    public static SpannableString getExtraBoldFont(CharSequence font, Activity activity) {
        SpannableString descriptions = new SpannableString(font);
        descriptions.setSpan(new CustomTypefaceSpan("", getExtraBold(activity)), 0, descriptions.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return descriptions;
    }

    public static SpannableString getHairlineFont(CharSequence font, Activity activity) {
        SpannableString descriptions = new SpannableString(font);
        descriptions.setSpan(new CustomTypefaceSpan("", getHairline(activity)), 0, descriptions.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return descriptions;
    }

    public static SpannableString getLightFont(CharSequence font, Activity activity) {
        SpannableString descriptions = new SpannableString(font);
        descriptions.setSpan(new CustomTypefaceSpan("", getLight(activity)), 0, descriptions.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return descriptions;
    }

    public static SpannableString getSemiBoldFont(CharSequence font, Activity activity) {
        SpannableString descriptions = new SpannableString(font);
        descriptions.setSpan(new CustomTypefaceSpan("", getSemiBold(activity)), 0, descriptions.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return descriptions;
    }

    public static SpannableString getUltraLightFont(CharSequence font, Activity activity) {
        SpannableString descriptions = new SpannableString(font);
        descriptions.setSpan(new CustomTypefaceSpan("", getUltraLight(activity)), 0, descriptions.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return descriptions;
    }

    public static SpannableString getItalicsRegular(CharSequence font, Activity activity) {
        SpannableString descriptions = new SpannableString(font);
        // Flags 0 and a plain ITALIC StyleSpan slant whatever typeface the text already has, with
        // no Montserrat asset loaded.
        descriptions.setSpan(new StyleSpan(Typeface.ITALIC), 0, descriptions.length(), 0);
        return descriptions;
    }
}
