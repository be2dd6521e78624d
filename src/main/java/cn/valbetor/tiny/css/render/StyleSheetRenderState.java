/*
 * Turns the raw CSS strings of one TmlElement into typed values that layout and drawing code reads
 * through the RenderState interface: lengths, insets, colors, borders, shadows, backgrounds,
 * animations, audio and integer codes for keyword properties. Each getter reads the element's
 * CSSProperties afresh, returns a fallback when they or the property are absent, and reports parse
 * failures through ScriptExecutor.showError, printing the stack trace, before returning a default.
 * States form a chain through the previous state, which getColor, getTipColor and getFont consult
 * when the element does not set the property itself. The background getters also cache their
 * results on the element and ask the element's context to load images only when the URI changes.
 */
package cn.valbetor.tiny.css.render;

import android.graphics.Color;
import android.text.TextUtils;

import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.script.ScriptExecutor;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;

import java.net.URI;
import java.util.StringTokenizer;

/**
 * RenderState backed by one element's stylesheet values; it keeps no parsed results of its own, so
 * each getter call parses again and reflects the element's current CSS properties.
 */
public class StyleSheetRenderState implements RenderState {

	/**
	 * Log tag passed to TinyLog when a shadow or gradient string has the wrong number of words.
	 */
	private static final String TAG = "StyledSheetRenderState";

	/**
	 * Element whose CSS properties every getter reads; the background getters also store their
	 * cached objects on it.
	 */
	protected TmlElement element;

	protected float xscale = 1.0f;

	protected float yscale = 1.0f;

	/**
	 * Enclosing state, or null at the root; used to inherit color, tip color and font when this
	 * element leaves them unset.
	 */
	protected StyleSheetRenderState prevRenderState;

	/**
	 * The caller supplies the parent state; a null prs makes this state the root, so inherited
	 * values fall back to null or a fresh Font.
	 */
	public StyleSheetRenderState(StyleSheetRenderState prs, TmlElement e) {
		prevRenderState = prs;
		element = e;
	}

	private int getInt(String val, boolean isColor) {
		int cv = -1;

		try {
			cv = Integer.parseInt(val);
		} catch (Exception e) {
			e.printStackTrace();
			ScriptExecutor.showError(e, element.getContext().context);
		}

		return cv;
	}

	/**
	 * Parses a plain decimal such as "4" or "2.5"; on a NumberFormatException it reports the error
	 * and returns 0, so a malformed radius or shadow offset becomes zero instead of aborting the
	 * getter.
	 */
	private float getRadioFloat(String val) {

		float cv = 0;
		try {
			cv = Float.parseFloat(val);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			ScriptExecutor.showError(e, element.getContext().context);
		}

		return cv;
	}

	@Override
	public int getAlign() {
		int align = -1;

		CSSProperties cssp = element.getCSSProperties();
		String tempalign = null;
		if (cssp == null) {
			tempalign = null;
		} else {
			tempalign = cssp.getAlign();
		}

		if (tempalign != null) {
			if ("left".equals(tempalign)) {
				align = 0;

			} else if ("center".equals(tempalign)) {
				align = 1;

			} else if ("right".equals(tempalign)) {
				align = 2;

			}
		}

		return align;
	}

	@Override
	public int getAlignXPercent() {
		return 0;
	}

	@Override
	public int getAlignYPercent() {
		return 0;
	}

