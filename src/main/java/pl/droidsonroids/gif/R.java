package pl.droidsonroids.gif;

/**
 * Styleable attribute ids and indices for the GIF views.
 */
public final class R {
	public static final class styleable {
		/**
		 * These indices are positions in the arrays below; reorder both together or lookups break.
		 */
		public static final int GifTextureView_gifSource = 0;
		public static final int GifTextureView_isOpaque = 1;
		public static final int GifView_freezesAnimation = 0;
		public static final int GifView_loopCount = 1;
		public static final int[] GifTextureView = {
			0x7f0100fc, 0x7f0100fd
		};
		public static final int[] GifView = {
			0x7f0100fe, 0x7f0100ff
		};
	}
}
