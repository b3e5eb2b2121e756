package com.draroro.http;

public final class R {

	public static final class style {
		public static final int AppBaseTheme = 2131558648;
		public static final int AppTheme = 2131558649;
	}

	public static final class string {
		public static final int app_name = 2131492880;
	}

	public static final class drawable {
		public static final int ic_launcher = 2130837670;
	}
}
