/*
 * Stores an element's style as a map from CSS property name to trimmed value text, filled from
 * parsed declarations or merged from other sets; a later write replaces an earlier one. Every
 * typed getter goes through getPropertyValue, which first looks for a skin-prefixed name so that a
 * skin can override any property. All map access is synchronized on the instance, and merging
 * copies the other set under its own lock before writing into this one.
 */
package cn.valbetor.tiny.css.render;

import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.css.Declaration;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The CSS properties of one element: raw property text keyed by CSS name. Declarations added
 * later win. The typed getters return the raw text (null when unset); StyleSheetRenderState
 * parses it.
 */
public class CSSProperties implements Serializable {

	/**
	 * Explicit serial version for the serialized form, which is the map of strings.
	 */
	private static final long serialVersionUID = 4510832211466519742L;

	/**
	 * Holds only trimmed, non-null values; a null value removes the entry instead of being stored.
	 */
	private final HashMap<String, String> properties = new HashMap<String, String>();

	public CSSProperties() {
	}

	/**
	 * Adds one declaration; a null one or one without a name is ignored.
	 */
	public void addStyleDeclaration(Declaration declaration) {
		if (declaration == null || declaration.getPropertyName() == null) {
			return;
		}
		// The trimmed name is both the key and the name used to fetch the value from the
		// declaration, so " color " and "color" end up as one entry.
		String name = declaration.getPropertyName().trim();
		// A null value from the declaration removes any earlier value under that name.
		setPropertyValue(name, declaration.getProperty(name));
	}

	/**
	 * Merges another set into this one; its values replace those of the same name.
	 */
	public void addProperties(CSSProperties other) {
		// Merging a set into itself is skipped, as it would change nothing.
		if (other == null || other == this) {
			return;
		}
		HashMap<String, String> copy;
		// The other set is copied under its own lock, and that lock is released before this one is
		// taken. Holding one lock at a time means two sets merging into each other cannot
		// deadlock.
		synchronized (other) {
			copy = new HashMap<String, String>(other.properties);
		}
		synchronized (this) {
			properties.putAll(copy);
		}
	}

	public synchronized void setPropertyValue(String name, String value) {
		if (value == null) {
			// Null deletes the entry, so a later declaration can unset a property.
			properties.remove(name);
		} else {
			// Values are trimmed on the way in, so getters never see surrounding whitespace.
			properties.put(name, value.trim());
		}
	}

	/**
	 * The raw value of a property; with a skin set, "-skin-name" wins over "name" (the
	 * "-android-" prefix when no skin is set).
	 */
	public synchronized String getPropertyValue(String name) {
		// Example: with Tiny.skin "dark", getColor looks up "-dark-color" first and falls back to
		// "color"; with no skin it tries "-android-color" first.
		String prefixed = "-" + (Tiny.skin == null ? "android" : Tiny.skin) + "-" + name;
		if (properties.containsKey(prefixed)) {
			return properties.get(prefixed);
		}
		// Null when neither the prefixed name nor the plain name is set.
		return properties.get(name);
	}

	public String getAlign() {
		return getPropertyValue("align");
	}

	public String getAnimation() {
		return getPropertyValue("animation");
	}

	/** "url(path) count" */
	public String getAudio() {
		return getPropertyValue("audio");
	}

	public String getAudioPlay() {
		return getPropertyValue("audio-play");
	}

	/** "url(path) size" */
	public String getBackground9Image() {
		return getPropertyValue("background9-image");
	}

	/** "url(zip) frameCount" */
	public String getBackgroundAm() {
		return getPropertyValue("background-am");
	}

	public String getBackgroundColor() {
		return getPropertyValue("background-color");
	}

	public String getBackgroundFit() {
		return getPropertyValue("background-fit");
	}

	/** "url(path)" */
	public String getBackgroundImage() {
		return getPropertyValue("background-image");
	}

	public String getBackgroundPosition() {
		return getPropertyValue("background-position");
	}

