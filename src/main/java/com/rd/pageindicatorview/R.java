package com.rd.pageindicatorview;

public final class R
{
    public static final class attr
    {
        public static final int piv_animationDuration = 2130903382;

        public static final int piv_animationType = 2130903383;

        public static final int piv_autoVisibility = 2130903384;

        public static final int piv_count = 2130903385;

        public static final int piv_dynamicCount = 2130903386;

        public static final int piv_interactiveAnimation = 2130903387;

        public static final int piv_orientation = 2130903388;

        public static final int piv_padding = 2130903389;

        public static final int piv_radius = 2130903390;

        public static final int piv_rtl_mode = 2130903391;

        public static final int piv_scaleFactor = 2130903392;

        public static final int piv_select = 2130903393;

        public static final int piv_selectedColor = 2130903394;

        public static final int piv_strokeWidth = 2130903395;

        public static final int piv_unselectedColor = 2130903396;

        public static final int piv_viewPager = 2130903397;
    }

    public static final class id
    {
        public static final int auto = 2131230758;

        public static final int color = 2131230785;

        public static final int drop = 2131230804;

        public static final int fill = 2131230839;

        public static final int horizontal = 2131230853;

        public static final int none = 2131230924;

        public static final int off = 2131230930;

        public static final int on = 2131230931;

        public static final int scale = 2131230959;

        public static final int slide = 2131230983;

        public static final int swap = 2131231005;

        public static final int thinWorm = 2131231017;

        public static final int vertical = 2131231038;

        public static final int worm = 2131231047;
    }

    public static final class styleable
    {
        public static final int PageIndicatorView_piv_animationDuration = 0;

        public static final int PageIndicatorView_piv_animationType = 1;

        public static final int PageIndicatorView_piv_autoVisibility = 2;

        public static final int PageIndicatorView_piv_count = 3;

        public static final int PageIndicatorView_piv_dynamicCount = 4;

        public static final int PageIndicatorView_piv_interactiveAnimation = 5;

        public static final int PageIndicatorView_piv_orientation = 6;

        public static final int PageIndicatorView_piv_padding = 7;

        public static final int PageIndicatorView_piv_radius = 8;

        public static final int PageIndicatorView_piv_rtl_mode = 9;

        public static final int PageIndicatorView_piv_scaleFactor = 10;

        public static final int PageIndicatorView_piv_select = 11;

        public static final int PageIndicatorView_piv_selectedColor = 12;

        public static final int PageIndicatorView_piv_strokeWidth = 13;

        public static final int PageIndicatorView_piv_unselectedColor = 14;

        public static final int PageIndicatorView_piv_viewPager = 15;

        public static final int[] PageIndicatorView = new int[] {
            R.attr.piv_animationDuration, 
            R.attr.piv_animationType, 
            R.attr.piv_autoVisibility, 
            R.attr.piv_count, 
            R.attr.piv_dynamicCount, 
            R.attr.piv_interactiveAnimation, 
            R.attr.piv_orientation, 
            R.attr.piv_padding, 
            R.attr.piv_radius, 
            R.attr.piv_rtl_mode, 
            R.attr.piv_scaleFactor, 
            R.attr.piv_select, 
            R.attr.piv_selectedColor, 
            R.attr.piv_strokeWidth, 
            R.attr.piv_unselectedColor, 
            R.attr.piv_viewPager
        };
    }
}
