package com.syverio.acmodule_jg_jverification;

public final class R {

    public static final class anim {

        public static final int umcsdk_anim_loading=0x7f040004;
    }

    public static final class drawable {

        public static final int dialog_bg=0x7f020001;

        public static final int umcsdk_check_image=0x7f0200b7;

        public static final int umcsdk_exception_bg=0x7f0200b8;

        public static final int umcsdk_exception_icon=0x7f0200b9;

        public static final int umcsdk_get_smscode_btn_bg=0x7f0200ba;

        public static final int umcsdk_load_complete_w=0x7f0200bb;

        public static final int umcsdk_load_dot_white=0x7f0200bc;

        public static final int umcsdk_login_btn_bg=0x7f0200bd;

        public static final int umcsdk_login_btn_normal=0x7f0200be;

        public static final int umcsdk_login_btn_press=0x7f0200bf;

        public static final int umcsdk_login_btn_unable=0x7f0200c0;

        public static final int umcsdk_mobile_logo=0x7f0200c1;

        public static final int umcsdk_return_bg=0x7f0200c2;

        public static final int umcsdk_shape_input=0x7f0200c3;

        public static final int umcsdk_sms_normal=0x7f0200c4;

        public static final int umcsdk_sms_press=0x7f0200c5;

        public static final int umcsdk_sms_unable=0x7f0200c6;

        public static final int umcsdk_toast_bg=0x7f0200c7;

        public static final int umcsdk_uncheck_image=0x7f0200c8;
    }

    public static final class id {

        public static final int tag_custom_id=0x7f0b0003;
    }

    public static final class style {

        public static final int ActivityDialogStyle=0x7f0a000c;
    }

    public static final class xml {

        public static final int network_security_config=0x7f050001;
    }
}