	@Override
	public BackgroundFrames getAmBackground() {
		BackgroundFrames background = null;

		CSSProperties cssp = element.getCSSProperties();
		String backgroundAm = null;
		if (cssp == null) {
			backgroundAm = null;
		} else {
			backgroundAm = cssp.getBackgroundAm();
		}

		if (backgroundAm != null) {
			// Created before the "none" check so that "none" still returns a non-null, empty
			// object.
			background = new BackgroundFrames();

			if (backgroundAm.equals("none")) {
				return background;
			}

			try {
				// StringTokenizer splits on whitespace, so token 0 is the url(...) part and token
				// 1 is the frame count.
				StringTokenizer st = new StringTokenizer(backgroundAm);
				String[] backgrounds = new String[st.countTokens()];
				for (int i = 0; i < backgrounds.length; i++) {
					backgrounds[i] = st.nextToken();
				}

				// Drops the first four characters and the last one, turning "url(a.png)" into
				// "a.png"; a token shorter than five characters throws and lands in the catch
				// below.
				background.uri = new URI(backgrounds[0].substring(4, backgrounds[0].length() - 1));

				boolean sameBackground = false;
				// When the URI matches the one already cached on the element, the cached frames
				// are returned unchanged and no new load is started.
				if (element.amBackground != null && element.amBackground.uri != null && element.amBackground.uri.equals(background.uri)) {
					sameBackground = true;
					return element.amBackground;
				}

				if (!sameBackground) {
					background.count = Integer.parseInt(backgrounds[1]);

					// Loading is handed to the element's context together with the element, which
					// passes along the target for the loaded frames.
					element.getContext().loadAmBackground(background.uri, element);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ScriptExecutor.showError(e, element.getContext().context);
			}

			// Also reached after an exception is caught above, so whatever fields were set before
			// the failure replace the element's cached value.
			element.amBackground = background;
		}

		return background;
	}

	@Override
	public Animation2 getAnimation() {
		Animation2 ac = null;

		CSSProperties cssp = element.getCSSProperties();
		String animation = null;
		if (cssp == null) {
			animation = null;
		} else {
			animation = cssp.getAnimation();
		}

		if (animation == null) {
			return null;
		}
		// "none" yields an Animation2 whose repeatCount is -1, distinct from the null returned
		// when the property is absent.
		if (animation.equals("none")) {
			ac = new Animation2();
			ac.repeatCount = -1;
			return ac;
		}

		// No try block here: fewer than five words or a non-numeric field throws out of this
		// method to the caller.
		String first[] = animation.split("\\s");
		ac = new Animation2();

		// The kind name is stored as an integer code in repeatCount, so "rotation 0 90 500 1"
		// gives code 20, offsets 0 and 90, duration 500 and fill-after 1; an unknown name leaves
		// repeatCount at the Animation2 default.
		if (first[0].equals("alpha")) {
			ac.repeatCount = 30;
		}
		if (first[0].equals("translationX")) {
			ac.repeatCount = 10;
		}
		if (first[0].equals("translationY")) {
			ac.repeatCount = 11;
		}
		if (first[0].equals("rotation")) {
			ac.repeatCount = 20;
		}
		if (first[0].equals("rotationX")) {
			ac.repeatCount = 21;
		}
		if (first[0].equals("rotationY")) {
			ac.repeatCount = 22;
		}
		if (first[0].equals("scale")) {
			ac.repeatCount = 40;
		}
		if (first[0].equals("scaleX")) {
			ac.repeatCount = 41;
		}
		if (first[0].equals("scaleY")) {
			ac.repeatCount = 42;
		}
		ac.setOffsetX(Float.valueOf(first[1]));
		ac.setOffsetY(Float.valueOf(first[2]));
		ac.durationMs = Integer.valueOf(first[3]);
		ac.fillAfter = Integer.valueOf(first[4]);

		return ac;
	}

	@Override
	public Audio getAudio() {
		CSSProperties cssp = element.getCSSProperties();
		Audio am = null;
		String audioPlay = "";
		String audio = "";
		if (cssp == null) {
			audioPlay = "";
		} else {
			audioPlay = cssp.getAudioPlay();
		}
		if (cssp == null) {
			audio = "";
		} else {
			audio = cssp.getAudio();
		}
		if (TextUtils.isEmpty(audio)) {
			return null;
		}
		String[] sounds = audio.split(" ");
		if (sounds.length != 2) {
			return null;
		}

		String playUri = sounds[0].trim();
		int startIndex = playUri.indexOf("url");
		String soundRes = playUri.substring(startIndex + 4, playUri.length() - 1);

		int fileIndex = soundRes.indexOf("file:///");
		if (fileIndex > -1) {
			soundRes = soundRes.substring(fileIndex + "file:///".length());
		}

		// A positive count is lowered by one, so "3" becomes 2 and "0" stays 0; a non-numeric
		// count throws from this method.
		int repeatCount = Integer.parseInt(sounds[1].trim());
		if (repeatCount > 0) {
			repeatCount -= 1;
		}
		am = new Audio();
		// The play flag is passed through as raw text from the audio-play property, and may be
		// null when that property is unset.
		am.setIsPlay(audioPlay);
		am.setRepeatCount(repeatCount);
		am.setSoundRes(soundRes);
		return am;
	}

	@Override
	public Background getBackground() {
		Background background = null;

		if (getBackgroundColor() == null && getBackgroundImage() == null) {
			return background;
		}

		background = new Background();

		background.color = getBackgroundColor();
		background.uri = getBackgroundImage();

		// Without an image there is nothing to load, so fit, repeat and position are not read.
		if (background.uri == null) {
			element.background = background;
			return background;
		}

		background.fit = getBackgroundFit();
		background.repeat = getBackgroundRepeat();

		// Safe to call here because a non-null image URI implies the element's CSS properties
		// exist; getBackgroundPosition reads them without a null check. It writes alignment codes
		// into width and height.
		getBackgroundPosition(background);

		// same image as before: keep the loaded background and update its settings
		if (element.background != null && background.uri.equals(element.background.uri)) {
			element.background.width = background.width;
			element.background.height = background.height;
			element.background.color = background.color;
			element.background.repeat = background.repeat;
			return element.background;
		}

		if (element.background != null && element.background.image != null && background.uri.equals(element.background.uri)) {
			background.image = element.background.image;
			return background;
		}
		// A new or changed URI replaces the cached background before the load request, so the
		// loader finds this object on the element.
		element.background = background;
		element.getContext().loadBackgroundImage(background.uri, element);

		return background;
	}

	@Override
	public NinePatchBackground getBackground9() {
		NinePatchBackground background = null;

		CSSProperties cssProperties = element.getCSSProperties();
		String background9 = null;
		if (cssProperties == null) {
			background9 = null;
		} else {
			background9 = cssProperties.getBackground9Image();
		}

		if (background9 == null) {
			return background;
		}

		background = new NinePatchBackground();

		URI uri = null;
		try {
			StringTokenizer st = new StringTokenizer(background9);
			String[] backgrounds = new String[st.countTokens()];
			for (int i = 0; i < backgrounds.length; i++) {
				backgrounds[i] = st.nextToken();
			}

			// Same url(...) stripping as the other background getters: "url(b.9.png)" gives
			// "b.9.png".
			uri = new URI(backgrounds[0].substring(4, backgrounds[0].length() - 1));

			background.uri = uri;

			boolean sameBackground = false;
			if (element.background9 != null && element.background9.uri != null && element.background9.uri.equals(background.uri)) {
				sameBackground = true;
				return element.background9;
			}

			if (!sameBackground) {
				// The second token is the integer size; it is set and the object is cached on the
				// element before the load request is issued.
				background.setSize(Integer.parseInt(backgrounds[1]));
				element.background9 = background;
				element.getContext().loadBackground9Image(background.uri, element);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ScriptExecutor.showError(e, element.getContext().context);
		}

		// Runs after a caught error too, so a background with whatever fields were parsed is
		// cached and returned.
		element.background9 = background;
		return background;
	}

	@Override
	public HexColor getBackgroundColor() {
		HexColor bgColor = null;

		CSSProperties cssProperties = element.getCSSProperties();
		String backgroundColor = null;
		if (cssProperties == null) {
			backgroundColor = null;
		} else {
			backgroundColor = cssProperties.getBackgroundColor();
		}

		if (backgroundColor != null) {
			if (backgroundColor.equals("transparent")) {
				bgColor = HexColor.TRANSPARENT;
			}
			try {
				bgColor = HexColor.decode(backgroundColor);
			} catch (Exception e) {
				e.printStackTrace();
				ScriptExecutor.showError(e, element.getContext().context);
			}
		}

		return bgColor;
	}

	@Override
	public String getBackgroundFit() {

		CSSProperties cssProperties = element.getCSSProperties();
		String backgroundFit = null;
		if (cssProperties == null) {
			backgroundFit = null;
		} else {
			backgroundFit = cssProperties.getBackgroundFit();
		}

		return backgroundFit;
	}

	/**
	 * Requires more than four characters so that the url(...) stripping below has something left;
	 * "url(x)" becomes "x". A malformed URI is reported and null is returned.
	 */
	public URI getBackgroundImage() {
		URI bgUri = null;

		CSSProperties cssProperties = element.getCSSProperties();
		String backgroundImage = null;
		if (cssProperties == null) {
			backgroundImage = null;
		} else {
			backgroundImage = cssProperties.getBackgroundImage();
		}

		if (backgroundImage != null && backgroundImage.length() > 4) {
			try {
				bgUri = new URI(backgroundImage.substring(4, backgroundImage.length() - 1));
			} catch (Exception e) {
				e.printStackTrace();
				ScriptExecutor.showError(e, element.getContext().context);
			}
		}

		return bgUri;
	}

	@Override
	public void getBackgroundPosition(Background b) {

		CSSProperties cssProperties = element.getCSSProperties();
		String backgroundPosition = cssProperties.getBackgroundPosition();

		if (backgroundPosition != null) {
			// With a position set, both axes start at code 2 and each keyword overrides one axis,
			// so "right bottom" gives width 3 and height 4 while "center" leaves both at 2.
			b.width = 2;
			b.height = 2;
			StringTokenizer st = new StringTokenizer(backgroundPosition);
			String[] backgrounds = new String[st.countTokens()];
			for (int i = 0; i < backgrounds.length; i++) {
				backgrounds[i] = st.nextToken();
			}

			for (String bg : backgrounds) {
				if ("top".equals(bg)) {
					b.height = 1;
				} else if ("bottom".equals(bg)) {
					b.height = 4;
				} else if ("left".equals(bg)) {
					b.width = 0;
				} else if ("right".equals(bg)) {
					b.width = 3;
				}
			}
		} else {
			// With no position at all the default is the left/top pair, width 0 and height 1.
			b.width = 0;
			b.height = 1;
		}
	}

	/**
	 * Returns the integer repeat value from CSSProperties, or 1 when the element has no
	 * properties.
	 */
	public int getBackgroundRepeat() {

		CSSProperties cssProperties = element.getCSSProperties();

		int backgroundRepeat = 1;
		if (cssProperties == null) {
			backgroundRepeat = 1;
		} else {
			backgroundRepeat = cssProperties.getBackgroundRepeat();
		}

		return backgroundRepeat;
	}

	@Override
	public int getBackgroundXPosition() {

		CSSProperties cssProperties = element.getCSSProperties();
		String backgroundPosition = null;
		if (cssProperties == null) {
			backgroundPosition = null;
		} else {
			backgroundPosition = cssProperties.getBackgroundPosition();
		}

		int bgX = 0;

		if (backgroundPosition != null && backgroundPosition.indexOf(" ") != -1) {
			backgroundPosition = backgroundPosition.split("\\s+")[0];
		}

		if (backgroundPosition != null) {
			if ("left".equals(backgroundPosition)) {
				bgX = 0;
			} else if ("center".equals(backgroundPosition)) {
				bgX = 2;
			} else if ("right".equals(backgroundPosition)) {
				bgX = 3;
			}
		}

		return bgX;
	}

	@Override
	public int getBackgroundYPosition() {

		CSSProperties cssProperties = element.getCSSProperties();
		String backgroundPosition = null;
		if (cssProperties == null) {
			backgroundPosition = null;
		} else {
			backgroundPosition = cssProperties.getBackgroundPosition();
		}

		int bgY = 1;

		if (backgroundPosition != null) {
			if (backgroundPosition.indexOf(" ") == -1) {
				bgY = 1;
				return bgY;
			}
			String bg[] = backgroundPosition.split("\\s+");
			backgroundPosition = bg[1];
		}

		if (backgroundPosition != null) {
			if ("center".equals(backgroundPosition)) {
				bgY = 2;
			} else if ("top".equals(backgroundPosition)) {
				bgY = 1;
			} else if ("bottom".equals(backgroundPosition)) {
				bgY = 4;
			}
		}

		return bgY;
	}

	@Override
	public int getBlankWidth() {
		return 0;
	}

	@Override
	public Border getBorder() {
		Border border = null;

		CSSProperties cssProperties = element.getCSSProperties();
		String shorthandWidth = null;
		if (cssProperties == null) {
			shorthandWidth = null;
		} else {
			shorthandWidth = cssProperties.getBorderWidth();
		}

		String shorthandStyle = null;
		if (cssProperties == null) {
			shorthandStyle = null;
		} else {
			shorthandStyle = cssProperties.getBorderStyle();
		}

		String shorthandColor = null;
		if (cssProperties == null) {
			shorthandColor = null;
		} else {
			shorthandColor = cssProperties.getBorderColor();
		}

		if (shorthandWidth == null) {
			return border;
		}

		border = new Border();

		if (shorthandStyle == null) {
			shorthandStyle = "solid";
		}

		// style values: -1 none, 0 solid, 1 dotted, 2 dashed
		if (shorthandStyle != null) {
			// Style words follow the CSS shorthand order: one value for all sides, two for
			// top/bottom then left/right, three for top, left/right, bottom, and four for top,
			// right, bottom, left.
			StringTokenizer st = new StringTokenizer(shorthandStyle);
			String[] styles = new String[st.countTokens()];
			for (int i = 0; i < styles.length; i++) {
				styles[i] = st.nextToken();
			}

			if (styles.length == 1) {
				// An unrecognised single word such as "double" leaves every side at the Border
				// default.
				if (!"none".equals(shorthandStyle)) {
					if ("solid".equals(shorthandStyle)) {
						border.topStyle = 0;
						border.leftStyle = 0;
						border.bottomStyle = 0;
						border.rightStyle = 0;
					} else if ("dotted".equals(shorthandStyle)) {
						border.topStyle = 1;
						border.leftStyle = 1;
						border.bottomStyle = 1;
						border.rightStyle = 1;
					} else if ("dashed".equals(shorthandStyle)) {
						border.topStyle = 2;
						border.leftStyle = 2;
						border.bottomStyle = 2;
						border.rightStyle = 2;
					}

				} else {
					border.topStyle = -1;
					border.leftStyle = -1;
					border.bottomStyle = -1;
					border.rightStyle = -1;
				}
			} else if (styles.length == 2) {
				if ("none".equals(styles[0])) {
					border.topStyle = -1;
					border.bottomStyle = -1;
				} else if ("solid".equals(styles[0])) {
					border.topStyle = 0;
					border.bottomStyle = 0;
				} else if ("dotted".equals(styles[0])) {
					border.topStyle = 1;
					border.bottomStyle = 1;
				} else if ("dashed".equals(styles[0])) {
					border.topStyle = 2;
					border.bottomStyle = 2;
				}

				if (!"none".equals(styles[1])) {
					if ("solid".equals(styles[1])) {
						border.leftStyle = 0;
						border.rightStyle = 0;
					} else if ("dotted".equals(styles[1])) {
						border.leftStyle = 1;
						border.rightStyle = 1;
					} else if ("dashed".equals(styles[1])) {
						border.leftStyle = 2;
						border.rightStyle = 2;
					}
				} else {
					border.leftStyle = -1;
					border.rightStyle = -1;
				}
			} else if (styles.length == 3) {
				if ("none".equals(styles[0])) {
					border.topStyle = -1;
				} else if ("solid".equals(styles[0])) {
					border.topStyle = 0;
				} else if ("dotted".equals(styles[0])) {
					border.topStyle = 1;
				} else if ("dashed".equals(styles[0])) {
					border.topStyle = 2;
				}

				if ("none".equals(styles[1])) {
					border.rightStyle = -1;
					border.leftStyle = -1;
				} else if ("solid".equals(styles[1])) {
					border.rightStyle = 0;
					border.leftStyle = 0;
				} else if ("dotted".equals(styles[1])) {
					border.rightStyle = 1;
					border.leftStyle = 1;
				} else if ("dashed".equals(styles[1])) {
					border.rightStyle = 2;
					border.leftStyle = 2;
				}

				if ("none".equals(styles[2])) {
					border.bottomStyle = -1;
				} else if ("solid".equals(styles[2])) {
					border.bottomStyle = 0;
				} else if ("dotted".equals(styles[2])) {
					border.bottomStyle = 1;
				} else if ("dashed".equals(styles[2])) {
					border.bottomStyle = 2;
				}
			} else if (styles.length == 4) {
				if ("none".equals(styles[0])) {
					border.topStyle = -1;
				} else if ("solid".equals(styles[0])) {
					border.topStyle = 0;
				} else if ("dotted".equals(styles[0])) {
					border.topStyle = 1;
				} else if ("dashed".equals(styles[0])) {
					border.topStyle = 2;
				}

				if ("none".equals(styles[1])) {
					border.rightStyle = -1;
				} else if ("solid".equals(styles[1])) {
					border.rightStyle = 0;
				} else if ("dotted".equals(styles[1])) {
					border.rightStyle = 1;
				} else if ("dashed".equals(styles[1])) {
					border.rightStyle = 2;
				}

				if ("none".equals(styles[2])) {
					border.bottomStyle = -1;
				} else if ("solid".equals(styles[2])) {
					border.bottomStyle = 0;
				} else if ("dotted".equals(styles[2])) {
					border.bottomStyle = 1;
				} else if ("dashed".equals(styles[2])) {
					border.bottomStyle = 2;
				}

				if ("none".equals(styles[3])) {
					border.leftStyle = -1;
				} else if ("solid".equals(styles[3])) {
					border.leftStyle = 0;
				} else if ("dotted".equals(styles[3])) {
					border.leftStyle = 1;
				} else if ("dashed".equals(styles[3])) {
					border.leftStyle = 2;
				}
			}
		}

		// Colors use the same one-to-four value order as styles, decoding each word separately; a
		// NumberFormatException is reported and keeps the colors already assigned.
		if (shorthandColor != null) {
			StringTokenizer st = new StringTokenizer(shorthandColor);
			String[] colors = new String[st.countTokens()];
			for (int i = 0; i < colors.length; i++) {
				colors[i] = st.nextToken();
			}

			try {
				if (colors.length == 1) {
					border.topColor = HexColor.decode(colors[0]);
					border.bottomColor = HexColor.decode(colors[0]);
					border.leftColor = HexColor.decode(colors[0]);
					border.rightColor = HexColor.decode(colors[0]);
				} else if (colors.length == 2) {
					border.topColor = HexColor.decode(colors[0]);
					border.bottomColor = HexColor.decode(colors[0]);
					border.leftColor = HexColor.decode(colors[1]);
					border.rightColor = HexColor.decode(colors[1]);
				} else if (colors.length == 3) {
					border.topColor = HexColor.decode(colors[0]);
					border.bottomColor = HexColor.decode(colors[2]);
					border.leftColor = HexColor.decode(colors[1]);
					border.rightColor = HexColor.decode(colors[1]);
				} else if (colors.length == 4) {
					border.topColor = HexColor.decode(colors[0]);
					border.rightColor = HexColor.decode(colors[1]);
					border.bottomColor = HexColor.decode(colors[2]);
					border.leftColor = HexColor.decode(colors[3]);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				ScriptExecutor.showError(e, element.getContext().context);
			}
		}

		// Always true here because of the early return above; widths become unscaled insets, so "1
		// 2 3" gives top 1, left and right 2, bottom 3. More than four words leaves the insets at
		// their defaults.
		if (shorthandWidth != null) {
			Insets insets = new Insets();
			border.insets = insets;

			StringTokenizer st = new StringTokenizer(shorthandWidth);
			String[] widths = new String[st.countTokens()];
			for (int i = 0; i < widths.length; i++) {
				widths[i] = st.nextToken();
			}

			if (widths.length == 1) {
				// Float.valueOf is not guarded, so a width like "1px" throws NumberFormatException
				// out of getBorder.
				border.insets.setTop(Float.valueOf(widths[0]));
				border.insets.setBottom(Float.valueOf(widths[0]));
				border.insets.setLeft(Float.valueOf(widths[0]));
				border.insets.setRight(Float.valueOf(widths[0]));
			} else if (widths.length == 2) {
				border.insets.setTop(Float.valueOf(widths[0]));
				border.insets.setBottom(Float.valueOf(widths[0]));
				border.insets.setLeft(Float.valueOf(widths[1]));
				border.insets.setRight(Float.valueOf(widths[1]));
			} else if (widths.length == 3) {
				border.insets.setTop(Float.valueOf(widths[0]));
				border.insets.setBottom(Float.valueOf(widths[2]));
				border.insets.setLeft(Float.valueOf(widths[1]));
				border.insets.setRight(Float.valueOf(widths[1]));
			} else if (widths.length == 4) {
				border.insets.setTop(Float.valueOf(widths[0]));
				border.insets.setRight(Float.valueOf(widths[1]));
				border.insets.setBottom(Float.valueOf(widths[2]));
				border.insets.setLeft(Float.valueOf(widths[3]));
			}
		}

		return border;
	}

	@Override
	public float[][] getBorderRadius() {

		CSSProperties cssProperties = element.getCSSProperties();
		String borderRadius = null;
		if (cssProperties == null) {
			borderRadius = null;
		} else {
			borderRadius = cssProperties.getBorderRadius();
		}

		float[][] radii = null;

		if (borderRadius == null || borderRadius.trim().length() == 0) {
			return radii;
		}

		StringTokenizer st = new StringTokenizer(borderRadius);
		String[] ints = new String[st.countTokens()];
		for (int i = 0; i < ints.length; i++) {
			ints[i] = st.nextToken();
		}

		radii = new float[4][2];
		// One value fills every corner: "4" with ratio 2 gives 8 everywhere.
		if (ints.length == 1) {
			float r = getRadioFloat(ints[0]);
			for (int i = 0; i < radii.length; i++) {
				for (int j = 0; j < 2; j++) {
					radii[i][j] = r * TinyContext.ratio;
				}
			}
		} else if (ints.length == 2) {
			float r0 = getRadioFloat(ints[0]);
			float r1 = getRadioFloat(ints[1]);

			// Two values alternate by corner parity, so "4 8" with ratio 2 gives 8 at corners 0
			// and 2 and 16 at corners 1 and 3.
			for (int i = 0; i < radii.length; i++) {
				if ((i & 0x01) != 0) {
					for (int j = 0; j < 2; j++) {
						radii[i][j] = r1 * TinyContext.ratio;
					}
				} else {
					for (int j = 0; j < 2; j++) {
						radii[i][j] = r0 * TinyContext.ratio;
					}
				}
			}
		} else if (ints.length == 3) {
			// Three values put the first on corner 0, the second on corners 1 and 3, and the third
			// on corner 2. Five or more values leave the allocated array at all zeros.
			float r0 = getRadioFloat(ints[0]);
			float r1 = getRadioFloat(ints[1]);
			float r2 = getRadioFloat(ints[2]);
			radii[1][0] = r1 * TinyContext.ratio;
			radii[1][1] = r1 * TinyContext.ratio;
			radii[3][0] = r1 * TinyContext.ratio;
			radii[3][1] = r1 * TinyContext.ratio;

			radii[0][0] = r0 * TinyContext.ratio;
			radii[0][1] = r0 * TinyContext.ratio;
			radii[2][0] = r2 * TinyContext.ratio;
			radii[2][1] = r2 * TinyContext.ratio;
		} else if (ints.length == 4) {
			float r0 = getRadioFloat(ints[0]);
			float r1 = getRadioFloat(ints[1]);
			float r2 = getRadioFloat(ints[2]);
			float r3 = getRadioFloat(ints[3]);
			radii[0][0] = r0 * TinyContext.ratio;
			radii[0][1] = r0 * TinyContext.ratio;
			radii[1][0] = r1 * TinyContext.ratio;
			radii[1][1] = r1 * TinyContext.ratio;
			radii[2][0] = r2 * TinyContext.ratio;
			radii[2][1] = r2 * TinyContext.ratio;
			radii[3][0] = r3 * TinyContext.ratio;
			radii[3][1] = r3 * TinyContext.ratio;
		}

		return radii;
	}

	@Override
	public CssLength getBottom() {
		CSSProperties cssProperties = element.getCSSProperties();
		String bottom = null;
		if (cssProperties == null) {
			bottom = null;
		} else {
			bottom = cssProperties.getBottom();
		}

		if (bottom == null) {
			return new CssLength();
		}

		CssLength cssLength = new CssLength(bottom);

		// For unit code 1 the value is truncated toward zero, so 12.7 becomes 12.
		if (cssLength.unit == 1) {
			cssLength.value = (int) (cssLength.value);
		}

		return cssLength;
	}

	@Override
	public BoxShadow getBoxShadow() {
		CSSProperties cssProperties = element.getCSSProperties();
		String boxShadow = null;
		if (cssProperties == null) {
			boxShadow = null;
		} else {
			boxShadow = cssProperties.getBoxShadow();
		}

		BoxShadow tempShadow = null;

		if (boxShadow != null) {
			String[] words = boxShadow.split("\\s+");
			if (4 != words.length) {
				TinyLog.v(TAG, "box shadow strings must be like 'box-shadow:A B C #xxx;'");
				return tempShadow;
			}
			float shadw = getRadioFloat(words[0]) * TinyContext.ratio;
			float shadh = getRadioFloat(words[1]) * TinyContext.ratio;
			float shadr = getRadioFloat(words[2]) * TinyContext.ratio;

			try {
				HexColor hexColor = HexColor.decode(words[3]);
				int color = Color.argb(hexColor.getAlpha(), hexColor.getRed(), hexColor.getGreen(), hexColor.getBlue());
				// BoxShadow takes the radius first, then the offsets, then the packed ARGB int
				// built from the HexColor channels. A decode failure is only printed and leaves
				// the result null.
				tempShadow = new BoxShadow(shadr, shadw, shadh, color);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return tempShadow;
	}

	@Override
	public HexColor getColor() {
		HexColor color = null;

		CSSProperties cssProperties = element.getCSSProperties();
		String colorDesc = null;
		if (cssProperties == null) {
			colorDesc = null;
		} else {
			colorDesc = cssProperties.getColor();
		}

		if (colorDesc != null) {
			try {
				color = HexColor.decode(colorDesc);
			} catch (Exception e) {
				e.printStackTrace();
				ScriptExecutor.showError(e, element.getContext().context);
			}
		} else {
			if (prevRenderState != null) {
				color = prevRenderState.getColor();
			}
		}

		return color;
	}

	public HexColor getColorValue(String attr) {
		return null;
	}

	public int getCount(String paramName, int defaultValue) {
		return 0;
	}

	@Override
	public int getDisplay() {
		int display = 1;

		CSSProperties cssProperties = element.getCSSProperties();
		String dispDesc = null;
		if (cssProperties == null) {
			dispDesc = null;
		} else {
			dispDesc = cssProperties.getDisplay();
		}

		if (dispDesc != null) {

			dispDesc = dispDesc.toLowerCase();

			if ("block".equals(dispDesc)) {
				display = 2;

			} else if ("inline".equals(dispDesc)) {
				display = 1;

			} else if ("none".equals(dispDesc)) {
				display = 0;

			} else if ("list-item".equals(dispDesc)) {
				display = 3;

			} else if ("table".equals(dispDesc)) {
				display = 6;

			} else if ("table-cell".equals(dispDesc)) {
				display = 5;

			} else if ("table-row".equals(dispDesc)) {
				display = 4;

			}
		}

		return display;
	}

	@Override
	public CssLength getExtraHeight() {
		CSSProperties cssProperties = element.getCSSProperties();
		String height = null;
		if (cssProperties == null) {
			height = null;
		} else {
			height = cssProperties.getExtraHeight();
		}

		if (height == null) {
			return null;
		}

		CssLength cssLength = new CssLength(height);

		if (cssLength.unit == 1) {
			cssLength.value = cssLength.value;
		}

		return cssLength;
	}

	@Override
	public Filter getFilter() {
		CSSProperties cssProperties = element.getCSSProperties();
		String filterParams = null;
		if (cssProperties == null) {
			filterParams = null;
		} else {
			filterParams = cssProperties.getFilter();
		}

		Filter filter = null;
		if (filterParams != null) {
			filter = new Filter(filterParams);
		}

		return filter;
	}

	@Override
	public int getFloat() {
		CSSProperties cssProperties = element.getCSSProperties();
		String floatDesc = null;
		if (cssProperties == null) {
			floatDesc = null;
		} else {
			floatDesc = cssProperties.getFloat();
		}

		int styleFloat = -1;

		if (floatDesc != null) {
			if ("left".equals(floatDesc)) {
				styleFloat = 1;

			} else if ("right".equals(floatDesc)) {
				styleFloat = 2;

			} else if ("none".equals(floatDesc)) {
				styleFloat = 0;
			}
		}

		return styleFloat;
	}

	@Override
	public Font getFont() {
		CSSProperties cssProperties = element.getCSSProperties();
		String fontFamily = null;
		if (cssProperties == null) {
			fontFamily = null;
		} else {
			fontFamily = cssProperties.getFontFamily();
		}

		String fontStyle = null;
		if (cssProperties == null) {
			fontStyle = null;
		} else {
			fontStyle = cssProperties.getFontStyle();
		}

		String fontSize = null;
		if (cssProperties == null) {
			fontSize = null;
		} else {
			fontSize = cssProperties.getFontSize();
		}

		String fontFit = null;
		if (cssProperties == null) {
			fontFit = null;
		} else {
			fontFit = cssProperties.getFontFit();
		}

		Font font = null;

		if (prevRenderState != null) {
			font = prevRenderState.getFont();
		}

		if (font == null) {
			font = new Font();
		}

		if (fontFamily != null) {
			// Double quotes are removed, turning "\"Serif\"" into Serif.
			font.fontFamily = fontFamily.replaceAll("\"", "");
		}

		if (fontStyle != null) {
			// Only bold 1 and italic 2 are recognised; any other set style resets the code to 0.
			font.fontStyle = ("bold".equals(fontStyle) ? 1 : ("italic".equals(fontStyle) ? 2 : 0));
		}

		if (fontSize != null) {
			try {
				// The size must be a bare number such as "14"; "14px" is reported as a
				// NumberFormatException and the inherited size is kept.
				font.setFontSize(Float.valueOf(fontSize));
			} catch (NumberFormatException e) {
				e.printStackTrace();
				ScriptExecutor.showError(e, element.getContext().context);
			}
		}

		// Any set value other than "none" turns fitting on with code 4; otherwise it is -1.
		if (fontFit != null && !"none".equals(fontFit)) {
			font.fontFit = 4;
		} else {
			font.fontFit = -1;
		}

		return font;
	}

	@Override
	public int getFontBase() {
		return 0;
	}

	@Override
	public CssLength getHeight() {
		CSSProperties cssProperties = element.getCSSProperties();
		String height = null;
		if (cssProperties == null) {
			height = null;
		} else {
			height = cssProperties.getHeight();
		}

		if (height == null) {
			return null;
		}

		if (height.length() <= 0)
			return null;

		CssLength cssLength = new CssLength(height);

		if (cssLength.unit == 1) {
			cssLength.value = cssLength.value;
		}

		return cssLength;
	}

	@Override
	public CssLength getLeft() {
		CSSProperties cssProperties = element.getCSSProperties();
		String left = null;
		if (cssProperties == null) {
			left = null;
		} else {
			left = cssProperties.getLeft();
		}

		if (left == null) {
			return new CssLength();
		}

		CssLength cssLength = new CssLength(left);

		if (cssLength.unit == 1) {
			cssLength.value = (int) (cssLength.value);
		}

		return cssLength;
	}

	public CssLength getLengthValue(String attr) {
		return null;
	}

	@Override
	public CssLength getLineHeight() {
		CSSProperties cssProperties = element.getCSSProperties();
		String height = null;
		if (cssProperties == null) {
			height = null;
		} else {
			height = cssProperties.getLineHeight();
		}

		if (height == null) {
			return null;
		}

		CssLength cssLength = new CssLength(height);

		if (cssLength.unit == 1) {
			cssLength.value = (int) (cssLength.value);
		}

		return cssLength;
	}

	@Override
	public Insets getMarginInsets() {
		CSSProperties cssProperties = element.getCSSProperties();
		String shorthand = null;
		if (cssProperties == null) {
			shorthand = null;
		} else {
			shorthand = cssProperties.getMargin();
		}

		Insets insets = null;

		if (shorthand != null) {
			insets = new Insets();

			StringTokenizer st = new StringTokenizer(shorthand);
			String[] margins = new String[st.countTokens()];
			for (int i = 0; i < margins.length; i++) {
				margins[i] = st.nextToken();
			}

			// type 3 marks a percentage value
			if (margins.length == 1) {
				// The type is set before the '%' is stripped, so "10% 5" yields top and bottom 10
				// with type 3 and left and right 5 with the default type.
				if (margins[0].indexOf("%") > -1) {
					insets.setTopType(3);
					insets.setRightType(3);
					insets.setBottomType(3);
					insets.setLeftType(3);
					margins[0] = margins[0].replace("%", "");
				}
				// Float.valueOf is not wrapped in a try here, so a value with a unit such as "5px"
				// throws out of this method; more than four words leaves a default Insets.
				insets.setTop(Float.valueOf(margins[0]));
				insets.setBottom(Float.valueOf(margins[0]));
				insets.setLeft(Float.valueOf(margins[0]));
				insets.setRight(Float.valueOf(margins[0]));
			} else if (margins.length == 2) {
				if (margins[0].indexOf("%") > -1) {
					insets.setTopType(3);
					insets.setBottomType(3);
					margins[0] = margins[0].replace("%", "");
				}
				insets.setTop(Float.valueOf(margins[0]));
				insets.setBottom(Float.valueOf(margins[0]));
				if (margins[1].indexOf("%") > -1) {
					insets.setRightType(3);
					insets.setLeftType(3);
					margins[1] = margins[1].replace("%", "");
				}
				insets.setLeft(Float.valueOf(margins[1]));
				insets.setRight(Float.valueOf(margins[1]));
			} else if (margins.length == 3) {
				if (margins[0].indexOf("%") > -1) {
					insets.setTopType(3);
					margins[0] = margins[0].replace("%", "");
				}
				insets.setTop(Float.valueOf(margins[0]));
				if (margins[2].indexOf("%") > -1) {
					insets.setBottomType(3);
					margins[2] = margins[2].replace("%", "");
				}
				insets.setBottom(Float.valueOf(margins[2]));
				if (margins[1].indexOf("%") > -1) {
					insets.setRightType(3);
					insets.setLeftType(3);
					margins[1] = margins[1].replace("%", "");
				}
				insets.setLeft(Float.valueOf(margins[1]));
				insets.setRight(Float.valueOf(margins[1]));
			} else if (margins.length == 4) {
				if (margins[0].indexOf("%") > -1) {
					insets.setTopType(3);
					margins[0] = margins[0].replace("%", "");
				}
				insets.setTop(Float.valueOf(margins[0]));
				if (margins[2].indexOf("%") > -1) {
					insets.setBottomType(3);
					margins[2] = margins[2].replace("%", "");
				}
				insets.setBottom(Float.valueOf(margins[2]));
				if (margins[1].indexOf("%") > -1) {
					insets.setRightType(3);
					margins[1] = margins[1].replace("%", "");
				}
				insets.setRight(Float.valueOf(margins[1]));
				if (margins[3].indexOf("%") > -1) {
					insets.setLeftType(3);
					margins[3] = margins[3].replace("%", "");
				}
				insets.setLeft(Float.valueOf(margins[3]));
			}
		} else {
			insets = new Insets(0.0f, 0.0f, 0.0f, 0.0f);
		}

		return insets;
	}

	@Override
	public CssLength getMaxHeight() {
		CSSProperties cssProperties = element.getCSSProperties();
		String maxHeight = null;
		if (cssProperties == null) {
			maxHeight = null;
		} else {
			maxHeight = cssProperties.getMaxHeight();
		}

		if (maxHeight == null) {
			return null;
		}

		CssLength cssLength = new CssLength(maxHeight);

		if (cssLength.unit == 1) {
			cssLength.value = cssLength.value;
		}

		return cssLength;
	}

	@Override
	public CssLength getMaxWidth() {
		CSSProperties cssProperties = element.getCSSProperties();
		String maxWidth = null;
		if (cssProperties == null) {
			maxWidth = null;
		} else {
			maxWidth = cssProperties.getMaxWidth();
		}

		if (maxWidth == null) {
			return null;
		}

		CssLength cssLength = new CssLength(maxWidth);

		if (cssLength.unit == 1) {
			cssLength.value = cssLength.value;
		}

		return cssLength;
	}

	@Override
	public CssLength getMinHeight() {
		CSSProperties cssProperties = element.getCSSProperties();
		String minHeight = null;
		if (cssProperties == null) {
			minHeight = null;
		} else {
			minHeight = cssProperties.getMinHeight();
		}

		if (minHeight == null) {
			return null;
		}

		CssLength cssLength = new CssLength(minHeight);

		if (cssLength.unit == 1) {
			cssLength.value = cssLength.value;
		}

		return cssLength;
	}

	@Override
	public boolean getNoEmoji() {
		CSSProperties cssProperties = element.getCSSProperties();
		String noemoji = null;
		if (cssProperties == null) {
			noemoji = null;
		} else {
			noemoji = cssProperties.getNoEmoji();
		}

		if (TextUtils.isEmpty(noemoji)) {
			return false;
		}

		return noemoji.equals("true") ? true : false;
	}

	@Override
	public float getOpacity() {
		CSSProperties cssProperties = element.getCSSProperties();
		String opacity = null;
		if (cssProperties == null) {
			opacity = null;
		} else {
			opacity = cssProperties.getOpacity();
		}

		if (opacity == null) {
			return -1;
		}
		float data = -1;
		try {
			data = Float.parseFloat(opacity);
		} catch (Exception e) {
			e.printStackTrace();
			ScriptExecutor.showError(e, element.getContext().context);
		} finally {
			return data;
		}
	}

	@Override
	public int getOverflowX() {
		return 0;
	}

	@Override
	public int getOverflowY() {
		return 0;
	}

	@Override
	public HexColor getOverlayColor() {
		return null;
	}

	@Override
	public Insets getPaddingInsets() {
		CSSProperties cssProperties = element.getCSSProperties();
		String shorthand = null;
		if (cssProperties == null) {
			shorthand = null;
		} else {
			shorthand = cssProperties.getPadding();
		}

		Insets insets = null;
		if (shorthand != null) {
			try {
				insets = new Insets();

				StringTokenizer st = new StringTokenizer(shorthand);
				String[] paddings = new String[st.countTokens()];
				for (int i = 0; i < paddings.length; i++) {
					paddings[i] = st.nextToken();
				}

				// type 3 marks a percentage value
				if (paddings.length == 1) {
					if (paddings[0].indexOf("%") > -1) {
						insets.setTopType(3);
						insets.setRightType(3);
						insets.setBottomType(3);
						insets.setLeftType(3);
						paddings[0] = paddings[0].replace("%", "");
					}					
					insets.setTop(Float.valueOf(paddings[0]));
					insets.setBottom(Float.valueOf(paddings[0]));
					insets.setLeft(Float.valueOf(paddings[0]));
					insets.setRight(Float.valueOf(paddings[0]));
				} else if (paddings.length == 2) {
					if (paddings[0].indexOf("%") > -1) {
						insets.setTopType(3);
						insets.setBottomType(3);
						paddings[0] = paddings[0].replace("%", "");
						
					}					
					insets.setTop(Float.valueOf(paddings[0]));
					insets.setBottom(Float.valueOf(paddings[0]));
					if (paddings[1].indexOf("%") > -1) {
						insets.setRightType(3);
						insets.setLeftType(3);
						paddings[1] = paddings[1].replace("%", "");
					}
					insets.setLeft(Float.valueOf(paddings[1]));
					insets.setRight(Float.valueOf(paddings[1]));
				} else if (paddings.length == 3) {
					if (paddings[0].indexOf("%") > -1) {
						insets.setTopType(3);
						paddings[0] = paddings[0].replace("%", "");
					}
					insets.setTop(Float.valueOf(paddings[0]));
					if (paddings[2].indexOf("%") > -1) {
						insets.setBottomType(3);
						paddings[2] = paddings[2].replace("%", "");
					}
					insets.setBottom(Float.valueOf(paddings[2]));
					if (paddings[1].indexOf("%") > -1) {
						insets.setRightType(3);
						insets.setLeftType(3);
						paddings[1] = paddings[1].replace("%", "");
					}
					insets.setLeft(Float.valueOf(paddings[1]));
					insets.setRight(Float.valueOf(paddings[1]));
				} else if (paddings.length == 4) {
					if (paddings[0].indexOf("%") > -1) {
						insets.setTopType(3);
						paddings[0] = paddings[0].replace("%", "");
					}
					insets.setTop(Float.valueOf(paddings[0]));
					if (paddings[2].indexOf("%") > -1) {
						insets.setBottomType(3);
						paddings[2] = paddings[2].replace("%", "");						
					}
					insets.setBottom(Float.valueOf(paddings[2]));
					if (paddings[1].indexOf("%") > -1) {
						insets.setRightType(3);
						paddings[1] = paddings[1].replace("%", "");
					}
					insets.setRight(Float.valueOf(paddings[1]));
					if (paddings[3].indexOf("%") > -1) {
						insets.setLeftType(3);
						paddings[3] = paddings[3].replace("%", "");
					}
					insets.setLeft(Float.valueOf(paddings[3]));
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				ScriptExecutor.showError(e, element.getContext().context);
			}
		} else {
			insets = new Insets(0.0f, 0.0f, 0.0f, 0.0f);
		}

		return insets;
	}

	@Override
	public Insets getPivot() {

		CSSProperties cssProperties = element.getCSSProperties();
		String pivot = null;
		if (cssProperties == null) {
			pivot = null;
		} else {
			pivot = cssProperties.getPivot();
		}

		if (pivot == null) {
			return null;
		}
		Insets insets = new Insets();
		String Y[] = pivot.split("\\s");
		String px = Y[0];
		if (px.contains("%")) {
			insets.setLeftType(3);
			px = px.replace("%", "");
		}
		try {
			// A non-numeric coordinate is only printed and leaves that side at its Insets default.
			insets.setLeft(Float.valueOf(px));
		} catch (Exception e) {
			e.printStackTrace();
		}

		String py = Y[1];
		if (py.contains("%")) {
			insets.setTopType(3);
			py = py.replace("%", "");
		}
		try {
			insets.setTop(Float.valueOf(py));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return insets;
	}

	@Override
	public int getPosition() {

		if (element != null) {
			CSSProperties cssProperties = element.getCSSProperties();
			String position = null;
			if (cssProperties != null) {
				position = cssProperties.getPosition();
			} else {
				position = null;
			}

			if (position != null) {
				if ("absolute".equals(position)) {
					return 1;
				} else if ("relative".equals(position)) {
					return 2;

				}
			}
		}

		return -1;
	}

	@Override
	public RenderState getPreviousRenderState() {
		return prevRenderState;
	}

	@Override
	public CssLength getRight() {
		CSSProperties cssProperties = element.getCSSProperties();
		String right = null;
		if (cssProperties == null) {
			right = null;
		} else {
			right = cssProperties.getRight();
		}

		if (right == null) {
			return new CssLength();
		}
		CssLength cssLength = null;
		try {
			cssLength = new CssLength(right);
			if (cssLength.unit == 1) {
				cssLength.value = (int) (cssLength.value);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ScriptExecutor.showError(e, element.getContext().context);
		}

		return cssLength;
	}

	@Override
	public int getTextAlign() {
		CSSProperties cssProperties = element.getCSSProperties();
		String align = null;
		if (cssProperties == null) {
			align = null;
		} else {
			align = cssProperties.getTextAlign();
		}

		int textAlign = 0;

		if (align != null) {
			if ("left".equals(align)) {
				textAlign = 0;

			} else if ("center".equals(align)) {
				textAlign = 1;

			} else if ("right".equals(align)) {
				textAlign = 2;

			}
		}

		return textAlign;
	}

	@Override
	public HexColor getTextBackgroundColor() {
		return null;
	}

	@Override
	public String getTextDecoration() {
		CSSProperties cssProperties = element.getCSSProperties();
		String textDecoration = null;
		if (cssProperties == null) {
			textDecoration = "none";
		} else {
			textDecoration = cssProperties.getTextDecoration();
		}

		return textDecoration;
	}

	@Override
	public int getTextDecorationMask() {
		return 0;
	}

	@Override
	public CssTransformOrigin getTextGradient() {
		CSSProperties cssProperties = element.getCSSProperties();
		String boxShadow = null;
		if (cssProperties == null) {
			boxShadow = null;
		} else {
			boxShadow = cssProperties.getTextGradient();
		}

		CssTransformOrigin tempShadow = null;

		if (boxShadow != null) {
			String[] words = boxShadow.split("\\s+");
			if (4 != words.length) {
				TinyLog.v(TAG, "text shadow strings must be like 'text-gradient:top bottom #xxx #xxx;'");
				return tempShadow;
			}
			String shadStart = words[0];
			String shadEnd = words[1];
			// HexColor.decode is not guarded here, so a bad color word throws from this method.
			HexColor hexColor = HexColor.decode(words[2]);
			HexColor hexColor2 = HexColor.decode(words[3]);

			int color = Color.argb(hexColor.getAlpha(), hexColor.getRed(), hexColor.getGreen(), hexColor.getBlue());
			int color2 = Color.argb(hexColor2.getAlpha(), hexColor2.getRed(), hexColor2.getGreen(), hexColor2.getBlue());
			tempShadow = new CssTransformOrigin(shadStart, shadEnd, color, color2);
		}
		return tempShadow;
	}

	@Override
	public int getTextIndent(int width) {
		return 0;
	}

	@Override
	public String getTextIndentText() {
		return null;
	}

	@Override
	public TextShadow getTextShadow() {
		CSSProperties cssProperties = element.getCSSProperties();
		String textShadow = null;
		if (cssProperties == null) {
			textShadow = null;
		} else {
			textShadow = cssProperties.getTextShadow();
		}

		TextShadow tempShadow = null;

		if (textShadow != null) {
			String[] words = textShadow.split("\\s+");
			if (4 != words.length) {
				TinyLog.v(TAG, "text shadow strings must be like 'box-shadow:A B C #xxx;'");
				return tempShadow;
			}
			float shadw = getRadioFloat(words[2]);
			float shadx = getRadioFloat(words[0]);
			float shady = getRadioFloat(words[1]);

			HexColor hexColor = HexColor.decode(words[3]);
			int color = Color.argb(hexColor.getAlpha(), hexColor.getRed(), hexColor.getGreen(), hexColor.getBlue());

			tempShadow = new TextShadow(shadw, shadx, shady, color);
		}
		return tempShadow;
	}

	@Override
	public int getTextTransform() {

		int textTransform = 0;

		return textTransform;
	}

	@Override
	public HexColor getTipColor() {
		HexColor color = null;

		CSSProperties cssProperties = element.getCSSProperties();
		String colorDesc = null;
		if (cssProperties == null) {
			colorDesc = null;
		} else {
			colorDesc = cssProperties.getTipColor();
		}

		if (colorDesc != null) {
			try {
				color = HexColor.decode(colorDesc);
			} catch (Exception e) {
				e.printStackTrace();
				ScriptExecutor.showError(e, element.getContext().context);
			}
		} else {
			if (prevRenderState != null) {
				color = prevRenderState.getTipColor();
			}
		}

		return color;
	}

	@Override
	public CssLength getTop() {
		CSSProperties cssProperties = element.getCSSProperties();
		String top = null;
		if (cssProperties == null) {
			top = null;
		} else {
			top = cssProperties.getTop();
		}

		if (top == null) {
			return new CssLength();
		}

		CssLength cssLength = new CssLength(top);

		if (cssLength.unit == 1) {
			cssLength.value = (int) (cssLength.value);
		}

		return cssLength;
	}

	@Override
	public CssTransform getTransform() {

		CSSProperties cssProperties = element.getCSSProperties();
		String transform = null;
		if (cssProperties == null) {
			transform = null;
		} else {
			transform = cssProperties.getTransform();
		}

		CssTransform cTransform = null;
		if (transform != null) {
			cTransform = new CssTransform(transform);
		}

		return cTransform;
	}

	@Override
	public int getVAlign() {
		CSSProperties cssProperties = element.getCSSProperties();
		String valign = null;
		if (cssProperties == null) {
			valign = null;
		} else {
			valign = cssProperties.getVAlign();
		}

		int halign = -1;

		if (valign != null) {
			if ("top".equals(valign)) {
				halign = 0;

			} else if ("middle".equals(valign)) {
				halign = 1;

			} else if ("bottom".equals(valign)) {
				halign = 2;

			}
		}

		return halign;
	}

	@Override
	public Vibration getVibration() {

		CSSProperties cssProperties = element.getCSSProperties();
		String vibration = "";
		if (cssProperties == null) {
			vibration = "";
		} else {
			vibration = cssProperties.getVibration();
		}
		String loop = "";
		if (cssProperties == null) {
			loop = "";
		} else {
			loop = cssProperties.getLoop();
		}

		return new Vibration(vibration, loop);
	}

	@Override
	public int getVisibility() {
		CSSProperties cssProperties = element.getCSSProperties();
		String visibility = null;
		if (cssProperties == null) {
			visibility = null;
		} else {
			visibility = cssProperties.getVisibility();
		}

		int visible = 0;

		if ("hidden".equals(visibility)) {
			visible = 1;

		} else if ("invisible".equals(visibility)) {
			visible = 2;

		}

		return visible;
	}

	@Override
	public int getWhiteSpace() {
		return 0;
	}

	@Override
	public CssLength getWidth() {
		CSSProperties cssProperties = element.getCSSProperties();
		String width = null;
		if (cssProperties == null) {
			width = null;
		} else {
			width = cssProperties.getWidth();
		}

		if (width == null) {
			return null;
		}

		if (width.length() <= 0)
			return null;

		CssLength cssLength = new CssLength(width);

		if (cssLength.unit == 1) {
			cssLength.value = cssLength.value;
		}

		return cssLength;
	}

	@Override
	public int getZIndex() {
		CSSProperties cssProperties = element.getCSSProperties();
		String zIndex = null;
		if (cssProperties == null) {
			zIndex = "0";
		} else {
			zIndex = cssProperties.getZIndex();
		}

		int index = 0;

		if (zIndex != null) {
			try {
				index = Integer.parseInt(zIndex);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				ScriptExecutor.showError(e, element.getContext().context);

			}
		}

		return index;
	}

	@Override
	public boolean isHighlight() {
		return false;
	}

	@Override
	public void release() {

	}

	@Override
	public void setWidth(String width) {
		int w = (int) (Integer.parseInt(width) / TinyContext.ratio);
		String newWidth = String.valueOf(w);
		CSSProperties cssProperties = element.getCSSPropertiesReal();
		cssProperties.setPropertyValue("width", newWidth);
	}
}
