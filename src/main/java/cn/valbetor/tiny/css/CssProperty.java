/*
 * Declares no members; Declaration.getCSSProperty uses it as its return type.
 */
package cn.valbetor.tiny.css;

public class CssProperty {
}
