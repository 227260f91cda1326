package com.evrovan.upd.x1.media;

public final class R {
    public static final class string {
        private string() {
        }

        public static final int app_name = 2131689554;
    }
}
