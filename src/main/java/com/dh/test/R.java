package com.dh.test;

public final class R {
	private R() {
	}
	public static final class drawable {
		private drawable() {
		}
		public static final int a1 = 0x7f040053;
		public static final int a10 = 0x7f040054;
		public static final int a11 = 0x7f040055;
		public static final int a12 = 0x7f040056;
		public static final int a13 = 0x7f040057;
		public static final int a14 = 0x7f040058;
		public static final int a15 = 0x7f040059;
		public static final int a16 = 0x7f04005a;
		public static final int a17 = 0x7f04005b;
		public static final int a18 = 0x7f04005c;
		public static final int a19 = 0x7f04005d;
		public static final int a2 = 0x7f04005e;
		public static final int a20 = 0x7f04005f;
		public static final int a21 = 0x7f040060;
		public static final int a22 = 0x7f040061;
		public static final int a23 = 0x7f040062;
		public static final int a24 = 0x7f040063;
		public static final int a25 = 0x7f040064;
		public static final int a26 = 0x7f040065;
		public static final int a27 = 0x7f040066;
		public static final int a3 = 0x7f040067;
		public static final int a4 = 0x7f040068;
		public static final int a5 = 0x7f040069;
		public static final int a6 = 0x7f04006a;
		public static final int a7 = 0x7f04006b;
		public static final int a8 = 0x7f04006c;
		public static final int a9 = 0x7f04006d;
		public static final int nis_captcha_anim_loading = 0x7f0400d6;
	}
	public static final class id {
		private id() {
		}
		public static final int img_btn_close = 0x7f05004b;
		public static final int iv_loading = 0x7f05004c;
		public static final int tip_dialog_rl = 0x7f05004d;
		public static final int tv_status = 0x7f05004e;
		public static final int web_view = 0x7f050049;
	}
	public static final class layout {
		private layout() {
		}
		public static final int dailog_captcha = 0x7f060016;
		public static final int dialog_captcha_tip = 0x7f060029;
	}
	public static final class mipmap {
		private mipmap() {
		}
		public static final int ic_error = 0x7f0b0000;
		public static final int ico_close = 0x7f0b0001;
		public static final int rectangle = 0x7f0b0002;
	}
	public static final class string {
		private string() {
		}
		public static final int tip_close = 0x7f07009a;
		public static final int tip_init_timeout = 0x7f07009b;
		public static final int tip_load_failed = 0x7f07009c;
		public static final int tip_loading = 0x7f07009d;
		public static final int tip_no_network = 0x7f07009e;
		public static final int tip_validate_timeout = 0x7f07009f;
	}
	public static final class style {
		private style() {
		}
		public static final int CaptchaDialogStyle = 0x7f080007;
	}
}
