package com.calsanex.libs.global_pay;

public final class R {

    private R() {
    }

    public static final class string {
        public static int launch_fail_1 = 2131886413;
        public static int launch_fail_2 = 2131886414;
        public static int pay_cancel = 2131886647;
        public static int pay_success = 2131886650;

        private string() {
        }
    }
}
