package com.example.touriasbilling;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 0x7f020168;
    }
    public static final class string {
        public static final int app_name = 0x7f0b0049;
    }
    public static final class style {
        /** AppBaseTheme

            
            Theme customizations available in newer API levels can go in
            res/values-vXX/styles.xml, while customizations related to 
            backward-compatibility can go here.
            
        
        
            Base application theme, dependent on API level. This theme is replaced
            by AppBaseTheme from res/values-vXX/styles.xml on newer devices.
         */
        public static final int AppBaseTheme = 0x7f0c0060;

        /** Application theme.
         */
        public static final int AppTheme = 0x7f0c0061;
    }
}
