package com.toptoche.searchablespinnerlibrary;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int hintText = 2130969011;
    }

    public static final class id {
        private id() {}

        public static final int listItems = 2131296767;
        public static final int search = 2131297024;
    }

    public static final class layout {
        private layout() {}

        public static final int searchable_list_dialog = 2131493072;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131820629;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] SearchableSpinner = {2130969011};
        public static final int SearchableSpinner_hintText = 0;
    }
}