	/**
	 * repeat 0, repeat-x 2, repeat-y 3; no-repeat, unset or unknown 1.
	 */
	public int getBackgroundRepeat() {
		// Example: "repeat-x" gives 2, while "no-repeat", null or a misspelt value all give 1.
		// Matching is exact and case-sensitive, and the codes are DrawUtil's REPEAT, NO_REPEAT,
		// REPEAT_X and REPEAT_Y.
		String repeat = getPropertyValue("background-repeat");
		if ("repeat".equals(repeat)) {
			return 0;
		} else if ("repeat-x".equals(repeat)) {
			return 2;
		} else if ("repeat-y".equals(repeat)) {
			return 3;
		}
		return 1;
	}

	public String getBorderColor() {
		return getPropertyValue("border-color");
	}

	public String getBorderRadius() {
		return getPropertyValue("border-radius");
	}

	public String getBorderStyle() {
		return getPropertyValue("border-style");
	}

	public String getBorderWidth() {
		return getPropertyValue("border-width");
	}

	public String getBottom() {
		return getPropertyValue("bottom");
	}

	/** "x y radius #color" */
	public String getBoxShadow() {
		return getPropertyValue("box-shadow");
	}

	public String getColor() {
		return getPropertyValue("color");
	}

	public String getCursorColor() {
		return getPropertyValue("cursor-color");
	}

	public String getDisplay() {
		return getPropertyValue("display");
	}

	public String getExtraHeight() {
		return getPropertyValue("extra-height");
	}

	/** "blur(radius)" */
	public String getFilter() {
		return getPropertyValue("filter");
	}

	public String getFloat() {
		return getPropertyValue("float");
	}

	public String getFontFamily() {
		return getPropertyValue("font-family");
	}

	public String getFontFit() {
		return getPropertyValue("font-fit");
	}

	public String getFontSize() {
		return getPropertyValue("font-size");
	}

	public String getFontStyle() {
		return getPropertyValue("font-style");
	}

	public String getHeight() {
		return getPropertyValue("height");
	}

	public String getLeft() {
		return getPropertyValue("left");
	}

	public String getLineHeight() {
		return getPropertyValue("line-height");
	}

	public String getLoop() {
		return getPropertyValue("loop");
	}

	public String getMargin() {
		return getPropertyValue("margin");
	}

	public String getMaxHeight() {
		return getPropertyValue("max-height");
	}

	public String getMaxWidth() {
		return getPropertyValue("max-width");
	}

	public String getMinHeight() {
		return getPropertyValue("min-height");
	}

	public String getNoEmoji() {
		return getPropertyValue("no-emoji");
	}

	public String getOpacity() {
		return getPropertyValue("opacity");
	}

	public String getPadding() {
		return getPropertyValue("padding");
	}

	/** "x y", each a number or a percentage */
	public String getPivot() {
		return getPropertyValue("pivot");
	}

	public String getPosition() {
		return getPropertyValue("position");
	}

	public String getRight() {
		return getPropertyValue("right");
	}

	public String getTextAlign() {
		return getPropertyValue("text-align");
	}

	public String getTextDecoration() {
		return getPropertyValue("text-decoration");
	}

	/** "start end #color1 #color2" */
	public String getTextGradient() {
		return getPropertyValue("text-gradient");
	}

	/** "x y blur #color" */
	public String getTextShadow() {
		return getPropertyValue("text-shadow");
	}

	public String getTipColor() {
		return getPropertyValue("tip-color");
	}

	public String getTop() {
		return getPropertyValue("top");
	}

	/** "rotate(deg)" or "scale(x,y)" */
	public String getTransform() {
		return getPropertyValue("transform");
	}

	/**
	 * Reads the CSS name "vertical-align".
	 */
	public String getVAlign() {
		return getPropertyValue("vertical-align");
	}

	public String getVibration() {
		return getPropertyValue("vibration");
	}

	public String getVisibility() {
		return getPropertyValue("visibility");
	}

	public String getWidth() {
		return getPropertyValue("width");
	}

	public String getZIndex() {
		return getPropertyValue("z-index");
	}
}
