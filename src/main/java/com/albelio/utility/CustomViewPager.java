package com.albelio.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Moves the page's view with that id against the swipe, by factor of the page's offset, so it
     * slides slower than the page around it.
     */
    public void setParallax(int viewId, float factor) {
        setPageTransformer(false, new ParallaxTransformer(viewId, factor));
    }

    public static class ParallaxTransformer implements ViewPager.PageTransformer {
        public final int viewId;
        public final float factor;

        public ParallaxTransformer(int viewId, float factor) {
            this.viewId = viewId;
            this.factor = factor;
        }

        @Override
        public void transformPage(View page, float position) {
            View view = page.findViewById(this.viewId);
            if (view != null) {
                view.setTranslationX(-position * page.getWidth() * this.factor);
            }
        }
    }
}
