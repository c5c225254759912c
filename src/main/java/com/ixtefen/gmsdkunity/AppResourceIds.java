package com.ixtefen.gmsdkunity;

/**
 *  Resource identifiers, mirroring the generated 'R' class.
 */
public final class AppResourceIds {
    /**
     * Private constructor so this class cannot be instantiated
     */
    private AppResourceIds() { }

    /**
     * Constants for resources defined in the 'layout' XML folder.
     */
    public static final class layout {
        /**
         * Private constructor to prevent class instantiation
         */
        private layout() { }
        /**
         * These values must equal the ones in the app's generated R class, or lookups resolve to
         * the wrong resource. The fields are not final, so Java does not inline them as
         * compile-time constants.
         */
        public static int activity_test = 2131427358;
    }

    /**
     * Constants for view IDs.
     */
    public static final class id {
        /**
         * Private constructor to prevent class instantiation
         */
        private id() { }
        public static int logout = 2131230989;
        public static int test_login_email = 2131231192;
        public static int test_login_line = 2131231193;
        public static int test_login_pgs = 2131231194;
        public static int test_login_vk = 2131231195;
        public static int test_login_x = 2131231196;
     }

    /**
     * Constants for resources defined in the 'xml' folder.
     */
    public static final class xml {
        /**
         * Private constructor to prevent class instantiation
         */
        private xml() { }
        public static int authenticator = 2131886083;
        public static int filepaths = 2131886085;
    }
}
