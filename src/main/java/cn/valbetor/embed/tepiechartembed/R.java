package cn.valbetor.embed.tepiechartembed;

public final class R {
	private R(){};
	public static final class id{
		private id(){};
		public static final int tvContent 			= 2131231174;
		public static final int tvContent1 			= 2131231175;
		public static final int combineChart 		= 2131230831;
		public static final int spread_line_chart 	= 2131231109;
		public static final int myView 				= 2131230986;
	}
	
	public static final class layout{
		private layout(){};
		public static final int markview 		= 2131427418;
		public static final int combina_chart 	= 2131427374;
		public static final int cobweb_chart 	= 2131427371;
		public static final int firstembed 		= 2131427403;
	}
	
	public static final class drawable{
		private drawable(){};
		public static final int pointer 			= 2131165606;
	}
	
	public static final class string{
		private string(){};
		public static final int degree_centigrade 		= 2131689575;
	}
}
